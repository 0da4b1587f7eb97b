package com.ixlero.sdk.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLogoutApi;
import com.ixlero.sdk.services.PPSUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import stub.PlatformServer;

/** The game's side of the login part's job tests: an activity, a listener that records, waiting for the servers. */
class JobSupport {

    /** What reached the game's listener, e.g. "login 1 10000003", "logout", "leave". */
    static final List<String> events = new ArrayList<String>();
    static PPSUser lastUser;

    /** The addresses of the requests that the SDK's queue finished, newest last. */
    static final List<String> requests = new ArrayList<String>();

    static final PPSPlatformListener listener = new PPSPlatformListener() {
        public void loginResult(int code, PPSUser user) {
            lastUser = user;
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

    /** A started game activity, the SDK initialised, nobody logged in, an SD card present. */
    static Activity game() {
        PlatformServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        if (requests.isEmpty()) {
            requests.add("");
            PPSGameApiConfig.getRequestQueue(game).addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                public void onRequestFinished(Request<Object> request) {
                    requests.add(request.getUrl());
                }
            });
        }
        PPSConfigManager.setListener(listener);
        PPSConfigManager.setInitSDK(game, true);
        PPSGameLogoutApi.userLogout(game, null);
        PPSUserManager.setDelayLogin(true, 1);
        events.clear();
        lastUser = null;
        return game;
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

    static void waitForRequest(final String part) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String url : requests) {
                    if (url.contains(part)) return true;
                }
                return false;
            }
        });
    }

    static void waitForEvent(final String prefix) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String e : events) {
                    if (e.startsWith(prefix)) return true;
                }
                return false;
            }
        });
    }

    /** The activity that the given one started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static int id(android.content.Context context, String name) {
        return context.getResources().getIdentifier(name, "id", "com.ixlero.sdk");
    }

    static View view(Activity activity, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(id(activity, name));
    }

    static View view(Dialog dialog, String name) {
        return dialog.findViewById(id(dialog.getContext(), name));
    }

    static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    static void click(Activity activity, String name) {
        view(activity, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
