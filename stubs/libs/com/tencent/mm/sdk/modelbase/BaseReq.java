// Stand-in for WeChat's request base class (the old com.tencent.mm.sdk API, not served by any registry).
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; WeChat's BaseReq has fields and an abstract getType.
 */
public abstract class BaseReq {
}
