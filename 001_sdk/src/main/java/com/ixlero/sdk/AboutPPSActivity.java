/*
 * Shows an about page in a web view, reusing the agreement layout with the subtitle set to the
 * about string. The page loads only when the network is available; otherwise a toast reports the
 * lost connection and the view stays empty. While the page loads, a chrome client shows the
 * inherited loading dialog for progress 0 to 99 and hides it at 100. The back button closes the
 * screen.
 */
package com.ixlero.sdk;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

public class AboutPPSActivity extends PPSBaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private Button backBtn;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this,
						"pps_activity_agreement"));

		backBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this,
				"agreement_back"));
		backBtn.setOnClickListener(this);
		
		title = (TextView) findViewById(PPSResourcesUtil.getViewID(this, 
				"agreement_subtitle"));
		title.setText(getResources().getString(
				PPSResourcesUtil.getStringId(this, "pps_about")));

		mWebView = (WebView) findViewById(PPSResourcesUtil.getViewID(this,
				"agreement_webview"));
		if(GeneraryUsing.isNetworkAvailable(this)){
			mWebView.loadUrl(PPSGameApi.AboutUrl);
		}else{
			GeneraryUsing.showToast(this, getResources().getString(
					PPSResourcesUtil.getStringId(this, "ppsgame_net_invalid")));
		}

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress >= 0 && newProgress < 100) {
					// Progress fires many times per load, so a new dialog opens only when none
					// exists or the current one is hidden, never once per update.
					if (null == dialog || !dialog.isShowing()) {
						showDialog(getResources().getString(
								PPSResourcesUtil.getStringId(
										AboutPPSActivity.this,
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
