/*
 * Covers the account jobs of PPSPlatform in a China game: logout through PPSExitDialog, change
 * account, the PPSUserCenterActivity account center with and without role and server ids and after
 * recreation, and the older AccountCenterActivity. Each test starts from game(), usually logs in,
 * then calls a platform method and drives the screen it opens with open(), view() and
 * performItemClick. The shared events list records the listener's logout and leave calls in order.
 * Logout is also checked against the platform's login state and the auth cookie, not only through
 * events.
 */
package com.ixlero.sdk.platform;

import static com.ixlero.sdk.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixlero.sdk.AccountCenterActivity;
import com.ixlero.sdk.ChargeCenterActivity;
import com.ixlero.sdk.PPSPurchasesActivity;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.PPSUserCenterActivity;
import com.ixlero.sdk.platform.PPSPlatformConstans.Country;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.widget.PPSExitDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Log out through the exit guide, change account, the account center in both forms. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit builds a new test instance for each test method, so this field is fetched again for
     * every test.
     */
    private final PPSPlatform platform = PPSPlatform.getInstance();

    @Test
    public void logoutShowsTheExitGuideAndItsExitButtonLogsOut() throws Exception {
        Activity game = game(Country.China);
        logIn(game);
        // ppsLogout only opens the exit guide and returns 10; the empty events show that nothing
        // has been logged out yet.
        assertEquals(10, platform.ppsLogout(game, listener));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PPSExitDialog);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals("更多好游戏", text(guide, "ppsgame_exit_action"));
        assertEquals("[]", events.toString());
        // Pressing exit does the logout: the listener records logout, the login user is cleared,
        // the auth cookie is emptied and the guide closes.
        click(guide, "ppsgame_exit");
        assertEquals("[logout]", events.toString());
        assertFalse(platform.isLogin());
        assertNull(platform.getLoginUser());
        assertEquals("", PPSGameApiConfig.getAuthCookie());
        assertFalse(guide.isShowing());
    }

    @Test
    public void changeAccountNeedsALoginThenLogsOutAndOpensTheLoginScreen() throws Exception {
        Activity game = game(Country.China);
        // Without a login, ppsChangeAccount returns 0 and starts no screen.
        assertEquals(0, platform.ppsChangeAccount(game, listener));
        assertNull(shadowOf(game).getNextStartedActivity());
        logIn(game);
        assertEquals(10, platform.ppsChangeAccount(game, listener));
        // After a login it first logs out, so the events show logout and the user is null, and
        // then it starts PPSUserActivity.
        open(PPSUserActivity.class);
        assertEquals("[logout]", events.toString());
        assertNull(platform.getLoginUser());
    }

    @Test
    public void theAccountCenterShowsTheUserAndItsRowsWork() throws Exception {
        Activity game = game(Country.China);
        String email = logIn(game).name;
        // with role and server ids: recharge is offered and opens the pay screen
        assertEquals(10, platform.ppsAccountCenter(game, "role1", "ppsmobile_s2", listener));
        PPSUserCenterActivity center = open(PPSUserCenterActivity.class);
        assertEquals(email, text(center, "accountcenter_username"));
        ListView list1 = (ListView) view(center, "list1");
        // With both ids given, list1 has two rows, and the first one is recharge.
        assertEquals(2, list1.getCount());
        list1.performItemClick(null, 0, 0);
        Intent pay = started(PPSPurchasesActivity.class.getName());
        // A pay screen opened from the account center is told not to leave the platform when it
        // finishes, unlike one opened by ppsPayment.
        assertFalse(pay.getBooleanExtra("isLeavePlatform", true));
        assertEquals("2", PPSUserManager.SERVER_ID);

        // customer care opens the web page in the same screen
        ((ListView) view(center, "list2")).performItemClick(null, 0, 0);
        WebView page = (WebView) view(center, "agreement_webview");
        assertEquals(PPSGameApiConfig.kServiceURL, shadowOf(page).getLastLoadedUrl());
        // The first back press only closes the customer-care page; idling lets the screen switch
        // back before the next press.
        center.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // back on the account center's first screen leaves the platform
        center.onBackPressed();
        // The second back press, on the first screen, records leave.
        assertEquals("[leave]", events.toString());

        // without ids recharge is hidden: the first row changes the account after a confirmation
        events.clear();
        assertEquals(10, platform.ppsAccountCenter(game, listener));
        center = open(PPSUserCenterActivity.class);
        list1 = (ListView) view(center, "list1");
        // Without ids, only one row remains, and it changes the account once the dialog is
        // confirmed.
        assertEquals(1, list1.getCount());
        list1.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued work after the confirmation so the logout shows in events and the center
        // is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[logout]", events.toString());
        assertTrue(center.isFinishing());
        // The account change also starts the login screen, which open() picks up.
        open(PPSUserActivity.class);
    }

    @Test
    public void theAccountCenterRecreatedStillOpensItsRowsAndBackLeavesIt() throws Exception {
        Activity game = game(Country.China);
        logIn(game);
        assertEquals(10, platform.ppsAccountCenter(game, listener));
        // started() takes the intent the platform launched, so the controller builds the screen
        // with the same extras.
        ActivityController<PPSUserCenterActivity> controller = Robolectric.buildActivity(PPSUserCenterActivity.class,
                started(PPSUserCenterActivity.class.getName())).setup();
        // the screen is turned: the restored account center's customer care row opens its page
        PPSUserCenterActivity center = controller.recreate().get();
        ((ListView) view(center, "list2")).performItemClick(null, 0, 0);
        WebView page = (WebView) view(center, "agreement_webview");
        assertEquals(PPSGameApiConfig.kServiceURL, shadowOf(page).getLastLoadedUrl());
        // back closes the page, then the account center, which the restore shows once
        center.onBackPressed();
        center.onBackPressed();
        // A single leave after two presses shows the recreated center reports leaving only once.
        assertEquals("[leave]", events.toString());
        assertTrue(center.isFinishing());
    }

    @Test
    public void theOldAccountCenterClosesOnTheBackKeyWhenNoListenerIsSet() throws Exception {
        game(Country.China);
        // With the listener cleared, the back key must still finish the old account center.
        platform.setListener(null);
        AccountCenterActivity center = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
        // A back press is sent as both a down and an up event, the way a real key press arrives.
        center.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        center.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(center.isFinishing());
    }

    @Test
    public void theOldAccountCentersRechargeRowOpensTheChargeCenterWithItsChannels() throws Exception {
        Activity game = game(Country.China);
        logIn(game);
        // The old account center is built directly, not through a platform call.
        AccountCenterActivity center = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
        ((ListView) view(center, "list1")).performItemClick(null, 0, 0);
        ChargeCenterActivity charge = open(ChargeCenterActivity.class);
        // Idling for a second lets the delayed work run, and waitFor then polls until the server's
        // channel list has filled the list view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> ((ListView) view(charge, "ppsgame_qudao")).getCount() > 0);
    }
}
