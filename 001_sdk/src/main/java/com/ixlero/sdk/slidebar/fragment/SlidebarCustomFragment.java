/*
 * Shows a help page in a WebView behind a prompt layout. Nothing is loaded at creation. The help
 * button checks for a network connection, then loads a fixed address, hides the prompt and posts a
 * usage event. Each finished page hides the progress views and unblocks images. Any load error
 * shows the empty-state layout and records the failing address, and tapping that layout loads the
 * same fixed address again. The cache is bypassed and cookies are cleared during setup. The title
 * bar is shown only when VersionFunctionManager.version_3_0 is set.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.util.GeneraryUsing;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.util.VersionFunctionManager;

public class SlidebarCustomFragment extends Fragment implements View.OnClickListener {
	View customView;
	private WebView customWebview;
	private LinearLayout customProgressLayout;
	private View customProgressBar;
	private LinearLayout customEmptyText;
	private LinearLayout helpLayout;
	private Button helpBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// customView must be assigned first, because both init methods look their views up from
		// it.
		customView = inflater.inflate(PPSResourcesUtil.getLayoutId(
				getActivity(), "sliderbar_ppsgame_fragment_custom"), null);
		initCustomViews();
		initTile(customView);
		return customView;
	}

	private void initTile(View v) {
		// The title bar's visibility is fixed by this flag when the view is created.
		if (VersionFunctionManager.version_3_0) {
			v.findViewById(
					PPSResourcesUtil.getViewID(getActivity(),
							"slidebar_ppsgame_title_id")).setVisibility(
					View.VISIBLE);
		} else {
			v.findViewById(
					PPSResourcesUtil.getViewID(getActivity(),
							"slidebar_ppsgame_title_id")).setVisibility(
					View.GONE);
		}
		ImageView back = (ImageView) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppsgame_slider_back_pre"));
		Button backGameBtn = (Button) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppsgame_slider_back_game"));
		TextView tile_text = (TextView) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppsgame_slider_title"));
		tile_text.setText(getActivity().getResources().getString(
				PPSResourcesUtil.getStringId(getActivity(),
						"slidebar_tab_title_custom")));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The cast throws ClassCastException if the host is not PPSGameSlidebarCommonActivity.
		backGameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity) getActivity()).finishAll();
			}
		});
	}

	private void initCustomViews() {
		customWebview = (WebView) customView.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppsgame_slider_custom_webview"));
		customProgressLayout = (LinearLayout) customView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"ppsgame_slider_custom_progress_layout"));
		helpLayout = (LinearLayout) customView.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppsgame_slider_custom_help_layout"));
		helpBtn = (Button) customView.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_custom_help"));
		customProgressBar = customView.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "silder_load_more_anim"));
		AnimationDrawable animationDrawable = (AnimationDrawable) customProgressBar
				.getBackground();
		animationDrawable.start();
		customEmptyText = (LinearLayout) customView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"sliderbar_custom_empty_txt"));

		WebSettings webSettings = customWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		// Every page comes from the network, never from the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setBlockNetworkImage(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		CookieSyncManager.createInstance(getActivity());
		// CookieManager is shared by all web views in the app, so this clears every stored cookie,
		// not only this page's. Each time the views are built, the page starts with no session.
		CookieManager.getInstance().removeAllCookie();
		customWebview.setBackgroundResource(PPSResourcesUtil.getDrawableId(
				getActivity(), "slidebar_ppsgame_bg"));
		customWebview.setWebViewClient(new PPSGameSliderCustomWebViewClient());
		// The fragment's onClick serves only these two views. The title buttons have their own
		// listeners.
		customEmptyText.setOnClickListener(this);
		helpBtn.setOnClickListener(this);

	}

	private class PPSGameSliderCustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Unlike the other fragments, every link is passed to loadUrl whatever its scheme, and
			// true skips the WebView's default handling.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after an error as well. In that case the empty-state layout shown by
			// onReceivedError is what remains visible.
			customProgressLayout.setVisibility(View.GONE);
			customProgressLayout.setVisibility(View.GONE);
			customProgressBar.setVisibility(View.GONE);
			customWebview.getSettings().setBlockNetworkImage(false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// No failure flag is kept here. The empty layout stays visible until it is tapped.
			customEmptyText.setVisibility(View.VISIBLE);
			Utils.saveFailInfoToDB(getActivity(), failingUrl);
		}

	}

	@Override
	public void onClick(View v) {
		// Matched by view id, while helpBtn is matched by reference.
		if (customEmptyText.getId() == v.getId()) {
			customEmptyText.setVisibility(View.GONE);
			// Only the layout is shown again. Once a page has finished, the animated bar inside it
			// stays GONE.
			customProgressLayout.setVisibility(View.VISIBLE);
			customWebview.loadUrl("http://m.53kf.com/YOUR_53KF_ID/54/1");
		} else if (helpBtn == v) {
			// Without a connection, only a toast appears and the prompt layout stays visible.
			if (GeneraryUsing.isNetworkAvailable(getActivity())) {
				customWebview.loadUrl("http://m.53kf.com/YOUR_53KF_ID/54/1");
				helpLayout.setVisibility(View.GONE);
				// Records that this entry point was used.
				PostDataUtil.post(getActivity(), "position", PostDataUtil.no_help_request);
			} else {
				Toast.makeText(
						getActivity(),
						getActivity()
								.getResources()
								.getString(
										PPSResourcesUtil
												.getStringId(
														getActivity(),
														"sliderbar_recharge_inquuiry_str8")),
						2).show();
			}

		}

	}
}
