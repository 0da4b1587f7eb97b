/*
 * Hosts a payment page in a WebView, loading the URL passed in the "loadUrl" argument and showing
 * the listener's loading dialog while pages load. A WebViewClient watches each navigation. A "pay
 * over" URL prefix ends the flow at once, and a return-URL prefix marks the payment finished while
 * the page keeps loading. The isFinish flag, shared between that client and closeActivity, decides
 * how closing goes: success is reported directly, or the user confirms first and an error result
 * is reported. Either way the host activity is finished, after an optional leavePlatform callback.
 */
package com.ixlero.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PPSPurchasesWebFragment extends Fragment implements View.OnClickListener {
	/**
	 * Comes from the constructor or, when that is null, from the attaching activity.
	 */
	private PPSFragmentListener fragmentListener;
	private WebView mWebView;
	private Button closeBtn;
	/**
	 * Set true once navigation reaches the "pay over" or return URL prefix; closeActivity reads it
	 * to pick success or the confirm-then-error path.
	 */
	private boolean isFinish = false;
	private String loadingString;
	/**
	 * Read from the arguments; when true, leavePlatform is called right after the payment result.
	 */
	private boolean isLeavePlatform;
	
	public PPSPurchasesWebFragment() {}

	public PPSPurchasesWebFragment(PPSFragmentListener listener){
		this.fragmentListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if no listener was passed in and the activity does not
		// implement PPSFragmentListener.
		if (fragmentListener == null) fragmentListener = (PPSFragmentListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadingString = PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_payment_loading");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "pps_activity_chargecenter_web"), container,false);
		
		closeBtn = (Button)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "chargecenter_close"));
		closeBtn.setOnClickListener(this);
		
		mWebView = (WebView)rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "chargecenter_webview_web"));
		
		setWebView();
		
		// Arguments must be set before the view is created; a null Bundle here throws.
		isLeavePlatform = getArguments().getBoolean("isLeavePlatform", false);
		String loadUrl = getArguments().getString("loadUrl");

		if (URLUtil.isHttpUrl(loadUrl)){
			fragmentListener.showDialog(loadingString);
			mWebView.loadUrl(loadUrl);		
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Keeps the loading dialog from staying up while the fragment is paused.
		fragmentListener.hiddenDialog();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == closeBtn.getId()){
			closeActivity();
		}
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void setWebView(){
		// With no cache, every payment page is fetched fresh.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				// The prefixes start as production hosts, debug swaps in test hosts, and the
				// Taiwan country setting overrides both, so it wins even in debug builds.
				String overUrl = "http://pay.store.example/payover";
				String return_url = "http://pay.store.example/payment/api/return_url";
				if (PPSConfigManager.isDebug){
					Log.i(PPSPlatform.TAG, "url => " + url);
					overUrl = "http://test.pay.store.example/payover";
					return_url = "http://test.pay.store.example/payment/api/return_url";
				}
				if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan){
					overUrl = "http://pay.store-region.example/payover";
					return_url = "http://pay.store-region.example/pay_api/return_url/action";
				}
				// Returning true after view.loadUrl keeps every link inside this WebView; the
				// return URL still loads but marks the payment finished, so a later close reports
				// success.
				if (url.startsWith(overUrl)) {				
					isFinish = true;
					closeActivity();
					
				} else if (url.startsWith(return_url)){
					isFinish = true;
					view.loadUrl(url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
			
		});
		mWebView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Any progress from 0 to 99 shows the dialog and 100 hides it, so showDialog is
				// called repeatedly during one load.
				if (newProgress>=0 && newProgress<100){
					fragmentListener.showDialog(loadingString);					
				} else {
					fragmentListener.hiddenDialog();
				}
			}
			@Override
	         public boolean onConsoleMessage(ConsoleMessage consoleMessage) {  
				// Returning true marks console messages as handled, which keeps page logs out of
				// release builds; in debug they go to the default log.
				if (PPSConfigManager.isDebug){
					return false;
				} else {
					return true;
				}
	       } 

			
		});
		
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back first walks the WebView history; with no history left, returning false lets
				// the activity handle back.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					}
				}
				return false;
			}
		});
	}
	
	private void closeActivity(){
		// An unfinished payment asks for confirmation and reports ERRORPAYMENT only if the user
		// confirms, while a finished one reports SUCCESSPAYMENT without asking; both go to the
		// listener held by the PPSPlatform singleton.
		if (!isFinish) {
			GeneraryUsing.createPPSGameDialog(getActivity(), PPSResourcesUtil.getStringFormResouse(getActivity(),"ppsgame_payment_logout_msg"), false, 
					new PPSGameDailog.PPSGameDialogListener() {
				
				@Override
				public void onclick() {
					PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.ERRORPAYMENT);
					
					if (isLeavePlatform){
						PPSPlatform.getInstance().getListener().leavePlatform();
					}
					getActivity().finish();
				}
			});
		} else {
			PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.SUCCESSPAYMENT);
			
			if (isLeavePlatform){
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			getActivity().finish();
		}
	}
}
