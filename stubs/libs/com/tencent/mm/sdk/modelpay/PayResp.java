// Stand-in for WeChat's pay response (the old com.tencent.mm.sdk API, not served by any registry).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return PayReq.COMMAND_PAY;
    }
}
