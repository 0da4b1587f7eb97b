/*
 * Lets a guest player turn the guest account into an email-and-password account. Binding validates
 * the input, shows the host's loading dialog and calls guestBindAccount. On success it reports
 * through the platform listener, clears the guest state, saves the credentials and closes the
 * activity. The callback argument decides whether the game hears a successful login or only that
 * the player left the platform.
 */
package com.ixlero.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.PPSStringUtil;

public class PPSBindAccountFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Host that switches fragments and shows the loading dialog; comes from the constructor or,
     * when the no-arg constructor was used, from the activity.
     */
    private PPSFragmentListener fragmentListener;

    private Button backBtn;

    private Button bindAccount;

    private EditText userNameText;

    private EditText passwordText;

    /**
     * Current user held by PPSGameLoginApi; re-read after a successful bind so the reported result
     * reflects the state after binding.
     */
    private PPSUser user = null;

    /**
     * From the "callback" argument: when true, leaving this screen reports a successful login for
     * the current user instead of leavePlatform.
     */
    private boolean isCallBack = false;

    /**
     * From the "showWelcome" argument; only consulted when isCallBack is also true.
     */
    private boolean showWelCome = false;

    private String loadingString = "";

    public PPSBindAccountFragment(PPSFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public PPSBindAccountFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // PPSFragmentListener.
        if (fragmentListener == null) fragmentListener = (PPSFragmentListener) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = PPSGameLoginApi.getUser();
        loadingString = getResources().getString(
                PPSResourcesUtil.getStringId(getActivity(), "ppsgame_bind_account"));
        // getArguments() must be non-null here, so whoever creates this fragment has to call
        // setArguments; both keys default to false when absent.
        isCallBack = getArguments().getBoolean("callback", false);

        showWelCome = getArguments().getBoolean("showWelcome", false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater
                .inflate(PPSResourcesUtil.getLayoutId(getActivity(), "pps_activity_bind"),
                        container,false);
        backBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
                "bind_back"));
        backBtn.setOnClickListener(this);

        bindAccount = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
                "pps_bind_btn"));
        bindAccount.setOnClickListener(this);

        userNameText = (EditText) view.findViewById(PPSResourcesUtil
                .getViewID(getActivity(), "bind_username"));
        passwordText = (EditText) view.findViewById(PPSResourcesUtil
                .getViewID(getActivity(), "bind_password"));

        return view;
    }

    @Override
    public void onClick(View v) {
        // Back: in callback mode with a known user the game gets SUCCESSLOGIN, otherwise
        // leavePlatform; either way the hosting activity closes.
        if (backBtn.getId() == v.getId()) {
        	 if (isCallBack && null != user) {
                PPSPlatform.getInstance().getListener()
                        .loginResult(PPSResultCode.SUCCESSLOGIN, user);
            } else {
                PPSPlatform.getInstance().getListener().leavePlatform();
            }
            getActivity().finish();
        }

        if (bindAccount.getId() == v.getId()) {
            final String username = userNameText.getEditableText().toString();
            final String password = passwordText.getEditableText().toString();

            // Validation shows its own toast, so a false result just leaves the form open for
            // correction without a server call.
            if (verificationUserInfo(username, password)) {
                fragmentListener.showDialog(loadingString);
                PPSGameLoginApi.guestBindAccount(getActivity(), username,
                        password,
                        new PPSGameApiListener<Object>() {

                            @Override
                            public void loadFinish(Object object) {
                                // Both callbacks hide the loading dialog before anything else.
                                fragmentListener.hiddenDialog();
                                user = PPSGameLoginApi.getUser();
                                if (null != user) {
                                    // The welcome message is considered only in callback mode;
                                    // outside it the game is told the player left the platform
                                    // even though binding succeeded.
                                    if (isCallBack) {
                                        PPSPlatform
                                                .getInstance()
                                                .getListener()
                                                .loginResult(
                                                        PPSResultCode.SUCCESSLOGIN,
                                                        user);
                                        if (showWelCome) {

                                            GeneraryUsing.showWelcomeGame(
                                                    getActivity(), username);
                                        }
                                    } else {
                                        PPSPlatform.getInstance().getListener()
                                                .leavePlatform();
                                    }
                                }
                                // These steps run even when getUser() returned null: the success
                                // toast, clearing the guest flag in storage and in GUESTISLOGIN,
                                // saving the new credentials and recording the bind event.
                                GeneraryUsing
                                        .showToast(
                                                getActivity(),
                                                PPSResourcesUtil
                                                        .getStringFormResouse(
                                                                getActivity(),
                                                                "ppsgame_bind_account_success"));
                                GeneraryUsing.setGuestFlag(getActivity(), false);
                                PPSGameLoginApi.GUESTISLOGIN = false;
                                GeneraryUsing.saveLoginUser(getActivity(),
                                        username, password);
                                PPSMobileStatus mobileStatus = new PPSMobileStatus(getActivity()
                                        .getApplicationContext());
                                mobileStatus.guestBindEvent();
                                getActivity().finish();
                            }

                            @Override
                            public void loadFailed(String msg) {
                                // On failure the screen stays open with the server message
                                // toasted, so the player can retry.
                                fragmentListener.hiddenDialog();
                                GeneraryUsing.showToast(getActivity(), msg);

                            }

                        });
            }

        }

    }

    /**
     * Checks the email first and stops at the first failure, so only one toast appears; a bad
     * email with a bad password reports only the email error.
     */
    private boolean verificationUserInfo(String username, String password) {
        if (!PPSStringUtil.isEmail(username)) {
            GeneraryUsing.showToast(getActivity(), getResources()
                    .getString(
                            PPSResourcesUtil.getStringId(getActivity(),
                                    "ppsgame_bind_email_wrong")));
            return false;
        }
        if (!PPSStringUtil.isValidPassword(password)) {
            GeneraryUsing.showToast(getActivity(), getResources()
                    .getString(
                            PPSResourcesUtil.getStringId(getActivity(),
                                    "ppsgame_bind_password_wrong")));
            return false;
        }
        return true;
    }

}
