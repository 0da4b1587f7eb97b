/*
 * Exercises the SDK's login jobs through the entry points a game uses, all on one initialised game
 * activity. These include ppsLogin's one-tap register dialog and countdown auto-login, the login
 * and register screens, guest login and binding, and SMS codes. They also cover third-party login
 * through a WebView callback and the older LoginActivity, PPSGuestSignInService and AccountVerify
 * paths. The helpers build on one another: loginScreen and oneTap start from ppsLogin with nobody
 * saved, and delivered completes a one-tap message by giving it to PlatformServer and firing the
 * sent intent. autoLogin then checks that the next ppsLogin logs the saved account in. Outcomes
 * are read from JobSupport's events and lastUser, which the listener passed to each job fills, and
 * from toasts, dialogs and started activities.
 */
package com.ixlero.sdk.platform;

import static com.ixlero.sdk.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.webkit.WebView;

import com.ixlero.sdk.LoginActivity;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPlatformConstans.Country;
import com.ixlero.sdk.services.AccountVerify;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.widget.PPSLoginDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stub.PlatformServer;

/** Log in, register, guest and bind, third-party login, who is logged in, started the way a game starts them. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The SDK singleton, shared by all tests, so the login state one job leaves is what the next
     * job in the same test sees.
     */
    private final PPSPlatform platform = PPSPlatform.getInstance();

    /** ppsLogin with nobody saved: the one-tap register dialog, whose "normal login" opens the login screen. */
    private PPSUserActivity loginScreen(Activity game) throws Exception {
        assertEquals(10, platform.ppsLogin(game, listener));
        // Idling the main looper lets ppsLogin's dialog appear before it is looked up as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), "ppsgame_normal_login");
        return open(PPSUserActivity.class);
    }

    /** ppsLogin with a saved account: the countdown, then the saved account is logged in. */
    private void autoLogin(Activity game, String uid) throws Exception {
        // events is cleared so the check below sees only this login's single "login 1 <uid>"
        // event.
        events.clear();
        assertEquals(10, platform.ppsLogin(game, listener));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown instanceof PPSLoginDialog);
        // Two seconds of looper time run the countdown out; once the saved account is logged in,
        // the countdown dialog must be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForEvent("login 1");
        assertEquals("[login 1 " + uid + "]", events.toString());
        assertFalse(countdown.isShowing());
    }

    /** The one-tap register dialog's register button: the SDK texts "password|mobile_token"; the message it sent. */
    private ShadowSmsManager.TextSmsParams oneTap(Activity game) throws Exception {
        assertEquals(10, platform.ppsLogin(game, listener));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The last sent message is cleared so the wait below ends only on the message this click
        // sends.
        sms.clearLastSentTextMessageParams();
        click(ShadowDialog.getLatestDialog(), "ppsgame_register_btn");
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams text = sms.getLastSentTextMessageParams();
        // The text must be six lowercase letters or digits, a bar, then word characters, such as
        // "ab12cd|tok9".
        assertTrue(text.getText(), text.getText().matches("[a-z0-9]{6}\\|\\w+"));
        return text;
    }

    /** The carrier delivers the message from a new number and the device reports it sent: that number logs in; the number. */
    private String delivered(Activity game, ShadowSmsManager.TextSmsParams text) throws Exception {
        // A new number per call, 139 then nanoTime mod 10^8 zero-padded to eight digits, so a run
        // does not reuse a number PlatformServer already knows; nanoTime 12345 would give
        // 13900012345.
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        // PlatformServer gets the message before the sent intent fires; when it never gets it, as
        // in the next test, the flow ends on the register screen instead.
        PlatformServer.textMessage(phone, text.getDestinationAddress(), text.getText());
        text.getSentIntent().send(game, Activity.RESULT_OK, null);
        // Five seconds of looper time let the delayed work scheduled after the sent report run
        // before the login is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForEvent("login 1");
        assertEquals(phone, lastUser.phone);
        return phone;
    }

    @Test
    public void oneTapRegistrationLogsInThePhoneThatTextedTheToken() throws Exception {
        Activity game = game(Country.China);
        // the carrier delivers it from the device's number, and the device reports the message sent
        String phone = delivered(game, oneTap(game));
        // The stored mobile token is fields joined by "&", and its first field is the phone that
        // logged in.
        assertEquals(phone, GeneraryUsing.getMobileToken(game).split("&")[0]);
    }

    @Test
    public void aOneTapMessageThatNeverReachedThePlatformOpensTheRegisterScreen() throws Exception {
        Activity game = game(Country.China);
        // The message is reported sent, but PlatformServer never received it, so no account
        // matches its token.
        oneTap(game).getSentIntent().send(game, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The register screen opens with register=true, and the game's listener hears nothing.
        assertTrue(started(PPSUserActivity.class.getName()).getBooleanExtra("register", false));
        waitFor(() -> "注册信息不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", events.toString());

        // the player tries again and this message reaches the platform: its own token logs the phone in
        delivered(game, oneTap(game));
    }

    @Test
    public void theOldLoginScreensOneTapRegistrationReportsEachAttemptsOwnToken() throws Exception {
        Activity game = game(Country.China);
        // LoginActivity is built directly, not through ppsLogin; its register button sends the
        // one-tap text itself.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        // the first message never reaches the platform
        click(screen, "login_register");
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        sms.getLastSentTextMessageParams().getSentIntent().send(game, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> "注册信息不存在".equals(ShadowToast.getTextOfLatestToast()));
        // the second does: its own token logs the phone in
        sms.clearLastSentTextMessageParams();
        // A second click sends a new message with its own token; delivering that one must log the
        // phone in even though the first attempt failed.
        click(screen, "login_register");
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        delivered(game, sms.getLastSentTextMessageParams());
    }

    @Test
    public void registerOnTheLoginScreenLogsInOnceAndTheNextLoginIsAutomatic() throws Exception {
        Activity game = game(Country.China);
        assertFalse(platform.isLogin());
        PPSUserActivity screen = loginScreen(game);
        click(screen, "login_register");
        // An address built from nanoTime keeps each run's registration new on PlatformServer.
        String email = "r" + System.nanoTime() + "@mail.cn";
        type(screen, "register_username", email);
        type(screen, "register_password", "abc123");
        click(screen, "pps_register_register");
        waitForEvent("login 1");
        // Exactly one event: registering must report the login once only.
        assertEquals(1, events.size());
        assertEquals(email, lastUser.name);
        assertTrue(lastUser.sign.length() > 0 && lastUser.timestamp > 0);
        assertTrue(screen.isFinishing());
        // The registered address becomes the last login user, which is what makes the following
        // ppsLogin an automatic one.
        assertEquals(email, GeneraryUsing.getLastLoginUser(game));
        assertTrue(platform.isLogin());
        // getLoginUser returns the very object the listener was given.
        assertSame(lastUser, platform.getLoginUser());
        autoLogin(game, lastUser.uid);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndReportsNoLogin() throws Exception {
        Activity game = game(Country.China);
        // logIn from JobSupport returns the user, whose name is typed back below with a wrong
        // password.
        String email = logIn(game).name;
        // change account: logged out, the login screen opens
        assertEquals(10, platform.ppsChangeAccount(game, listener));
        PPSUserActivity screen = open(PPSUserActivity.class);
        type(screen, "login_username", email);
        type(screen, "login_password", "wrong1");
        click(screen, "login_login");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Only the logout from ppsChangeAccount was heard: the failed login adds no event, and the
        // screen stays open for another try.
        assertEquals("[logout]", events.toString());
        assertFalse(platform.isLogin());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aGuestLogsInThenIsOfferedToBindAndBindsAnEmail() throws Exception {
        Activity game = game(Country.China);
        // With first boot set, the guest login goes straight through; the next call, no longer the
        // first start, opens the bind prompt.
        GeneraryUsing.setFisrtBoot(game, true);
        assertEquals(10, platform.ppsGeustLogin(game, listener));
        waitForEvent("login 1");
        assertTrue(PPSGameLoginApi.GUESTISLOGIN);
        assertEquals("游客", lastUser.name);
        String uid = lastUser.uid;

        // not the first start any more: the same guest, and the bind prompt decides what the game hears
        events.clear();
        assertEquals(10, platform.ppsGeustLogin(game, listener));
        PPSUserActivity prompt = open(PPSUserActivity.class);
        assertEquals(uid, platform.getLoginUser().uid);
        // Until the prompt is answered the game hears nothing, although the SDK already reports
        // the same guest uid as logged in.
        assertEquals("[]", events.toString());
        click(prompt, "ppsgame_bind_account");
        String email = "g" + System.nanoTime() + "@mail.cn";
        type(prompt, "bind_username", email);
        type(prompt, "bind_password", "abc123");
        click(prompt, "pps_bind_btn");
        waitForEvent("login 1");
        // Binding keeps the guest's uid and reports it once, now under the email, and clears both
        // the guest-login static and the stored guest flag.
        assertEquals("[login 1 " + uid + "]", events.toString());
        assertEquals(email, lastUser.name);
        assertFalse(PPSGameLoginApi.GUESTISLOGIN);
        assertFalse(GeneraryUsing.getGuestFlag(game));
        assertEquals(email, GeneraryUsing.getLastLoginUser(game));
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void aPhoneRegistersWithTheSmsCodeAndTheCodeIsRefusedOnceTheNumberIsTaken() throws Exception {
        Activity game = game(Country.China);
        // 139 followed by the first eight digits of nanoTime gives an eleven-digit number.
        String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        PPSUserActivity screen = loginScreen(game);
        click(screen, "login_register");
        type(screen, "register_username", phone);
        // Typing a phone number rather than an email shows the code row.
        assertTrue(view(screen, "register_code_view").isShown());
        click(screen, "register_code_btn");
        waitFor(() -> PlatformServer.smsCode(phone) != null);
        type(screen, "register_code_text", PlatformServer.smsCode(phone));
        type(screen, "register_password", "abc123");
        click(screen, "pps_register_register");
        waitForEvent("login 1");
        assertEquals(phone, lastUser.phone);
        assertEquals(phone, GeneraryUsing.getLastLoginUser(game));

        // the number is taken now: the code request fails, and only fails
        assertEquals("[该手机号已注册]", codeAnswers(game, phone));
        // a free number: the code request succeeds, and only once
        assertEquals("[finish]", codeAnswers(game, "138" + String.valueOf(System.nanoTime()).substring(0, 8)));
    }

    /** What the register-code listener heard for the number, a moment after its first answer. */
    private static String codeAnswers(Activity game, String phone) throws Exception {
        List<String> answers = new ArrayList<String>();
        // Each answer is recorded, whether loadFinish or loadFailed, so a second callback of
        // either kind shows up in the list.
        PPSGameRegisterApi.getRegisterCode(game, phone, new PPSGameApiListener<Object>() {
            public void loadFinish(Object result) {
                answers.add("finish");
            }
            public void loadFailed(String message) {
                answers.add(message);
            }
        });
        waitFor(() -> !answers.isEmpty());
        // After the first answer, the short sleep and a looper idle give any further callback time
        // to arrive, so the list shows whether there was only one.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return answers.toString();
    }

    @Test
    public void aThirdPartyLoginEndsAtItsCallbackARefusalShowsWhyAndTheCookieLogsInNextTime() throws Exception {
        Activity game = game(Country.China);
        PPSUserActivity screen = loginScreen(game);
        // a refused authorisation comes back with no code: the server's message, and the login screen stays
        click(screen, "login_weibo");
        WebView refused = (WebView) view(screen, "thirdlogin_webview");
        // Sending the client the callback URL with type=2 but no code makes the login screen treat
        // the authorisation as refused.
        shadowOf(refused).getWebViewClient().shouldOverrideUrlLoading(refused, PPSGameApiConfig.iQiyiThirdCallBack + "?type=2");
        waitFor(() -> "第三方登录已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("[]", events.toString());
        click(screen, "login_weibo");
        WebView page = (WebView) view(screen, "thirdlogin_webview");
        String loaded = shadowOf(page).getLastLoadedUrl();
        // The page loaded is the third-party login URL with type=2 and the callback as url; the
        // callback with a code then completes the login.
        assertTrue(loaded, loaded.startsWith(PPSGameApiConfig.iQiyiThirdLogin + "?"));
        assertEquals("2", Uri.parse(loaded).getQueryParameter("type"));
        assertEquals(PPSGameApiConfig.iQiyiThirdCallBack, Uri.parse(loaded).getQueryParameter("url"));
        // the authorised page sends the player to the callback
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                PPSGameApiConfig.iQiyiThirdCallBack + "?type=2&code=c" + System.nanoTime());
        waitForEvent("login 1");
        assertTrue(screen.isFinishing());
        // The third-party login leaves a cookie, so the next ppsLogin is the countdown auto-login
        // for the same uid.
        autoLogin(game, lastUser.uid);
    }

    @Test
    public void theLoginScreenRecreatedWithTheThirdPartyPageShownStillLogsIn() throws Exception {
        Activity game = game(Country.China);
        assertEquals(10, platform.ppsLogin(game, listener));
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), "ppsgame_normal_login");
        // The activity is built from the intent that ppsLogin's dialog started, so recreate()
        // below restores it as a rotation would.
        ActivityController<PPSUserActivity> controller = Robolectric.buildActivity(PPSUserActivity.class,
                started(PPSUserActivity.class.getName())).setup();
        click(controller.get(), "login_qq");
        // the screen is turned: the restored third-party page ends at its callback
        PPSUserActivity screen = controller.recreate().get();
        WebView page = (WebView) view(screen, "thirdlogin_webview");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                PPSGameApiConfig.iQiyiThirdCallBack + "?type=4&code=c" + System.nanoTime());
        waitForEvent("login 1");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOldFlowsGuestSignInReportsNoLoginWhenItsRequestOrTheUserCheckFails() throws Exception {
        Activity game = game(Country.China);
        // The endpoint statics are saved and restored in finally because they are shared;
        // appending /failing makes PlatformServer fail that request.
        String guestLogin = PPSGameApi.iQiyiGuestLogin;
        String userCheck = PPSGameApi.UserCheckUrl;
        try {
            // the server fails the guest login
            PPSGameApi.iQiyiGuestLogin = guestLogin + "/failing";
            new PPSGuestSignInService(game).SignIn();
            waitForEvent("login 0");
            // the guest is logged in, and the server fails the user check
            events.clear();
            PPSGameApi.iQiyiGuestLogin = guestLogin;
            PPSGameApi.UserCheckUrl = userCheck + "/failing";
            new PPSGuestSignInService(game).SignIn();
            waitForEvent("login 0");
            // After clearing, exactly one "login 0": the failed user check is reported once.
            assertEquals("[login 0]", events.toString());
        } finally {
            PPSGameApi.iQiyiGuestLogin = guestLogin;
            PPSGameApi.UserCheckUrl = userCheck;
        }
    }

    @Test
    public void theOldAccountCheckRefusesAMissingNameOrPasswordWithItsGenericError() throws Exception {
        // A null name or a null password both give LOGIN_ERR_GENERIC.
        assertEquals(AccountVerify.LOGIN_ERR_GENERIC, AccountVerify.getInstance().Login(null, "abc123", "1"));
        assertEquals(AccountVerify.LOGIN_ERR_GENERIC, AccountVerify.getInstance().Login("player", null, "1"));
    }
}
