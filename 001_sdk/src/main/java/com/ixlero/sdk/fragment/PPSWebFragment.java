/*
 * Shows one of three web pages in a WebView, reusing the agreement layout, and the "type" argument
 * picks the page. Page progress drives the host's loading dialog through PPSFragmentListener. The
 * back button hides that dialog and asks the host to remove this fragment. getArguments() is read
 * without a null check, so arguments must be set before the view is created.
 */
package com.ixlero.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 网页: 参数type 1 客服中心, 2 关于, 3 用户协议
 */
public class PPSWebFragment extends Fragment implements View.OnClickListener {

    /**
     * This is the host that owns the dialog and the fragment stack. The constructor sets it, or
     * onAttach sets it from the activity when it is still null.
     */
    private PPSFragmentListener fragmentListener;

    private Button backBtn;

    public PPSWebFragment(PPSFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public PPSWebFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if no listener was passed in and the activity does
        // not implement PPSFragmentListener.
        if (fragmentListener == null) fragmentListener = (PPSFragmentListener) activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "pps_activity_agreement"),
                container, false);
        backBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "agreement_back"));
        backBtn.setOnClickListener(this);
        TextView title = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "agreement_subtitle"));
        WebView webView = (WebView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "agreement_webview"));

        String url;
        // A missing type counts as 3. Any value other than 1 or 2 loads the agreement URL and
        // leaves the layout's own title text. Only the customer-care page (type 1) turns
        // JavaScript on.
        switch (getArguments().getInt("type", 3)) {
            case 1:
                title.setText(PPSResourcesUtil.getStringFormResouse(getActivity(), "pps_customercare"));
                url = PPSGameApiConfig.kServiceURL;
                webView.getSettings().setJavaScriptEnabled(true);
                break;
            case 2:
                title.setText(PPSResourcesUtil.getStringFormResouse(getActivity(), "pps_about"));
                url = PPSGameApiConfig.AboutUrl;
                break;
            default:
                url = PPSGameApiConfig.kIPhoneAgreementURL;
                break;
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress below 100 shows the host's dialog unless one is already showing, and
                // 100 hides it. Because the dialog belongs to the host, the same one is reused
                // across fragments.
                if (newProgress < 100) {
                    if (fragmentListener.getDialog() == null || !fragmentListener.getDialog().isShowing()) {
                        fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(),
                                "ppsgame_dialog_loading"));
                    }
                } else {
                    fragmentListener.hiddenDialog();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load in this same WebView, and returning true marks the URL as handled by
                // the app.
                view.loadUrl(url);
                return true;
            }
        });
        // Without a network nothing is loaded and only a toast is shown.
        if (GeneraryUsing.isNetworkAvailable(getActivity())) {
            webView.loadUrl(url);
        } else {
            GeneraryUsing.showToast(getActivity(),
                    PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_net_invalid"));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (backBtn.getId() == v.getId()) {
            // The dialog is hidden before removal so that a page still loading does not leave it
            // on screen.
            fragmentListener.hiddenDialog();
            fragmentListener.removerFragment();
        }
    }
}
