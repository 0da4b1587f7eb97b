/*
 * Shows a web page in a WebView, taking its address from the hosting activity's "url" intent
 * extra, under a title bar whose buttons close this screen or the whole slidebar. The
 * isLoadSuccessful flag ties the steps together: onReceivedError clears it, onPageFinished reads
 * it to either hide the progress layout or show the failure image and text, and tapping either
 * failure view sets it again and reloads the same address. Links stay inside the view and only
 * http and https pages load. The back key walks the web history before leaving.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.widget.BaseWebView;

public class SlidebarCommonWebviewFragment extends Fragment implements
		View.OnClickListener {
	BaseWebView webview;
	private LinearLayout forumProgressLayout;
	private ImageView emptyImg;
	private View forumProgressBar;
	private TextView forumEmptyText;
	/**
	 * Starts true, so a page that finishes without error hides the progress layout. After an error
	 * it stays false until reloadWebview, so every page that finishes in the meantime also shows
	 * the failure views.
	 */
	private boolean isLoadSuccessful = true;
	/**
	 * Null when the extra is missing or is not http or https. In that case nothing is loaded at
	 * creation.
	 */
	private String forumUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resource ids are resolved by name at runtime through PPSResourcesUtil. The layout is
		// inflated with a null parent, so the container's layout params are not applied.
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(
				getActivity(), "slidebar_ppsgame_commonwebviewfragment"), null);
		webview = (BaseWebView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_common_webview"));
		// Without a web view in the layout, this returns before the progress views, settings,
		// client and title bar are set up.
		if (webview == null) {
			return view;
		}
		forumProgressLayout = (LinearLayout) view
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"ppsgame_slider_commonwebview_progress_layout"));
		forumProgressBar = view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "silder_commonwebview_load_more_anim"));
		// The progress view's background must be an AnimationDrawable or this cast throws. The
		// animation keeps running until onPageFinished hides the layout.
		AnimationDrawable animationDrawable = (AnimationDrawable) forumProgressBar
				.getBackground();
		animationDrawable.start();
		forumEmptyText = (TextView) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "sliderbar_commonwebview_empty_txt"));
		emptyImg = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "sliderbar_commonwebview_load_fail"));
		forumEmptyText.setOnClickListener(this);
		emptyImg.setOnClickListener(this);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// Network images are blocked while the first page loads, and onPageFinished lifts the
		// block.
		webSettings.setBlockNetworkImage(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webview.setWebViewClient(new PPSGameSliderCommonWebviewClient());
		webview.setBackgroundResource(PPSResourcesUtil.getDrawableId(
				getActivity(), "slidebar_ppsgame_bg"));
		Intent intent = getActivity().getIntent();
		String url = intent.getStringExtra("url");
		forumUrl = isWebUrl(url) ? url : null;
		if (forumUrl != null) {
			webview.loadUrl(forumUrl);
		}
		initTile(view);
		// The back key is consumed only on key down and only when the page has history. Otherwise
		// false passes it on to the activity.
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& webview.canGoBack()) {
						webview.goBack();
						return true;
					}
				}
				return false;
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	private void initTile(View v) {
		ImageView back = (ImageView) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppsgame_slider_back_pre"));
		Button backGameBtn = (Button) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppsgame_slider_back_game"));
		TextView tile_text = (TextView) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppsgame_slider_title"));
		tile_text.setText(getActivity().getResources().getString(
				PPSResourcesUtil.getStringId(getActivity(),
						"slidebar_account_recharge_function_news")));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The cast assumes the host is PPSGameSlidebarCommonActivity and throws ClassCastException
		// under any other activity.
		backGameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity) getActivity()).finishAll();
			}
		});
	}

	private class PPSGameSliderCommonWebviewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every http or https link is loaded in this same web view instead of being handed to
			// an outside app; other schemes are not loaded.
			if (isWebUrl(url)) {
				view.loadUrl(url);
			}
			// True is returned in both branches, so the WebView's default handling never runs. A
			// rejected link therefore does nothing.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs for every page that finishes, not just the first.
			if (isLoadSuccessful) {
				forumProgressLayout.setVisibility(View.GONE);
			} else {
				forumProgressLayout.setVisibility(View.VISIBLE);
				forumProgressBar.setVisibility(View.GONE);
				emptyImg.setVisibility(View.VISIBLE);
				forumEmptyText.setVisibility(View.VISIBLE);
			}
			// After the first finish, images on all later pages load normally.
			webview.getSettings().setBlockNetworkImage(false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isLoadSuccessful = false;
			/************** 修复锚点问题 **********************************/
			if (failingUrl.contains("#")) {
				String[] temp = failingUrl.split("#");
				view.loadUrl(temp[0]);
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				view.goBack();
			}
			/************** 修复锚点问题 **********************************/

			Utils.saveFailInfoToDB(getActivity(), failingUrl);
		}
	}

	@Override
	public void onClick(View v) {
		// Matched by reference, so only the two failure views start a reload.
		if (forumEmptyText == v || emptyImg == v) {
			reloadWebview();
		}
	}

	private void reloadWebview() {
		// Reset before loading, so the next finish hides the progress layout unless another error
		// arrives first. The layout is still visible from the failure branch, so only its children
		// are switched here.
		isLoadSuccessful = true;
		forumEmptyText.setVisibility(View.GONE);
		emptyImg.setVisibility(View.GONE);
		forumProgressBar.setVisibility(View.VISIBLE);
		// Reloads the starting address, not the page that failed.
		webview.loadUrl(forumUrl);
	}

}
