/*
 * A phone-binding dialog: the user types a number, taps Get to ask the PPSGamePopResListener for a
 * verification code, then types the code and taps OK to forward number and code for binding. The
 * constructor may set the waiting and in-request flags before any view exists, so views are looked
 * up in onCreate and checkRequest only touches them once isInit is true. A shared TextWatcher
 * re-runs checkBtnState on every edit. onBtnClick, called from outside after a code is requested,
 * drives a Handler countdown that hides Get and disables OK until it ends.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.listener.PPSGamePopResListener;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class PPSGameBindPopDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private PPSGamePopResListener listener;
	private String defaultNumber;

	private View closeBtn;
	private EditText numberTF;
	private EditText codeTF;
	private View getBtn;
	private View okBtn;
	private TextView waiteTF;
	private View inRequestTF;
	
	/**
	 * Becomes true only at the end of onCreate; until then the view fields are null and
	 * checkRequest must not touch them.
	 */
	private boolean isInit;
	private boolean isInWaite60;
	private boolean isInRequestBind;

	public PPSGameBindPopDialog(Context context, PPSGamePopResListener listener, String defaultNumber) {
		super(context, PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
		this.context = context;
		this.listener = listener;
		this.defaultNumber = defaultNumber;
		isInit = false;
		// These setters run checkWaite and checkRequest while the views are still null;
		// checkRequest does nothing here because isInit is still false.
		setInWaite60(false);
		setInRequestBind(false);
	}

	public void setInWaite60(boolean isInWaite60){
		this.isInWaite60 = isInWaite60;
		checkWaite();
	}
	public void setInRequestBind(boolean isInRequestBind){
		this.isInRequestBind = isInRequestBind;
		checkRequest();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_pop_bind"));
		closeBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_bine_close_btn"));
		numberTF = (EditText) findViewById(PPSResourcesUtil.getViewID(context, "game_bind_input1_tf"));
		codeTF = (EditText) findViewById(PPSResourcesUtil.getViewID(context, "game_bind_input2_tf"));
		getBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_bine_get_code_btn"));
		okBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_bine_ok_btn"));
		waiteTF = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "game_bind_waite_60"));
		inRequestTF = findViewById(PPSResourcesUtil.getViewID(context, "game_bind_in_request"));
		// A null default number leaves the field empty, so Get starts disabled.
		if (defaultNumber != null) {
			numberTF.setText(defaultNumber);
		}

		closeBtn.setOnClickListener(this);
		getBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		
		// Both fields share one watcher, so editing either one re-evaluates both buttons.
		numberTF.addTextChangedListener(watchTxt);
		codeTF.addTextChangedListener(watchTxt);
		
		// Set the flag before applying state so that checkRequest now shows the in-request flag
		// that may have been set before the dialog was created.
		isInit = true;
		checkBtnState();
		checkWaite();
		checkRequest();
	}
	private TextWatcher watchTxt = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkBtnState();
        }
    };
	/**
	 * Get is enabled when the number field is non-empty, and OK only when both fields are;
	 * disabled buttons get the cell background. Example: number "123", code "" gives Get enabled
	 * and OK disabled.
	 */
	private void checkBtnState(){
		boolean isNumberOk = false;
		if(numberTF.getText().toString().length() > 0){
			isNumberOk = true;
			getBtn.setEnabled(true);
			getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_back_btn_selector"));
		}else{
			getBtn.setEnabled(false);
			getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "sliderbar_pps_bg_coner_cell4"));
		}
		if(isNumberOk && codeTF.getText().toString().length() >0 ){
			okBtn.setEnabled(true);
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_back_btn_selector"));
		}else{
			okBtn.setEnabled(false);
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "sliderbar_pps_bg_coner_cell4"));
		}
	}

	@Override
	public void onClick(View v) {
		if (closeBtn == v || closeBtn.equals(v)) {
			dismiss();
		} else if (getBtn == v || getBtn.equals(v)) {
			String number = numberTF.getText().toString();
			// This only reports the number; the countdown does not start until onBtnClick is
			// called.
			listener.pop_res_call_back(PPSGamePopResListener.res_get_bind_code, number);
		} else if (okBtn == v || okBtn.equals(v)) {
			String number = numberTF.getText().toString();
			String code = codeTF.getText().toString();
			listener.pop_res_call_back(PPSGamePopResListener.res_request_bind,number,code);
		}

	}

	/**
	 * Resets the counter and starts ticking after 100 ms. Each tick shows num, then decrements it:
	 * starting at 60, the texts 60 down to 0 appear once a second, and after the tick that shows 0
	 * num is -1, so the Get button comes back.
	 */
	public void onBtnClick(){
		num = 60;
		mHandler.postDelayed(mRunnable, 100);
		showCounterDownAndOKBtn(true);
	}

	private void checkWaite() {
	}
    /**
     * Passing true swaps Get for the countdown text and disables OK. Passing false reverses that
     * and enables OK without rechecking the fields; the next edit runs checkBtnState again.
     */
    private void showCounterDownAndOKBtn(boolean isShow){
        //true : 60, false : ok
        if(isShow){
            getBtn.setVisibility(View.GONE);
            waiteTF.setVisibility(View.VISIBLE);
			okBtn.setEnabled(false);
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "sliderbar_pps_bg_coner_cell4"));
        }
        else{
            getBtn.setVisibility(View.VISIBLE);
            waiteTF.setVisibility(View.GONE);
			okBtn.setEnabled(true);
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_back_btn_selector"));
        }
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog, so the
     * ticks run on that thread.
     */
    Handler mHandler = new Handler();
    private int num = 60;
    private String countdownText;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
        	// The remaining seconds come first, followed by the localized suffix text.
        	countdownText = (num + PPSResourcesUtil.getStringByName(getContext(), "slidebar_get_verificationcode_once_again"));
            
            num--;
            waiteTF.setText(countdownText);
            if(num < 0) {
                mHandler.removeCallbacks(mRunnable);
                showCounterDownAndOKBtn(false);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };
	/**
	 * While a bind request is pending, the OK button is replaced by the in-request view, so OK
	 * cannot be pressed again.
	 */
	private void checkRequest(){
		if(isInit){
			if(isInRequestBind){
				okBtn.setVisibility(View.GONE);
				inRequestTF.setVisibility(View.VISIBLE);
			}else{
				okBtn.setVisibility(View.VISIBLE);
				inRequestTF.setVisibility(View.GONE);
			}
		}

	}
}
