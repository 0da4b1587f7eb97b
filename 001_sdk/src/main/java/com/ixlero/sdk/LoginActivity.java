/*
 * Runs the login screen. It fills the fields from stored accounts and sends each click to account
 * login, registration, password recovery, third-party login or guest login. onCreate picks the
 * layout from the guest setting and shows the China or the Taiwan panel. In China, with a SIM, it
 * registers SMBroadcast with the local handler. Registration asks the server for an upstream
 * number and token, texts a random password with the token, and the handler's result either asks
 * the server for the register result or falls back to RegisterActivity. The PPSBaseActivity
 * progress dialog is shared across these steps and passed into the callbacks so they can dismiss
 * it.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.RegisterService;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.PPSStringUtil;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Activity for login
 */
public class LoginActivity extends PPSBaseActivity implements View.OnClickListener {
	private Button loginBtn;
	private Button registerBtn;
	private Button findPwdBtn;
	private EditText usernameText;
	private EditText passwordText;
	private CheckBox autoCheckBox;
	private ImageView allUsersBtn;
	/**
	 * Filled in onResume only when more than one user is stored; the arrow that opens the chooser
	 * is shown only then.
	 */
	private String[] allUsers;
	
	private TextView sdkVserionText;
  
  private Button guestLoginBtn;
  
	//China
	private View chinaView;
	private ImageView weiboImage; 
	private ImageView qqImage;
	private ImageView renrenImage;
	private ImageView baiduImage;
	private ImageView kaixinImage;
	private ImageView zhifubaoImage;
	
	//Taiwan
	private View taiwanView;
	private ImageView fbImage;
	
	/**
	 * Index of the current username in allUsers, used as the preselected row of the chooser; it
	 * keeps its previous value (0 at first) when the name is not in the list.
	 */
	private int userSelected;
	
	/**
	 * Created only for China with a SIM present; otherwise null, which onDestroy checks before
	 * unregistering.
	 */
	private SMBroadcast mSMSReceiver;
	
	/**
	 * Receives the send results that SMBroadcast posts; a success message carries the mobile token
	 * in obj.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SMBroadcast.SENT_SMS_SUCCESS) {
				String mobileToken = (String) msg.obj;
				getPhoneUpRegisterResult(mobileToken);
			} else if(msg.what == SMBroadcast.SENT_SMS_FAILE) {
				hiddenDialog();
				redirectRegister();
			}
			// Drops any queued messages with the same code, so repeated send results, for example
			// from a message split into several parts, trigger only one server request or one
			// redirect.
			removeMessages(msg.what);;
		}
		
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// guestLoginBtn is looked up only in the guest layout, so it stays null otherwise; this is
		// why onClick checks getOPENGUEST before comparing against it.
		if(!PPSUserManager.getOPENGUEST()){
    		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_activity_login"));
		} else{
			setContentView(PPSResourcesUtil.getLayoutId(this, "pps_activity_login_guest"));
			guestLoginBtn = (Button)findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_guest_login"));
			guestLoginBtn.setOnClickListener(this);

			// 获取是否是第一次启动APP
			boolean isFirstBoot = GeneraryUsing.isFirstBoot(LoginActivity.this);
			// The guest button stays visible only on the app's first boot.
			if(!isFirstBoot){
				guestLoginBtn.setVisibility(View.GONE);
			}
		}
		
		sdkVserionText = (TextView)findViewById(PPSResourcesUtil.getViewID(this, "pps_sdk_version"));
		sdkVserionText.setText(PPSPlatform.getSDKVersion());
		
		loginBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "login_login"));
		loginBtn.setOnClickListener(this);
		
		registerBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "login_register"));
		registerBtn.setOnClickListener(this);
		
		findPwdBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "login_findPwd"));
		findPwdBtn.setOnClickListener(this);
		
		
		allUsersBtn = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_down_arrow"));
		allUsersBtn.setOnClickListener(this);
		
		usernameText = (EditText) findViewById(PPSResourcesUtil.getViewID(this, "login_username"));
		passwordText = (EditText) findViewById(PPSResourcesUtil.getViewID(this, "login_password"));
		
		autoCheckBox = (CheckBox) findViewById(PPSResourcesUtil.getViewID(this, "login_autologin"));
		autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GeneraryUsing.setIsAutoLogin(LoginActivity.this, isChecked);
			}
		});
		
		//china
		chinaView = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_china"));
		weiboImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_weibo"));
		weiboImage.setOnClickListener(this);
		qqImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_qq"));
		qqImage.setOnClickListener(this);
		renrenImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_renren"));
		renrenImage.setOnClickListener(this);
		baiduImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_baidu"));
		baiduImage.setOnClickListener(this);
		kaixinImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_kaixin"));
		kaixinImage.setOnClickListener(this);
		// Kaixin and Zhifubao keep their click listeners but are hidden, so those branches in
		// onClick cannot be reached from the screen.
		kaixinImage.setVisibility(View.GONE);
		zhifubaoImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_zhifubao"));
		zhifubaoImage.setOnClickListener(this);
		zhifubaoImage.setVisibility(View.GONE);
		

		// taiwan
		taiwanView = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_taiwan"));
		fbImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_fb"));
		fbImage.setOnClickListener(this);
		
		// If defaultCountry is neither Taiwan nor China, both panels keep the visibility set in
		// the layout.
		if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
			taiwanView.setVisibility(View.VISIBLE);
			chinaView.setVisibility(View.GONE);
			
		} else if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
			chinaView.setVisibility(View.VISIBLE);
			taiwanView.setVisibility(View.GONE);
			
			if(DeviceInfo.isInstallSim(this)) {
				registerBtn.setText(PPSResourcesUtil.getStringId(this, "pps_register_phone"));
				//SENT_SMS_ACTION，用于发送短信
				mSMSReceiver = new SMBroadcast(handler);
				IntentFilter mSMSResultFilter = new IntentFilter();
				mSMSResultFilter.addAction(SMBroadcast.SENT_SMS_ACTION);
				mSMSResultFilter.addAction(SMBroadcast.SENT_SMS_DELIVERY);
				// From Android 13 the receiver is registered as not exported; the intents built in
				// sendIMRegister name this app's package, so they still reach it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(mSMSReceiver, mSMSResultFilter, Context.RECEIVER_NOT_EXPORTED);
				else registerReceiver(mSMSReceiver, mSMSResultFilter);
			}
		}

	}
	

	@Override
	protected void onDestroy() {
		// The country check repeats the condition under which the receiver was created.
		if(mSMSReceiver != null && PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
			unregisterReceiver(mSMSReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Consumes the editor action when the username is empty, clearing the password so a stale
		// one is not left beside a blank name.
		usernameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(v.getEditableText().length() == 0) {
					passwordText.setText("");
					return true;
				}
				return false;
			}
		});
		String lastUserName = GeneraryUsing.getLastLoginUser(LoginActivity.this);
		// Falls back to the cached "LastLoginName" when no last login user is stored; the saved
		// password for that name is then filled in.
		if(lastUserName == null || "".equals(lastUserName)){
			lastUserName = GeneraryUsing.getCacheDataByKey(LoginActivity.this, "LastLoginName");
		}
		String userPwd = GeneraryUsing.getPasswordByUsername(this, lastUserName);
		usernameText.setText(lastUserName);
		passwordText.setText(userPwd);
		autoCheckBox.setChecked(GeneraryUsing.getIsAutoLogin(this));

		Set<String> users = GeneraryUsing.getAllLoginUser(this);
		// With one user or none there is nothing to choose, so the arrow is hidden and allUsers is
		// not rebuilt.
		if(users != null && users.size() > 1) {
			allUsers = new String[users.size()];
			int i = 0;
			for(String user : users) {
				allUsers[i++] = user;
			}
			allUsersBtn.setVisibility(View.VISIBLE);
		} else {
			allUsersBtn.setVisibility(View.GONE);
		}
	}


	public void onClick(View v) {
		// Both fields are read on every click, but only the login branch uses them.
		String username = usernameText.getEditableText().toString();
		String password = passwordText.getEditableText().toString();
		if (loginBtn.getId() == v.getId()) {
			if(!GeneraryUsing.isNetworkAvailable(this)) {
				GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_net_invalid"));
				return;
			}
			if(PPSStringUtil.verificationUserInfo(this, username, password)) {
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}

				loginAction(username, password);
			}
		} else if (registerBtn.getId() == v.getId()) {
			registerAction();

		} else if (findPwdBtn.getId() == v.getId()) {
			Intent intent = new Intent(this, FindPwdActivity.class);
			startActivity(intent);

		} else if(allUsersBtn.getId() == v.getId()) {
			// Finds the current name so the dialog opens with it selected; picking a row fills the
			// name and its stored password and closes the dialog.
			String user = usernameText.getEditableText().toString();
			for(int i = 0; i < allUsers.length; i++) {
				if(user.equals(allUsers[i])) {
					userSelected = i;
					break;
				}
			}
			Dialog dialog = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_login_chooseuser"));
			builder.setSingleChoiceItems(allUsers, userSelected, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String lastUserName = allUsers[which];
					String userPwd = GeneraryUsing.getPasswordByUsername(LoginActivity.this, lastUserName);
					usernameText.setText(lastUserName);
					passwordText.setText(userPwd);
					
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			dialog.show();

		} else if(weiboImage.getId() == v.getId()) {
			redirectThirdLogin(PPSHttpResultCallBack.SINALOGIN);
		} else if (qqImage.getId() == v.getId()) {
			redirectThirdLogin(PPSHttpResultCallBack.TENGXUNLOGIN);
		} else if (renrenImage.getId() == v.getId()) {
			redirectThirdLogin(PPSHttpResultCallBack.RENRENLOGIN);
		} else if (baiduImage.getId() == v.getId()) {
			redirectThirdLogin(PPSHttpResultCallBack.BAIDULOGIN);
		} else if (kaixinImage.getId() == v.getId()) {
			redirectThirdLogin(PPSHttpResultCallBack.KAIXINLOGIN);
		} else if (zhifubaoImage.getId() == v.getId()) {
			redirectThirdLogin(PPSHttpResultCallBack.ZHIFUBAOLOGIN);
		} else if (fbImage.getId() == v.getId()) {
			redirectThirdLogin(PPSHttpResultCallBack.FACEBOOKLOGIN);
		} else if(PPSUserManager.getOPENGUEST()){
        if (guestLoginBtn.getId() == v.getId()) {
          if(!GeneraryUsing.isNetworkAvailable(this)) {
        	  GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_net_invalid"));
        	  return;
          }
          PPSPlatform platform = PPSPlatform.getInstance();
          platform.ppsGeustLogin(this, platform.getListener());
		}
		}

		
	}

	/**
	 * Returning false for back without calling super skips the default back handling, so the user
	 * cannot leave the login screen this way.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A touch going down outside the window, beyond the slop, is consumed so the default handling
	 * cannot finish an activity that closes on outside touch.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		 final int action = event.getAction();
		 if (action == MotionEvent.ACTION_DOWN) {
			 if (isOutOfBounds(this, event)) {
				 return true;
			 }
		 }
		 
		 return super.onTouchEvent(event);
	 }

	/**
	 * Example: with slop 16 and a decor width of 600, x = -20 is outside, while x = 610 is not,
	 * since 610 is within 600 + 16.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth()+slop))
				|| (y > (decorView.getHeight()+slop));
	}
	
	
	//Redirect Third Login 
	private void redirectThirdLogin(int type) {
		Intent intent = new Intent(this, PPSThirdLoginActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
		// Finishes so the login screen is not left under the third-party login screen.
		finish();
	}
	
	//loginAction
	public void loginAction(String username, String userpwd) {
		showDialog(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_login_loading"));
		// Fast login is chosen only when the name equals the cached "LastLoginName" and a stored
		// fast-login game id list exists that lacks the current GAME_ID; e.g. name "a", cached
		// "a", list [g1], GAME_ID g2 gives FASTLOGIN, while a null list gives PPSLOGIN.
		boolean isFastLogin = false;
		String fastLoginName = GeneraryUsing.getCacheDataByKey(LoginActivity.this, "LastLoginName");
		if(username.equals(fastLoginName)) {
			List<String> fastLoginGameids = GeneraryUsing.getFastLoginGameId(this);
			if(fastLoginGameids != null && !fastLoginGameids.contains(PPSUserManager.GAME_ID)) {
				isFastLogin = true;
			}
		} 

		PPSHttpResultCallBack callBack = null;
		if(isFastLogin) {
			// The shared progress dialog is handed to the callback so it can close it when the
			// request ends.
			callBack = new PPSHttpResultCallBack(this, username, userpwd, dialog, PPSHttpResultCallBack.FASTLOGIN);
		} else {
			callBack = new PPSHttpResultCallBack(this, username, userpwd, dialog, PPSHttpResultCallBack.PPSLOGIN);
		}
		LoginService loginService = new LoginService(callBack);
		loginService.login(this, username, userpwd, false);
	}
	
	//registe Action
	public void registerAction() {
		// Phone registration needs a SIM; without one the user goes straight to RegisterActivity.
		if(DeviceInfo.isInstallSim(this)) {
			showDialog(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_dialog_loading"));
			RegisterService.getCellphoneUpRegisterNumber(this, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					if(PPSConfigManager.isDebug) {
						Log.d(PPSPlatform.TAG, "UpPhone => " + response.toString());
					}
					try {
						
						// "A00000" marks success; any other code, or a missing field that throws
						// JSONException, closes the dialog and falls back to RegisterActivity.
						if("A00000".equals(response.getString("code"))) {
							JSONObject json = response.getJSONObject("data");
							String upRegisterNumber = json.getString("upRegisterNumber");
							String mobileToken = json.getString("mobile_token");
							if(PPSConfigManager.isDebug) {
								Log.d(PPSPlatform.TAG, "upRegisterNumber => " + upRegisterNumber + " , mobile_token => " + mobileToken);
							}
							sendIMRegister(upRegisterNumber, mobileToken);
						} else {
							hiddenDialog();
							redirectRegister();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						hiddenDialog();
						redirectRegister();
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					Log.d(PPSPlatform.TAG, "UpPhone faile ");
					hiddenDialog();
					redirectRegister();
				}
			});
			
		} else {
			redirectRegister();
		}
	}
	
	/**
	 * Finishes so the login screen is replaced rather than kept below registration.
	 */
	private synchronized void redirectRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		finish();
	}

	private synchronized void sendIMRegister(String upRegisterNumber, String mobileToken) {
		// The message body is the six-character random password, a "|" and the token, e.g.
		// "k3p9xq|tok" for token "tok".
		String password = GeneraryUsing.getRandomString(6);
		
		SmsManager smsManager = SmsManager.getDefault();
		String text = password + 
				"|" + mobileToken;
		// divideMessage splits a body that exceeds one SMS; each part is sent with the same two
		// PendingIntents.
		List<String> contents = smsManager.divideMessage(text);  
		
		Intent intent1 = new Intent(SMBroadcast.SENT_SMS_ACTION);
		intent1.setPackage(getPackageName());
		intent1.putExtra("password", password);
		intent1.putExtra("mobileToken", mobileToken);
		Intent intent2 = new Intent(SMBroadcast.SENT_SMS_DELIVERY);
		intent2.setPackage(getPackageName());
		intent2.putExtra("password", password);
		intent2.putExtra("mobileToken", mobileToken);
		// Both use request code 0 but differ in action, so they are separate PendingIntents;
		// FLAG_UPDATE_CURRENT replaces their extras with this call's password and token.
		PendingIntent sendPI = PendingIntent.getBroadcast(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent deliveryPI = PendingIntent.getBroadcast(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
		
		for(String sms : contents) {
			smsManager.sendTextMessage(upRegisterNumber, null, sms, sendPI, deliveryPI);
		}
	}
	

	public void getPhoneUpRegisterResult(final String mobileToken) {
		showDialog(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_login_loading"));
		RegisterService.getPhoneUpRegisterResult(mobileToken, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if(PPSConfigManager.isDebug) {
					Log.d(PPSPlatform.TAG, response.toString());
				}
				Log.d(PPSPlatform.TAG, response.toString());
				try {
					String code = response.getString("code");
					if ("A00000".equals(code)) {
						// On success the response goes to a PHONEREGISTE callback that carries the
						// token and the shared dialog.
						PPSHttpResultCallBack callBack = new PPSHttpResultCallBack(LoginActivity.this, mobileToken, LoginActivity.this.dialog, PPSHttpResultCallBack.PHONEREGISTE);
						callBack.dealPhoneRegisterResult(response, false);
					} else {
						hiddenDialog();
						// The dialog is closed for any other code, and the server message is shown
						// only when the response has "msg".
						if(response.has("msg"))
						Toast.makeText(LoginActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					hiddenDialog();
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				hiddenDialog();
				GeneraryUsing.showToast(LoginActivity.this, PPSResourcesUtil.getStringFormResouse(LoginActivity.this, "ppsgame_login_failed"));
			}
		});
	}
}
