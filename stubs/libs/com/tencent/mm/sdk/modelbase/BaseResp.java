// Stand-in for WeChat's response base class (the old com.tencent.mm.sdk API, not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    /**
     * Only errCode here; WeChat's BaseResp also has errStr.
     */
    public int errCode;

    /** the command this response answers (5 = pay) */
    public abstract int getType();
}
