/*
 * Serializable holder for recharge settings: a status code, the minimum, maximum and default
 * amounts, the channel list, and the channel list as the raw JSON string returned by the server.
 * The amounts start at 5, 99999 and 0 until a setter replaces them. Setters store values as given,
 * and the two channel fields are null until set and are kept independently of each other.
 */
package com.ixlero.sdk.services;

import com.ixlero.sdk.adapter.PPSQudao;

import java.io.Serializable;
import java.util.List;

public class PPSPayment implements Serializable {

    /**
     * Fixed so serialized instances stay readable across compatible changes to the class.
     */
    private static final long serialVersionUID = 5011484260851832823L;

    /**
     * 充值状态
     */
    private int statue;

    /**
     * 最小充值金额
     */
    private int moenyMin = 5;

    /**
     * 最大充值金额
     */
    private int moneyMax = 99999;

    /**
     * 默认充值金额
     */
    private int moneyDefault = 0;

    /**
     * 充值渠道
     */
    private List<PPSQudao> channelList;

    /**
     * 服务器返回的充值渠道列表 (JSON数组)
     */
    private String channelConfig;

    public PPSPayment() {
    }

    public int getStatue() {
        return statue;
    }

    public void setStatue(int statue) {
        this.statue = statue;
    }

    public int getMoenyMin() {
        return moenyMin;
    }

    public void setMoenyMin(int moenyMin) {
        this.moenyMin = moenyMin;
    }

    public int getMoneyMax() {
        return moneyMax;
    }

    public void setMoneyMax(int moneyMax) {
        this.moneyMax = moneyMax;
    }

    public int getMoneyDefault() {
        return moneyDefault;
    }

    public void setMoneyDefault(int moneyDefault) {
        this.moneyDefault = moneyDefault;
    }

    public List<PPSQudao> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<PPSQudao> channelList) {
        this.channelList = channelList;
    }

    public String getChannelConfig() {
        return channelConfig;
    }

    public void setChannelConfig(String channelConfig) {
        this.channelConfig = channelConfig;
    }
}
