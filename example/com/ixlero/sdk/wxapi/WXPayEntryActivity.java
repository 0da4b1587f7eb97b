package com.ixlero.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixlero.sdk.payment.wechat.WeChatPay;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * The game's WeChat return screen (<game package>.wxapi.WXPayEntryActivity), as a game integrating WeChat has:
 * WeChat hands it the pay result, which goes to the SDK.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatPay.getInstence().getIWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent on the newest result when this screen is reused and receives it here
        // instead of in onCreate.
        setIntent(intent);
        WeChatPay.getInstence().getIWXAPI().handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatPay.getInstence().dealWXResult(resp);
        // Closes after every result, so the game's screen is on top again.
        finish();
    }
}
