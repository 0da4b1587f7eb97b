/*
 * Builds the account login screen and routes each tap to one of these: password login, guest
 * login, the register or third-party login fragments, the password-recovery activity, or a chooser
 * of saved accounts. Saved state comes from GeneraryUsing, and onResume refills the last user, its
 * stored password and the auto-login flag each time the fragment returns. Both login paths show
 * the host's dialog through PPSFragmentListener and hand loginListener to PPSGameLoginApi. That
 * listener hides the dialog and then either finishes the activity or shows the failure text.
 * onResume and onClick read the view fields that onCreateView sets, so the view must be created
 * first.
 */
package com.ixlero.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.FindPwdActivity;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.PPSStringUtil;

import java.util.List;
import java.util.Set;

/**
 * 登录页面: 账号密码登录, 登录过的账号, 游客登录, 注册, 找回密码, 第三方登录
 */
public class PPSLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * This is the host that switches fragments and owns the loading dialog. The constructor sets
     * it, or onAttach sets it by casting the attached activity when it is still null.
     */
    private PPSFragmentListener fragmentListener;

    private Button loginBtn;
    private Button registerBtn;
    private Button findPwdBtn;
    private Button guestLoginBtn;
    private EditText usernameText;
    private EditText passwordText;
    private CheckBox autoCheckBox;
    private ImageView allUsersBtn;
    /**
     * Holds the saved account names, filled in onResume only when there are two or more. Otherwise
     * the arrow that opens the chooser is hidden and this array is not set.
     */
    private String[] allUsers;
    /**
     * Index checked when the chooser opens. It keeps its value between openings and stays
     * unchanged when the typed name is not among the saved names, starting at 0.
     */
    private int userSelected;

    // China
    private View chinaView;
    private ImageView weiboImage;
    private ImageView qqImage;
    private ImageView renrenImage;
    private ImageView baiduImage;
    private ImageView kaixinImage;
    private ImageView zhifubaoImage;

    // Taiwan
    private View taiwanView;
    private ImageView fbImage;

    /**
     * The creator passes the host directly; the no-argument constructor relies on onAttach
     * instead.
     */
    public PPSLoginFragment(PPSFragmentListener listener) {
        this.fragmentListener = listener;
    }

    /**
     * Android uses this constructor when it recreates the fragment; the listener then comes from
     * the activity in onAttach.
     */
    public PPSLoginFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if no listener was passed in and the host activity
        // does not implement PPSFragmentListener.
        if (fragmentListener == null) fragmentListener = (PPSFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only the guest layout has a guest button, so guestLoginBtn stays null with the plain
        // layout, and onClick tests it for null.
        if (!PPSUserManager.getOPENGUEST()) {
            view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "pps_activity_login"), container, false);
        } else {
            view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "pps_activity_login_guest"), container, false);
            guestLoginBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_guest_login"));
            guestLoginBtn.setOnClickListener(this);
            // 只有首次启动时显示游客登录
            if (!GeneraryUsing.isFirstBoot(getActivity())) {
                guestLoginBtn.setVisibility(View.GONE);
            }
        }

        TextView sdkVersionText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "pps_sdk_version"));
        sdkVersionText.setText(PPSPlatform.getSDKVersion());

        loginBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_login"));
        loginBtn.setOnClickListener(this);
        registerBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_register"));
        registerBtn.setOnClickListener(this);
        findPwdBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_findPwd"));
        findPwdBtn.setOnClickListener(this);
        allUsersBtn = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_down_arrow"));
        allUsersBtn.setOnClickListener(this);

        usernameText = (EditText) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_username"));
        passwordText = (EditText) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_password"));

        autoCheckBox = (CheckBox) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_autologin"));
        // Every change of the box is written to storage at once, including the change made by
        // setChecked in onResume when it flips the state.
        autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GeneraryUsing.setIsAutoLogin(getActivity(), isChecked);
            }
        });

        // china
        chinaView = view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_china"));
        weiboImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_weibo"));
        weiboImage.setOnClickListener(this);
        qqImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_qq"));
        qqImage.setOnClickListener(this);
        renrenImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_renren"));
        renrenImage.setOnClickListener(this);
        baiduImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_baidu"));
        baiduImage.setOnClickListener(this);
        kaixinImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_kaixin"));
        kaixinImage.setOnClickListener(this);
        // Two of the China-group icons get click handlers but are hidden from view.
        kaixinImage.setVisibility(View.GONE);
        zhifubaoImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_zhifubao"));
        zhifubaoImage.setOnClickListener(this);
        zhifubaoImage.setVisibility(View.GONE);

        // taiwan
        taiwanView = view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_taiwan"));
        fbImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_fb"));
        fbImage.setOnClickListener(this);

        // Only one regional group is visible. Taiwan as the default country shows the group with
        // the single external-account icon; every other value shows the China group.
        if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
            taiwanView.setVisibility(View.VISIBLE);
            chinaView.setVisibility(View.GONE);
        } else {
            chinaView.setVisibility(View.VISIBLE);
            taiwanView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered again on every resume. Submitting an empty name from the
        // keyboard also clears the password and consumes the action by returning true; otherwise
        // the editor's default action runs.
        usernameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (v.getEditableText().length() == 0) {
                    passwordText.setText("");
                    return true;
                }
                return false;
            }
        });
        // The last user and its saved password are written into the fields on each resume, which
        // replaces any text typed before the screen was left.
        String lastUserName = GeneraryUsing.getLastLoginUser(getActivity());
        usernameText.setText(lastUserName);
        passwordText.setText(GeneraryUsing.getPasswordByUsername(getActivity(), lastUserName));
        autoCheckBox.setChecked(GeneraryUsing.getIsAutoLogin(getActivity()));

        Set<String> users = GeneraryUsing.getAllLoginUser(getActivity());
        // With zero or one saved account there is nothing to choose, so the arrow is hidden. For
        // example, two saved names give a chooser with two items.
        if (users != null && users.size() > 1) {
            allUsers = users.toArray(new String[users.size()]);
            allUsersBtn.setVisibility(View.VISIBLE);
        } else {
            allUsersBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both fields are read before dispatch, even for taps that don't use them.
        String username = usernameText.getEditableText().toString();
        String password = passwordText.getEditableText().toString();
        // Views are matched by id in turn, and the first match handles the tap.
        if (loginBtn.getId() == v.getId()) {
            if (!GeneraryUsing.isNetworkAvailable(getActivity())) {
                GeneraryUsing.showToast(getActivity(), PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_net_invalid"));
                return;
            }
            // When verificationUserInfo rejects the input, this branch does nothing further.
            if (PPSStringUtil.verificationUserInfo(getActivity(), username, password)) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only while the input method is active, before the login
                // request starts.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                loginAction(username, password);
            }
        } else if (registerBtn.getId() == v.getId()) {
            // The register fragment gets the same host listener.
            fragmentListener.switchFragment(this, new PPSRegisterFragment(fragmentListener));
        } else if (findPwdBtn.getId() == v.getId()) {
            startActivity(new Intent(getActivity(), FindPwdActivity.class));
        } else if (allUsersBtn.getId() == v.getId()) {
            // Finds the typed name's index so the chooser opens with that name checked. For
            // example, with allUsers {a, b, c} and b typed, userSelected becomes 1.
            for (int i = 0; i < allUsers.length; i++) {
                if (username.equals(allUsers[i])) {
                    userSelected = i;
                    break;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_login_chooseuser"));
            // Picking an entry fills both fields from storage and closes the dialog; it does not
            // log in.
            builder.setSingleChoiceItems(allUsers, userSelected, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    usernameText.setText(allUsers[which]);
                    passwordText.setText(GeneraryUsing.getPasswordByUsername(getActivity(), allUsers[which]));
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        } else if (weiboImage.getId() == v.getId()) {
            // Each third-party icon maps to one login-type constant, which is passed to the
            // third-party fragment.
            redirectThirdLogin(PPSGameApiConfig.SINALOGIN);
        } else if (qqImage.getId() == v.getId()) {
            redirectThirdLogin(PPSGameApiConfig.TENGXUNLOGIN);
        } else if (renrenImage.getId() == v.getId()) {
            redirectThirdLogin(PPSGameApiConfig.RENRENLOGIN);
        } else if (baiduImage.getId() == v.getId()) {
            redirectThirdLogin(PPSGameApiConfig.BAIDULOGIN);
        } else if (kaixinImage.getId() == v.getId()) {
            redirectThirdLogin(PPSGameApiConfig.KAIXINLOGIN);
        } else if (zhifubaoImage.getId() == v.getId()) {
            redirectThirdLogin(PPSGameApiConfig.ZHIFUBAOLOGIN);
        } else if (fbImage.getId() == v.getId()) {
            redirectThirdLogin(PPSGameApiConfig.FACEBOOKLOGIN);
        } else if (guestLoginBtn != null && guestLoginBtn.getId() == v.getId()) {
            if (!GeneraryUsing.isNetworkAvailable(getActivity())) {
                GeneraryUsing.showToast(getActivity(), PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_net_invalid"));
                return;
            }
            // The dialog is shown before the guest request, and loginListener hides it on both
            // outcomes.
            fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_guest_login"));
            PPSGameLoginApi.guestLogin(getActivity(), loginListener);
        }
    }

    /**
     * The type travels in the fragment's arguments under the key loginType, and arguments are kept
     * when Android recreates a fragment.
     */
    private void redirectThirdLogin(int type) {
        PPSThirdLoginFragment thirdLoginFragment = new PPSThirdLoginFragment(fragmentListener);
        Bundle arguments = new Bundle();
        arguments.putInt("loginType", type);
        thirdLoginFragment.setArguments(arguments);
        fragmentListener.switchFragment(this, thirdLoginFragment);
    }

    /**
     * 登录; 账号是本机其他游戏最后登录的账号时为快速登录
     */
    private void loginAction(String username, String userpwd) {
        fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_login_loading"));
        // Fast login is chosen only when the typed name equals the cached LastLoginName and a
        // stored game-id list exists that lacks this game's id. For example, with a matching name,
        // the list {g1, g2} and GAME_ID g3, the type is FASTLOGIN. With GAME_ID g1, or with a null
        // list, it stays PPSLOGIN.
        int type = PPSGameApiConfig.PPSLOGIN;
        String fastLoginName = GeneraryUsing.getCacheDataByKey(getActivity(), "LastLoginName");
        if (username.equals(fastLoginName)) {
            List<String> fastLoginGameids = GeneraryUsing.getFastLoginGameId(getActivity());
            if (fastLoginGameids != null && !fastLoginGameids.contains(PPSUserManager.GAME_ID)) {
                type = PPSGameApiConfig.FASTLOGIN;
            }
        }
        PPSGameLoginApi.userLogin(getActivity(), username, userpwd, type, loginListener);
    }

    /**
     * 登录成功由登录服务通知游戏, 这里关闭页面; 失败时提示并留在登录页面
     */
    private PPSGameApiListener<Object> loginListener = new PPSGameApiListener<Object>() {
        @Override
        public void loadFinish(Object result) {
            // The result object is not used here; success only closes the dialog and the host
            // activity.
            fragmentListener.hiddenDialog();
            getActivity().finish();
        }

        @Override
        public void loadFailed(String msg) {
            // On failure the screen stays open with the message shown, so the user can try again.
            fragmentListener.hiddenDialog();
            GeneraryUsing.showToast(getActivity(), msg);
        }
    };
}
