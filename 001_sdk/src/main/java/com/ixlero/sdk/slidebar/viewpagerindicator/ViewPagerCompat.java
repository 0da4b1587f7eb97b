package com.ixlero.sdk.slidebar.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that leaves touches to its pages while a page's own view is being dragged
 */
public class ViewPagerCompat extends ViewPager {

	/**
	 * true while a page drags one of its views (the forum's refresh button); the pager then does
	 * not take the touch as a page swipe
	 */
	public static boolean mViewTouchMode = false;

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mViewTouchMode) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
