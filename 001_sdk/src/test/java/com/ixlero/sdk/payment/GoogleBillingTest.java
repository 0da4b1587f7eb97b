/*
 * Tests PPSPlatform.googlePlay under Robolectric against two gates: the billing switch, and
 * whether the bound Play billing service reports support. Each test builds a game activity and
 * logs in with JobSupport helpers, then calls googlePlay with fixed product, amount and role
 * arguments. The events list collects the listener's calls and requests holds the requests that
 * were sent. The billing helper is read by reflection from the PPSGameGoogleBilling instance so
 * the tests can wait on its setup. A purchase runs in this order: googlePlay, wait for the server
 * order, buy opens the purchase screen, then its result goes to handleGoogleBillingResult.
 */
package com.ixlero.sdk.payment;

import static com.ixlero.sdk.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.android.volley.Request;
import com.ixlero.sdk.payment.google.billing.PPSGameGoogleBilling;
import com.ixlero.sdk.payment.google.billing.PPSGameIabHelper;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans.Country;
import com.ixlero.sdk.platform.PPSUserManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** googlePlay is off until switched on, needs Play billing, and reports the Play stand-in's answer. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {

    /**
     * Every call passes the same arguments, so the amount 30 reappears later as money "30" in the
     * createAppOrder request.
     */
    private static int googlePlay(Activity game) {
        return PPSPlatform.getInstance().googlePlay(game, "gem100", 30, "role1", "ppsmobile_s1", "data1", listener);
    }

    private static PPSGameIabHelper helper() throws Exception {
        // mHelper is private, so setAccessible is needed to read it; billingOn polls it until it
        // is no longer null.
        Field field = PPSGameGoogleBilling.class.getDeclaredField("mHelper");
        field.setAccessible(true);
        return (PPSGameIabHelper) field.get(PPSGameGoogleBilling.getIntence());
    }

    /** Switches billing on and initialises, which fetches the key and sets billing up. */
    private static void billingOn(Activity game) throws Exception {
        // The switch is set before initPPSPlatform so the init that follows is the one that sets
        // billing up; while the switch is off, googlePlay returns 21.
        PPSPlatform.setGoogleBilling(true);
        assertEquals(10, PPSPlatform.initPPSPlatform(game, "10002"));
        // Initialisation finishes later than the call returns, so the helper is polled instead of
        // read at once.
        waitFor(() -> helper() != null);
        // the key comes from the server without its 8 padding characters on each side
        assertTrue(((String) getStatic(PPSGameGoogleBilling.class, "GOOGLE_PLAY_KEY")).startsWith("MIIB"));
    }

    @Test
    public void offItReturns21AndWithoutPlayBillingItOnlyTellsThePlayer() throws Exception {
        Activity game = game(Country.Taiwan);
        logIn(game);
        assertEquals(21, googlePlay(game));
        billingOn(game);
        // Runs the queued main-looper work so the helper's setup attempt completes; no Play
        // billing service has been registered, so setup stays false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(helper().isIabHelperSetUp());
        // The call is accepted with 10 even without billing: the player only gets a toast, and no
        // listener event fires.
        assertEquals(10, googlePlay(game));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Google Play 计费服务不可用", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", events.toString());
    }

    @Test
    public void withPlayBillingTheOrderIsCreatedAndThePlayAnswerReported() throws Exception {
        final Activity game = game(Country.Taiwan);
        logIn(game);
        Application app = RuntimeEnvironment.getApplication();
        // This intent and component pair makes binding resolve to the test's InAppBillingService
        // instance; without it setup fails as in the first test.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName play = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(play);
        packages.addIntentFilterForService(play, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, play, new InAppBillingService(app));
        // Makes the bound service report billing as supported, so the helper's setup can succeed
        // and the waitFor below can end.
        InAppBillingService.setBillingSupported(true);
        billingOn(game);
        waitFor(() -> helper().isIabHelperSetUp());

        // the player leaves the Play purchase screen: cancelled
        assertEquals(10, googlePlay(game));
        // waitForRequest returns the parameters of the createAppOrder request once it is sent.
        assertEquals("30", waitForRequest("createAppOrder").get("money"));
        ActivityController<PurchaseActivity> purchase = buy(game);
        // The purchase screen's result code and intent are passed on as onActivityResult would
        // receive them, keyed by the game id that buy checks as the request code.
        PPSPlatform.getInstance().handleGoogleBillingResult(Integer.parseInt(PPSUserManager.GAME_ID),
                shadowOf(purchase.get()).getResultCode(), shadowOf(purchase.get()).getResultIntent());
        assertEquals("您已取消购买", ShadowToast.getTextOfLatestToast());
        assertEquals("[payment 3, leave]", events.toString());

        // a purchase Play reports without Google's signature is refused and never sent for verification
        events.clear();
        // Only the purchase response changes from the first round, yet the listener still records
        // payment 3 and leave.
        InAppBillingService.setPurchaseResponse(0);
        assertEquals(10, googlePlay(game));
        purchase = buy(game);
        PPSPlatform.getInstance().handleGoogleBillingResult(Integer.parseInt(PPSUserManager.GAME_ID),
                shadowOf(purchase.get()).getResultCode(), shadowOf(purchase.get()).getResultIntent());
        assertEquals("[payment 3, leave]", events.toString());
        // requests holds every request sent in this test, including those from the first round, so
        // none of them may target submitAppOrder.
        for (Request<?> request : requests) {
            assertFalse(request.getUrl().contains("submitAppOrder"));
        }
    }

    /**
     * Remembers the last purchase request already handled, so buy waits for a new one instead of
     * reusing the previous round's.
     */
    private ShadowActivity.IntentSenderRequest lastRequest;

    /** Waits for the Play purchase screen the SDK opens next and lets it answer. */
    private ActivityController<PurchaseActivity> buy(Activity game) throws Exception {
        waitFor(() -> shadowOf(game).getLastIntentSenderRequest() != lastRequest);
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        lastRequest = request;
        // The SDK starts the purchase with the game id as its request code, the same value later
        // passed to handleGoogleBillingResult.
        assertEquals(Integer.parseInt(PPSUserManager.GAME_ID), request.requestCode);
        // send() fires the intent sender, and started() then returns the PurchaseActivity intent
        // that this launched.
        request.send();
        return Robolectric.buildActivity(PurchaseActivity.class, started(PurchaseActivity.class.getName())).setup();
    }
}
