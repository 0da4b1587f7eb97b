/*
 * Shows a prompt offering to bind the account, continue without binding, or switch user; it only
 * starts other screens or reports to the platform listener. Binding opens BindAccountActivity with
 * "callback" set and passes on "showWelcome". Skipping, or the back key, reports SUCCESSLOGIN with
 * the current LoginService user, or leavePlatform when there is none. Switching reopens
 * LoginActivity. Each of these paths finishes this activity.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 这个Activity主要用来 显示：
 * 弹出绑定窗口。 
 * 这个Activity不处理绑定业务，只负责启动另外的绑定页面
 * <p>Title: PPSBindDialog.java</p>
 */
public class PPSBindDialog extends PPSBaseActivity implements
		View.OnClickListener {
	
	private Button bindBtn;// 绑定
	private Button unBindBtn; // 暂不绑定
	private Button changeUser; // 切换用户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_bind_dialog"));
		
		bindBtn = (Button)findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_bind_account"));
		bindBtn.setOnClickListener(this);
		
		unBindBtn = (Button)findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_unbind_account"));
		unBindBtn.setOnClickListener(this);
		
		changeUser = (Button)findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_change_user"));
		changeUser.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The three checks are separate ifs rather than else-ifs; since the buttons have distinct
		// ids, only one branch runs per click.
		if(bindBtn.getId() == v.getId()) {
			Intent intent = new Intent(this, BindAccountActivity.class);
			intent.putExtra("callback", true);
			intent.putExtra("showWelcome", getIntent().getBooleanExtra("showWelcome", false));
			startActivity(intent);
			finish();
		}
		
		if(unBindBtn.getId() == v.getId()) {
			PPSUser user = LoginService.getUser();
			if(user != null) {
				PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.SUCCESSLOGIN, user);
			} else {
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			finish();
		}
		
		if(changeUser.getId() == v.getId()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back reports the result the same way the skip button does, then finishes;
		// super.onKeyDown is still called afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PPSUser user = LoginService.getUser();
			if(user != null) {
				PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.SUCCESSLOGIN, user);
			} else {
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * A touch going down outside the window, beyond the slop, is consumed so it cannot close the
	 * prompt without reporting a result.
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

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth()+slop))
				|| (y > (decorView.getHeight()+slop));
	}
}
