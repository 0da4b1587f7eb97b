/*
 * Switches the visibility of the recharge history list and its status views. These are a footer
 * with a more button, a loading row and a no-history row, plus separate full-screen loading,
 * no-history and network-failure views that take the list's place. The constructor finds the
 * footer views by resource name, hides everything except the list and starts both loading
 * animations; setState then shows the view that fits each load result.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class SliderbarRechargeInquiryListBottmAdapter {
	/**
	 * State codes accepted by setState.
	 */
	public final static int state_loading = 0;
	public final static int state_has_more = 1;
	public final static int state_no_more = 2;
	public final static int state_no_history = 3;
	public final static int state_net_fail_and_list_0 = 4;
	private View moreBtn;
	private View loadingView;
	private View netFailView;
	private View emptyLoadingView;
	private View emptyNoHisView;
	private View noHistory;
	private View targetList;

	public SliderbarRechargeInquiryListBottmAdapter(Context context,
			ViewGroup target, View netFail, View targetList,
			View emptyLoadingView, View emptyNoHisView) {
		this.moreBtn = target.findViewById(PPSResourcesUtil.getViewID(context,
				"sliderbar_bottom_more_btn"));
		this.loadingView = target.findViewById(PPSResourcesUtil.getViewID(
				context, "sliderbar_bottom_loading"));
		this.noHistory = target.findViewById(PPSResourcesUtil.getViewID(
				context, "sliderbar_bottom_no_history"));
		this.netFailView = netFail;
		this.emptyLoadingView = emptyLoadingView;
		this.emptyNoHisView = emptyNoHisView;
		this.targetList = targetList;

		this.targetList.setVisibility(View.VISIBLE);

		this.netFailView.setVisibility(View.GONE);
		this.moreBtn.setVisibility(View.GONE);
		this.loadingView.setVisibility(View.GONE);
		this.noHistory.setVisibility(View.GONE);

		this.emptyLoadingView.setVisibility(View.GONE);
		this.emptyNoHisView.setVisibility(View.GONE);

		// Both loading images must have an AnimationDrawable background, or the cast fails; the
		// animations are started only here, not by setState.
		ImageView imageView = (ImageView) target.findViewById(PPSResourcesUtil
				.getViewID(context, "silder_load_more_anim"));
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();

		ImageView imageViewEmpty = (ImageView) emptyLoadingView
				.findViewById(PPSResourcesUtil.getViewID(context,
						"silder_load_more_anim"));
		AnimationDrawable animationDrawableEmpty = (AnimationDrawable) imageViewEmpty
				.getBackground();
		animationDrawableEmpty.start();

	}

	/**
	 * Every status view is hidden and the list shown first, so after each call one status view is
	 * visible, or none. For example, state_loading with an empty list shows the full-screen
	 * loading view and hides the list, while with rows it shows only the footer loading row;
	 * state_no_more and unknown codes leave only the list visible.
	 */
	public void setState(int state, boolean listIsEmpty) {
		this.emptyLoadingView.setVisibility(View.GONE);
		this.emptyNoHisView.setVisibility(View.GONE);

		this.moreBtn.setVisibility(View.GONE);
		this.loadingView.setVisibility(View.GONE);
		this.noHistory.setVisibility(View.GONE);
		this.netFailView.setVisibility(View.GONE);
		this.targetList.setVisibility(View.VISIBLE);

		if (state == state_no_more) {

		} else if (state == state_has_more) {
			this.moreBtn.setVisibility(View.VISIBLE);
		} else if (state == state_loading) {
			if (listIsEmpty) {
				this.emptyLoadingView.setVisibility(View.VISIBLE);
				this.targetList.setVisibility(View.GONE);
			} else {
				this.loadingView.setVisibility(View.VISIBLE);
			}
		} else if (state == state_no_history) {
			if (listIsEmpty) {
				this.emptyNoHisView.setVisibility(View.VISIBLE);
				this.targetList.setVisibility(View.GONE);
			} else {
				this.noHistory.setVisibility(View.VISIBLE);
			}
		} else if (state == state_net_fail_and_list_0) {
			// Network failure hides the list whatever listIsEmpty says.
			this.netFailView.setVisibility(View.VISIBLE);
			this.targetList.setVisibility(View.GONE);
		}
	}
}
