/*
 * A centered loading dialog built from a named layout and style resource. Its animated image
 * starts on focus changes, and an optional message line can be set.
 */
package com.ixlero.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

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
		// The style defaults to the resource named "PPSProgressDialog".
		return createDialog(context, layoutName, "PPSProgressDialog");
	}

	public static PPSProgressDialog createDialog(Context context,
			String layoutName, String styleName) {
		PPSProgressDialog customProgressDialog = new PPSProgressDialog(context,
				PPSResourcesUtil.getStyleId(context, styleName));
		customProgressDialog.setContentView(PPSResourcesUtil.getLayoutId(
				context, layoutName));

		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	/**
	 * The image must have an AnimationDrawable background or the cast fails.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on both focus gain and focus loss, so start() may be called several times.
		ImageView imageView = (ImageView) findViewById(PPSResourcesUtil.getViewID(context,
				"pps_loadingImageView"));
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	/**
	 * The title is ignored; this only returns the dialog so calls can be chained.
	 */
	public PPSProgressDialog setTitile(String strTitle) {
		return this;
	}

	/**
	 * This only works after setContentView, which createDialog does. If the layout has no such
	 * text view, the message is dropped and the dialog is still returned for chaining.
	 */
	public PPSProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(PPSResourcesUtil.getViewID(context,
						"pps_id_tv_loadingmsg"));
		if (tvMsg != null) {
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
