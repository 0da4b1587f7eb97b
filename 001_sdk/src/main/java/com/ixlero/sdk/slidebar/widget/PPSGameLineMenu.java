/*
 * Shows a floating, draggable edge button that opens a horizontal bar of item views and shrinks to
 * a small tab when left alone. initView inflates the layout and reads the icon bitmap sizes. It
 * also wires a click listener that toggles the bar, and a touch listener that drags the button,
 * snaps it to the nearer screen edge and closes an open bar when the finger moves. A Handler runs
 * hideMenu 3000 ms after the last touch-up or toggle; touch-down cancels it. Placement is passed
 * to PPSGameLineMenuItem through refreshMenuItem, and that class's static isLeft then picks the
 * tab drawable.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.List;

public class PPSGameLineMenu extends RelativeLayout {
	private final static String TAG = PPSGameLineMenu.class.getSimpleName();

	private RelativeLayout menuController;

	public PPSGameLineMenuItem menuItemView;

	private ImageView sliderIcon;
	private ImageView hideIcon;

	/**
	 * Touch-down point in the controller's own coordinates. A drag leaves it unchanged because the
	 * controller moves along with the finger.
	 */
	private int mPreviousx = 0;
	private int mPreviousy = 0;

	/**
	 * Set once a drag moves the controller and cleared 100 ms after touch-up, so the click that
	 * ends a drag does not toggle the bar.
	 */
	private boolean isMove = false;

	/**
	 * Set when a move closes an expanded bar, so that touch-up reopens it through hideOrShow.
	 */
	private boolean isShowMove = false;

	private List<View> subViews;

	/**
	 * Pixel sizes of the decoded icon bitmaps, used as the docked width and to clamp the top
	 * margin.
	 */
	private int bigIconWidth = 0;
	
	private int bigIconHeight = 0;

	private int smallIconWidth = 0;

	public PPSGameLineMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PPSGameLineMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PPSGameLineMenu(Context context) {
		super(context);
		initView();
	}

	public ImageView GetMenuIcon() {
		return sliderIcon;
	}

	/**
	 * Only VISIBLE counts here, while menuItemView.isExpanded treats anything but GONE as
	 * expanded.
	 */
	public boolean getIsExpended() {
		if (menuItemView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		PPSGameappManager.registerGiftReciver();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		PPSGameappManager.getInstance().unRegisterGiftReciver();
	}

	Handler mHandler;
	Runnable run;

	private void initView() {
		
		// The Handler is bound to the Looper of the thread that builds the view; run is the
		// auto-hide task that startPollingService schedules.
		mHandler = new Handler();
		run = new Runnable() {

			@Override
			public void run() {
				hideMenu();
			}
		};
		
		RelativeLayout.LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.topMargin = 30;
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.setClipChildren(false);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(PPSResourcesUtil.getLayoutId(getContext(), "sliderbar_ppsgame_line_menu"), this);
		menuItemView = (PPSGameLineMenuItem) findViewById(PPSResourcesUtil.getViewID(getContext(), "ppsgame_menu_handle"));
		menuController = (RelativeLayout) findViewById(PPSResourcesUtil.getViewID(getContext(),
				"ppsgame_menu_controller"));
		sliderIcon = (ImageView) findViewById(PPSResourcesUtil.getViewID(getContext(), "ppsgame_menu_controller_icon"));
		hideIcon = (ImageView) findViewById(PPSResourcesUtil.getViewID(getContext(), "ppsgame_menu_controller_hide_bg"));

		// Bitmaps are decoded only to read their pixel sizes; the sliderbar_menu_icon resource is
		// decoded twice, once for width and once for height.
		bigIconWidth = BitmapFactory.decodeResource(getResources(), PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon"))
				.getWidth();
		bigIconHeight = BitmapFactory.decodeResource(getResources(), PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon"))
				.getHeight();
		smallIconWidth = BitmapFactory.decodeResource(getResources(), PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_hide"))
				.getWidth();

		menuController.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks that arrive while isMove is still set come from the end of a drag and are
				// dropped.
				if (!isMove) {
					hideOrShow();
					PPSGameappManager.getInstance().refreshMark();
				}
			}

		});

		menuController.setOnTouchListener(new LineMenuOnTouchListener());

		// The menu starts collapsed, and the timer turns the button into the hide tab after 3000
		// ms unless it is touched.
		menuItemView.setVisibility(View.GONE);
		
		startPollingService();
	}

	/**
	 * Wraps the views in a LinearLayout inflated from sliderbar_ppsgame_bg_layout, each child with
	 * weight 1 and the bar weighted by the item count (0 when null). Old children of menuItemView
	 * are removed before the new bar is added. The background follows the current side, and the
	 * whole menu is hidden when the list is null or empty.
	 */
	public void addItemView(List<View> subViews) {
		this.subViews = subViews;
		LayoutInflater inflater = LayoutInflater.from(getContext());

		LinearLayout linearLayout = (LinearLayout) inflater.inflate(PPSResourcesUtil.getLayoutId(getContext(),
				"sliderbar_ppsgame_bg_layout"), null);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Float
				.valueOf(subViews == null ? 0 : subViews.size())));

		if (subViews != null) {
			for (View view : subViews) {
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				linearLayout.addView(view);
			}
		}

		menuItemView.removeAllViews();
		menuItemView.setTargetChildBar(linearLayout);

		if (isLeft()) {
			linearLayout.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_expandbar_l"));
		} else {
			linearLayout.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_expandbar_r"));
		}
		if (subViews == null || subViews.size() == 0) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
		}
		
	}

	public interface PPSGameLineMenuListener {
		public void OnItemClick(View view, int menuItem);
	}

	class LineMenuOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int iAction = event.getAction();
			int iCurrentx = (int) event.getX();
			int iCurrenty = (int) event.getY();
			switch (iAction) {
			// Touch-down cancels the auto-hide timer. If the button is showing the small hide tab,
			// it restores the big icon and re-docks it at full width.
			case MotionEvent.ACTION_DOWN:
				callPollingService();
				mPreviousx = iCurrentx;
				mPreviousy = iCurrenty;
				if (sliderIcon.getVisibility() == View.GONE) {
					sliderIcon.setVisibility(View.VISIBLE);
					hideIcon.setVisibility(View.GONE);
					updateMenuControllerCoordinate(bigIconWidth,true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int iDeltx = iCurrentx - mPreviousx;
				int iDelty = iCurrenty - mPreviousy;
				// Dragging works only with the bar collapsed and the big icon shown. A move over
				// 20 px on either axis adds the delta to the controller's current left and top;
				// e.g. top 400 and a finger 30 px below the touch-down point give topMargin 430.
				if (!menuItemView.isExpanded() && sliderIcon.getVisibility() == View.VISIBLE) {
					if (Math.abs(iDeltx) > 20 || Math.abs(iDelty) > 20) {
						int Left = menuController.getLeft();
						int Top = menuController.getTop();
						LayoutParams layoutParams = (LayoutParams) menuController.getLayoutParams();
						layoutParams.leftMargin = Left + iDeltx;
						layoutParams.topMargin = Top + iDelty;
						menuController.setLayoutParams(layoutParams);
						mPreviousx = iCurrentx - iDeltx;
						mPreviousy = iCurrenty - iDelty;
						isMove = true;
					}
				} else {
					// With the bar open, the same 20 px threshold closes it without animation and
					// marks it to reopen on touch-up.
					if (Math.abs(iDeltx) > 20 || Math.abs(iDelty) > 20) {
						if (menuItemView.isExpanded()) {
							isShowMove = true;
							menuItemView.closeMenu(false);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Touch-up restarts the 3000 ms auto-hide countdown.
				startPollingService();
				if (!menuItemView.isExpanded() && sliderIcon.getVisibility() == View.VISIBLE && isMove) {
					/* After a drag, snap the controller back to the nearest edge */
					updateMenuControllerCoordinate(bigIconWidth,true);
				}
				if (isMove) {
					// isMove is cleared after a 100 ms delay so the click dispatched after this up
					// event still sees it set.
					getHandler().postDelayed(new Runnable() {
						public void run() {
							isMove = false;
						}
					}, 100);
				}
				if (isShowMove) {
					isShowMove = false;
					hideOrShow();
				}
				break;
			}
			// Returning false lets the controller handle the event itself, which is what delivers
			// the click to its click listener.
			return false;
		}

	}

	/**
	 * Screen width in pixels, read once from the default display on first use and then cached.
	 */
	int screenwidth = 0;

	private boolean isLeft() {

		int left = menuController.getLeft();

		if (screenwidth == 0) {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			screenwidth = wm.getDefaultDisplay().getWidth();
		}
		// The button counts as right-docked only when its left edge is past half the screen; a
		// width of 1080 puts the split at 540.
		if (left > screenwidth / 2) {
			return false;
		}
		return true;

	}

	// Hide button position update
	private void updateMenuControllerCoordinate(int with, boolean isUpdate) {
		// Docks the controller to the nearer edge. On the right, leftMargin is screenwidth minus
		// with, or minus the slider icon's width when with is 0 or less; e.g. 1080 and 150 give
		// 930. On the left, leftMargin is 0.
		int Left = menuController.getLeft();
		int Top = menuController.getTop();
		boolean isLeft = true;
		LayoutParams layoutParams = (LayoutParams) menuController.getLayoutParams();
		if (!isLeft()) {
			if (with <= 0) {
				layoutParams.leftMargin = screenwidth - sliderIcon.getWidth();
			} else {
				layoutParams.leftMargin = screenwidth - with;
			}
			isLeft = false;
		} else {
			layoutParams.leftMargin = 0;
			isLeft = true;
			// With isUpdate false on the left side it stops here: leftMargin is written into the
			// existing params object, but setLayoutParams and refreshMenuItem are not called.
			if(!isUpdate)
				return;
		}
		
		// Top is clamped to the range 0 to this view's height minus bigIconHeight; e.g. height
		// 800, icon 100 and top 750 give 700.
		if (Top < 0) {
			layoutParams.topMargin = 0;
		} else if (Top >= 0 && Top < this.getHeight()-bigIconHeight) {
			layoutParams.topMargin = Top;
		} else {
			layoutParams.topMargin = this.getHeight()-bigIconHeight;
		}
		menuController.setLayoutParams(layoutParams);
		// Passes the side, the final top and bigIconWidth (not with) to the bar so it lays out
		// beside the button.
		menuItemView.refreshMenuItem(isLeft, layoutParams.topMargin,bigIconWidth);
	}
	
	/**
	 * Restarts the auto-hide countdown. Any pending hideMenu is removed first, so repeated calls
	 * leave a single one due 3000 ms after the latest call.
	 */
	public void startPollingService() {
		if (mHandler == null) {
			return;
		}
		if (run == null) {
			return;
		}
		mHandler.removeCallbacks(run);
		mHandler.postDelayed(run, 3000);
	}

	/**
	 * Cancels the pending auto-hide without rescheduling it; the next touch-up calls
	 * startPollingService again.
	 */
	public void callPollingService() {
		if (mHandler == null) {
			return;
		}
		if (run == null) {
			return;
		}
		mHandler.removeCallbacks(run);
	}
	
	/**
	 * Moves the controller 30 px further down and tells the bar it is left-docked at the new top.
	 */
	public void firstUpdateLocation() {
		LayoutParams layoutParams = (LayoutParams) menuController.getLayoutParams();
		layoutParams.topMargin += 30;
		menuController.setLayoutParams(layoutParams);
		menuItemView.refreshMenuItem(true, layoutParams.topMargin,bigIconWidth);
	}
	
	/**
	 * Collapses to the hide tab. When the bar is open, switchState starts the close animation, and
	 * the listener set here replaces closeMenu's, so this one hides menuItemView itself. The tab
	 * drawable follows PPSGameLineMenuItem.isLeft, and re-docking uses smallIconWidth. Exceptions
	 * are only printed.
	 */
	public void hideMenu() {
		try {
			if (menuItemView.isExpanded()) {
				menuItemView.switchState(true, sliderIcon);
				menuItemView.getAnimation().setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						menuItemView.setVisibility(View.GONE);
						sliderIcon.setVisibility(View.GONE);
						hideIcon.setVisibility(View.VISIBLE);
						hideIcon.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), PPSGameLineMenuItem.isLeft?"sliderbar_hide":"sliderbar_hide_1"));
						updateMenuControllerCoordinate(smallIconWidth,false);
					}

				});
			} else {
				sliderIcon.setVisibility(View.GONE);
				hideIcon.setVisibility(View.VISIBLE);
				hideIcon.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(),PPSGameLineMenuItem.isLeft?"sliderbar_hide":"sliderbar_hide_1"));
				updateMenuControllerCoordinate(smallIconWidth,false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Toggle path for clicks and for reopening after a drag: restarts the timer, shows the big
	 * icon, re-docks it at bigIconWidth, then flips the bar with animation.
	 */
	private void hideOrShow(){
		startPollingService();
		sliderIcon.setVisibility(View.VISIBLE);
		hideIcon.setVisibility(View.GONE);
		updateMenuControllerCoordinate(bigIconWidth,false);
		if (menuItemView != null) {
			menuItemView.switchState(true, sliderIcon);
		}
	}
	
	/**
	 * Rotates about the view's centre, from 360 to 0 degrees when expanded and from 0 to 360
	 * otherwise, over 500 ms with deceleration.
	 */
	private static Animation createHintSwitchAnimation(final boolean expanded) {
		Animation animation = new RotateAnimation(expanded ? 360 : 0, expanded ? 0
				: 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setStartOffset(0);
		animation.setDuration(500);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}
}
