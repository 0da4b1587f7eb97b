// Stand-in for WeChat's response handler (the old com.tencent.mm.sdk API, not served by any registry).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's handler also has onReq; this one has only onResp.
 */
public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
