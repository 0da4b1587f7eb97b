/*
 * Integer result codes returned by the SDK's manager methods and passed to listeners. The values
 * run from 0 to 21 with no duplicates, so a code can be matched with == against a single constant.
 */
package com.ixlero.sdk.platform;

/**
 * 返回结码
 *
 */
public class PPSResultCode {
 
	public  static final int ERRORLOGIN =0;
	public  static final int SUCCESSLOGIN =1;
	public  static final int SUCCESSPAYMENT =2;
	public  static final int ERRORPAYMENT =3;
	public  static final int SERVERIDERROR =4;
	public  static final int ROLERIDERROR =5;
	public  static final int PAYMENTMONEYERROR =6;
	public  static final int GAMEIDERROR =7;
	public  static final int QUDAOIDERROR =8;
	public  static final int INITSDKERROR =9;
	/**
	 * The manager entry points return this when a request was accepted and handed off. It does not
	 * say whether the asynchronous work that follows later succeeds.
	 */
	public  static final int SUCCESSCODE =10;
	public  static final int DEVSERVERIDERROR =11;
	
	public static final int PPSUPDATESTATUS_NONE = 12;// 没有新版本
	public static final int PPSUPDATESTATUS_UNMOUNTED_SDCARD = 13;// SD卡不可用
	public static final int PPSUPDATESTATUS_CANCEL_UPDATE = 14;// 非强制更新，取消了更新提示
	public static final int PPSUPDATESTATUS_CHECK_FAILURE = 15;// 网络错误或版本检查失败
	public static final int PPSUPDATESTATUS_FORCES_LOADING = 16;// 开始下载 强制更新
	public static final int PPSUPDATESTATUS_RECOMMEND_LOADING =17;// 开始下载 建议更新
	
	public static final int PPSPLATFORM_SUCCESS =18;// 初始化成功
	public static final int PPSGUESTLOGIN =19;// 游客登录成功
	public static final int PPSACCOUNTCENTERERROR =20;// 进入用户中心失败
	
	
	public static final int GOOGLEBILLINGERROR = 21;  // GoogleBillingError
	
}
