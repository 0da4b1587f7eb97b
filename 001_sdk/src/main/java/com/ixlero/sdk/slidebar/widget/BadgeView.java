/*
 * Draws a number in white 11sp text on a red rounded background, and hangs that badge on the
 * parent of a target view, with FrameLayout params that pin it to the top-right corner.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.DensityUtil;

/**
 * 显示在目标控件右上角的红色数字角标
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The gravity only works when setTargetView adds the badge to a FrameLayout, because
		// addView(View) keeps the params that are already set on the badge.
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		setLayoutParams(params);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		int padding = DensityUtil.dip2px(context, 5);
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(DensityUtil.dip2px(context, 9));
		setBackgroundDrawable(background);
	}

	public void setBadgeCount(int count) {
		// Any int is shown as it is, zero and negatives included; nothing here hides the badge.
		setText(String.valueOf(count));
	}

	/**
	 * 把角标放到目标控件所在的FrameLayout的右上角
	 */
	public void setTargetView(View target) {
		((ViewGroup) target.getParent()).addView(this);
	}
}
