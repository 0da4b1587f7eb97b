/*
 * Demo screen that drives PPSPlatform and logs every outcome through show, both the value each
 * call returns and each listener callback. onCreate first builds a scrolling column of buttons
 * with the log view below them. It then sets the static switches, registers this activity as
 * listener, initialises the platform and starts the follow-up calls. onActivityResult passes
 * activity results back to the platform for Google billing.
 */
package com.ixlero.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.services.PPSUser;

/**
 * The example game's screen: it calls PPSPlatform as a game does, with one button per job; every callback is
 * shown on the screen and printed on standard output. The properties demo.country (Taiwan) and
 * demo.googleBilling (true) set the switches that must come before init (see Launcher).
 */
public class DemoGameActivity extends Activity implements PPSPlatformListener {

    /**
     * Fixed ids passed by every role- or server-scoped call below, so all demo calls act on role 1
     * of one server.
     */
    static final String GAME_ID = "1001";
    static final String ROLE_ID = "1";
    static final String SERVER_ID = "ppsmobile_s1";

    private TextView log;
    /**
     * One instance serves both the update button and the startup check, so both results print
     * under "update result"; requestCode is ignored.
     */
    private final UpdateAppCallBackListener<Integer> update = new UpdateAppCallBackListener<Integer>() {
        @Override
        public void asynCallBack(int requestCode, Integer result) {
            show("update result", result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        // Must exist before any show call, since show appends to it.
        log = new TextView(this);
        button(screen, "login", v -> show("ppsLogin", PPSPlatform.getInstance().ppsLogin(this, this)));
        button(screen, "guest", v -> show("ppsGeustLogin", PPSPlatform.getInstance().ppsGeustLogin(this, this)));
        button(screen, "pay", v -> show("ppsPayment", PPSPlatform.getInstance().ppsPayment(this, ROLE_ID, SERVER_ID, "demo", this)));
        button(screen, "pay10", v -> show("ppsPayment 10", PPSPlatform.getInstance().ppsPayment(this, 10, ROLE_ID, SERVER_ID, "demo", this)));
        button(screen, "googleplay", v -> show("googlePlay", PPSPlatform.getInstance().googlePlay(this, "gold_100", 10, ROLE_ID, SERVER_ID, "demo", this)));
        button(screen, "account", v -> show("ppsAccountCenter", PPSPlatform.getInstance().ppsAccountCenter(this, ROLE_ID, SERVER_ID, this)));
        button(screen, "change", v -> show("ppsChangeAccount", PPSPlatform.getInstance().ppsChangeAccount(this, this)));
        button(screen, "logout", v -> show("ppsLogout", PPSPlatform.getInstance().ppsLogout(this, this)));
        button(screen, "slidebar", v -> {
            PPSPlatform.getInstance().initSlideBar(this);
            // The number shown is not a result of initSlideBar: it is 10 when a user is logged in
            // and 0 otherwise.
            show("initSlideBar", PPSPlatform.getInstance().isLogin() ? 10 : 0);
        });
        button(screen, "createrole", v -> show("createRole", PPSPlatform.createRole(this, SERVER_ID)));
        button(screen, "entergame", v -> show("enterGame", PPSPlatform.enterGame(this, SERVER_ID)));
        button(screen, "update", v -> show("updateAppVersion", PPSPlatform.updateAppVersion(this, update)));
        button(screen, "ids", v -> show("setRoleIdAndServerId",
                PPSPlatform.getInstance().setRoleIdAndServerId(this, ROLE_ID, SERVER_ID)));
        // The label carries the user from getLoginUser, and the value is 1 or 0 from isLogin.
        button(screen, "user", v -> show("getLoginUser " + name(PPSPlatform.getInstance().getLoginUser()),
                PPSPlatform.getInstance().isLogin() ? 1 : 0));
        screen.addView(log);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(screen);
        setContentView(scroll);

        // These switches are set before initPPSPlatform below, as the class comment requires.
        PPSPlatform.setDebug(false);
        // Any demo.country value other than exactly "Taiwan", an unset property included, selects
        // China.
        PPSPlatform.setCountry("Taiwan".equals(System.getProperty("demo.country"))
                ? PPSPlatformConstans.Country.Taiwan : PPSPlatformConstans.Country.China);
        // Boolean.getBoolean reads a system property and is true only when it equals "true"
        // ignoring case, so an unset property means false.
        PPSPlatform.setGoogleBilling(Boolean.getBoolean("demo.googleBilling"));
        PPSPlatform.openGuest(true);
        // Registered before init, so loginResult, logout, leavePlatform and paymentResult reach
        // this activity from then on.
        PPSPlatform.getInstance().setListener(this);
        show("initPPSPlatform " + PPSPlatform.getSDKVersion(), PPSPlatform.initPPSPlatform(this, GAME_ID));
        // after init: the delayed auto-login, and the listener of the update check that init has started
        show("setDelayLogin", PPSPlatform.getInstance().setDelayLogin(true, 3));
        show("updateAppVersion", PPSPlatform.updateAppVersion(this, update));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded with no check of requestCode or resultCode here.
        PPSPlatform.getInstance().handleGoogleBillingResult(requestCode, resultCode, data);
    }

    private void button(LinearLayout screen, String text, View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(action);
        screen.addView(button);
    }

    private static String name(PPSUser user) {
        // A null user gives "-" so callbacks without a user still log; a user named p1 with uid 42
        // gives "p1 (uid 42)".
        return user == null ? "-" : user.name + " (uid " + user.uid + ")";
    }

    /**
     * Writes each entry twice, to standard output with a "* game: " prefix and to the screen log;
     * show("pay", 0) prints "* game: pay -> 0".
     */
    private void show(String what, Object result) {
        String line = what + " -> " + result;
        System.out.println("* game: " + line);
        log.append(line + "\n");
    }

    @Override
    public void loginResult(int code, PPSUser user) {
        show("loginResult " + name(user), code);
    }

    @Override
    public void logout() {
        // Callbacks without a value pass an empty string, giving lines such as "logout -> ".
        show("logout", "");
    }

    @Override
    public void leavePlatform() {
        show("leavePlatform", "");
    }

    @Override
    public void paymentResult(int code) {
        show("paymentResult", code);
    }
}
