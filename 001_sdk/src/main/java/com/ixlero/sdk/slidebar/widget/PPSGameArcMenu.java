/*
 * A draggable floating menu button that, when clicked, spins its background and opens or closes a
 * submenu through PPSGameMenuAnimations. While the submenu is closed, dragging moves the icon, and
 * releasing it snaps it to the left or right edge and picks one of four submenu placements. A
 * Handler drives idle behaviour: it fades the icon to half opacity after ten seconds without
 * touches, restores it on touch, and hides the guide image.
 */
package com.ixlero.sdk.slidebar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlero.sdk.slidebar.listener.PPSGameOnItemClickListener;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.List;

public class PPSGameArcMenu extends RelativeLayout implements View.OnClickListener {

	private static final String TAG = PPSGameArcMenu.class.getSimpleName();

	/**
	 * These hold the touch point in menuIcon's own coordinates, used to compute the drag delta for
	 * each event.
	 */
	private int mPreviousx = 0;
	private int mPreviousy = 0;
	/**
	 * This is set once a drag passes the 20 px threshold and stays set until the next ACTION_DOWN,
	 * so the click that follows ACTION_UP does not also open the menu.
	 */
	private boolean isMove = false;

	private View menuView;
	//一级菜单
	private RelativeLayout menuIcon;
	//二级菜单
	private PPSGameMenuItemView menuItemView;
	//转动的背景
	private ImageView menuBg;
	//游戏盒的一些指引
	private ImageView guideView;

	private static final int RADIUS = 140;
	private static final int DELAYTIEM = 10 * 1000;
	/**
	 * Because this flag is static, once the guide has been hidden, every menu created later in the
	 * same process starts without it.
	 */
	private static boolean isShowGuide = true;

	private PPSGameOnItemClickListener listener;

	public PPSGameArcMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PPSGameArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PPSGameArcMenu(Context context) {
		super(context);
		initView();
	}

	/**
	 * 初始化视图
	 */
	public void initView() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with this as the root attaches the layout here and returns this, so menuView's
		// size is the drag area used for clamping.
		menuView = inflater.inflate(PPSResourcesUtil.getLayoutId(getContext(), "sliderbar_ppsgame_menu"), this);

		menuIcon = (RelativeLayout) findViewById(PPSResourcesUtil.getViewID(getContext(), "sliderbar_ppsgame_menu"));

		menuItemView = (PPSGameMenuItemView) findViewById(PPSResourcesUtil.getViewID(getContext(), "sliderbar_ppsgame_menu_item"));

		menuBg = (ImageView) findViewById(PPSResourcesUtil.getViewID(getContext(), "ppsgame_menu_bg"));

		// Position 1 is the left-edge, non-bottom placement that ACTION_UP also chooses.
		menuItemView.setPosition(1);
		menuItemView.setRadius(RADIUS);

		guideView = (ImageView) findViewById(PPSResourcesUtil.getViewID(getContext(), "ppsgame_menu_guide"));

		if (isShowGuide) {
			guideView.setVisibility(View.VISIBLE);
		} else {
			guideView.setVisibility(View.GONE);
		}

		menuIcon.setOnClickListener(this);
		menuIcon.setOnTouchListener(new MainMenuOnTouchListener());

		//十秒后改为半透明状态并隐藏指引
		handler.sendEmptyMessageDelayed(0, DELAYTIEM);
		// The handler field's initializer has already run after super(...), so it is ready here.
		// Message 0 fades the icon and message 2 hides the guide.
		handler.sendEmptyMessageDelayed(2, DELAYTIEM);

	}

	/**
	 * 添加子菜单
	 * @param subViews 子菜单视图
	 */
	public void addSubView(List<View> subViews) {

		if (subViews != null) {
			for (View view : subViews) {
				menuItemView.addView(view);
			}
		}
	}

	/**
	 * 子菜单点击监听
	 * @param listener 监听器
	 */
	public void setOnItemClickListener(PPSGameOnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

		// Drags end with isMove still true, so only a real tap toggles the menu.
		if (v.getId() == menuIcon.getId() && !isMove) {

			PPSGameMenuAnimations.getRotateAnimation(menuBg, 0.0f, 360.0f, 300);

			PPSGameMenuAnimations.startAnimations(getContext(), listener, menuItemView, 300);
		}
	}

	/**
	 * 主菜单触摸事件监听类
	 * 用户能够通过移动事件改变主菜单位置
	 */
	private class MainMenuOnTouchListener implements OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int iAction = event.getAction();
			int iCurrentx = (int) event.getX();// 获取触摸事件触摸位置的X坐标
			int iCurrenty = (int) event.getY();// 获取触摸事件触摸位置的Y坐标

			switch (iAction) {
				case MotionEvent.ACTION_DOWN:
					Log.e(TAG, "ACTION_DOWN");
					isMove = false;
					mPreviousx = iCurrentx;
					mPreviousy = iCurrenty;
					handler.removeMessages(0);
					handler.removeMessages(1);
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(2);
					break;

				case MotionEvent.ACTION_MOVE:
					Log.e(TAG, "ACTION_MOVE");
					if(menuItemView.getStatus() == PPSGameMenuItemView.STATUS_CLOSE){
						// Because the coordinates are relative to menuIcon, which moves with the
						// finger, they fall back to the grab point after each shift. For example,
						// grab at x=30 and move 25 px: x=55 gives a delta of 25, the icon shifts
						// 25, and mPreviousx stays 30.
						int iDeltx = iCurrentx - mPreviousx;
						int iDelty = iCurrenty - mPreviousy;

						// Once dragging has started, even moves smaller than 20 px move the icon.
						if (Math.abs(iDeltx) > 20 || Math.abs(iDelty) > 20 || isMove) {

							isMove = true;
							// 获取控件的mLeft,top属性值
							int iLeft = menuIcon.getLeft();
							int iTop = menuIcon.getTop();

							// layout() only moves the icon until the next layout pass; ACTION_UP
							// then fixes the position with margins.
							menuIcon.layout(iLeft + iDeltx, iTop + iDelty,
									iLeft + iDeltx + menuIcon.getWidth(), iTop + iDelty + menuIcon.getHeight());

							mPreviousx = iCurrentx - iDeltx;
							mPreviousy = iCurrenty - iDelty;
						}

					}
					break;

				case MotionEvent.ACTION_CANCEL:
					Log.e(TAG, "ACTION_CANCEL");
					break;

				case MotionEvent.ACTION_UP:
					Log.e(TAG, "ACTION_UP");
					if(menuItemView.getStatus() == PPSGameMenuItemView.STATUS_CLOSE){
						if (isMove) {
							// Top is clamped to the range 0 to container height minus icon height.
							// With heights 1000 and 100, -40 becomes 0 and 950 becomes 900.
							int top = menuIcon.getTop() > 0 ? menuIcon.getTop() : 0;

							top = top > (menuView.getHeight() - menuIcon.getHeight()) ? menuView.getHeight() - menuIcon.getHeight() : top;
							int hight = top + menuIcon.getHeight();

							// These casts require both views to have FrameLayout parents in the
							// inflated layout.
							FrameLayout.LayoutParams menuIconLp = (FrameLayout.LayoutParams) menuIcon.getLayoutParams();
							FrameLayout.LayoutParams menuItemLp = (FrameLayout.LayoutParams) menuItemView.getLayoutParams();

							Float temp = Float.valueOf(PPSGameMenuAnimations.dip2px(getContext(), 155));

							// The side is picked by the icon's centre. With width 1080, icon width
							// 100 and left 600, the centre is 650, which is past 540, so the icon
							// goes to the right.
							if (menuIcon.getLeft() + menuIcon.getWidth() / 2 > menuView.getWidth() / 2) {

								menuIconLp.topMargin = top;
								menuIconLp.leftMargin = menuView.getWidth() - menuIcon.getWidth();

								// If the icon's bottom passes H minus icon height minus temp, the
								// icon is pinned to the bottom and the submenu is raised. With
								// H=1000, icon 100 and temp 465, the threshold is 435, so a top of
								// 400 gives icon top 900, submenu top 435 and position 4.
								if(hight > menuView.getHeight() - menuIcon.getHeight() - temp.intValue()){
									menuIconLp.topMargin = menuView.getHeight() - menuIcon.getHeight();
									top = menuView.getHeight() - menuIcon.getHeight() - temp.intValue();
									menuItemView.setPosition(4);
								} else {
									menuItemView.setPosition(2);
								}

								menuItemLp.topMargin = top;
								menuItemLp.leftMargin = menuView.getWidth() - menuIcon.getWidth() - temp.intValue();
							} else {

								menuIconLp.topMargin = top;
								menuIconLp.leftMargin = 0;

								if (hight > menuView.getHeight() - menuIcon.getHeight() - temp.intValue()) {
									menuIconLp.topMargin = menuView.getHeight() - menuIcon.getHeight();
									top = menuView.getHeight() - menuIcon.getHeight() - temp.intValue();
									menuItemView.setPosition(3);
								} else {
									menuItemView.setPosition(1);
								}

								menuItemLp.topMargin = top;
								menuItemLp.leftMargin = 0;
							}

							// Margins keep the snapped position through later layout passes.
							menuIcon.setLayoutParams(menuIconLp);
							menuItemView.setLayoutParams(menuItemLp);
						}
						// The fade timer only restarts here while the submenu is closed, so an
						// open menu stays opaque.
						handler.removeMessages(0);
						handler.removeMessages(1);
						handler.sendEmptyMessageDelayed(0, DELAYTIEM);
					}
					break;

			}

			// Returning false lets the click listener still receive the tap.
			return false;
		}

	}


	// 0: 半透明, 1: 不透明, 2: 隐藏指引
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			int currentapiVersion = Build.VERSION.SDK_INT;

			if (msg.what == 0) {
				// Above API 10, View.setAlpha is used; older versions can only change the
				// background drawable's alpha, on a 0 to 255 scale.
				if (currentapiVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
					menuIcon.setAlpha(0.5f);
				} else {
					menuIcon.getBackground().setAlpha(125);
				}
			} else if (msg.what == 1) {
				if (currentapiVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
					menuIcon.setAlpha(1.0f);
				} else {
					menuIcon.getBackground().setAlpha(255);
				}
			} else if (msg.what == 2){
				if (isShowGuide) {
					guideView.setVisibility(View.GONE);
					isShowGuide = false;
				}
			}

		}
	};
}
