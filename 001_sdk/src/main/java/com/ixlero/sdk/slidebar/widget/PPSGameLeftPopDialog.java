/*
 * A promotional dialog that shows an image loaded from imgUrl, two action buttons and a close
 * button. btn1 reports res_left_just_close, btn2 reports res_left_go_forum, and close reports
 * nothing. Every click that reaches onClick closes the dialog after any callback.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixlero.sdk.slidebar.listener.PPSGamePopResListener;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import net.tsz.afinal.FinalBitmap;

public class PPSGameLeftPopDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private PPSGamePopResListener listener;
	private String imgUrl;

	private View closeBtn;
	private View btn1;
	private View btn2;
	private ImageView img;

	public PPSGameLeftPopDialog(Context context, PPSGamePopResListener listener, String imgUrl) {
		super(context, PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
		this.context = context;
		this.listener = listener;
		this.imgUrl = imgUrl;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_pop_gemeleft"));
		closeBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_left_close_btn"));
		btn1 = findViewById(PPSResourcesUtil.getViewID(context, "game_left_btn1"));
		btn2 = findViewById(PPSResourcesUtil.getViewID(context, "game_left_btn2"));
		img = (ImageView) findViewById(PPSResourcesUtil.getViewID(context, "game_left_img_view"));

		closeBtn.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		// The FinalBitmap helper from the afinal library loads imgUrl into img.
		FinalBitmap.create(context).display(img, imgUrl);
	}

	@Override
	public void onClick(View v) {
		// closeBtn is not matched here, so it falls through and only dismisses; a null listener
		// skips the callback.
		if (btn2 == v || btn2.equals(v)) {
			if (listener != null) {
				listener.pop_res_call_back(PPSGamePopResListener.res_left_go_forum);
			}
		} else if (btn1 == v || btn1.equals(v)) {
			if (listener != null) {
				listener.pop_res_call_back(PPSGamePopResListener.res_left_just_close);
			}
		}
		// Runs after the listener returns, so the callback fires while the dialog is still
		// showing.
		dismiss();

	}
}
