/*
 * Takes each mainland channel of PPSPurchasesActivity from the choice of channel to the listener's
 * events: UnionPay control and plugin, Alipay, WeChat and phone recharge cards. Each test makes a
 * China game, logs in, opens a pay screen with payScreen, picks a channel by its label and presses
 * commit. The channel's pay classes are then started or bound, and their answers come back through
 * receiveResult, the bound service, the WeChat entry activity or the server. Static setters such
 * as PayActivity.setPayResult, AlixPayService.setResultStatus and WXAPIFactory.setWXApp choose the
 * answer for later payments, so their order within a test matters. Cancel paths record payment 3
 * and success paths record payment 2.
 */
package com.ixlero.sdk.payment;

import static com.ixlero.sdk.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alipay.android.app.AlixPayService;
import com.alipay.android.app.IAlixPay;
import com.ixlero.sdk.PPSPurchasesActivity;
import com.ixlero.sdk.payment.wechat.WeChatPay;
import com.ixlero.sdk.platform.PPSPlatformConstans.Country;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.upomp.bypay.activity.SplashActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.PlatformServer;

/** Each mainland app channel hands the server's order to its pay SDK and reports the SDK's answer. */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelsTest {

    /** Pays on a new pay screen with UnionPay's control, which answers as set, and hands its answer back. */
    private static PPSPurchasesActivity payByUnionPay(Activity game) throws Exception {
        PPSPurchasesActivity screen = payScreen(game, 0).get();
        choose(screen, "银联手机支付");
        click(screen, "ppsgame_order_commit");
        // Committing starts UnionPay's PayActivity, whose extras are checked before it runs.
        Intent pay = started(PayActivity.class.getName());
        // The order id from the server must be exactly 18 digits, and mode must be "00" as sent.
        assertTrue(pay.getStringExtra("orderInfo").matches("\\d{18}"));
        assertEquals("00", pay.getStringExtra("mode"));
        ActivityController<PayActivity> upPay = Robolectric.buildActivity(PayActivity.class, pay).setup();
        // receiveResult hands the pay screen whatever PayActivity set when it finished, as
        // onActivityResult would.
        shadowOf(screen).receiveResult(pay, shadowOf(upPay.get()).getResultCode(), shadowOf(upPay.get()).getResultIntent());
        return screen;
    }

    @Test
    public void unionPayControlAndPluginGetTheOrderAndReportTheirAnswer() throws Exception {
        Activity game = game(Country.China);
        logIn(game);
        PPSPurchasesActivity screen = payByUnionPay(game);
        // No pay result has been set yet, and the control's answer ends as a cancel: a dialog
        // first, then payment 3 and leave once it is confirmed.
        waitForDialog("您已取消支付");
        confirm();
        assertEquals("[payment 3, leave]", events.toString());
        assertTrue(screen.isFinishing());

        events.clear();
        // From here PayActivity answers success, which records payment 2 and leave with no dialog
        // in between.
        PayActivity.setPayResult("success");
        assertTrue(payByUnionPay(game).isFinishing());
        assertEquals("[payment 2, leave]", events.toString());

        events.clear();
        ActivityController<PPSPurchasesActivity> controller = payScreen(game, 0);
        choose(controller.get(), "银联客户端支付");
        click(controller.get(), "ppsgame_order_commit");
        // The plugin channel starts SplashActivity with an XML order holding a merchantOrderId
        // instead of the plain order string.
        Intent plugin = started(SplashActivity.class.getName());
        assertTrue(plugin.getStringExtra("xml").contains("<merchantOrderId>"));
        Robolectric.buildActivity(SplashActivity.class, plugin).setup();
        // After the plugin has run, pausing and resuming the screen brings up the give-up
        // confirmation; confirming it records payment 3 and leave.
        controller.pause().resume();
        waitForDialog("确定要放弃本次充值吗？");
        confirm();
        assertEquals("[payment 3, leave]", events.toString());
    }

    @Test
    public void alipayNeedsItsServiceAndReportsItsAnswers() throws Exception {
        Activity game = game(Country.China);
        logIn(game);
        PPSPurchasesActivity screen = payScreen(game, 0).get();
        // No channel is chosen, so commit uses the screen's first channel, which is Alipay, as the
        // missing-service dialog shows.
        click(screen, "ppsgame_order_commit");
        waitForDialog("未安装支付宝安全支付服务，请安装后再试");
        confirm();

        // Installing the package and mapping the IAlixPay bind intent to AlixPayService lets the
        // next commit on the same screen reach the service.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.alipay.android.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
        Intent bind = new Intent(IAlixPay.class.getName()).setPackage(plugin.packageName);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(plugin.packageName, AlixPayService.class.getName()), new AlixPayService());
        click(screen, "ppsgame_order_commit");
        // With no result status set, the service's answer ends as a user cancel.
        waitForDialog("用户取消支付");
        confirm();
        assertEquals("[payment 3, leave]", events.toString());
        assertTrue(screen.isFinishing());

        events.clear();
        // Once this status is set, the channel finishes with payment 2 and leave and shows no
        // dialog, so the test waits for the event instead.
        AlixPayService.setResultStatus(9000);
        // A new screen is opened because the previous one is already finishing.
        screen = payScreen(game, 0).get();
        click(screen, "ppsgame_order_commit");
        waitForEvent("payment");
        assertEquals("[payment 2, leave]", events.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weChatNeedsItsAppAndItsAnswerComesBackThroughTheEntryActivity() throws Exception {
        Activity game = game(Country.China);
        logIn(game);
        PPSPurchasesActivity screen = payScreen(game, 0).get();
        choose(screen, "微信支付");
        click(screen, "ppsgame_order_commit");
        waitForDialog("未安装微信或微信版本过低，无法使用微信支付");
        confirm();

        // Makes WeChat look installed and fixes the answer it will give, here a user cancel.
        WXAPIFactory.setWXApp(570425345, BaseResp.ErrCode.ERR_USER_CANCEL);
        payByWeChat(game, screen);
        waitForDialog("您已取消支付");
        confirm();
        // Unlike the other channels, the WeChat path records no leave event.
        assertEquals("[payment 3]", events.toString());
        assertTrue(screen.isFinishing());

        events.clear();
        WXAPIFactory.setWXApp(570425345, BaseResp.ErrCode.ERR_OK);
        screen = payScreen(game, 0).get();
        choose(screen, "微信支付");
        payByWeChat(game, screen);
        assertEquals("[payment 2]", events.toString());
        assertTrue(screen.isFinishing());
    }

    /** Orders with WeChat; the game's entry activity hands WeChat's answer on. */
    private static void payByWeChat(Activity game, PPSPurchasesActivity screen) throws Exception {
        click(screen, "ppsgame_order_commit");
        // WeChat's answer comes through the game's own wxapi.WXPayEntryActivity, which the SDK
        // starts. The test does that activity's work: it hands the intent to the SDK's IWXAPI and
        // passes the response to dealWXResult.
        Intent entry = started(game.getPackageName() + ".wxapi.WXPayEntryActivity");
        WeChatPay.getInstence().getIWXAPI().handleIntent(entry, resp -> WeChatPay.getInstence().dealWXResult(resp));
        // Runs the queued main-looper work so the dialogs and events it produces exist before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCardOrderReportsTheServersMessage() throws Exception {
        Activity game = game(Country.China);
        logIn(game);
        PPSPurchasesActivity screen = payScreen(game, 0).get();
        choose(screen, "手机充值卡");
        // A 3-digit card number fails the length check before any server answer is shown.
        type(screen, "ppsgame_payment_card_number", "123");
        type(screen, "ppsgame_payment_card_pwd", "12345678");
        click(screen, "ppsgame_card_order_commit");
        waitForDialog("卡号或密码的长度不正确");
        confirm();

        // The lengths are now valid, but the server does not know the card, so its message about a
        // wrong number or password is shown.
        type(screen, "ppsgame_payment_card_number", "1234567890");
        type(screen, "ppsgame_payment_card_pwd", "12345678");
        click(screen, "ppsgame_card_order_commit");
        waitForDialog("卡号或密码错误");
        confirm();

        // Registers this pair with PlatformServer; the form still holds the typed values, so the
        // same commit now succeeds and records payment 2.
        PlatformServer.addCard("1234567890", "12345678");
        click(screen, "ppsgame_card_order_commit");
        waitForDialog("充值成功");
        confirm();
        assertEquals("[payment 2]", events.toString());
        assertTrue(screen.isFinishing());
    }
}
