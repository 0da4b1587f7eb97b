/*
 * Animates the children of a PPSGameMenuItemView out of, or back into, the corner that holds the
 * arc's centre. startAnimations flips the menu's status, then slides each child between that
 * corner and its laid-out place while spinning it once. While the menu is open, tapping a child
 * reports its index to the listener and calls startAnimations again, which closes the menu.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.ixlero.sdk.slidebar.listener.PPSGameOnItemClickListener;
import com.ixlero.sdk.slidebar.util.DensityUtil;

/**
 * 圆弧菜单的动画: 子菜单从圆心所在的角弹出或收回
 */
public class PPSGameMenuAnimations {

	/**
	 * 让view绕中心旋转
	 */
	public static Animation getRotateAnimation(View view, float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		view.startAnimation(rotate);
		return rotate;
	}

	/**
	 * 收起时展开子菜单, 展开时收起; 点击子菜单回调listener并收起
	 */
	public static void startAnimations(Context context, final PPSGameOnItemClickListener listener,
			final PPSGameMenuItemView menuItemView, final int durationMillis) {
		// Open is decided from the status before it is flipped, so each call reverses the one
		// before it.
		final boolean open = menuItemView.getStatus() == PPSGameMenuItemView.STATUS_CLOSE;
		menuItemView.setStatus(open ? PPSGameMenuItemView.STATUS_OPEN : PPSGameMenuItemView.STATUS_CLOSE);
		int position = menuItemView.getPosition();
		for (int i = 0; i < menuItemView.getChildCount(); i++) {
			final View child = menuItemView.getChildAt(i);
			final int index = i;
			// 圆心所在的角相对子项的位移
			float dx = (position == 1 || position == 3) ? -child.getLeft() : menuItemView.getWidth() - child.getRight();
			float dy = (position == 1 || position == 2) ? -child.getTop() : menuItemView.getHeight() - child.getBottom();
			TranslateAnimation translate = open ? new TranslateAnimation(dx, 0, dy, 0)
					: new TranslateAnimation(0, dx, 0, dy);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(translate);
			set.addAnimation(new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
			set.setDuration(durationMillis);
			set.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// Closing children become GONE only after their slide, so they stay drawn
					// while they move.
					child.setVisibility(open ? View.VISIBLE : View.GONE);
				}
			});
			// Opening needs this, because closed children are GONE and would not draw the
			// animation.
			child.setVisibility(View.VISIBLE);
			child.setClickable(open);
			child.setOnClickListener(open ? new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onMenuItemClick(index);
					}
					// Status is OPEN by now, so this call closes the menu.
					startAnimations(v.getContext(), listener, menuItemView, durationMillis);
				}
			} : null);
			child.startAnimation(set);
		}
	}

	public static int dip2px(Context context, int dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}
}
