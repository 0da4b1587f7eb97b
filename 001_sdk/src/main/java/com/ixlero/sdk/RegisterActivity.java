/*
 * Registration screen where a user signs up with an email or, in China, with a mobile number plus
 * an SMS code, or jumps to a third-party login. onCreate binds the views, and onClick routes each
 * tap by comparing view ids. Registration goes through execRegister. It checks the network and the
 * agreement box, then picks the phone or email path and hands a RegisterService a
 * PPSHttpResultCallBack. The SMS code request runs separately through getPhoneCode. The back
 * button and the back key both open LoginActivity and close this screen.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSPlatformConstans.Country;
import com.ixlero.sdk.services.RegisterService;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.PPSStringUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener, this activity, serves every clickable view, so onClick must tell them apart
 * by id.
 */
public class RegisterActivity extends PPSBaseActivity implements OnClickListener{
	
	private TextView agreementBtn ;
	private Button backBtn ;
	private EditText username ;
	private EditText password ;
	private CheckBox agreeCheckBox ;
	private Button registerBtn ;
	
	/**
	 * Row holding codeText and codeButton; in China the username watcher shows or hides it while
	 * the user types.
	 */
	private View codeView ;
	private EditText codeText ;
	private Button codeButton ;
	
	private View chinaView ;
	private ImageView weiboImage ;
	private ImageView qqImage ;
	private ImageView renrenImage ;
	private ImageView baiduImage ;
	private ImageView kaixinImage ;
	private ImageView zhifubaoImage ;
	
	private View taiwanView ;
	private ImageView fbImage ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_activity_register"));
		agreementBtn = (TextView)findViewById(PPSResourcesUtil.getViewID(this, "register_agreement")) ;
		agreementBtn.setOnClickListener(this);
		backBtn = (Button)findViewById(PPSResourcesUtil.getViewID(this, "register_back")) ;
		backBtn.setOnClickListener(this);
		registerBtn = (Button)findViewById(PPSResourcesUtil.getViewID(this, "pps_register_register")) ;
		registerBtn.setOnClickListener(this);
		
		username = (EditText)findViewById(PPSResourcesUtil.getViewID(this, "register_username")) ;
		
		// The watcher is only added in China. It reads codeView, which is assigned further down
		// this method, so that assignment has to stay inside onCreate, before the user can type.
		if(PPSPlatformConstans.defaultCountry == Country.China){
			username.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					String usernameText = s.toString() ;
					// Re-evaluated after every edit. A string that passes isMobileNumber shows the
					// code row, and one more character that breaks the match hides it again.
					if(PPSStringUtil.isMobileNumber(usernameText)){
						codeView.setVisibility(View.VISIBLE) ;
					}else{
						codeView.setVisibility(View.GONE) ;
					}
					
				}
				
			});
		}
		
		password = (EditText)findViewById(PPSResourcesUtil.getViewID(this, "register_password")) ;
		agreeCheckBox = (CheckBox)findViewById(PPSResourcesUtil.getViewID(this, "register_agree")) ;
		
		codeView = findViewById(PPSResourcesUtil.getViewID(this, "register_code_view")) ;
		codeText = (EditText)findViewById(PPSResourcesUtil.getViewID(this, "register_code_text")) ;
		codeButton = (Button)findViewById(PPSResourcesUtil.getViewID(this, "register_code_btn")) ;
		codeButton.setOnClickListener(this);
		
		chinaView = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_china")) ;
		weiboImage = (ImageView)findViewById(PPSResourcesUtil.getViewID(this, "login_weibo")) ;
		weiboImage.setOnClickListener(this);
		qqImage = (ImageView)findViewById(PPSResourcesUtil.getViewID(this, "login_qq")) ;
		qqImage.setOnClickListener(this);
		renrenImage = (ImageView)findViewById(PPSResourcesUtil.getViewID(this, "login_renren")) ;
		renrenImage.setOnClickListener(this);
		baiduImage = (ImageView)findViewById(PPSResourcesUtil.getViewID(this, "login_baidu")) ;
		baiduImage.setOnClickListener(this);
		kaixinImage = (ImageView)findViewById(PPSResourcesUtil.getViewID(this, "login_kaixin")) ;
		kaixinImage.setOnClickListener(this);
		// Kaixin and zhifubao get click listeners but start hidden, so their onClick branches only
		// fire if something makes them visible.
		kaixinImage.setVisibility(View.GONE) ;
		zhifubaoImage = (ImageView)findViewById(PPSResourcesUtil.getViewID(this, "login_zhifubao")) ;
		zhifubaoImage.setOnClickListener(this);
		zhifubaoImage.setVisibility(View.GONE) ;
		
		taiwanView = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_taiwan")) ;
		fbImage = (ImageView)findViewById(PPSResourcesUtil.getViewID(this, "login_fb")) ;
		fbImage.setOnClickListener(this);
		
		// For any country other than Taiwan or China, both panels keep whatever visibility the
		// layout gives them.
		if(PPSPlatformConstans.defaultCountry == Country.Taiwan){
			taiwanView.setVisibility(View.VISIBLE);
			chinaView.setVisibility(View.GONE) ;
		}else if(PPSPlatformConstans.defaultCountry == Country.China){
			chinaView.setVisibility(View.VISIBLE);
			taiwanView.setVisibility(View.GONE) ;
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// Ids are checked in this order and the first match wins, so each clickable view needs a
		// distinct id.
		if(agreementBtn.getId() == v.getId()){
			Intent intent = new Intent(this,AgreementActivity.class) ;
			startActivity(intent);
		}else if(registerBtn.getId() == v.getId()){
			execRegister() ;
		}else if(backBtn.getId() == v.getId()){
			Intent intent = new Intent(this,LoginActivity.class) ;
			startActivity(intent) ;
			finish() ;
		}else if(codeButton.getId() == v.getId()){
			// Outside China the code button does nothing.
			if(PPSPlatformConstans.defaultCountry == Country.China){
				getPhoneCode() ;
			}
		}else if(weiboImage.getId() == v.getId()){
			redirectThirdLogin(PPSHttpResultCallBack.SINALOGIN) ;
		}else if(qqImage.getId() == v.getId()){
			redirectThirdLogin(PPSHttpResultCallBack.TENGXUNLOGIN) ;
		}else if(renrenImage.getId() == v.getId()){
			redirectThirdLogin(PPSHttpResultCallBack.RENRENLOGIN) ;
		}else if(baiduImage.getId() == v.getId()){
			redirectThirdLogin(PPSHttpResultCallBack.BAIDULOGIN) ;
		}else if(kaixinImage.getId() == v.getId()){
			redirectThirdLogin(PPSHttpResultCallBack.KAIXINLOGIN) ;
		}else if(zhifubaoImage.getId() == v.getId()){
			redirectThirdLogin(PPSHttpResultCallBack.ZHIFUBAOLOGIN) ;
		}else if(fbImage.getId() == v.getId()){
			redirectThirdLogin(PPSHttpResultCallBack.FACEBOOKLOGIN) ;
		}
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // The back key opens the login screen and finishes this one, then still passes the event
        // on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	Intent intent = new Intent(this,LoginActivity.class) ;
        	startActivity(intent) ;
        	finish() ;
        } 
        return super.onKeyDown(keyCode, event); 
    } 
	
	@Override 
    public boolean onTouchEvent(MotionEvent event) { 
        // Only ACTION_DOWN is checked. A down outside the window is consumed; every other touch
        // falls out of the switch to super.
        switch (event.getAction()) { 
            case MotionEvent.ACTION_DOWN: 
                if (isOutOfBounds(this, event)) { 
                    return true; 
                } 
        } 
        return super.onTouchEvent(event); 
    } 
	
	private boolean isOutOfBounds(Activity context, MotionEvent event) { 
        final int x = (int) event.getX(); 
        final int y = (int) event.getY(); 
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop(); 
        final View decorView = context.getWindow().getDecorView(); 
        // The decor view bounds are widened by the scaled window touch slop on every side. For
        // example, with slop 16 and width 600, x = 610 counts as inside and x = 620 as outside.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) 
                || (y > (decorView.getHeight() + slop)); 
    }

	
	/**
	 * 跳转第三方登录
	 */
	private void redirectThirdLogin(int type){
		// The type extra carries one of the PPSHttpResultCallBack login constants. finish() closes
		// the registration screen once the third-party screen is started.
		Intent intent = new Intent(this,PPSThirdLoginActivity.class) ;
		intent.putExtra("type", type) ;
		startActivity(intent);
		finish() ;
	}
	
	/**
	 * 获取验证码提交服务器
	 */
	private void getPhoneCode(){
		// The loading dialog opens before the request, and both the success and failure handlers
		// hide it.
		showDialog(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_code_loading"));
		// The username text is sent as the phone number without being checked again here.
		String phoneNumber = username.getEditableText().toString();
		RegisterService.getRegisterCode(phoneNumber, new JsonHttpResponseHandler() {
			 @Override
			 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				 super.onSuccess(statusCode, headers, response) ;
				 hiddenDialog();
				 try {
					 String code = response.getString("code");
					 // Any code other than "A00000" is shown to the user with the server's msg
					 // field. The success code adds nothing beyond closing the dialog.
					 if (!"A00000".equals(code)) {
						 hiddenDialog();
						 GeneraryUsing.showToast(RegisterActivity.this, response.getString("msg")) ;
					 }
				 } catch (JSONException e) {
					 // A response missing code or msg is only logged; the dialog was already
					 // hidden above.
					 e.printStackTrace();
				 }
			 }
			 @Override
			 public void onFailure(Throwable e, JSONObject errorResponse) {
				 super.onFailure(e, errorResponse) ;
				 hiddenDialog();
				 GeneraryUsing.showToast(RegisterActivity.this, PPSResourcesUtil.getStringFormResouse(RegisterActivity.this, "pps_register_code_fail")) ;
			 }
		});
	}
	
	/**
	 * 执行注册逻辑
	 */
	private void execRegister()
	{
		// The network and agreement checks run before any input is read, so their toasts take
		// priority over format errors.
		if(!GeneraryUsing.isNetworkAvailable(this)){
			GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_net_invalid")) ;
			return ;
		}
		
		if(!agreeCheckBox.isChecked()){ // 没有选中同意协议
			GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_user_delegete")) ;
			return ;
		}
		
		String name = username.getEditableText().toString() ;
		String pwd = password.getEditableText().toString() ;
		// 手机号注册仅限中国，其余使用邮箱注册
		if(PPSPlatformConstans.defaultCountry == Country.China && PPSStringUtil.isMobileNumber(name)){ // 用手机号注册
			if(PPSStringUtil.isValidPassword(pwd)){ // 密码合法
				// The dialog opens before the empty-code check, which is why the empty branch must
				// hide it again.
				showDialog(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_loading")) ;
				String phoneCode = codeText.getEditableText().toString() ;
				if(!TextUtils.isEmpty(phoneCode)){
					// Both paths build the callback with the same FASTREGISTER type and pass it
					// the name, password and the open dialog.
					PPSHttpResultCallBack callback = new PPSHttpResultCallBack(this,name, pwd,dialog,PPSHttpResultCallBack.FASTREGISTER) ;
					registerService = new RegisterService(this , callback) ;
					registerService.registerWithPhone(name, pwd, phoneCode);
				}else{
					hiddenDialog();
					GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_code_null")) ;
				}
			}else{
				GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_password_wrong")) ;
			}
		}else if(PPSStringUtil.isEmail(name)){ // 用邮箱注册
			if(PPSStringUtil.isValidPassword(pwd)){ // 密码合法
				showDialog(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_loading")) ;
				PPSHttpResultCallBack callback = new PPSHttpResultCallBack(this,name, pwd,dialog,PPSHttpResultCallBack.FASTREGISTER) ;
				registerService = new RegisterService(this , callback) ;
				registerService.register(name, pwd);
			}else{
				GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_password_wrong")) ;
			}
		}else{ // 邮箱不合法
			GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_email_wrong")) ;
		}
	}
	
}
