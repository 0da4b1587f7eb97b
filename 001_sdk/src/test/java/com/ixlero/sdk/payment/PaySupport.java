package com.ixlero.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.AlixPayService;
import com.android.vending.billing.InAppBillingService;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ixlero.sdk.PPSPurchasesActivity;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.payment.google.billing.PPSGameGoogleBilling;
import com.ixlero.sdk.payment.wechat.WeChatPay;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameLogoutApi;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.services.PPSUser;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.PlatformServer;

/** The game's side of the payment tests: a game activity, a listener that records, the pay SDKs left unpaid. */
class PaySupport {

    /** What reached the game's listener: "payment 2", "payment 3", "leave", "login 1". */
    static final List<String> events = new ArrayList<String>();

    /** The requests the SDK's queue finished, newest last. */
    static final List<Request<?>> requests = new ArrayList<Request<?>>();

    static final PPSPlatformListener listener = new PPSPlatformListener() {
        public void loginResult(int code, PPSUser user) {
            events.add("login " + code);
        }
        public void logout() {
        }
        public void leavePlatform() {
            events.add("leave");
        }
        public void paymentResult(int code) {
            events.add("payment " + code);
        }
    };

    /** A started game activity and the SDK initialised for the country, nobody logged in, every pay SDK unpaid. */
    static Activity game(PPSPlatformConstans.Country country) throws Exception {
        PlatformServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        if (requests.isEmpty()) {
            requests.add(null);
            PPSGameApiConfig.getRequestQueue(game).addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                public void onRequestFinished(Request<Object> request) {
                    requests.add(request);
                }
            });
        }
        PayActivity.setPayResult("cancel");
        SplashActivity.setRespCode("9001");
        UPOMP.init();
        AlixPayService.setResultStatus(6001);
        WXAPIFactory.setWXApp(0, BaseResp.ErrCode.ERR_USER_CANCEL);
        InAppBillingService.setBillingSupported(false);
        InAppBillingService.setPurchaseResponse(1);
        setStatic(WeChatPay.class, "instence", null);
        setStatic(PPSGameGoogleBilling.class, "googleBilling", null);
        setStatic(PPSGameGoogleBilling.class, "GOOGLE_PLAY_KEY", "");
        setStatic(PPSPaymetManager.class, "paymentModel", null);
        PPSPlatformConstans.defaultCountry = country;
        PPSConfigManager.setListener(listener);
        PPSConfigManager.setInitSDK(game, true);
        PPSGameLogoutApi.userLogout(game, null);
        events.clear();
        return game;
    }

    /** Registers a new account on the stand-in server, which logs it in; returns its uid. */
    static String logIn(Activity game) throws Exception {
        PPSGameRegisterApi.userRegister(game, "p" + System.nanoTime() + "@mail.cn", "abc123", 21, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("login 1");
            }
        });
        events.clear();
        return PPSGameLoginApi.getUser().uid;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    static void waitForDialog(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof PPSGameDailog && dialog.isShowing() && message.equals(text(dialog, "ppsgame_dialog_message"));
            }
        });
    }

    /** The latest request whose address contains the part, waiting for it; its parameters, from query or body. */
    static Map<String, String> waitForRequest(final String part) throws Exception {
        final Request<?>[] found = new Request<?>[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Request<?> request : requests) {
                    if (request != null && request.getUrl().contains(part)) found[0] = request;
                }
                return found[0] != null;
            }
        });
        String query = found[0].getUrl().contains("?") ? found[0].getUrl().substring(found[0].getUrl().indexOf('?') + 1) : "";
        byte[] body = found[0].getBody();
        return params(query + "&" + (body == null ? "" : new String(body, "UTF-8")));
    }

    static Map<String, String> params(String query) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : query.split("&")) {
            if (pair.contains("=")) {
                params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Waits for the start of an activity of the class, skipping earlier starts of others. */
    static Intent started(final String className) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent;
                while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (className.equals(intent.getComponent().getClassName())) found[0] = intent;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Opens the pay screen as ppsPayment does and waits for its channel list. */
    static ActivityController<PPSPurchasesActivity> payScreen(Activity game, int money) throws Exception {
        assertEquals(10, PPSPaymetManager.ppsPayment(game, money, "role1", "ppsmobile_s1", "data1", listener));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = started(PPSPurchasesActivity.class.getName());
        final ActivityController<PPSPurchasesActivity> controller = Robolectric.buildActivity(PPSPurchasesActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) view(controller.get(), "ppsgame_qudao");
                return list != null && list.getCount() > 0;
            }
        });
        return controller;
    }

    static List<String> channels(Activity screen) {
        ListView list = (ListView) view(screen, "ppsgame_qudao");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((PPSQudao) list.getAdapter().getItem(i)).getQudao_name());
        }
        return names;
    }

    static void choose(Activity screen, String channel) {
        ListView list = (ListView) view(screen, "ppsgame_qudao");
        int position = channels(screen).indexOf(channel);
        assertTrue(channel, position >= 0);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int id(android.content.Context context, String name) {
        return context.getResources().getIdentifier(name, "id", "com.ixlero.sdk");
    }

    static View view(Activity activity, String name) {
        return activity.findViewById(id(activity, name));
    }

    static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    static String text(Dialog dialog, String name) {
        return ((TextView) dialog.findViewById(id(dialog.getContext(), name))).getText().toString();
    }

    static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    static void click(Activity activity, String name) {
        view(activity, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the commit button of the latest SDK dialog. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id(dialog.getContext(), "ppsgame_dialog_commint")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
