/*
 * Callback that receives an asynchronous result together with the caller's request code.
 */
package com.ixlero.sdk.listener;

/**
 * 版本更新的异步回调
 */
public interface UpdateAppCallBackListener<T> {

    void asynCallBack(int requestCode, T result);
}
