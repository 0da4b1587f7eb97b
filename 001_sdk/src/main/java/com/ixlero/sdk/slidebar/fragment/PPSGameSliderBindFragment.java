/*
 * Binds a phone number to the current user in two steps: request an SMS code for the typed number,
 * then submit the number, the code and the user's uid. onClick routes the two buttons; requestCode
 * and requestBind each show a non-cancelable progress dialog, which their JSON handlers dismiss.
 * The MyCount singleton runs the resend countdown on the wait text and code button, and its static
 * currentPhoneNum carries the typed number between visits; onStop saves it and onCreateView
 * restores it. A bind answer with code "A00000" stores the phone on User, sets a flag, posts an
 * event, notifies PPSGameappManager and closes the activity.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.MyCount;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameSliderBindFragment  extends Fragment implements View.OnClickListener{
	
	/**
	 * Shared by both requests. Each request replaces it with a new dialog, and whichever handler
	 * fires dismisses the current one.
	 */
	private PPSProgressDialog prgdialog;
	private TextView phoneNumTF,codeTF;
	private Button getCodeBtn,okBtn;
	
	private TextView waiteTF;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "sliderbar_ppsgame_fragment_bindphone"), null);
		
		getCodeBtn = (Button) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bine_get_code_btn"));
		okBtn = (Button) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bind_ok_btn"));
		
		waiteTF = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bine_waite_text"));
		
		phoneNumTF = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bind_input1_tf"));
		
		codeTF = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bind_input2_tf"));
		// The code field cannot take focus until a code has been requested; the get-code branch of
		// onClick enables it.
		codeTF.setFocusable(false);
		
		getCodeBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		
		
		// Hands the wait label and button to the countdown singleton, so a countdown still running
		// from an earlier visit can drive the new views.
		MyCount.getInstance().init(waiteTF, getCodeBtn);
		phoneNumTF.setText(MyCount.currentPhoneNum);
		initTile(v);
		return v;
	}
	
	private void initTile(View v) {
		ImageView back = (ImageView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"ppsgame_slider_back_pre"));
		Button backGameBtn =  (Button) v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"ppsgame_slider_back_game"));
		TextView tile_text = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"ppsgame_slider_title"));
		
		tile_text.setText(getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "sliderbar_bind_ac_title")));
		back.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 getActivity().finish();
			}
		});
		
		backGameBtn.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity)getActivity()).finishAll();
			}
		});
	}
	

	@Override
	public void onClick(View view) {
		if(view==getCodeBtn){
			codeTF.setFocusable(true);
			codeTF.setFocusableInTouchMode(true);
			requestCode();
		}
		if(view==okBtn){
			String phone = phoneNumTF.getText().toString();
			String code = codeTF.getText().toString();
			// The phone format is checked first, so an invalid number shows tip1 even when the
			// code is empty. Only a valid number with a non-empty code is sent.
			if(StringUtil.isMobileNO(phone)){
				if(!StringUtil.isEmpty(code)){
					requestBind(phone,code);
				}else{
					int tip3Id = PPSResourcesUtil.getStringId(getActivity(), "slidebar_request_bind_tip3");
					 Toast.makeText(getActivity(), tip3Id, Toast.LENGTH_SHORT).show();
				}
			}else{
				int tip1Id =  PPSResourcesUtil.getStringId(getActivity(), "slidebar_request_bind_tip1");
				 Toast.makeText(getActivity(), tip1Id, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void requestCode(){
		String phoneNumStr = phoneNumTF.getText().toString();
		// An invalid number shows the same tip1 toast as the bind path and sends no request.
		if(phoneNumStr!=null&&StringUtil.isMobileNO(phoneNumStr)){
			prgdialog = PPSProgressDialog.createDialog(getActivity(),"sliderbar_ppsgame_progress_dialog");
			prgdialog.setCancelable(false);
			prgdialog.setCanceledOnTouchOutside(false);
			int strId = PPSResourcesUtil.getStringId(getActivity(), "slidebar_request_bind_tip2");
			prgdialog.setMessage(getResources().getString(strId));
			prgdialog.show();
			
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("requestType", "3"); 
			params.put("cellphoneNumber", phoneNumStr);
			params.put("serviceId", "1");
			client.get("https://passport.example/apis/phone/send_cellphone_authcode.action", params, callBackGetCode);
		}else{
			int tip1Id =  PPSResourcesUtil.getStringId(getActivity(), "slidebar_request_bind_tip1");
			 Toast.makeText(getActivity(), tip1Id, Toast.LENGTH_SHORT).show();
		}
	}		
	
	private JsonHttpResponseHandler callBackGetCode = new JsonHttpResponseHandler(){
	
			@Override
		public void onSuccess(JSONObject res) {
			// The dialog is dismissed before parsing, so it closes whatever the response holds.
			prgdialog.dismiss();
			String code = "";
			try {
				 code = res.getString("code");
				 // "A00000" is the success code. It starts the resend countdown; any other code
				 // shows the server's "msg" text.
				 if(code.equals("A00000")){
					 MyCount.getInstance().mstart();
				 }else{
					 Toast.makeText(getActivity(),res.getString("msg"), Toast.LENGTH_SHORT).show();
				 }
			} catch (JSONException e) {
				ClipBoradUtil.showToast(getActivity(), "get_verify_code_fail");
			} 
			
			
		}

		@Override
		public void onFailure(Throwable error) {
			prgdialog.dismiss();
			ClipBoradUtil.showToast(getActivity(), "get_verify_code_fail");
		}
	};
	
	
	private void requestBind(String phone,String code){
		
		prgdialog = PPSProgressDialog.createDialog(getActivity(),"sliderbar_ppsgame_progress_dialog");
		prgdialog.setCancelable(false);
		prgdialog.setCanceledOnTouchOutside(false);
		int strId = PPSResourcesUtil.getStringId(getActivity(), "asking");
		prgdialog.setMessage(getResources().getString(strId));
		prgdialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cellphoneNumber", phone);
		params.put("serviceId", "1"); 
		params.put("authCode", code);
		// The uid comes from the User singleton, so a user must already be loaded for the bind to
		// target the right account.
		params.put("uid",User.getInstance().uid);
		client.get("https://passport.example/apis/phone/bind_phone.action", params, callBackBind);
	}
	
	
	private JsonHttpResponseHandler callBackBind = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject res) {
			System.out.println("callBackBind="+res);
			// The dialog is dismissed first, so every outcome below runs with it already closed.
			prgdialog.dismiss();
			
			String code = "";
			try {
				 code = res.getString("code");
				 if(code.equals("A00000")){
					 String phoneNumStr = phoneNumTF.getText().toString();
					 // The phone is read again from the field at response time, not taken from the
					 // value that was sent.
					 User.getInstance().phone = phoneNumStr;
					 ClipBoradUtil.showToast(getActivity(), "slidebar_request_bind_tip4");
					 DataUtils.BooleanBindSuccessful = true;
					 PostDataUtil.post(getActivity(), "position", PostDataUtil.no_bind_phone); 
					 // The app manager is notified only when the stored number is non-empty, using
					 // the user's auth cookie.
					 if (!StringUtil.isEmpty(phoneNumStr)) { 
						 PPSGameappManager.getInstance().noticeUpdateUser(getActivity(), phoneNumStr, User.getInstance().authCookie, null);
					 }
					 // Closing the activity ends the flow after a successful bind. A failed bind
					 // keeps the screen open so the user can retry.
					 getActivity().finish();
				 }else{
					 Toast.makeText(getActivity(),res.getString("msg"), Toast.LENGTH_SHORT).show();
				 }
			} catch (JSONException e) {
				ClipBoradUtil.showToast(getActivity(), "get_verify_code_fail");
			} 
		}
		@Override
		public void onFailure(Throwable error) {
			prgdialog.dismiss();
			ClipBoradUtil.showToast(getActivity(), "bind_phone_fail");
		}
	};

	@Override
	public void onStop() {
		// The typed number is saved even if no bind happened, so an unfinished entry is shown
		// again next time.
		super.onStop();
		// Remember the typed number so it is restored next time
		MyCount.currentPhoneNum = phoneNumTF.getText()+"";
	}
	
}
