package com.ixlero.sdk.platform;

import static com.ixlero.sdk.platform.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.PPSUserCenterActivity;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.widget.PPSExitDialog;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J10, J11, J12: log out through the exit guide, change account, the account center's rows. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static String logIn(Activity game) throws Exception {
        String email = "a" + System.nanoTime() + "@mail.cn";
        PPSGameRegisterApi.userRegister(game, email, "abc123", 21, null);
        waitForEvent("login 1");
        events.clear();
        return email;
    }

    @Test
    public void logoutShowsTheExitGuideAndItsExitButtonLogsOut() throws Exception {
        Activity game = game();
        logIn(game);
        assertEquals(10, PPSUserManager.ppsLogout(game, listener));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof PPSExitDialog;
            }
        });
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals("更多好游戏", ((Button) view(guide, "ppsgame_exit_action")).getText().toString());
        assertEquals("[]", events.toString());
        click(guide, "ppsgame_exit");
        assertEquals("[logout]", events.toString());
        assertFalse(PPSGameLoginApi.isLogin());
        assertEquals("", PPSGameApiConfig.getAuthCookie());
        assertFalse(guide.isShowing());
    }

    @Test
    public void changeAccountNeedsALoginThenLogsOutAndOpensTheLoginScreen() throws Exception {
        Activity game = game();
        assertEquals(0, PPSUserManager.ppsChangeAccount(game, listener));
        assertNull(shadowOf(game).getNextStartedActivity());
        logIn(game);
        assertEquals(10, PPSUserManager.ppsChangeAccount(game, listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[logout]", events.toString());
        assertNull(PPSGameLoginApi.getUser());
        next(game, PPSUserActivity.class);
    }

    @Test
    public void theAccountCenterShowsTheUserAndItsRowsWork() throws Exception {
        Activity game = game();
        String email = logIn(game);
        assertEquals(10, PPSUserManager.ppsAccountCenter(game, listener));
        shadowOf(Looper.getMainLooper()).idle();
        PPSUserCenterActivity center = next(game, PPSUserCenterActivity.class);
        assertEquals(email, ((TextView) view(center, "accountcenter_username")).getText().toString());

        // customer care opens the web page in the same screen
        ListView list2 = (ListView) view(center, "list2");
        list2.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) view(center, "agreement_webview");
        assertEquals(PPSGameApiConfig.kServiceURL, shadowOf(page).getLastLoadedUrl());
        center.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // purchase is hidden without role and server ids: the first row changes the account after a confirmation
        ListView list1 = (ListView) view(center, "list1");
        assertEquals(1, list1.getCount());
        list1.performItemClick(null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[logout]", events.toString());
        assertTrue(center.isFinishing());
        next(center, PPSUserActivity.class);

        // back on the account center's first screen leaves the platform
        events.clear();
        assertEquals(10, PPSUserManager.ppsAccountCenter(game, listener));
        shadowOf(Looper.getMainLooper()).idle();
        next(game, PPSUserCenterActivity.class).onBackPressed();
        assertEquals("[leave]", events.toString());
    }
}
