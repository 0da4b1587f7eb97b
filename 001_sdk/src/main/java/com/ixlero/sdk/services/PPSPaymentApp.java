package com.ixlero.sdk.services;

/**
 * 下单结果: 网关及台湾支付接口的返回
 */
public class PPSPaymentApp {

    /**
     * 是否下单成功 (is_success 为 "T")
     */
    private boolean isSuccess;

    /**
     * 提示信息
     */
    private String message;

    /**
     * 交给支付SDK的订单内容
     */
    private String content;

    /**
     * 订单号 (MyCard 的交易号)
     */
    private String order_code;

    public PPSPaymentApp() {
    }

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOrder_code() {
        return order_code;
    }

    public void setOrder_code(String order_code) {
        this.order_code = order_code;
    }
}
