/*
 * Builds a centred message dialog from the ppsgame_dialog layout, with a title, a message, a
 * confirm button and a cancel button that can be hidden. Confirm dismisses the dialog and then
 * calls the optional PPSGameDialogListener; cancel only dismisses. The card payment view hands
 * such a listener through GeneraryUsing.createPPSGameDialog to act after a successful payment.
 */
package com.ixlero.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

public class PPSGameDailog extends Dialog implements android.view.View.OnClickListener{

	private TextView titleTextView;
	private TextView messageTextView;
	private Button commintBtn;
	private Button cancelBtn;
	private PPSGameDialogListener listener;

	public PPSGameDailog(Context context) {
		super(context, PPSResourcesUtil.getStyleId(context, "PPSProgressDialog"));
		setContentView(PPSResourcesUtil.getLayoutId(context, "ppsgame_dialog"));
		// Centres the window on screen.
		getWindow().getAttributes().gravity = Gravity.CENTER;

		titleTextView = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_dialog_title"));
		messageTextView = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_dialog_message"));
		commintBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_dialog_commint"));
		commintBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_dialog_cancel"));
		cancelBtn.setOnClickListener(this);


	}


	public void setTitle(String title){
		titleTextView.setText(title);
	}

	public void setMessage(String mssage){
		messageTextView.setText(mssage);
	}

	/**
	 * GONE also removes the button's space from the layout, unlike INVISIBLE.
	 */
	public void setCancelButtonShow(boolean iszshow){
		if(iszshow){
			cancelBtn.setVisibility(View.VISIBLE);
		}else{
			cancelBtn.setVisibility(View.GONE);
		}
	}

	public void setDialogListener(PPSGameDialogListener listener){
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

		// The dialog is dismissed before the callback runs, so the callback can finish the hosting
		// activity.
		if(v.getId()==commintBtn.getId()){
			dismiss();
			if(listener!=null){
				listener.onclick();
			}
		}
		// Cancel never calls the listener.
		if(v.getId()==cancelBtn.getId()){
			dismiss();
		}
	}

	/**
	 * Has a single callback, fired only by the confirm button.
	 */
	public interface PPSGameDialogListener{
		public void onclick();
	}

}
