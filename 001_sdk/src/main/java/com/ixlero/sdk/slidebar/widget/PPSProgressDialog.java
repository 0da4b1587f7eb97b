/*
 * Shows a loading dialog with an animated image and an optional message. createDialog builds it
 * with a named style and layout and centers the window. onWindowFocusChanged starts the image's
 * frame animation, and setMessage writes text into the message view when that view exists.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class PPSProgressDialog extends Dialog {
	private Context context = null;

	public PPSProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public PPSProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static PPSProgressDialog createDialog(Context context,
			String layoutName) {
		// The style and layout are resolved by name at runtime, so layoutName must match a layout
		// resource.
		PPSProgressDialog customProgressDialog = new PPSProgressDialog(context, PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
		customProgressDialog.setContentView(PPSResourcesUtil.getLayoutId(context, layoutName));
		// This runs after setContentView so the window exists to be centered.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	/**
	 * Runs on every focus change, gain or loss. The cast requires the image's background to be an
	 * AnimationDrawable.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {

		ImageView imageView = (ImageView) findViewById(PPSResourcesUtil.getViewID(context, "pps_loadingImageView"));
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	/**
	 * 
	 * [Summary] setTitile 标题
	 * 
	 * @param strTitle
	 * @return
	 * 
	 */
	public PPSProgressDialog setTitile(String strTitle) {
		return this;
	}

	/**
	 * 
	 * [Summary] setMessage 提示内容
	 * 
	 * @param strMessage
	 * @return
	 * 
	 */
	public PPSProgressDialog setMessage(String strMessage) {
		// This is null when the layout has no such view, and the check below then leaves the
		// message unset.
		TextView tvMsg = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "pps_id_tv_loadingmsg"));

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		// Returns this so calls can be chained after createDialog.
		return this;
	}
}
