/*
 * Shows the customer care page from PPSGameApi.kServiceURL in a WebView inside the agreement
 * layout. The page loads only when the network is available; otherwise a toast is shown. A loading
 * dialog covers the page while progress is below 100. The back button closes the screen.
 */
package com.ixlero.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

public class CustomerCareActivity extends PPSBaseActivity implements View.OnClickListener{

	private WebView mWebView;
	private TextView title;
	private Button backBtn;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this ,"pps_activity_agreement"));
		backBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "agreement_back"));
		backBtn.setOnClickListener(this);
		title = (TextView) findViewById(PPSResourcesUtil.getViewID(this, "agreement_subtitle"));
		title.setText(PPSResourcesUtil.getStringId(this, "pps_customercare"));
		mWebView = (WebView) findViewById(PPSResourcesUtil.getViewID(this ,"agreement_webview"));
		if(GeneraryUsing.isNetworkAvailable(this))
			mWebView.loadUrl(PPSGameApi.kServiceURL);
		else
			GeneraryUsing.showToast(this,  PPSResourcesUtil.getStringFormResouse(this , "ppsgame_net_invalid"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog is opened only if none is showing, so repeated progress updates
				// during one load do not stack dialogs. Reaching 100 hides it.
				if(newProgress >= 0 && newProgress < 100){
					if(dialog == null || !dialog.isShowing()){
						showDialog(PPSResourcesUtil.getStringFormResouse(CustomerCareActivity.this, "ppsgame_dialog_loading"));
					}
				}else{
					hiddenDialog();
				}
			}
		});
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Every navigation is loaded in this same WebView. Returning true stops the system
				// from handing the URL to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(backBtn.getId() == v.getId()){
			finish();
		}
	}

}
