// Stand-in for WeChat's open API interface (the old com.tencent.mm.sdk API, not served by any registry).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** the API level of the installed WeChat app, 0 when none is installed */
    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /** reads the response WeChat handed to the app's entry activity and gives it to the handler */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
