package com.ixlero.sdk.platform;

import static com.ixlero.sdk.platform.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.widget.PPSLoginDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.PlatformServer;

/** J6-J9: log in, register, guest and bind, third-party login, started the way a game starts them. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Test
    public void registerOnTheLoginScreenLogsInOnceAndTheNextLoginIsAutomatic() throws Exception {
        Activity game = game();
        // nobody saved yet: the one-tap register dialog, then "normal login" opens the login screen
        assertEquals(10, PPSUserManager.ppsLogin(game, listener));
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), "ppsgame_normal_login");
        final PPSUserActivity screen = next(game, PPSUserActivity.class);
        click(screen, "login_register");
        String email = "r" + System.nanoTime() + "@mail.cn";
        type(screen, "register_username", email);
        type(screen, "register_password", "abc123");
        click(screen, "pps_register_register");
        waitForEvent("login 1");
        assertEquals(1, events.size());
        assertEquals(email, lastUser.name);
        assertTrue(lastUser.sign.length() > 0 && lastUser.timestamp > 0);
        assertTrue(screen.isFinishing());
        assertEquals(email, GeneraryUsing.getLastLoginUser(game));

        // the next ppsLogin counts down, then logs the saved account in
        events.clear();
        String uid = lastUser.uid;
        assertEquals(10, PPSUserManager.ppsLogin(game, listener));
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown instanceof PPSLoginDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForEvent("login 1");
        assertEquals("[login 1 " + uid + "]", events.toString());
        assertFalse(countdown.isShowing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndReportsNoLogin() throws Exception {
        Activity game = game();
        final String email = "w" + System.nanoTime() + "@mail.cn";
        PPSGameRegisterApi.userRegister(game, email, "abc123", 21, null);
        waitForEvent("login 1");
        // change account: logged out, the login screen opens
        events.clear();
        assertEquals(10, PPSUserManager.ppsChangeAccount(game, listener));
        shadowOf(Looper.getMainLooper()).idle();
        final PPSUserActivity screen = next(game, PPSUserActivity.class);
        type(screen, "login_username", email);
        type(screen, "login_password", "wrong1");
        click(screen, "login_login");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "账号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("[logout]", events.toString());
        assertFalse(PPSGameLoginApi.isLogin());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aGuestLogsInThenIsOfferedToBindAndBindsAnEmail() throws Exception {
        Activity game = game();
        GeneraryUsing.setFisrtBoot(game, true);
        assertEquals(10, PPSUserManager.ppsGeustLogin(game, listener));
        waitForEvent("login 1");
        assertTrue(PPSGameLoginApi.GUESTISLOGIN);
        assertEquals("游客", lastUser.name);
        String uid = lastUser.uid;

        // not the first start any more: the same guest, and the bind prompt decides what the game hears
        events.clear();
        final Activity g = game;
        assertEquals(10, PPSUserManager.ppsGeustLogin(game, listener));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(g).peekNextStartedActivity() != null;
            }
        });
        assertEquals(uid, PPSGameLoginApi.getUser().uid);
        assertEquals("[]", events.toString());
        PPSUserActivity prompt = next(game, PPSUserActivity.class);
        click(prompt, "ppsgame_bind_account");
        String email = "g" + System.nanoTime() + "@mail.cn";
        type(prompt, "bind_username", email);
        type(prompt, "bind_password", "abc123");
        click(prompt, "pps_bind_btn");
        waitForEvent("login 1");
        assertEquals("[login 1 " + uid + "]", events.toString());
        assertEquals(email, lastUser.name);
        assertFalse(PPSGameLoginApi.GUESTISLOGIN);
        assertFalse(GeneraryUsing.getGuestFlag(game));
        assertEquals(email, GeneraryUsing.getLastLoginUser(game));
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void aPhoneRegistersWithTheSmsCodeAndTheCodeIsRefusedOnceTheNumberIsTaken() throws Exception {
        Activity game = game();
        final String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        PPSUserActivity screen = Robolectric.buildActivity(PPSUserActivity.class,
                new Intent(game, PPSUserActivity.class).putExtra("register", true)).setup().get();
        type(screen, "register_username", phone);
        assertTrue(view(screen, "register_code_view").isShown());
        click(screen, "register_code_btn");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PlatformServer.smsCode(phone) != null;
            }
        });
        type(screen, "register_code_text", PlatformServer.smsCode(phone));
        type(screen, "register_password", "abc123");
        click(screen, "pps_register_register");
        waitForEvent("login 1");
        assertEquals(phone, lastUser.phone);
        assertEquals(phone, GeneraryUsing.getLastLoginUser(game));

        // the number is taken now: the code request fails, and only fails
        final List<String> answers = new ArrayList<String>();
        PPSGameRegisterApi.getRegisterCode(game, phone, new PPSGameApiListener<Object>() {
            public void loadFinish(Object result) {
                answers.add("finish");
            }
            public void loadFailed(String message) {
                answers.add(message);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[该手机号已注册]", answers.toString());
    }

    @Test
    public void aThirdPartyLoginEndsAtItsCallbackAndTheCookieLogsInNextTime() throws Exception {
        Activity game = game();
        PPSUserActivity screen = Robolectric.buildActivity(PPSUserActivity.class,
                new Intent(game, PPSUserActivity.class)).setup().get();
        click(screen, "login_weibo");
        WebView page = (WebView) view(screen, "thirdlogin_webview");
        String loaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(PPSGameApiConfig.iQiyiThirdLogin + "?"));
        assertEquals("2", Uri.parse(loaded).getQueryParameter("type"));
        assertEquals(PPSGameApiConfig.iQiyiThirdCallBack, Uri.parse(loaded).getQueryParameter("url"));
        // the authorised page sends the player to the callback
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                PPSGameApiConfig.iQiyiThirdCallBack + "?type=2&code=c" + System.nanoTime());
        waitForEvent("login 1");
        assertTrue(screen.isFinishing());
        String uid = lastUser.uid;

        events.clear();
        assertEquals(10, PPSUserManager.ppsLogin(game, listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PPSLoginDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForEvent("login 1");
        assertEquals("[login 1 " + uid + "]", events.toString());
    }
}
