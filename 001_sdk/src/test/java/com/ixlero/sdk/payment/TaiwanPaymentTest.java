package com.ixlero.sdk.payment;

import static com.ixlero.sdk.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlero.sdk.ChargeCenterTWActivity;
import com.ixlero.sdk.PPSPurchasesActivity;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatformConstans.Country;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tw.com.mycard.mycardsdk.MyCardActivity;

/** Taiwan pay: the Taiwan channel list, MyCard with the server's order code, the web channel, the amount limits. */
@RunWith(RobolectricTestRunner.class)
public class TaiwanPaymentTest {

    /** The view of that id inside the free-amount form (both Taiwan forms use the same ids). */
    private static View free(Activity screen, String name) {
        // Both Taiwan forms use the same ids, so the lookup is limited to the free-amount form. A
        // search over the whole screen could find the fixed-amount form's view.
        return view(screen, "ppsgame_payment_tw_nomoney").findViewById(id(name));
    }

    @Test
    public void taiwanLoadsItsOwnListAndReachesMyCardAndTheWeb() throws Exception {
        Activity game = game(Country.Taiwan);
        logIn(game);
        // Waits for the preload to finish before clearing it, so a late preload cannot refill it.
        waitFor(() -> PPSPaymetManager.getPaymentModel() != null);
        // without the preloaded list the screen loads the Taiwan list itself
        setStatic(PPSPaymetManager.class, "paymentModel", null);
        // a fixed amount below the server's minimum is refused (and MyCard, without that amount, is not listed for it)
        PPSPurchasesActivity screen = payScreen(game, 10).get();
        click(screen, "tw_order_commit");
        // The dialog carries the server's 50 minimum, and no event is reported.
        waitForDialog("最低充值50元");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", events.toString());

        // with no amount given the player picks one: MyCard is there again
        screen = payScreen(game, 0).get();
        assertEquals(Arrays.asList("點數卡", "信用卡"), channels(screen));
        // The default amount shows as 150, and MyCard is sent that same 150.
        assertEquals("150點", ((TextView) free(screen, "tw_order_money")).getText().toString());
        free(screen, "tw_order_commit").performClick();
        Intent myCard = started(MyCardActivity.class.getName());
        // CP_TxID is the server's 18-digit order code.
        assertTrue(myCard.getStringExtra("CP_TxID").matches("\\d{18}"));
        assertEquals(150, myCard.getIntExtra("amount", 0));
        // The pay screen finishes as soon as MyCard starts.
        assertTrue(screen.isFinishing());

        // GASH pays on the web page, which reports its end
        screen = payScreen(game, 0).get();
        Spinner type = (Spinner) free(screen, "payment_spinner");
        // Calls the listener directly: position 1 chooses GASH, as pay_type confirms below.
        type.getOnItemSelectedListener().onItemSelected(type, null, 1, 1);
        free(screen, "tw_order_commit").performClick();
        // Drains the looper so the web page's load has run before the order is read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> order = webOrder(screen, "/mobile/api/pay");
        assertEquals("GASH", order.get("pay_type"));
        assertEquals("150", order.get("money"));
        goTo(screen, "http://pay.store-region.example/pay_api/return_url/action?id=1");
        goTo(screen, "http://pay.store-region.example/payover");
        assertEquals("[payment 2, leave]", events.toString());
    }

    @Test
    public void aScreenClosedAtOnceLoadsNothingAndARecreatedWebPageStillEndsThePayment() throws Exception {
        Activity game = game(Country.Taiwan);
        logIn(game);
        // closed before its list loads: nothing runs on the closed screen
        closeAtOnce(game);
        assertEquals("[leave]", events.toString());

        // the system recreates the screen on GASH's web page: the restored page still reports the payment's end
        events.clear();
        ActivityController<PPSPurchasesActivity> controller = payScreen(game, 0);
        Spinner type = (Spinner) free(controller.get(), "payment_spinner");
        type.getOnItemSelectedListener().onItemSelected(type, null, 1, 1);
        free(controller.get(), "tw_order_commit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreates while the GASH page is showing, and the restored page must still end the
        // payment.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PPSPurchasesActivity screen = controller.get();
        assertEquals("GASH", webOrder(screen, "/mobile/api/pay").get("pay_type"));
        goTo(screen, "http://pay.store-region.example/pay_api/return_url/action?id=1");
        goTo(screen, "http://pay.store-region.example/payover");
        assertEquals("[payment 2, leave]", events.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOldTaiwanPayScreenListsTheServersChannels() throws Exception {
        logIn(game(Country.Taiwan));
        ChargeCenterTWActivity screen = Robolectric.buildActivity(ChargeCenterTWActivity.class).setup().get();
        // Lets the screen's scheduled loading run before waiting for its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> ((ListView) view(screen, "ppsgame_qudao")).getCount() > 0);
    }
}
