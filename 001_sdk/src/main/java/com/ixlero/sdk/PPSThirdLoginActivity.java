/*
 * Runs a third-party login inside a WebView and turns the callback page into a login result.
 * onCreate builds the start URL from the country setting and the "type" extra. The WebViewClient
 * hands any URL starting with the callback prefix to mHandler, which fetches it as JSON and passes
 * it to PPSHttpResultCallBack. For China, onPageFinished also pushes each page body to the
 * local_obj bridge, whose showSource parses it when pageUrl is a callback page. A server code of
 * P00307, the back button or the back key returns the user to LoginActivity.
 */
package com.ixlero.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.PPSHttpClient;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class PPSThirdLoginActivity extends PPSBaseActivity implements View.OnClickListener {
	
	/**
	 * -1 is the default and also the fallback when the "type" extra is missing. It is sent as the
	 * type query parameter and given to each PPSHttpResultCallBack.
	 */
	private int loginType = -1;
	
	/**WebView*/
	private WebView mWebView;
	/**退出按钮*/
	private Button backBtn;
	
	/**
	 * onPageStarted writes it and the JavaScript bridge reads it on another thread, hence
	 * volatile. It decides which page bodies showSource parses.
	 */
	private volatile String pageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_activity_thirdlogin"));
		Intent intent = getIntent();
		loginType = intent.getIntExtra("type", -1);
		
		backBtn = (Button)findViewById(PPSResourcesUtil.getViewID(this, "thirdlogin_back"));
		backBtn.setOnClickListener(this);
		
		mWebView = (WebView)findViewById(PPSResourcesUtil.getViewID(this, "thirdlogin_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Registered before any page loads, so the script run in onPageFinished can reach
		// showSource as window.local_obj.
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				if(PPSConfigManager.isDebug){
					System.out.println("url => "+url);
				}
				// Both country branches act the same. A callback URL closes any open dialog, shows
				// a fresh loading dialog and sends message 1 with the URL instead of loading it;
				// any other URL loads in place. For any other country nothing loads.
				if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China){
					if(url.startsWith(PPSGameApi.iQiyiThirdCallBack)){
						if(dialog != null){
							dialog.dismiss();
							dialog = null;
						}
						showDialog(PPSResourcesUtil.getStringFormResouse(PPSThirdLoginActivity.this, "ppsgame_dialog_loading"));
						Message msg = new Message();
						msg.what = 1;
						msg.obj = url;
						mHandler.sendMessage(msg);
					}else{
						view.loadUrl(url);
					}
				}else if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan){
					if(url.startsWith(PPSGameApi.iQiyiThirdCallBack)){
						if(dialog != null){
							dialog.dismiss();
							dialog = null;
						}
						showDialog(PPSResourcesUtil.getStringFormResouse(PPSThirdLoginActivity.this, "ppsgame_dialog_loading"));
						Message msg = new Message();
						msg.what = 1;
						msg.obj = url;
						mHandler.sendMessage(msg);
					}else{
						view.loadUrl(url);
					}
				}
				// True for every URL, so the WebView never navigates on its own.
				return true;
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of continuing.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded before the page finishes, so showSource can tell which page its HTML
				// came from.
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China){
					// Sends the body's inner HTML to showSource. Only China does this, so
					// elsewhere callback pages are handled only through message 1.
					view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('body')[0].innerHTML);");
				}
				super.onPageFinished(view, url);
			}
			
		});
		
		mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Values 0 to 99 show the loading dialog if none is visible; 100 hides it.
				if ((newProgress >= 0) && (newProgress < 100)){
					if(dialog != null){
						if(!dialog.isShowing()){
							showDialog(PPSResourcesUtil.getStringFormResouse(PPSThirdLoginActivity.this, 
																			 "ppsgame_dialog_loading"));
						}
					}else{
						showDialog(PPSResourcesUtil.getStringFormResouse(PPSThirdLoginActivity.this, 
								 											 "ppsgame_dialog_loading"));
					}
				} else
					hiddenDialog();
			}
			
		});
		
		// Stays null for any country other than Taiwan or China.
		String url = null;
		if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan){
			url = "http://passport.video-portal.example/apis/thirdparty/facebook_login.action?agenttype=35";
		}else if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China){
			// For China the query carries the login type, isiframe 0, isapp 1, the agent type and
			// the URL-encoded callback prefix.
			Map<String,String> params = new HashMap<String,String>();
			params.put("type",String.valueOf(loginType));
			params.put("isiframe","0");
			params.put("isapp","1");
			params.put("agenttype",PPSGameApi.iQiyiAgentType);
			try {
				params.put("url",URLEncoder.encode(PPSGameApi.iQiyiThirdCallBack, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			url = PPSGameApi.iQiyiThirdLogin+"?"+PPSHttpClient.buildParam(params);
		}
		
		mWebView.loadUrl(url);

	}
	
	@Override
	public void onClick(View v) {
		if(backBtn.getId() == v.getId()){
			// The back button and the back key both reopen LoginActivity and close this screen.
			Intent intent = new Intent(PPSThirdLoginActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(PPSThirdLoginActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
		// The key event still goes to the superclass after finish has been called.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bridge object exposed to page script. Its callback is built once, with the dialog value
	 * current when onCreate creates this object.
	 */
	class InJavaScriptLocalObj {
		
		private PPSHttpResultCallBack callBack;
		
		InJavaScriptLocalObj(){
			callBack = new PPSHttpResultCallBack(PPSThirdLoginActivity.this, dialog, loginType);
		}
		
		@JavascriptInterface
		public void showSource(String html){
			// Skips bodies from any page whose last started URL is not a callback URL.
			if(pageUrl == null || !pageUrl.startsWith(PPSGameApi.iQiyiThirdCallBack)){
				return;
			}
			if (PPSConfigManager.isDebug) {
				Log.d("HTML", html);
			}
			JSONObject json;
			try {
				// Message 0 is sent only after the body parses as JSON, and it replaces the page
				// with an empty document. A body that is not JSON is dropped silently and the page
				// stays.
				json = new JSONObject(html);
				mHandler.sendEmptyMessage(0);
				String code = json.getString("code");
				// P00307 returns the user to LoginActivity. Any other code goes to dealLoginResult
				// with false.
				if("P00307".equals(code)){
					Intent intent = new Intent(PPSThirdLoginActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}else{
					if(callBack != null){
						callBack.dealLoginResult(json, false);
					}
				}
				 
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Created while the activity is being built, so its messages run on that thread, where the
	 * WebView calls below are made.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == 0){
				String html = "<html><head/><body/></html>";
				// Replaces the displayed JSON with an empty HTML document.
				mWebView.loadData(html, "text/html", "utf-8");
			}else if(msg.what == 1){
				AsyncHttpClient httpClient = new AsyncHttpClient();
				String url = (String)msg.obj;
				// The callback URL is fetched outside the WebView, and the response is parsed as a
				// JSON object.
				httpClient.get(url, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// A new callback is built for each response, using the dialog field as
							// it is when the response arrives.
							PPSHttpResultCallBack callBack = new PPSHttpResultCallBack(PPSThirdLoginActivity.this, 
									dialog, loginType);
							String code = response.getString("code");
							if("P00307".equals(code)){
								Intent intent = new Intent(PPSThirdLoginActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}else{
								if (callBack != null) {
									callBack.dealLoginResult(response, false);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							hiddenDialog();
						}
					}

					@Override
					public void onFailure(Throwable e,
							JSONObject errorResponse) {
						// On failure only the dialog is hidden, and no login result is delivered.
						hiddenDialog();
					}
				});
			}
			
		}

	};
}
