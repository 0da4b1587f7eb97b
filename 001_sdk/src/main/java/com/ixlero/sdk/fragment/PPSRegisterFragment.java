/*
 * Registration screen that creates an account by email or, under the China country setting, by
 * mobile number plus a verification code. The layout depends on
 * PPSPlatformConstans.defaultCountry. China inflates one ViewStub of third-party login icons and
 * watches the username so the code row appears only for mobile numbers; other settings inflate the
 * other stub with a single icon. Every click goes through one onClick that dispatches by view id
 * to back, the agreement page, register, third-party login or the code request. Each network call
 * goes through PPSGameRegisterApi with the listener's dialog shown during the request and hidden
 * in both callbacks, and a successful registration finishes the host activity.
 */
package com.ixlero.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.PPSStringUtil;

public class PPSRegisterFragment extends Fragment implements View.OnClickListener{
	private TextView agreementBtn;
	private Button backBtn,registerBtn;
	/**
	 * Only the images for the active country branch are looked up; the rest stay null.
	 */
	private ImageView weiboImage,qqImage,renrenImage,baiduImage,kaixinImage,zhifubaoImage,fbImage;
	/**
	 * Exactly one of these stubs is inflated, chosen by the country setting.
	 */
	private ViewStub chinaView,taiwanView;
	/**
	 * Set by the constructor or, when null, taken from the attaching activity in onAttach.
	 */
	private PPSFragmentListener fragmentListener;
	private EditText username,password,codeText;
	private CheckBox agreeCheckBox;
	private Button codeButton;
	/**
	 * Row holding the code field and code button; under China it is shown only while the username
	 * passes the mobile-number check.
	 */
	private View codeView;
	
	public PPSRegisterFragment(PPSFragmentListener listener){
		this.fragmentListener = listener;
	}

	/**
	 * Fragments need a public no-argument constructor for the system to recreate them; the
	 * listener then comes from onAttach.
	 */
	public PPSRegisterFragment(){}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		if (fragmentListener == null) fragmentListener = (PPSFragmentListener) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "pps_activity_register"), container,false);
		agreementBtn = (TextView)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "register_agreement"));
		agreementBtn.setOnClickListener(this);
		
		backBtn = (Button)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "register_back"));
		backBtn.setOnClickListener(this);
		
		registerBtn = (Button)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "pps_register_register"));
		registerBtn.setOnClickListener(this);
		
		username = (EditText)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "register_username"));
		// The watcher is added only for China; elsewhere codeView keeps whatever visibility the
		// layout gives it.
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China){
			username.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Runs after every edit, so the code row appears as soon as the text passes
					// the mobile check and hides again when an edit makes it fail.
					String usernameText = s.toString();
					if (PPSStringUtil.isMobileNumber(usernameText)){
						codeView.setVisibility(View.VISIBLE);
					} else {
						codeView.setVisibility(View.GONE);
					}
				}
			});
		}
		password = (EditText)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "register_password"));
		agreeCheckBox = (CheckBox)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "register_agree"));
		codeView = rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "register_code_view"));
		codeText = (EditText)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "register_code_text"));
		codeButton = (Button)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "register_code_btn"));
		codeButton.setOnClickListener(this);
		
		chinaView = (ViewStub)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_china"));
		taiwanView = (ViewStub)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_taiwan"));
		// A ViewStub's contents can only be found by id after inflate, so each image lookup
		// follows the matching inflate.
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
			chinaView.inflate();
			
			weiboImage= (ImageView)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_weibo"));
			weiboImage.setOnClickListener(this);
			qqImage= (ImageView)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_qq"));
			qqImage.setOnClickListener(this);
			renrenImage= (ImageView)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_renren"));
			renrenImage.setOnClickListener(this);
			baiduImage= (ImageView)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_baidu"));
			baiduImage.setOnClickListener(this);
			
			kaixinImage= (ImageView)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_kaixin"));
			kaixinImage.setOnClickListener(this);
			// These two icons get listeners but are hidden, so users cannot tap them.
			kaixinImage.setVisibility(View.GONE);
			
			
			zhifubaoImage= (ImageView)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_zhifubao"));
			zhifubaoImage.setOnClickListener(this);
			zhifubaoImage.setVisibility(View.GONE);
		} else {
			taiwanView.inflate();
			
			fbImage= (ImageView)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_fb"));
			fbImage.setOnClickListener(this);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Back removes this fragment through the listener; the null check stops a click before any
		// listener exists.
		if (v.getId() == backBtn.getId()){
			if (fragmentListener == null){
				return;
			}
			
			fragmentListener.removerFragment();
		}
		
		if (agreementBtn.getId() == v.getId()){
			// The agreement page reuses PPSWebFragment with type 3 in its arguments; the page
			// shown for that type is decided inside PPSWebFragment.
			PPSWebFragment webFragment = new PPSWebFragment(fragmentListener);
			Bundle arguments = new Bundle();
			arguments.putInt("type", 3);
			webFragment.setArguments(arguments);
			fragmentListener.switchFragment(PPSRegisterFragment.this, webFragment);
			
		} else if (registerBtn.getId() == v.getId()){
			execRegister();
		} else {
			// Icons are compared only against the active country's views, because the other
			// branch's fields are null; each match opens third-party login with its type constant
			// and returns.
			if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
				if (weiboImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.SINALOGIN);
					return;
				}
				
				if (qqImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.TENGXUNLOGIN);
					return;
				}
				
				if (renrenImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.RENRENLOGIN);
					return;
				}
				
				if (baiduImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.BAIDULOGIN);
					return;
				}
				
				if (kaixinImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.KAIXINLOGIN);
					return;
				}
				
				if (zhifubaoImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.ZHIFUBAOLOGIN);
					return;
				}
			} else{
				if (fbImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.FACEBOOKLOGIN);
					return;
				}
			}
			
			// The code button sends a request only under the China setting.
			if (codeButton.getId() == v.getId()){
				if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China){
					getPhoneCode();
				}
			}
		}
		
	}
	
	/**
	 * Passes the login type under "loginType" and asks the listener to switch from this fragment
	 * to the third-party login fragment.
	 */
	private void redirectThirdLogin(int type){
		PPSThirdLoginFragment thirdLoginFragment = new PPSThirdLoginFragment(fragmentListener);
		Bundle arguments = new Bundle();
		arguments.putInt("loginType", type);
		thirdLoginFragment.setArguments(arguments);
		fragmentListener.switchFragment(PPSRegisterFragment.this, thirdLoginFragment);
	}
	
	/**
	 * Sends the current username text as the phone number without checking it here; the dialog is
	 * hidden on both outcomes, and a failure message is shown as a toast.
	 */
	private void getPhoneCode(){
		fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_register_code_loading"));
		String phoneNumber = username.getEditableText().toString();
		PPSGameRegisterApi.getRegisterCode(getActivity(), phoneNumber, new PPSGameApiListener<Object>() {
			
			@Override
			public void loadFinish(Object object) {
				fragmentListener.hiddenDialog();
			}
			
			@Override
			public void loadFailed(String msg) {
				fragmentListener.hiddenDialog();
				GeneraryUsing.showToast(getActivity(), msg);
			}
		});
	}
	
	/**
	 * Checks run in order: network, agreement checkbox, then the choice of path, and each failed
	 * check shows a toast and stops. A name that passes the mobile check goes to phoneRegister
	 * only under China; under other settings the same name must pass the email check or the
	 * email-wrong toast appears.
	 */
	private void execRegister() {					
		if (!GeneraryUsing.isNetworkAvailable(getActivity())){
			GeneraryUsing.showToast(getActivity(), PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_net_invalid"));
			return;
		}
		
		if (!agreeCheckBox.isChecked()){
			GeneraryUsing.showToast(getActivity(), PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_register_user_delegete"));
			return;
		}
		
		String name = username.getEditableText().toString();		
		String pwd = password.getEditableText().toString();
		
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China && PPSStringUtil.isMobileNumber(name)){
			phoneRegister(name, pwd);
		} else {
			if (PPSStringUtil.isEmail(name)){
				emailRegister(name, pwd);
			} else {
				GeneraryUsing.showToast(getActivity(), PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_register_email_wrong"));
			}
		}
	}
	
	private void emailRegister(String name, String pwd){
		// The password is validated locally before any request; registration uses the FASTREGISTER
		// type, and on success the whole host activity finishes instead of returning to an earlier
		// fragment.
		if (PPSStringUtil.isValidPassword(pwd)) {
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_register_loading"));
			
			PPSGameRegisterApi.userRegister(getActivity(), name, pwd, PPSGameApiConfig.FASTREGISTER, new PPSGameApiListener<Object>() {
				@Override
				public void loadFinish(Object object) {				
					fragmentListener.hiddenDialog();
					getActivity().finish(); 
				}

				@Override
				public void loadFailed(String msg) {
					fragmentListener.hiddenDialog();
					GeneraryUsing.showToast(getActivity(), msg);
				}
			});
				
		} else { 	//密码不正确
			GeneraryUsing.showToast(getActivity(), PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_register_password_wrong"));
		} 
	}
	
	private void phoneRegister(String name, String pwd){
		if (PPSStringUtil.isValidPassword(pwd)) {
			// The dialog is shown before the code is checked, so the empty-code path must hide it
			// again.
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_register_loading"));
			
			String phoneCode = codeText.getEditableText().toString();
			// An empty code sends no request and shows the code-missing toast.
			if (TextUtils.isEmpty(phoneCode)){
				fragmentListener.hiddenDialog();
				GeneraryUsing.showToast(getActivity(), PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_register_code_null"));
			} else {
				// Sends name, password and code together with the FASTREGISTER type; on success
				// the host activity finishes, as with email registration.
				PPSGameRegisterApi.userRegisterWithPhone(getActivity(), name, pwd, phoneCode, PPSGameApiConfig.FASTREGISTER, new PPSGameApiListener<Object>() {
					@Override
					public void loadFinish(Object object) {				
						fragmentListener.hiddenDialog();
						getActivity().finish(); 
					}

					@Override
					public void loadFailed(String msg) {
						fragmentListener.hiddenDialog();
						GeneraryUsing.showToast(getActivity(), msg);
					}
				});
			}
		} else {
			GeneraryUsing.showToast(getActivity(), PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_register_password_wrong"));
		}
	}
}
