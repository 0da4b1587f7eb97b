/*
 * Opens the password-recovery page at PPSGameApiConfig.findPassWord in a WebView, reusing the
 * agreement layout with its own title. Page progress drives the loading dialog inherited from the
 * base activity: the dialog shows while loading and hides at 100. Without a network only a toast
 * appears and nothing loads. The back button hides the dialog and finishes the activity.
 */
package com.ixlero.sdk;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 找回密码: 在WebView中打开找回密码页面
 */
public class FindPwdActivity extends PPSBaseActivity implements
		View.OnClickListener {

	private WebView mWebView;
	private Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this,
						"pps_activity_agreement"));

		backBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this,
				"agreement_back"));
		backBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(PPSResourcesUtil.getViewID(this,
				"agreement_subtitle"));
		title.setText(PPSResourcesUtil.getStringId(this, "pps_findpwd"));

		mWebView = (WebView) findViewById(PPSResourcesUtil.getViewID(this,
				"agreement_webview"));
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress arrives many times per load, so the null-or-not-showing test keeps a
				// dialog from being opened on every update. dialog can still be null before the
				// first one is shown.
				if (newProgress >= 0 && newProgress < 100) {
					if (null == dialog || !dialog.isShowing()) {
						showDialog(PPSResourcesUtil.getStringFormResouse(
								FindPwdActivity.this, "ppsgame_dialog_loading"));
					}
				} else {
					hiddenDialog();
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView, and returning true tells the WebView
				// that the app has handled the URL itself.
				view.loadUrl(url);
				return true;
			}
		});
		if (GeneraryUsing.isNetworkAvailable(this)) {
			mWebView.loadUrl(PPSGameApiConfig.findPassWord);
		} else {
			GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(
					this, "ppsgame_net_invalid"));
		}
	}

	@Override
	public void onClick(View v) {
		if (backBtn.getId() == v.getId()) {
			// The dialog is hidden first so that it does not outlive the finished activity while a
			// page is still loading.
			hiddenDialog();
			finish();
		}
	}

}
