/*
 * Plain data holder for one gift pack on the gift detail screen. Every field is a String,
 * including the counts, so TOTAL_NUM and REMAIN_NUM stay text and need parsing before any
 * arithmetic.
 */
package com.ixlero.sdk.slidebar.module;

/**
 * 功能描述 礼包详情界面实体类
 */
public class Card {

	String CARD_ID;// 礼包ID
	String CARD_NAME;// 礼包名称
	String TPL_CONTENTS; // 礼包内容
	String TOTAL_NUM;// 礼包总数量
	String REMAIN_NUM;// 礼包剩余数量
	String CARD_NUMBER;// 礼包编号
	String USE_METHOD;// 礼包使用方法
	String FLAG;// 优惠券显示或动作标记
	String SHOW_CAPTCHA;// 码码最后领码时,是否显示返回优惠券
	String IS_MOBILE_MSG;// 一键领码返回是否显示一键短信功能

	/**
	 * Accessors do no validation or conversion; with no constructor or initializer, each field
	 * stays null until its setter is called.
	 */
	public String getIS_MOBILE_MSG() {
		return IS_MOBILE_MSG;
	}

	public void setIS_MOBILE_MSG(String iS_MOBILE_MSG) {
		IS_MOBILE_MSG = iS_MOBILE_MSG;
	}

	public String getSHOW_CAPTCHA() {
		return SHOW_CAPTCHA;
	}

	public void setSHOW_CAPTCHA(String sHOW_CAPTCHA) {
		SHOW_CAPTCHA = sHOW_CAPTCHA;
	}

	public String getFLAG() {
		return FLAG;
	}

	public void setFLAG(String fLAG) {
		FLAG = fLAG;
	}

	public String getUSE_METHOD() {
		return USE_METHOD;
	}

	public void setUSE_METHOD(String USE_METHOD) {
		this.USE_METHOD = USE_METHOD;
	}

	public String getCARD_NAME() {
		return CARD_NAME;
	}

	public void setCARD_NAME(String cARD_NAME) {
		CARD_NAME = cARD_NAME;
	}

	public String getCARD_ID() {
		return CARD_ID;
	}

	public void setCARD_ID(String cARD_ID) {
		CARD_ID = cARD_ID;
	}

	public String getTOTAL_NUM() {
		return TOTAL_NUM;
	}

	public void setTOTAL_NUM(String tOTAL_NUM) {
		TOTAL_NUM = tOTAL_NUM;
	}

	public String getREMAIN_NUM() {
		return REMAIN_NUM;
	}

	public void setREMAIN_NUM(String rEMAIN_NUM) {
		REMAIN_NUM = rEMAIN_NUM;
	}

	public String getTPL_CONTENTS() {
		return TPL_CONTENTS;
	}

	public void setTPL_CONTENTS(String tPL_CONTENTS) {
		TPL_CONTENTS = tPL_CONTENTS;
	}

	public String getCARD_NUMBER() {
		return CARD_NUMBER;
	}

	public void setCARD_NUMBER(String cARD_NUMBER) {
		CARD_NUMBER = cARD_NUMBER;
	}

}
