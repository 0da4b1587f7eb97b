/*
 * Runs a third-party login inside a WebView and turns the page it ends on into a login result.
 * onCreateView reads the "loginType" argument, builds a start URL that depends on the configured
 * country, and loads it. The WebViewClient takes over every navigation: a URL starting with the
 * callback prefix goes to mHandler as message 1, which calls getThirdLoginResult with at most one
 * request pending at a time; any other URL is loaded again in the same view. For China,
 * onPageFinished also passes the page body to the JavaScript bridge showSource, which parses it as
 * JSON and passes it to dealThirdLoginResult when the last started page was a callback URL.
 * Success finishes the host activity; failure shows a toast and removes the fragment through the
 * listener.
 */
package com.ixlero.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.network.Request;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSThirdLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays -1 until onCreateView reads it from the arguments; it is sent as the "type" query
     * parameter and passed to both login-result calls.
     */
    private int loginType = -1;// 第三方登录类型

    private WebView mWebView;

    private Button backBtn;

    private PPSFragmentListener fragmentListener;

    /**
     * Loaded from a string resource; the listener's dialog shows it while pages load and while a
     * callback URL is being processed.
     */
    private String loadingString = "";// 加载中提示语

    /**
     * True while a getThirdLoginResult request is pending, so a repeated callback URL is ignored
     * until loadFinish or loadFailed clears it.
     */
    private boolean isLoading = false;

    /**
     * Volatile because onPageStarted writes it on the UI thread, while showSource, a
     * JavascriptInterface method, runs on a WebView background thread.
     */
    private volatile String pageUrl;

    public PPSThirdLoginFragment(PPSFragmentListener listener) {
        fragmentListener = listener;
    }

    /**
     * Needed when the system recreates the fragment without arguments; onAttach then takes the
     * listener from the host activity.
     */
    public PPSThirdLoginFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Falls back to the activity only when no listener came through the constructor; the cast
        // throws ClassCastException if the activity does not implement PPSFragmentListener.
        if (fragmentListener == null) fragmentListener = (PPSFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The caller must set an arguments Bundle or this throws NullPointerException; a missing
        // "loginType" key reads as 0.
        loginType = getArguments().getInt("loginType");

        loadingString = PPSResourcesUtil.getStringFormResouse(getActivity(),
                "ppsgame_dialog_loading");
        View view = inflater.inflate(PPSResourcesUtil.getLayoutId(
                getActivity(), "pps_activity_thirdlogin"), container, false);

        backBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(
                getActivity(), "thirdlogin_back"));
        backBtn.setOnClickListener(this);
        mWebView = (WebView) view.findViewById(PPSResourcesUtil.getViewID(
                getActivity(), "thirdlogin_webview"));

        // Runs before loadUrl so the clients and the JavaScript bridge are in place for the first
        // page.
        setWebView();

        String loadUrlString = null;
        // Taiwan uses a fixed URL; China builds a query from type, isiframe=0, isapp=1, the agent
        // type and the callback URL, encoded as UTF-8. For example, loginType 2 gives type=2 in
        // the query.
        if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
            loadUrlString = "https://passport.iqiyi.com/apis/thirdparty/facebook_login.action?agenttype=35";
        } else if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", String.valueOf(loginType));
            params.put("isiframe", "0");
            params.put("isapp", "1");
            params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
            params.put("url", PPSGameApiConfig.iQiyiThirdCallBack);
            loadUrlString = Request.getUrlWithQueryString(
                    PPSGameApiConfig.iQiyiThirdLogin, params, "UTF-8");
        }
        Log.d(PPSPlatform.TAG, loadUrlString);
        mWebView.loadUrl(loadUrlString);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);// 打开js支持
        // Registers the bridge as "local_obj", the name the script injected in onPageFinished
        // calls as window.local_obj.showSource.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");// 来源的位置在html里面
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The result of super is ignored and the method always returns true, so the
                // WebView never navigates by itself; non-callback URLs are loaded again with
                // view.loadUrl, and for any other country nothing is loaded.
                super.shouldOverrideUrlLoading(view, url);
                if (PPSConfigManager.isDebug) {
                    System.out.println("url => "+url);
                }
                if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
                    // The callback URL itself is never loaded: the dialog is shown and the URL
                    // goes to mHandler as message 1 in msg.obj.
                    if(url.startsWith(PPSGameApiConfig.iQiyiThirdCallBack)){
                        fragmentListener.showDialog(loadingString);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = url;
                        mHandler.sendMessage(msg);
                    }else{
                        view.loadUrl(url);// 重定向URL
                    }
                } else if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
                    if(url.startsWith(PPSGameApiConfig.iQiyiThirdCallBack)){
                        fragmentListener.showDialog(loadingString);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = url;
                        mHandler.sendMessage(msg);
                    }else{
                        view.loadUrl(url);// 重定向URL
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error){
                // Any SSL error cancels the load, so a page with a certificate error never shows.
                handler.cancel();
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded so that showSource can tell whether the body it receives belongs to a
                // callback page.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
                    // Only for China, and on every finished page: the script sends the body's
                    // innerHTML to showSource, which filters on pageUrl.
                    view.loadUrl("javascript:window.local_obj.showSource("
                            + "document.getElementsByTagName('body')[0].innerHTML);");
                }
                super.onPageFinished(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress 0 to 99 shows the dialog and 100 hides it, so each page load opens and
                // then closes it.
                if (newProgress >= 0 && newProgress < 100) {
                    fragmentListener.showDialog(loadingString);
                } else {
                    fragmentListener.hiddenDialog();
                }
            }
        });
        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back goes back through WebView history while there is any; otherwise
                    // returning false leaves the key to the activity.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                            && mWebView.canGoBack()) {
                        mWebView.goBack();// 后退
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (backBtn.getId() == v.getId()) {
            fragmentListener.removerFragment();
        }
    }

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment. Message 0 replaces the page with an empty HTML document; message 1 carries a
     * callback URL to resolve.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String text = "<html><head/><body/></html>";
                mWebView.loadData(text, "text/html", "utf-8");

            } else if (msg.what == 1) {
                // The isLoading check runs under the activity's monitor, so a second callback that
                // arrives while one request is pending is dropped.
                synchronized (getActivity()) {
                    if (!isLoading) {
                        isLoading = true;

                        final String successUrlString = (String) msg.obj;

                        // The whole callback URL and loginType go to getThirdLoginResult;
                        // loadFinish finishes the whole activity, and loadFailed shows the message
                        // as a toast and removes this fragment.
                        PPSGameLoginApi.getThirdLoginResult(getActivity(),
                                loginType, successUrlString,
                                new PPSGameApiListener<Object>() {

                                    @Override
                                    public void loadFinish(Object object) {
                                        isLoading = false;
                                        fragmentListener.hiddenDialog();
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void loadFailed(final String msg) {
                                        isLoading = false;
                                        fragmentListener.hiddenDialog();
                                        GeneraryUsing.showToast(getActivity(),
                                                msg);
                                        fragmentListener.removerFragment();
                                    }
                                });
                    }
                }
            }
        }
    };

    /**
     * 
     * 内部类作用：html解析网址
     * 
     */
    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // onPageFinished injects the script on every page, so bodies of pages other than the
            // callback page are ignored here.
            if (pageUrl == null || !pageUrl.startsWith(PPSGameApiConfig.iQiyiThirdCallBack)) {
                return;
            }
            if (PPSConfigManager.isDebug) {
                Log.d("HTML", html);
            }
            try {
                // The body text must itself be JSON; anything else throws JSONException, which the
                // catch below swallows, so nothing further happens.
                JSONObject json = new JSONObject(html);
                PPSGameLoginApi.dealThirdLoginResult(getActivity(), loginType,
                        json, new PPSGameApiListener<Object>() {

                            @Override
                            public void loadFinish(Object object) {
                                fragmentListener.hiddenDialog();
                                getActivity().finish();
                            }

                            @Override
                            public void loadFailed(final String msg) {
                                fragmentListener.hiddenDialog();
                                GeneraryUsing.showToast(getActivity(), msg);
                                fragmentListener.removerFragment();
                            }
                        });
                // Blanking the page goes through mHandler because the bridge thread must not touch
                // the WebView directly.
                mHandler.sendEmptyMessage(0);

            } catch (JSONException e) {
            }
        }
    }
}
