/*
 * Offers a guest player three choices: bind the guest account, keep playing unbound, or switch to
 * another account. Each button handler returns after acting, so one click follows one path.
 * Binding and switching hand navigation to the host listener, while keeping the guest account
 * reports to the game and closes the activity.
 */
package com.ixlero.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.PPSResourcesUtil;

public class PPSBindDialogFragment extends Fragment implements
        View.OnClickListener {

    private PPSFragmentListener fragmentListener;

    private Button bindBtn;

    private Button unBindBtn;

    private Button changeUser;

    /**
     * Never changed here, so the bind screen is always asked to show the welcome message after
     * binding.
     */
    private boolean showWelcome = true;

    public PPSBindDialogFragment(PPSFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public PPSBindDialogFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Recovers the listener from the host activity when the no-arg constructor was used; the
        // activity must implement PPSFragmentListener or the cast fails.
        if (fragmentListener == null) fragmentListener = (PPSFragmentListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                PPSResourcesUtil.getLayoutId(getActivity(), "pps_bind_dialog"),
                container,false);
        bindBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
                "ppsgame_bind_account"));
        bindBtn.setOnClickListener(this);
        unBindBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
                "ppsgame_unbind_account"));
        unBindBtn.setOnClickListener(this);
        changeUser = (Button) view
                .findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_change_user"));
        changeUser.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View v) {
        if (bindBtn.getId() == v.getId()) {
            PPSBindAccountFragment fragment = new PPSBindAccountFragment(
                    fragmentListener);
            Bundle bundle = new Bundle();
            // Setting callback to true makes the bind screen report a login result to the game
            // rather than only leavePlatform, both on back and after binding.
            bundle.putBoolean("callback", true);
            bundle.putBoolean("showWelcome", showWelcome);
            fragment.setArguments(bundle);
            fragmentListener.switchFragment(this, fragment);
            return;
        }

        if (unBindBtn.getId() == v.getId()) {
            // Continuing as guest: a present user is reported as SUCCESSLOGIN, otherwise the game
            // is told the player left the platform.
            PPSUser user = PPSGameLoginApi.getUser();
            if (null != user) {
                PPSPlatform.getInstance().getListener()
                        .loginResult(PPSResultCode.SUCCESSLOGIN, user);
            } else {
                PPSPlatform.getInstance().getListener().leavePlatform();
            }
            getActivity().finish();
            return;
        }

        if (changeUser.getId() == v.getId()) {
            // The login fragment gets the same listener, so it can keep switching fragments inside
            // this host.
            PPSLoginFragment fragment = new PPSLoginFragment(fragmentListener);
            fragmentListener.switchFragment(this, fragment);
            return;
        }
    }

}
