/*
 * Shows the user agreement in a web view, with a back button that closes the screen. The page
 * loads only when the network is available; otherwise a toast reports the lost connection. A
 * chrome client shows the inherited loading dialog while progress is below 100 and hides it once
 * the page finishes.
 */
package com.ixlero.sdk;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

public class AgreementActivity extends PPSBaseActivity implements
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

		mWebView = (WebView) findViewById(PPSResourcesUtil.getViewID(this,
				"agreement_webview"));
		if(GeneraryUsing.isNetworkAvailable(this)){
			mWebView.loadUrl(PPSGameApi.kIPhoneAgreementURL);
		}else{
			GeneraryUsing.showToast(this, getResources().getString(
					PPSResourcesUtil.getStringId(this, "ppsgame_net_invalid")));
		}

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress >= 0 && newProgress < 100) {
					// Opens a dialog only when none is showing, so repeated progress updates do
					// not stack dialogs.
					if (null == dialog || !dialog.isShowing()) {
						showDialog(getResources().getString(
								PPSResourcesUtil.getStringId(
										AgreementActivity.this,
										"ppsgame_dialog_loading")));

					}

				} else {
					hiddenDialog();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (backBtn.getId() == v.getId()) {
			finish();
		}
	}

}
