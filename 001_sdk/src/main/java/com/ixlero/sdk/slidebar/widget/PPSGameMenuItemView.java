/*
 * Lays its children out on a quarter circle around one corner of a square view, for the arc menu
 * that PPSGameMenuAnimations opens and closes. The side of the square is the radius plus the
 * largest child dimension. setPosition and setRadius request a new layout, and status only decides
 * whether children added later start visible.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixlero.sdk.slidebar.util.DensityUtil;

/**
 * 圆弧菜单的子菜单: 子项排在以某个角为圆心的四分之一圆弧上
 */
public class PPSGameMenuItemView extends ViewGroup {

	/** 收起 */
	public static final int STATUS_CLOSE = 5;
	/** 展开 */
	public static final int STATUS_OPEN = 6;

	/** 圆心所在的角: 1左上 2右上 3左下 4右下 */
	private int position = 1;
	/**
	 * Pixels, converted from dp by setRadius; it stays 0 until that is called.
	 */
	private int radius;
	private int status = STATUS_CLOSE;

	public PPSGameMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int position) {
		this.position = position;
		requestLayout();
	}

	public int getPosition() {
		return position;
	}

	/**
	 * @param radius 圆弧半径(dp)
	 */
	public void setRadius(int radius) {
		this.radius = DensityUtil.dip2px(getContext(), radius);
		requestLayout();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 子菜单在收起时不显示
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		child.setVisibility(status == STATUS_OPEN ? View.VISIBLE : View.GONE);
		super.addView(child, index, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childSize = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			childSize = Math.max(childSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
		}
		int size = radius + childSize;
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int size = getMeasuredWidth();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// 子项平分0到90度
			double angle = count == 1 ? Math.PI / 4 : Math.PI / 2 * i / (count - 1);
			int dx = (int) (radius * Math.cos(angle));
			int dy = (int) (radius * Math.sin(angle));
			// For right or bottom corners the offset is measured from the far side, so the child's
			// right or bottom edge lies on the arc instead of its left or top edge.
			int left = (position == 1 || position == 3) ? dx : size - dx - w;
			int top = (position == 1 || position == 2) ? dy : size - dy - h;
			child.layout(left, top, left + w, top + h);
		}
	}
}
