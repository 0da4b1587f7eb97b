package com.ixlero.sdk.listener;

/**
 * 接口请求的结果回调
 */
public interface PPSGameApiListener<T> {

    /**
     * Receives the result of a successful request.
     */
    void loadFinish(T result);

    /**
     * @param message 提示给用户的失败信息
     */
    void loadFailed(String message);
}
