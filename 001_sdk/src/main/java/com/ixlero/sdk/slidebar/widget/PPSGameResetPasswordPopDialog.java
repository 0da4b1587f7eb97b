/*
 * Shows a dialog in which the signed-in user changes their password. onCreate loads the layout and
 * its views by resource name, hooks both buttons and one shared text watcher, and reports a
 * position event. Every edit runs checkBtnState, which enables OK only when the old password is
 * filled in and both new entries have six or more characters. On OK, onClick checks that the two
 * new entries match, locks the form, and sends the old and new password with the user's auth
 * cookie as an asynchronous GET. The JSON reply chooses a toast and closes the dialog, and a
 * success also stores the returned cookie in User.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于点亮游戏侧边栏后修改密码界面
 */
public class PPSGameResetPasswordPopDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * 控件区域
	 */
	private Context context;
	private View closeBtn;
	private Button okBtn;
	/**
	 * Holds the old password, while tf2 and tf3 hold the new password and its confirmation; all
	 * view fields are set in onCreate, so onClick and checkBtnState rely on it having run.
	 */
	private EditText tf1;
	private EditText tf2;
	private EditText tf3;
	
	public PPSGameResetPasswordPopDialog(Context context) {
		// Uses the same named style that PPSProgressDialog.createDialog applies.
		super(context, PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
		this.context = context;
	}

	public void onClick(View v) {
		if (v == closeBtn) {
			this.dismiss();
		} else if (v == okBtn) {
			final String oldPass = tf1.getText().toString();
			final String newPass = tf2.getText().toString();
			String confirmPass = tf3.getText().toString();
			// On a mismatch, only a toast is shown, and the form stays editable with OK still
			// enabled.
			if (newPass.equals(confirmPass)) {
				//请求数据
				okBtn.setEnabled(false);
				okBtn.setBackgroundResource(PPSResourcesUtil.getColorId(context, "slidebar_gray"));
				tf1.setEnabled(false);
				tf2.setEnabled(false);
				tf3.setEnabled(false);
				okBtn.setText(PPSResourcesUtil.getStringId(context, "asking"));
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				// Reads the cookie at the moment of submit, so it is the latest value stored in
				// User.
				params.put("authcookie", User.getInstance().authCookie);
				params.put("oldpass", oldPass);
				params.put("newpass", newPass);
				client.get("https://passport.iqiyi.com/apis/user/reset_passwd.action",params,
						new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(JSONObject res) {
						try {
							// A reply without a "code" field throws JSONException and ends in the
							// catch below.
							String code = res.getString("code");
							if (code.equals("A00000")) {
								Toast.makeText(context, PPSResourcesUtil.getStringId(context, "sliderbar_pwd_modify_successful"), Toast.LENGTH_SHORT).show();
								// Replaces the stored cookie with the one from the reply's data
								// object, so later requests use it.
								User.getInstance().authCookie = res.getJSONObject("data").getString("authcookie");
								dismiss();
							} else if(code.equals("P00104")){
								Toast.makeText(context, PPSResourcesUtil.getStringId(context, "sliderbar_pwd_wrong"), Toast.LENGTH_SHORT).show();
								dismiss();
							}else{
								Toast.makeText(context, PPSResourcesUtil.getStringId(context, "sliderbar_pwd_modify_fail"), Toast.LENGTH_SHORT).show();
								dismiss();
							}
						} catch (JSONException e) {
							Toast.makeText(context, PPSResourcesUtil.getStringId(context, "sliderbar_pwd_modify_fail"), Toast.LENGTH_SHORT).show();
							dismiss();
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable error) {
						Toast.makeText(context, PPSResourcesUtil.getStringId(context, "sliderbar_pwd_modify_fail"), Toast.LENGTH_SHORT).show();
						dismiss();
					}

				});
			}else{
				Toast.makeText(context, PPSResourcesUtil.getStringId(context,"pwd_not_same"), Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every id below is looked up by name, so the layout must define each of these views.
		setContentView(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_pop_reset_password"));
		closeBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_reset_close_btn"));
		okBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context, "game_reset_ok_btn"));
		tf1 = (EditText) findViewById(PPSResourcesUtil.getViewID(context, "game_reset_input1_tf"));
		tf2 = (EditText) findViewById(PPSResourcesUtil.getViewID(context, "game_reset_input2_tf"));
		tf3 = (EditText) findViewById(PPSResourcesUtil.getViewID(context, "game_reset_input3_tf"));
		//滑动栏位置
		//	URL position = 6 侧边栏设置--自助修改密码
		closeBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		tf1.addTextChangedListener(watchTxt);
		tf2.addTextChangedListener(watchTxt);
		tf3.addTextChangedListener(watchTxt);
		// Sets the button state from the initial text before any edit happens.
		checkBtnState();
		PostDataUtil.post(context, "position", PostDataUtil.position_reset_password);
	
	}
	/**
	 * 监听文本输入
	 */
	private TextWatcher watchTxt = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		public void afterTextChanged(Editable s) {
			checkBtnState();
		}
	};
	/**
	 * 检测按钮
	 */
	private void checkBtnState(){
		String input1 = tf1.getText().toString();
		String input2 = tf2.getText().toString();
		String input3 = tf3.getText().toString();
		// Equality is not checked here. For example, old "a", new "123456", confirm "12345" stays
		// disabled because the confirmation has 5 characters, which is below 6.
		if (input1.length() > 0 && input2.length() >= 6 && input3.length() >= 6) {
			okBtn.setEnabled(true);
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_back_btn_selector"));
		}else{
			okBtn.setEnabled(false);
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "sliderbar_pps_bg_coner_cell4"));
		}
	}
}
