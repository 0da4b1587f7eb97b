// Stand-in for WeChat's request base class (the old com.tencent.mm.sdk API, not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** the command this request asks WeChat for (5 = pay) */
    public abstract int getType();
}
