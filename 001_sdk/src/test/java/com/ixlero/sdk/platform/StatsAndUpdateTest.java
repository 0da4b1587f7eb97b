package com.ixlero.sdk.platform;

import static com.ixlero.sdk.platform.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.services.UpdateAppService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J1, J3, J4, J5: init, the channel stats and the role's server id rule, the update check's codes. */
@RunWith(RobolectricTestRunner.class)
public class StatsAndUpdateTest {

    @Test
    public void initChecksItsArgumentsThenRequestsPayTypesTheStartStatAndTheUpdate() throws Exception {
        Activity game = game();
        // the start stat and the update check run once per process: let this test be the first
        for (String once : new String[] {"ISPOSTOPEN", "isUpdate"}) {
            Field field = (once.equals("isUpdate") ? PPSUpdateManager.class : PPSAdManager.class).getDeclaredField(once);
            field.setAccessible(true);
            field.set(null, false);
        }
        assertEquals(7, PPSPlatform.initPPSPlatform(game, "", "qd"));
        assertEquals(8, PPSPlatform.initPPSPlatform(game, "9003", ""));
        assertEquals(9, PPSPlatform.initPPSPlatform(game, "g1", "qd"));
        assertEquals(10, PPSPlatform.initPPSPlatform(game, "9003", "qd_test"));
        assertTrue(PPSConfigManager.isInitSDK());
        waitForRequest("/interface/pay/paytype");
        waitForRequest("data_type=open");
        waitForRequest("9003_PPS_GAME.html");
        PPSUserManager.GAME_ID = "10002";
    }

    @Test
    public void createRoleEnterGameAndTheRoleTakeOnlyPpsmobileServerIds() throws Exception {
        Activity game = game();
        for (String bad : new String[] {"", "ppsmobile_s0", "ppsmobile_sx", "pps_s3", "ppsmobile_a3"}) {
            assertEquals(bad, 4, PPSAdManager.createRole(game, bad));
            assertEquals(bad, 4, PPSAdManager.enterGame(game, bad));
            assertEquals(bad, 4, PPSConfigManager.setRoleIdAndServerId(game, "r1", bad));
        }
        assertEquals(10, PPSConfigManager.setRoleIdAndServerId(game, "r1", "ppsmobile_s5"));
        assertEquals("r1", PPSUserManager.ROLE_ID);
        assertEquals("5", PPSUserManager.SERVER_ID);
        assertEquals(10, PPSAdManager.createRole(game, "ppsmobile_s3"));
        assertEquals("3", PPSUserManager.SERVER_ID);
        waitForRequest("data_type=activate");
        assertEquals(10, PPSAdManager.enterGame(game, "ppsmobile_x12"));
        assertEquals("12", PPSUserManager.SERVER_ID);
        assertEquals("", PPSUserManager.DEV_SERVER_ID);
        waitForRequest("data_type=togame");
    }

    @Test
    public void theUpdateCheckReportsItsCode() throws Exception {
        Activity game = game();
        final List<Integer> codes = new ArrayList<Integer>();
        UpdateAppCallBackListener<Integer> listener = new UpdateAppCallBackListener<Integer>() {
            public void asynCallBack(int requestCode, Integer result) {
                codes.add(requestCode * 100 + result);
            }
        };
        Callable<Boolean> answered = new Callable<Boolean>() {
            public Boolean call() {
                return !codes.isEmpty() || ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        };
        // no new version for this game: 12
        PPSUserManager.GAME_ID = "10002";
        UpdateAppService.getInstance().updateAppVersion(game, listener);
        waitFor(answered);
        assertEquals("[1812]", codes.toString());

        // a newer version that may wait: "later" gives 14
        codes.clear();
        PPSUserManager.GAME_ID = "9001";
        UpdateAppService.getInstance().updateAppVersion(game, listener);
        waitFor(answered);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1814]", codes.toString());

        // a forced update has no "later": updating starts the download, 16
        codes.clear();
        PPSUserManager.GAME_ID = "9002";
        UpdateAppService.getInstance().updateAppVersion(game, listener);
        waitFor(answered);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1816]", codes.toString());
        PPSUserManager.GAME_ID = "10002";
    }
}
