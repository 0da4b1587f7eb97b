package com.ixlero.sdk.payment;

import static com.ixlero.sdk.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ixlero.sdk.PPSPurchasesActivity;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans.Country;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.SimpleCrypto;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** ppsPayment's checks, the pay screen's channel list and amount rules, and the web channel to its end. */
@RunWith(RobolectricTestRunner.class)
public class PaymentEntryTest {

    @Test
    public void ppsPaymentChecksServerIdLoginAndGuestAndTheFormsHandOnTheirData() throws Exception {
        Activity game = game(Country.China);
        PPSPlatform platform = PPSPlatform.getInstance();
        // 4 for a server id without the "ppsmobile_" form.
        assertEquals(4, platform.ppsPayment(game, "role1", "s1", listener));
        PPSPlatform.setGoogleBilling(true);
        // googlePlay refuses with 6 for amount 0 and empty game data.
        assertEquals(6, platform.googlePlay(game, "gem", 0, "role1", "ppsmobile_s1", "", listener));

        // not logged in: accepted, but only a toast shows
        assertEquals(10, platform.ppsPayment(game, "role1", "ppsmobile_x2", listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PPSResourcesUtil.getStringFormResouse(game, "ppsgame_payment_notlogin"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        // The server id is stored even without a login: "ppsmobile_x2" gives "2".
        assertEquals("2", PPSUserManager.SERVER_ID);

        // logged in: the pay screen gets the game's data and amount, if any, and leaves the platform when done
        logIn(game);
        assertEquals(10, platform.ppsPayment(game, "role1", "ppsmobile_s1", listener));
        Intent pay = started(PPSPurchasesActivity.class.getName());
        // The short form sends an empty customParameter and no money extra, so the player picks
        // the amount.
        assertEquals("", pay.getStringExtra("customParameter"));
        assertFalse(pay.hasExtra("money"));
        assertTrue(pay.getBooleanExtra("isLeavePlatform", false));
        assertEquals(10, platform.ppsPayment(game, 30, "role1", "ppsmobile_s1", "data1", listener));
        pay = started(PPSPurchasesActivity.class.getName());
        assertEquals("data1", pay.getStringExtra("customParameter"));
        assertEquals(30, pay.getIntExtra("money", 0));

        // a guest is sent to bind an account
        PPSGameLoginApi.guestLogin(game, null);
        waitFor(() -> PPSGameLoginApi.GUESTISLOGIN);
        // A guest gets 19, and the login screen opens with type 3.
        assertEquals(19, platform.ppsPayment(game, "role1", "ppsmobile_s1", listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PPSResourcesUtil.getStringFormResouse(game, "ppsgame_payment_guest"), ShadowToast.getTextOfLatestToast());
        assertEquals(3, started(PPSUserActivity.class.getName()).getIntExtra("type", 0));
    }

    @Test
    public void theScreenListsTheServersChannelsKeepsItsLimitsAndPaysOnTheWeb() throws Exception {
        Activity game = game(Country.China);
        String uid = logIn(game).uid;
        // a fixed amount lists only the cards that take it; the next screen without one lists them all again
        assertEquals(1, cards(payScreen(game, 10).get(), "手机充值卡"));
        ActivityController<PPSPurchasesActivity> controller = payScreen(game, 0);
        PPSPurchasesActivity screen = controller.get();
        assertEquals(Arrays.asList("支付宝", "微信支付", "银联手机支付", "银联客户端支付", "网页支付", "手机充值卡", "游戏点卡"),
                channels(screen));
        assertEquals(2, cards(screen, "手机充值卡"));
        // The money field starts at 10.
        assertEquals("10", text(screen, "ppsgame_order_money"));

        // above the server's maximum: refused with its message, no order
        type(screen, "ppsgame_order_money", "6000");
        click(screen, "ppsgame_order_commit");
        // The dialog carries the server's 5000 maximum, and no order is made.
        waitForDialog("最高充值5000元");

        // the web channel opens the signed gateway order in the page
        choose(screen, "网页支付");
        type(screen, "ppsgame_order_money", "50");
        click(screen, "ppsgame_order_commit");
        Map<String, String> order = webOrder(screen, "/interface/pay/gateway");
        // 5 is the web channel's id as listed by the server.
        assertEquals("5", order.get("qudao_id"));
        assertEquals("50", order.get("money"));
        // server_id is the number taken from "ppsmobile_s1".
        assertEquals("1", order.get("server_id"));
        assertEquals("role1", order.get("role_id"));
        assertEquals("data1", order.get("return_dev_info"));
        // The sign is the MD5 of uid, game id, money, time and paymentKey joined with no
        // separators, in that order. Changing the order breaks it.
        assertEquals(SimpleCrypto.toMd5(uid + PPSUserManager.GAME_ID + "50" + order.get("time")
                + getStatic(PPSGameApiConfig.class, "paymentKey")), order.get("sign"));

        // the return page marks it paid, the pay-over page closes the screen
        goTo(screen, "http://pay.store.example/payment/api/return_url?order=1");
        // The return page alone reports nothing. Only the pay-over page reports payment 2 and
        // leaves.
        assertEquals("[]", events.toString());
        goTo(screen, "http://pay.store.example/payover");
        assertEquals("[payment 2, leave]", events.toString());
        assertTrue(screen.isFinishing());
    }

    /** The number of cards that the pay screen lists under the card channel. */
    private static int cards(PPSPurchasesActivity screen, String channel) {
        ListView list = (ListView) view(screen, "ppsgame_qudao");
        return ((PPSQudao) list.getAdapter().getItem(channels(screen).indexOf(channel))).getChildrenQudao().size();
    }

    @Test
    public void aScreenClosedAtOnceLoadsNothingAndARecreatedScreenStillListsAndCloses() throws Exception {
        Activity game = game(Country.China);
        logIn(game);
        // closed before its list loads: nothing runs on the closed screen
        closeAtOnce(game);
        assertEquals("[leave]", events.toString());

        // the system recreates the screen: the restored list still pays on the web to the end
        events.clear();
        ActivityController<PPSPurchasesActivity> controller = payScreen(game, 0);
        controller.recreate();
        // Lets the work the recreated screen has scheduled run before its list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PPSPurchasesActivity screen = controller.get();
        waitFor(() -> ((ListView) view(screen, "ppsgame_qudao")).getCount() > 0);
        choose(screen, "网页支付");
        click(screen, "ppsgame_order_commit");
        assertEquals("5", webOrder(screen, "/interface/pay/gateway").get("qudao_id"));
        goTo(screen, "http://pay.store.example/payover");
        assertEquals("[payment 2, leave]", events.toString());
        assertTrue(screen.isFinishing());
    }
}
