package com.ixlero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.AlixPayService;
import com.android.vending.billing.InAppBillingService;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.payment.google.billing.PPSGameGoogleBilling;
import com.ixlero.sdk.payment.wechat.WeChatPay;
import com.ixlero.sdk.platform.PPSAdManager;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans.Country;
import com.ixlero.sdk.platform.PPSUpdateManager;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLogoutApi;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.fragment.SlidebarGiftFragment;
import com.ixlero.sdk.slidebar.fragment.SlidebarHomeFragement;
import com.ixlero.sdk.slidebar.module.Card;
import com.ixlero.sdk.slidebar.service.PollingAlarmManager;
import com.ixlero.sdk.widget.PPSGameDailog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.upomp.bypay.activity.SplashActivity;
import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.uppay.PayActivity;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.PlatformServer;

/** The game's side of the tests: a game activity with the SDK initialised through PPSPlatform, a listener that records, waiting for the servers. */
public class JobSupport {

    /** What reached the game's listener, e.g. "login 1 10000003", "logout", "leave", "payment 2". */
    public static final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * The user from the latest loginResult, or null when it had none. game() resets it.
     */
    public static PPSUser lastUser;

    /** The requests that the SDK's Volley queue finished in this test, newest last. */
    public static final List<Request<?>> requests = new CopyOnWriteArrayList<Request<?>>();
    /**
     * Guards against adding the request listener again on repeated game() calls, which would
     * record each request twice.
     */
    private static boolean recording;

    public static final PPSPlatformListener listener = new PPSPlatformListener() {
        public void loginResult(int code, PPSUser user) {
            lastUser = user;
            // The uid follows the code only when there is a user. waitForEvent matches by prefix.
            events.add("login " + code + (user == null ? "" : " " + user.uid));
        }
        public void logout() {
            events.add("logout");
        }
        public void leavePlatform() {
            events.add("leave");
        }
        public void paymentResult(int code) {
            events.add("payment " + code);
        }
    };

    /**
     * A started game activity and the SDK initialised by initPPSPlatform for game 10002 in the country, every
     * switch at its default, nobody logged in, every pay SDK unpaid, an SD card present. The start stat and the
     * update check, which run once per process, count as done; what the SDK keeps in statics starts afresh.
     */
    public static Activity game(Country country) throws Exception {
        // The servers start before anything in the SDK can reach them.
        PlatformServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        if (!recording) {
            recording = true;
            PPSGameApiConfig.getRequestQueue(game).addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                public void onRequestFinished(Request<Object> request) {
                    requests.add(request);
                }
            });
        }
        // Per the doc above, these two flags make the start stat and the update check count as
        // done.
        setStatic(PPSAdManager.class, "ISPOSTOPEN", true);
        setStatic(PPSUpdateManager.class, "isUpdate", true);
        // Clearing the SDK's statics keeps payment, billing, menu and polling state from leaking
        // between tests.
        setStatic(PPSPaymetManager.class, "paymentModel", null);
        setStatic(WeChatPay.class, "instence", null);
        setStatic(PPSGameGoogleBilling.class, "googleBilling", null);
        setStatic(PPSGameGoogleBilling.class, "GOOGLE_PLAY_KEY", "");
        setStatic(PPSGameappManager.class, "initMenuJson", "");
        setStatic(PPSGameappManager.class, "lineMenu", null);
        setStatic(PollingAlarmManager.class, "mPollingAlarmManager", null);
        setStatic(SlidebarHomeFragement.class, "mSlidebarHomeFragement", null);
        PPSGameappManager.isShowGiftIcon = false;
        SlidebarGlobleData.allGiftList = new ArrayList<Card>();
        SlidebarGiftFragment.whichBtnClicked = SlidebarGiftFragment.AllButtonIndex;
        // Each pay library starts at its cancelled or unpaid result. A test sets what it needs
        // afterwards.
        PayActivity.setPayResult("cancel");
        SplashActivity.setRespCode("9001");
        UPOMP.init();
        AlixPayService.setResultStatus(6001);
        WXAPIFactory.setWXApp(0, BaseResp.ErrCode.ERR_USER_CANCEL);
        InAppBillingService.setBillingSupported(false);
        InAppBillingService.setPurchaseResponse(1);

        // These settings come before initPPSPlatform so that init sees them.
        PPSPlatform.setDebug(false);
        PPSPlatform.setCountry(country);
        PPSPlatform.setGoogleBilling(false);
        PPSPlatform.openGuest(true);
        PPSPlatform.setIsDevServerId(true);
        PPSPlatform.getInstance().setListener(listener);
        // Logging out before init clears any user left over from an earlier test.
        PPSGameLogoutApi.userLogout(game, null);
        // The test fails unless init returns 10.
        assertEquals(10, PPSPlatform.initPPSPlatform(game, "10002"));
        PPSPlatform.getInstance().setDelayLogin(true, 1);
        PPSPlatform.getInstance().setPruchaseIsHiddenInAccountCenter(false);
        // Clears what logout and init produced, so a test sees only its own events and requests.
        events.clear();
        requests.clear();
        lastUser = null;
        return game;
    }

    /** Registers a new e-mail account through the SDK's register service, which logs it in; the user. */
    public static PPSUser logIn(Activity game) throws Exception {
        // nanoTime makes every address new, so registrations never collide. "abc123" meets the 6
        // to 16 letters-or-digits password rule.
        PPSGameRegisterApi.userRegister(game, "u" + System.nanoTime() + "@mail.cn", "abc123", 21, null);
        waitForEvent("login 1");
        // Clearing the login event means tests see only what comes after it.
        events.clear();
        return lastUser;
    }

    /** Runs the main looper until the condition holds (the servers answer on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 30 seconds. Each round sleeps 20ms for the server threads, then runs the
        // main-looper tasks that are due.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void waitForEvent(String prefix) throws Exception {
        // A prefix match, so "login 1" also matches "login 1 10000003", and any code starting with
        // 1.
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    /** The latest finished request whose address contains the part, waiting for it; its parameters, from query and body. */
    public static Map<String, String> waitForRequest(String part) throws Exception {
        final Request<?>[] found = new Request<?>[1];
        waitFor(() -> {
            for (Request<?> request : requests) {
                // There is no break, so the last match, the newest, wins.
                if (request.getUrl().contains(part)) found[0] = request;
            }
            return found[0] != null;
        });
        String url = found[0].getUrl();
        byte[] body = found[0].getBody();
        // Query and body are joined with '&'. A body key overrides the same query key, because
        // later puts replace earlier ones.
        return params((url.contains("?") ? url.substring(url.indexOf('?') + 1) : "") + "&" + (body == null ? "" : new String(body, "UTF-8")));
    }

    public static Map<String, String> params(String query) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Pieces without '=' are dropped, including the empty ones left by joining. Splitting at
        // the first '=' keeps any later '=' in the value.
        for (String pair : query.split("&")) {
            if (pair.contains("=")) {
                params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Waits for the SDK's message dialog with the message. */
    public static void waitForDialog(String message) throws Exception {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing PPSGameDailog with exactly this message counts.
            return dialog instanceof PPSGameDailog && dialog.isShowing() && message.equals(text(dialog, "ppsgame_dialog_message"));
        });
    }

    /** Presses the commit button of the latest SDK dialog. */
    public static void confirm() {
        click(ShadowDialog.getLatestDialog(), "ppsgame_dialog_commint");
    }

    /** Waits for the start of an activity of the class, skipping earlier starts of others. */
    public static Intent started(String className) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Starts of other classes are consumed here, so later calls will not see them.
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The activity of the class that the SDK starts next, created and shown. */
    public static <T extends Activity> T open(Class<T> type) throws Exception {
        // The activity gets the intent the SDK started, extras included.
        return Robolectric.buildActivity(type, started(type.getName())).setup().get();
    }

    /** Opens the pay screen as a game does, with a fixed amount when money > 0, and waits for its channel list. */
    public static ActivityController<PPSPurchasesActivity> payScreen(Activity game, int money) throws Exception {
        // With money > 0 the amount is fixed; otherwise the other overload is used. Both must
        // return 10.
        assertEquals(10, money > 0 ? PPSPlatform.getInstance().ppsPayment(game, money, "role1", "ppsmobile_s1", "data1", listener)
                : PPSPlatform.getInstance().ppsPayment(game, "role1", "ppsmobile_s1", "data1", listener));
        ActivityController<PPSPurchasesActivity> controller = Robolectric.buildActivity(PPSPurchasesActivity.class,
                started(PPSPurchasesActivity.class.getName())).setup();
        // Moves the clock one second so the screen's delayed start-up tasks run before the wait
        // for the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> {
            ListView list = (ListView) view(controller.get(), "ppsgame_qudao");
            return list != null && list.getCount() > 0;
        });
        return controller;
    }

    /** Opens the pay screen and closes it before its channel list has loaded; the time of the load passes. */
    public static void closeAtOnce(Activity game) throws Exception {
        assertEquals(10, PPSPlatform.getInstance().ppsPayment(game, "role1", "ppsmobile_s1", listener));
        ActivityController<PPSPurchasesActivity> closed = Robolectric.buildActivity(PPSPurchasesActivity.class,
                started(PPSPurchasesActivity.class.getName())).setup();
        click(closed.get(), "chargecenter_close");
        // Closing asks for confirmation, which is pressed here.
        confirm();
        // The screen is destroyed before the two seconds pass, so its channel load completes after
        // it is gone.
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    public static List<String> channels(Activity screen) {
        ListView list = (ListView) view(screen, "ppsgame_qudao");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every item must be a PPSQudao. Names keep the list's order.
            names.add(((PPSQudao) list.getAdapter().getItem(i)).getQudao_name());
        }
        return names;
    }

    public static void choose(Activity screen, String channel) {
        int position = channels(screen).indexOf(channel);
        // When the channel is not offered, the failure message is its name.
        assertTrue(channel, position >= 0);
        ((ListView) view(screen, "ppsgame_qudao")).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parameters of the order that the pay screen's web page loaded, whose path is checked. */
    public static Map<String, String> webOrder(Activity screen, String path) throws Exception {
        String url = shadowOf((WebView) view(screen, "chargecenter_webview_web")).getLastLoadedUrl();
        // The scheme, host and query are removed, leaving only the path to compare.
        assertEquals(path, url.replaceAll("^https?://[^/]+|\\?.*$", ""));
        return params(url.substring(url.indexOf('?') + 1));
    }

    /** The pay screen's web page is sent to the address, as the pay site sends the player there. */
    public static void goTo(Activity screen, String url) {
        WebView page = (WebView) view(screen, "chargecenter_webview_web");
        // Calls the WebViewClient as a navigation would. The return value is ignored and nothing
        // is loaded by this call.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    public static int id(String name) {
        // Names are looked up in the SDK's package. An unknown name gives 0, so findViewById
        // returns null.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.ixlero.sdk");
    }

    /** The view of that id name in an activity, a dialog or a view, once the main looper has run what is due. */
    public static View view(Object parent, String name) {
        // Due tasks run first, so views created by posted tasks are found.
        shadowOf(Looper.getMainLooper()).idle();
        return parent instanceof Activity ? ((Activity) parent).findViewById(id(name))
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id(name)) : ((View) parent).findViewById(id(name));
    }

    public static String text(Object parent, String name) {
        return ((TextView) view(parent, name)).getText().toString();
    }

    public static void type(Object parent, String name, String text) {
        ((TextView) view(parent, name)).setText(text);
    }

    public static void click(Object parent, String name) {
        view(parent, name).performClick();
        // Tasks the click posted run before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds the field only on this exact class, not on superclasses.
        // setAccessible allows private fields; only static fields work, since the target is null.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
