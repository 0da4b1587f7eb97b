/*
 * Browses a page in a WebView with its own toolbar of back, refresh, home and close buttons. The
 * start address comes from the "form_url_tw" intent extra and is kept only if it is http or https.
 * home_url holds it, and current_url follows the last page to finish, which refresh reloads. An
 * error clears isLoadSuccessful, so the next finished page shows the failure image and text;
 * tapping either one retries like refresh. Refresh and home start a load only while the spinner is
 * hidden, so taps during a load are ignored.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class SlidebarFacebookFans extends Fragment implements View.OnClickListener {
  private WebView webview;
  private ImageButton back;
  private ImageButton refrush;
  private ImageButton home;
  private ImageButton close;
  private LinearLayout forumProgressLayout;
  private View forumProgressBar;
  private ImageView emptyImg;
  private TextView forumEmptyText;
  /**
   * Stays false after an error until refrushPager or goHomePager resets it.
   */
  private boolean isLoadSuccessful = true;
  /**
   * Empty rather than null when the extra is missing or rejected, so the calls to loadUrl always
   * receive a non-null string.
   */
  private String home_url = "";
  private String current_url = "";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),
        "slidebar_ppsgame_facebookfans"), null);
    webview = (WebView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        "slidebar_common_facebookfans_web"));
    back = (ImageButton) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "pps_game_back"));
    refrush = (ImageButton) v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        "pps_game_refrush"));
    home = (ImageButton) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "pps_game_home"));
    close = (ImageButton) v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        "pps_game_close"));

    forumProgressLayout = (LinearLayout) v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        "ppsgame_slider_facebookfans_progress_layout"));
    forumProgressBar = v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        "silder_facebookfans_load_more_anim"));
    // Throws unless the progress view's background is an AnimationDrawable.
    AnimationDrawable animationDrawable = (AnimationDrawable) forumProgressBar.getBackground();
    animationDrawable.start();
    forumEmptyText = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        "sliderbar_facebookfans_empty_txt"));
    emptyImg = (ImageView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        "sliderbar_facebookfans_load_fail"));
    forumEmptyText.setOnClickListener(this);
    emptyImg.setOnClickListener(this);
    home.setOnClickListener(this);
    refrush.setOnClickListener(this);
    back.setOnClickListener(this);
    close.setOnClickListener(this);

    WebSettings webSettings = webview.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
    // Passwords and form data typed on the page are not kept on the device.
    webSettings.setSavePassword(false);
    webSettings.setSaveFormData(false);
    webview.setWebViewClient(new PPSGameSliderWebViewClient());
    String url = getActivity().getIntent().getStringExtra("form_url_tw");
    home_url = isWebUrl(url) ? url : "";
    current_url = home_url;
    webview.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),
        "slidebar_ppsgame_bg"));
    // The back key is consumed on key down only while there is history. Otherwise the activity
    // handles it.
    webview.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
          }
        }
        return false;
      }
    });
    // Loaded after the client and key listener are set, so the first page already goes through the
    // checks in PPSGameSliderWebViewClient.
    webview.loadUrl(home_url);
    return v;
  }

  private static boolean isWebUrl(String url) {
    if (url == null) {
      return false;
    }
    String scheme = Uri.parse(url).getScheme();
    return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
  }

  private class PPSGameSliderWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Like the start URL, only http and https pages are loaded.
      if (!isWebUrl(url)) {
        // True is still returned, so the WebView does not open a rejected link.
        return true;
      }
      // Set before loading, and onPageFinished later overwrites it with the address that actually
      // finished.
      current_url = url;
      view.loadUrl(url);
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // After each page, the cookies it set are written from memory to storage.
      CookieSyncManager.getInstance().sync();
      // The page shown, whether reached by a link, back, or home, is the one refresh reloads.
      current_url = url;
      if (isLoadSuccessful) {
        forumProgressLayout.setVisibility(View.GONE);
        // Hiding the spinner re-enables refresh and home.
        forumProgressBar.setVisibility(View.GONE);
      } else {
        forumProgressLayout.setVisibility(View.VISIBLE);
        // The spinner is hidden on failure too, so refresh, home and the failure views still work.
        forumProgressBar.setVisibility(View.GONE);
        emptyImg.setVisibility(View.VISIBLE);
        forumEmptyText.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      isLoadSuccessful = false;
    }
  }

  @Override
  public void onClick(View v) {
    // These are separate ifs rather than else-if, but each view matches one branch. Back leaves
    // the activity when there is no history.
    if (back == v) {
      if (webview.canGoBack()) {
        webview.goBack();
      } else {
        getActivity().finish();
      }
    }
    if (home == v) {
      goHomePager();
    }
    if (refrush == v) {
      refrushPager();
    }
    if (close == v) {
      getActivity().finish();
    }
    if (forumEmptyText == v || emptyImg == v) {
      refrushPager();
    }

  }

  private void refrushPager() {
    // The spinner's visibility serves as the busy flag. For example, a refresh tapped while a page
    // is loading and the spinner is VISIBLE does nothing.
    if (forumProgressBar.getVisibility() == View.GONE) {
      isLoadSuccessful = true;
      forumEmptyText.setVisibility(View.GONE);
      emptyImg.setVisibility(View.GONE);
      forumProgressBar.setVisibility(View.VISIBLE);
      // Reloads the last finished page, or home_url if no page has finished yet.
      webview.loadUrl(current_url);
    }
  }

  private void goHomePager() {
    if (forumProgressBar.getVisibility() == View.GONE) {
      isLoadSuccessful = true;
      forumEmptyText.setVisibility(View.GONE);
      emptyImg.setVisibility(View.GONE);
      forumProgressBar.setVisibility(View.VISIBLE);
      // Returns to the start address. Unlike the back button, it adds a new history entry instead
      // of walking back.
      webview.loadUrl(home_url);
    }
  }

}
