/*
 * Hosts a payment page in a WebView. onCreate loads the "loadUrl" extra, and the WebViewClient
 * checks each navigation for an end-of-payment or return address, setting isFinish when it sees
 * one. A progress dialog shows while pages load and is cancelled at 100 percent. onBackPressed is
 * reached from the back key, the close button or the end-of-payment address, and decides the
 * outcome: an unfinished payment asks for confirmation first, a finished one reports success to
 * the platform listener, and both paths set RESULTCODE and finish.
 */
package com.ixlero.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameDailog;
import com.ixlero.sdk.widget.PPSProgressDialog;

/**
 * 充值WEB类
 */
public class PPSGamePaymentWebActivity extends PPSBaseActivity implements View.OnClickListener {
	/** 按返回键响应码 */
	public static final int RESULTCODE = 200;
	/**关闭按钮*/
	private Button closeBtn;
	/**WEB浏览类*/
	private WebView mWebView;
	
	/**是否已到达充值结束页面*/
	private boolean isFinish = false;

	/**
	 * Created in onCreate; onBackPressed and finish call it directly, so it must exist before
	 * either runs.
	 */
	private PPSProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(PPSGamePaymentWebActivity.this, "pps_activity_chargecenter_web"));
		
		closeBtn = (Button)findViewById(PPSResourcesUtil.getViewID(PPSGamePaymentWebActivity.this, "chargecenter_close"));
		closeBtn.setOnClickListener(this);
		mWebView = (WebView)findViewById(PPSResourcesUtil.getViewID(PPSGamePaymentWebActivity.this, "chargecenter_webview_web"));
		
		progressDialog = PPSProgressDialog.createDialog(this, "pps_payment_progress_dialog");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_loading"));
		setWebView();
		
		Intent intent = getIntent();
		String loadUrl = intent.getStringExtra("loadUrl");
		
		// Only http URLs are loaded. A missing or https extra leaves the WebView blank and shows
		// no dialog.
		if(URLUtil.isHttpUrl(loadUrl)){
			progressDialog.show();
			mWebView.loadUrl(loadUrl);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(){
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				String overUrl = "http://pay.game-portal.example/payover";
				String return_url = "http://pay.game-portal.example/payment/api/return_url";
				// Debug builds log each URL and switch both marker URLs to the test host.
				if(PPSConfigManager.isDebug){
					Log.i("Payment", "url => "+url);
					overUrl = "http://test.pay.game-portal.example/payover";
					return_url = "http://test.pay.game-portal.example/payment/api/return_url";
				}
				
				// The Taiwan check runs last, so its markers win over the debug ones.
				if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan){
					overUrl = "http://pay.regional-portal.example/payover";
					return_url = "http://pay.regional-portal.example/pay_api/return_url/action";
				}
				
				// Matching is by prefix, so a query string after a marker still matches. The end
				// page is never loaded: the result is settled at once through onBackPressed.
				if(url.startsWith(overUrl)){
					isFinish = true;
					onBackPressed();
				}else if(url.startsWith(return_url)){
					isFinish = true;
					view.loadUrl(url);
				}else{
					view.loadUrl(url);
				}

				// Returning true keeps every navigation in this client, which loads all other URLs
				// itself in the same WebView.
				return true;
			}

		});
		
		mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Values 0 to 99 show the dialog and 100 cancels it. The isFinishing check and the
				// catch stop a late progress event from failing on a closing activity.
				if ((newProgress >= 0) && (newProgress < 100)){
					if (!isFinishing()) {
						try {
							progressDialog.show();
						} catch (Exception e) {
						}
					}
				} else
					progressDialog.cancel();
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// False in debug lets the WebView log console output as usual. True in release
				// marks messages handled.
				if(PPSConfigManager.isDebug){
					return false;
				}
				return true;
			}
			
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed whenever the activity leaves the foreground. The next progress value below 100
		// shows it again.
		if(progressDialog != null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// A back press during loading only cancels the dialog, so leaving takes a second press.
		if(progressDialog.isShowing()){
			progressDialog.cancel();
		}else{
			/** 尚未到达充值结束页面，即充值未完成 */
			if(!isFinish){
				// Only the confirm listener sets RESULTCODE and finishes. No payment result is
				// reported on this path.
				GeneraryUsing.createPPSGameDialog(PPSGamePaymentWebActivity.this,
						PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_logout_msg"), 
						false, new PPSGameDailog.PPSGameDialogListener() {
					
					@Override
					public void onclick() {
						setResult(RESULTCODE);
						finish();
					}
				});
			}else{
				// Success is reported to the listener before the result code is set, and only when
				// isFinish is true.
				PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.SUCCESSPAYMENT);
				setResult(RESULTCODE);
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == closeBtn.getId()){
			onBackPressed();
		}
	}

	@Override
	public void finish() {

		// Runs on every exit, since both branches of onBackPressed end in finish.
		progressDialog.dismiss();
		super.finish();
	}

}
