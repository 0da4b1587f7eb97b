/*
 * First step of a password reset: it shows the user's stored phone number, asks the passport
 * service to send an SMS code, then checks the entered code and, on success, opens the
 * reset-password screen with the returned token. Taps on the get-code button, the OK button and
 * the phone field all reach the one onClick, which picks a branch by comparing the tapped view.
 * Both requests share the prgdialog field, which is built before each request and dismissed in the
 * matching callback. MyCount.getInstance() gets the wait label and button when the view is built,
 * is started after a code is sent, and onStop copies the phone text into MyCount.currentPhoneNum.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.MyCount;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameSliderResetPwdFragmentStep1 extends Fragment implements
		OnClickListener {

	/**
	 * Replaced by each request method and dismissed by its handler without a null check, so a
	 * handler relies on its request method having set it first.
	 */
	private PPSProgressDialog prgdialog;
	private Button getCodeBtn;
	private Button okBtn;
	private TextView codeTF;
	private TextView waiteTF;
	private TextView phoneNumTF;
	private int waiteSeconds;

	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Layout and view ids are looked up by name at run time through PPSResourcesUtil;
		// inflating with a null parent means the root's layout params are not applied from a
		// container.
		View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),
				"sliderbar_ppsgame_fragment_resetpasswordstep1"),
				null);
		getCodeBtn = (Button) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(),"game_bine_get_code_btn"));
		okBtn = (Button) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(),"game_bind_ok_btn"));
		waiteTF = (TextView) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(),	"game_bine_waite_text"));
		phoneNumTF = (TextView) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(),"game_bind_input1_tf"));
		codeTF = (TextView) v.findViewById(PPSResourcesUtil.getViewID(
				getActivity(),"game_bind_input2_tf"));

		// The get-code branch checks User.getInstance().phone, while requestCode and the OK branch
		// read this field's text, so the two can differ if the field is edited.
		phoneNumTF.setText(User.getInstance().phone);
		phoneNumTF.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		// The same MyCount instance is later started by callBackGetCode once the server confirms a
		// code was sent.
		MyCount.getInstance().init(waiteTF, getCodeBtn);
		initTile(v);
		return v;
	}
	/**
	 * The back arrow finishes only the current activity; the back-to-game button casts the host to
	 * PPSGameSlidebarCommonActivity and calls finishAll, so any other host would throw
	 * ClassCastException on that tap.
	 */
	private void initTile(View v){
		// Top title bar
		ImageView back = (ImageView) v
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),"ppsgame_slider_back_pre"));
		Button backGameBtn = (Button) v
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),"ppsgame_slider_back_game"));
		TextView tile_text = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_title"));
		tile_text.setText(getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "ppsgame_pop_reset_title")));
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		backGameBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity) getActivity()).finishAll();
			}
		});
	}

	@Override
	public void onClick(View view) {

		// If the stored phone is not a valid mobile number, no code is requested and the common
		// activity opens on its bind fragment instead.
		if (view == getCodeBtn) {
			if(StringUtil.isMobileNO(User
				.getInstance().phone))
			{
				// The code field is made focusable only here, when a code is requested.
				codeTF.setFocusable(true);
				codeTF.setFocusableInTouchMode(true);
				requestCode();
			}
			else 
			{
				Intent it = new Intent();
				it.setClass(getActivity(), PPSGameSlidebarCommonActivity.class);
				it.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderBindFragment_mark);
				startActivity(it);
			}
			
		}

		// Checks run in order: phone format first (tip1 toast), then a non-empty code (tip3
		// toast), and only then the verify request.
		if(view == okBtn){
			String phone = phoneNumTF.getText().toString();
			String code = codeTF.getText().toString();

			if(StringUtil.isMobileNO(phone)){
				if(!StringUtil.isEmpty(code)){
					verifyPhoneCode(phone, code);
				}else{
					int tip3Id = PPSResourcesUtil.getStringId(getActivity(),
							"slidebar_request_bind_tip3");
					Toast.makeText(getActivity(), 
							tip3Id, Toast.LENGTH_SHORT).show();
				}
			}else{
				int tip1Id = PPSResourcesUtil.getStringId(getActivity(),
						"slidebar_request_bind_tip1");
				Toast.makeText(getActivity(), 
						tip1Id, Toast.LENGTH_SHORT).show();
			}
		}
		// Tapping the phone field only shows an unbound-phone toast when the field is empty;
		// otherwise nothing happens.
		if(phoneNumTF==view){
			String phonenum = phoneNumTF.getText()+"";
			
			if(StringUtil.isEmpty(phonenum))
			{
				Toast.makeText(getActivity(), PPSResourcesUtil.getStringByName(getActivity(), "slidebar_phone_unbound"), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Requests a verification code
	 */
	private void requestCode() {

		// Appending "" turns the CharSequence into a String; the format check below rejects the
		// text before any dialog or request is made.
		String phoneNumStr = phoneNumTF.getText()+"";
		if (phoneNumStr == null || !StringUtil.isMobileNO(phoneNumStr)) {
			int tip1Id = PPSResourcesUtil.getStringId(getActivity(),
					"slidebar_request_bind_tip1");
			Toast.makeText(getActivity(), 
					tip1Id, Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog cannot be cancelled by back or outside taps, so it stays up until a callback
		// dismisses it.
		prgdialog = PPSProgressDialog.createDialog(getActivity(),
				"sliderbar_ppsgame_progress_dialog");
		prgdialog.setCancelable(false);
		prgdialog.setCanceledOnTouchOutside(false);

		int tip2Id = PPSResourcesUtil.getStringId(getActivity(),
				"slidebar_request_bind_tip2");
		prgdialog.setMessage(getResources().getString(tip2Id));
		prgdialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The same requestType and serviceId values are sent again by verifyPhoneCode.
		params.put("requestType", "6");
		params.put("cellphoneNumber", phoneNumStr);
		params.put("serviceId", "1");
		client.get("https://passport.vendor.example/apis/phone/send_cellphone_authcode.action", params, callBackGetCode);
	}

	// Callback for the verification code request
	private JsonHttpResponseHandler callBackGetCode = new JsonHttpResponseHandler() {
		// A code of "A00000" counts as success and starts MyCount; any other code shows the
		// server's msg; a missing code or msg key throws JSONException and shows
		// get_verify_code_fail.
		@Override
		public void onSuccess(JSONObject res) {
			prgdialog.dismiss();
			try {
				String code = res.getString("code");
				if(!code.equals("A00000")){
					Toast.makeText(getActivity(), res.getString("msg"),Toast.LENGTH_SHORT).show();
				}else{
					MyCount.getInstance().mstart();
				}
			} catch (JSONException e) {
				ClipBoradUtil.showToast(getActivity(),
						"get_verify_code_fail");
			}
		}

		// Network or response failures dismiss the dialog and show the same failure toast as a
		// malformed reply.
		@Override
		public void onFailure(Throwable error) {
			prgdialog.dismiss();
			ClipBoradUtil.showToast(getActivity(),
					"get_verify_code_fail");
		}
	};
	
	
	/* Verifies the SMS code; on success opens the new password screen */
	private void verifyPhoneCode(String cellphoneNumber,String authCode) {
		String phoneNumStr = cellphoneNumber;
		prgdialog = PPSProgressDialog.createDialog(getActivity(),  "sliderbar_ppsgame_progress_dialog");
		prgdialog.setCancelable(false);
		prgdialog.setCanceledOnTouchOutside(false);
		int askingId = PPSResourcesUtil.getStringId(getActivity(), "asking");
		prgdialog.setMessage(getResources().getString(askingId));
		prgdialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authCode", authCode);
		params.put("cellphoneNumber", phoneNumStr);
		params.put("requestType", "6");
		params.put("serviceId", "1");
		params.put("agenttype", "39");
		client.get("https://passport.vendor.example/apis/phone/verify_cellphone_authcode.action", params, verifyPhoneCodeHandler);
	}
	
	/**
	 * On "A00000" the token from data is sent to the common activity's reset fragment; an empty
	 * token returns silently with no toast.
	 */
	private JsonHttpResponseHandler verifyPhoneCodeHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			prgdialog.dismiss();
			try {
				String code = response.getString("code");
				if (code.equals("A00000")) {
					JSONObject data_obj = response
							.getJSONObject("data");
					if (data_obj != null) {
						String token = data_obj.getString("token");
						if(StringUtil.isEmpty(token)) return;
						
						Intent intent = new Intent(getActivity(), PPSGameSlidebarCommonActivity.class);
						intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderResetPwdFragment_mark);
						intent.putExtra("token", token);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(
								PPSResourcesUtil.getAnimId(getActivity(),
										"sliderbar_ppsgame_activity_open_enter"),
								PPSResourcesUtil.getAnimId(getActivity(),
										"sliderbar_ppsgame_activity_close_exit")); 
						// Finishing after the transition removes step 1, so going back from the
						// new screen does not return here.
						getActivity().finish();
					}
				}
				else 
				{
					// Any other code shows the server's msg; the catch below only prints the stack
					// trace, so a malformed reply leaves the user with no message.
					Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Failure shows a toast for a missing verify token rather than the send-code failure text.
		@Override
		public void onFailure(Throwable error) {
			prgdialog.dismiss();
			ClipBoradUtil.showToast(getActivity(),
					"slidebar_get_verify_code_token_fail");
		}
	};


	@Override
	public void onStop() {
		super.onStop();
		// Runs each time the fragment stops, storing whatever phone text is shown in the static
		// MyCount.currentPhoneNum.
		MyCount.currentPhoneNum = phoneNumTF.getText()+"";
	}
	
}
