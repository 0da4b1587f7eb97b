/*
 * Drives PPSPlatform under Robolectric the way a game would, using the JobSupport helpers (game,
 * waitForRequest, open, view, logIn) to build an activity, watch the requests the SDK posts and
 * read its screens. All tests share the PPSPlatform singleton and the static state of
 * PPSConfigManager, PPSUpdateManager and PPSUserManager. The first test therefore resets those
 * statics by reflection before it checks the refusals that come before init. Results are compared
 * as plain integers. 10 means accepted and 9 means refused before init or a failed init. 7 and 8
 * mark an empty game id or an empty channel, 4 a server id that is not accepted, and 20 a job the
 * chosen country lacks.
 */
package com.ixlero.sdk.platform;

import static com.ixlero.sdk.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.PPSUserCenterActivity;
import com.ixlero.sdk.platform.PPSPlatformConstans.Country;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSMobileStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Init, the switches, the channel stats and the role's server id rule, the update check's codes. */
@RunWith(RobolectricTestRunner.class)
public class GameSetupTest {

    /**
     * The SDK's single instance, used by every test in the class; instance jobs such as ppsLogin
     * go through it, static jobs through PPSPlatform directly.
     */
    private final PPSPlatform platform = PPSPlatform.getInstance();

    @Test
    public void initChecksItsArgumentsThenPreloadsPayTypesAndPostsTheStartStatAndTheUpdateCheck() throws Exception {
        // game() already initialises the SDK, so its pay-type preload is awaited and the request
        // log is cleared; otherwise the later waitForRequest calls could match this first init's
        // requests.
        Activity game = game(Country.China);
        waitForRequest("/interface/pay/paytype");
        requests.clear();
        // Setting these three flags back to false returns the SDK to its state before init, so the
        // refusals below apply and the later init posts the open stat and runs the update check
        // again.
        setStatic(PPSConfigManager.class, "isInitSDK", false);
        setStatic(PPSAdManager.class, "ISPOSTOPEN", false);
        setStatic(PPSUpdateManager.class, "isUpdate", false);
        // before init every job is refused with 9
        PPSPlatform.setGoogleBilling(true);
        // Twelve jobs, each expected to answer 9 while init has not happened; googlePlay is
        // checked with billing on, and billing is switched off again on the next line.
        assertEquals(Arrays.asList(9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9), Arrays.asList(PPSPlatform.startGame(game),
                PPSPlatform.createRole(game, "ppsmobile_s1"), PPSPlatform.enterGame(game, "ppsmobile_s1"),
                PPSPlatform.updateAppVersion(game, null), platform.setRoleIdAndServerId(game, "r1", "ppsmobile_s1"),
                platform.ppsLogin(game, listener), platform.ppsGeustLogin(game, listener), platform.ppsLogout(game, listener),
                platform.ppsChangeAccount(game, listener), platform.ppsAccountCenter(game, listener),
                platform.ppsPayment(game, "r1", "ppsmobile_s1", listener),
                platform.googlePlay(game, "gem", 6, "r1", "ppsmobile_s1", "", listener)));
        PPSPlatform.setGoogleBilling(false);

        // The arguments are checked first: an empty or null game id gives 7, and an empty channel
        // gives 8; an unknown id such as g1 gives 9 and leaves isInitSDK false, so a failed init
        // does not count as init.
        assertEquals(7, PPSPlatform.initPPSPlatform(game, "", "qd"));
        assertEquals(7, PPSPlatform.initPPSPlatform(game, null));
        assertEquals(8, PPSPlatform.initPPSPlatform(game, "9003", ""));
        assertEquals(9, PPSPlatform.initPPSPlatform(game, "g1", "qd"));
        assertEquals(9, PPSPlatform.initPPSPlatform(game, "g1"));
        assertFalse(PPSConfigManager.isInitSDK());
        // Only a known id with a channel gives 10, and the channel passed here is the one later
        // sent as source with the open stat.
        assertEquals(10, PPSPlatform.initPPSPlatform(game, "9003", "qd_test"));
        assertTrue(PPSConfigManager.isInitSDK());
        // After init three requests follow: the pay-type preload, the open stat and the update
        // page named after the game id 9003.
        waitForRequest("/interface/pay/paytype");
        assertEquals("qd_test", waitForRequest("data_type=open").get("source"));
        waitForRequest("9003_PPS_GAME.html");
        // without a channel argument it is read from the assets
        assertEquals(10, PPSPlatform.initPPSPlatform(game, "9003"));
        // After the one-argument call, PPSMobileStatus.SOURCE holds ppsgame from the assets
        // instead of the qd_test passed before.
        assertEquals("ppsgame", PPSMobileStatus.SOURCE);
    }

    @Test
    public void theSwitchesChangeWhatTheGameSees() throws Exception {
        Activity game = game(Country.China);
        // debug: the SDK logs its calls
        platform.setRoleIdAndServerId(game, "r1", "ppsmobile_s5");
        PPSPlatform.setDebug(true);
        platform.setRoleIdAndServerId(game, "r1", "ppsmobile_s5");
        // The same call is made once before and once after debug is switched on, so a count of
        // exactly one log line shows that logging follows the switch.
        assertEquals(1, ShadowLog.getLogsForTag(PPSPlatform.TAG).stream().filter(l -> l.msg.equals("setRoleIdAndServerId")).count());

        // dev server id: while on, a manifest that says so makes server ids the dev server's
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putBoolean("isDevServerId", true);
        PPSPlatform.setIsDevServerId(true);
        assertEquals(10, PPSPlatform.createRole(game, "ppsmobile_s7"));
        // With the switch on, ppsmobile_s7 puts 7 in DEV_SERVER_ID and leaves SERVER_ID empty,
        // giving "7|"; with it off, ppsmobile_s8 goes to SERVER_ID and empties DEV_SERVER_ID,
        // giving "|8".
        assertEquals("7|", PPSUserManager.DEV_SERVER_ID + "|" + PPSUserManager.SERVER_ID);
        PPSPlatform.setIsDevServerId(false);
        assertEquals(10, PPSPlatform.createRole(game, "ppsmobile_s8"));
        assertEquals("|8", PPSUserManager.DEV_SERVER_ID + "|" + PPSUserManager.SERVER_ID);

        // hide recharge in the account center
        logIn(game);
        // The role-and-server overload is also accepted while logged in; the purchase switch is
        // set after it, and the user center opened next reads it.
        assertEquals(10, platform.ppsAccountCenter(game, "r1", "ppsmobile_s5", listener));
        assertEquals(10, platform.setPruchaseIsHiddenInAccountCenter(true));
        // With recharge hidden, the center's list1 holds a single entry.
        assertEquals(1, ((ListView) view(open(PPSUserCenterActivity.class), "list1")).getCount());

        // Taiwan has no account center
        PPSPlatform.setCountry(Country.Taiwan);
        // Both overloads of ppsAccountCenter answer 20 once the country is Taiwan.
        assertEquals(20, platform.ppsAccountCenter(game, listener));
        assertEquals(20, platform.ppsAccountCenter(game, "r1", "ppsmobile_s5", listener));

        // no delayed auto-login and no guest: the saved account gets the login screen, without the guest button, with
        // the SDK version; a listener set afterwards hears the login
        assertEquals(10, platform.setDelayLogin(false, 1));
        PPSPlatform.openGuest(false);
        String name = PPSGameLoginApi.getUser().name;
        // ppsLogin gets a null listener, and the listener set with setListener after the screen
        // opens is the one that hears "login 1".
        assertEquals(10, platform.ppsLogin(game, null));
        PPSUserActivity screen = open(PPSUserActivity.class);
        assertNull(view(screen, "ppsgame_guest_login"));
        assertEquals(PPSPlatform.getSDKVersion(), text(screen, "pps_sdk_version"));
        platform.setListener(listener);
        assertSame(listener, platform.getListener());
        type(screen, "login_username", name);
        type(screen, "login_password", "abc123");
        click(screen, "login_login");
        waitForEvent("login 1");
    }

    @Test
    public void createRoleEnterGameAndTheRoleTakeOnlyPpsmobileServerIds() throws Exception {
        Activity game = game(Country.China);
        for (String bad : new String[] {"", "ppsmobile_s0", "ppsmobile_sx", "pps_s3", "ppsmobile_a3"}) {
            assertEquals(bad, 4, PPSPlatform.createRole(game, bad));
            assertEquals(bad, 4, PPSPlatform.enterGame(game, bad));
            assertEquals(bad, 4, platform.setRoleIdAndServerId(game, "r1", bad));
        }
        assertEquals(10, platform.setRoleIdAndServerId(game, "r1", "ppsmobile_s5"));
        assertEquals("r1", PPSUserManager.ROLE_ID);
        assertEquals("5", PPSUserManager.SERVER_ID);
        assertEquals(10, PPSPlatform.createRole(game, "ppsmobile_s3"));
        assertEquals("3", PPSUserManager.SERVER_ID);
        waitForRequest("data_type=activate");
        assertEquals(10, PPSPlatform.enterGame(game, "ppsmobile_x12"));
        assertEquals("12", PPSUserManager.SERVER_ID);
        assertEquals("", PPSUserManager.DEV_SERVER_ID);
        waitForRequest("data_type=togame");
        // a guest's role is counted as a guest's
        PPSGameLoginApi.GUESTISLOGIN = true;
        assertEquals(10, PPSPlatform.createRole(game, "ppsmobile_s3"));
        waitForRequest("data_type=guest_activate");
    }

    /**
     * Holds what the update listener hears, each entry as requestCode * 100 + result; update
     * clears it before every check.
     */
    private final List<Integer> codes = new ArrayList<Integer>();

    @Test
    public void theUpdateCheckOfInitReportsItsCodeToTheGamesListener() throws Exception {
        Activity game = game(Country.China);
        // no new version for this game: 12
        assertNull(update(game, "10002"));
        // No dialog and one code: 1812, that is request code 18 times 100 plus result 12.
        assertEquals("[1812]", codes.toString());

        // a newer version that may wait: "later" gives 14
        update(game, "9001").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1814]", codes.toString());

        // no SD card to download to: 13
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(update(game, "9001"));
        assertEquals("[1813]", codes.toString());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // a forced update has no "later": updating starts the download, 16, whose file is not this game's
        AlertDialog dialog = update(game, "9002");
        // In the forced case the "later" button is not shown, so the only way on is the positive
        // button.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1816]", codes.toString());
        // waitFor is used because the failure toast comes only after the download attempt ends.
        waitFor(() -> "更新包下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Initialises the game as at a fresh start, hands the update check the game's listener; the update dialog, if any. */
    private AlertDialog update(Activity game, String gameId) throws Exception {
        // Both are reset so that each call starts like a fresh init: a code left over from the
        // last check would end the wait below at once.
        codes.clear();
        setStatic(PPSUpdateManager.class, "isUpdate", false);
        assertEquals(10, PPSPlatform.initPPSPlatform(game, gameId));
        assertEquals(10, PPSPlatform.updateAppVersion(game, (requestCode, result) -> codes.add(requestCode * 100 + result)));
        // The wait ends on whichever comes first, a code or a showing AlertDialog; a code means no
        // dialog, so null is returned, otherwise the latest dialog.
        waitFor(() -> !codes.isEmpty() || ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return codes.isEmpty() ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }
}
