/*
 * Builds and sends the HTTP requests behind a game SDK's payment screens: listing payment
 * channels, placing signed orders for mainland and Taiwan endpoints, building signed payment-page
 * URLs, and reporting payment-page and exit-guide events. Every request uses a new AsyncHttpClient
 * and passes the reply to the caller's handler or to an empty one, so results arrive
 * asynchronously. Public order methods fill order fields and an MD5 sign, then a private poster
 * adds game, server, role, device and SDK fields, logs the URL through PPSLog and posts it. The
 * debug or production URL is chosen from PPSConfigManager.isDebug at call time, and the static
 * PPSUserManager identity fields must be set before any call.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.PPSLog;
import com.ixlero.sdk.util.SimpleCrypto;

import java.util.Iterator;
import java.util.List;

public class PPSGameApi {
	
	/**
	 * The endpoint fields are public and not final, so other code can repoint them at runtime; the
	 * methods below read the current value on each call.
	 */
	public static String iQiyiRegister  = "https://passport.videoportal.example/apis/user/register.action";
	public static String iQiyiLogin = "https://passport.videoportal.example/apis/user/login.action";
	public static String iQiyiLogout  = "https://passport.videoportal.example/apis/user/logout.action";
	public static String iQiyiUserInfo  = "https://passport.videoportal.example/apis/user/info.action";
	public static String iQiyiThirdLogin  = "https://passport.videoportal.example/oauth/login.php";
	public static String  iQiyiThirdCallBack = "http://i.streamsite.example/oauth/oauth_callback.php";
	public static String  iQiyiAgentType = "35";
	public static String  iQiyiAuthCookie = "";
	public static String  iQiyiGetMacId = "https://passport.videoportal.example/apis/subaccount/generate_macid.action";
	public static String  iQiyiGuestToUser = "https://passport.videoportal.example/apis/subaccount/set_email_password.action";
	public static String  iQiyiGuestLogin = "https://passport.videoportal.example/apis/subaccount/login.action";
	
	  public static String iQiyiPhoneCode="https://passport.videoportal.example/apis/phone/send_cellphone_authcode.action";
	  public static String iQiyiValidPhoneCode="https://passport.videoportal.example/apis/phone/verify_cellphone_authcode.action";
	  public static String iQiyiPhoneRegister="https://passport.videoportal.example/apis/phone/cellphone_reg.action";
	  public static String iQiyiPhoneUpRegisterNumber_DEBUG="http://passport.internal.example/apis/phone/getCellphoneUpRegisterNumber.action";
	  public static String iQiyiGetInfoByMobileToken_DEBUG="http://passport.internal.example/apis/phone/getInfoByMobileToken.action";
	  public static String iQiyiPhoneUpRegisterNumber="http://passport.videoportal.example/apis/phone/getCellphoneUpRegisterNumber.action";
	  public static String iQiyiGetInfoByMobileToken="http://passport.videoportal.example/apis/phone/getInfoByMobileToken.action";
	
	//**************************以下为debug服  正式服******************************//
	public static String UserCheckUrl  = "http://pay.gamecenter.example/interface/pay/loginkey";
	public static String UserCheckUrlDEBUG  = "http://test.pay.gamecenter.example/interface/pay/loginkey";
	
	//***************************台服付费相关****************************************//
	public static String TAIWAN_UserCheckUrl = "http://pay.twgames.example/mobile/api/loginkey";
	public static String TAIWAN_UserCheckUrlDEBUG = "http://pay.twgames.example/mobile/api/loginkey";
	

	// 获取充值通道列表
	private static final String PAYMENTTYPEURL = "http://pay.gamecenter.example/interface/pay/paytype";
	/**
	 * Payment endpoints come in production/debug pairs; each method picks one by reading
	 * PPSConfigManager.isDebug when it runs, so changing the flag affects the next request.
	 */
	private static final String PAYMENTTYPEURLDEBUG = "http://test.pay.gamecenter.example/interface/pay/paytype";
	// 获取充值页面链接
	private static final String PAYMENTURL = "http://pay.gamecenter.example/interface/pay/gateway";
	private static final String PAYMENTURLDEBUG = "http://test.pay.gamecenter.example/interface/pay/gateway";

	////////////////台服付费///////////////
	private static final String TW_PAYMENTTYPEURL = "http://pay.twgames.example/mobile/api/paytype";
	private static final String TW_PAYMENTTYPEURLDEBUG = "http://test.pay.twgames.example/mobile/api/paytype";
	private static final String TW_PAYMENTURL = "http://pay.twgames.example/mobile/api/pay";
	private static final String TW_PAYMENTURLDEBUG = "http://test.pay.twgames.example/mobile/api/pay";


	
	//支付统计
	private static final String PAYMENTSTATISTICURL = "http://count.gamecenter.example/stat.gif";

	public static String AlixCheckSecurePay = "http://pay.gamecenter.example/interface/pay/checkSecurePay";
	public static String AlixCheckSecurePayDebug = "http://test.pay.gamecenter.example/interface/pay/checkSecurePay";

	/**
	 * Shared secret appended last to every sign input in this class, so the server must compute
	 * its MD5 with the same value; it is not final and can be replaced before calls.
	 */
	public static String paymentKey="PAYMENT_KEY_PLACEHOLDER";
	public static String findPassWord  = "http://passport.videoportal.example/user/backpwd.php";
	
	public static String AboutUrl  = "http://pay.gamecenter.example/interface/pay/about";
	
	public static String kServiceURL  = "http://m.53kf.com/SERVICE_ACCOUNT_ID/54/1";
	
	public static String kIPhoneAgreementURL  = "http://pay.gamecenter.example/interface/pay/detail";
	/*
	 * 获取支付方式列表
	 */
	public static void getPaymentType(AsyncHttpResponseHandler httpHandle){
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id",PPSUserManager.GAME_ID);
		// The sign is the MD5 of GAME_ID followed directly by paymentKey with no separator, e.g.
		// game id "7" and key K hash the string "7" + K.
		params.put("sign", SimpleCrypto.toMd5(PPSUserManager.GAME_ID+PPSGameApi.paymentKey));
		if(PPSConfigManager.isDebug)
			asyncHttpClient.get(PPSGameApi.PAYMENTTYPEURLDEBUG, params,httpHandle);
		else
			asyncHttpClient.get(PPSGameApi.PAYMENTTYPEURL, params,httpHandle);
	}

	/**
	 * Same parameters and sign as getPaymentType; only the Taiwan endpoints differ.
	 */
	public static void getTWPaymentType(AsyncHttpResponseHandler httpHandle){
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id",PPSUserManager.GAME_ID);
		params.put("sign", SimpleCrypto.toMd5(PPSUserManager.GAME_ID+PPSGameApi.paymentKey));
		if(PPSConfigManager.isDebug)
			asyncHttpClient.get(PPSGameApi.TW_PAYMENTTYPEURLDEBUG, params,httpHandle);
		else
			asyncHttpClient.get(PPSGameApi.TW_PAYMENTTYPEURL, params,httpHandle);
	}
	
	/*
	 * 支付易币
	 * userId 支付用户ID
	 * money 游戏币数额，例如6
	 * customParameter 开发商自定义参数
	 * JsonHttpResponseHandler 返回处理
	 */
	public static void payment(Context context,String qudaoId,String channel ,String userId,int money,String customParameter,JsonHttpResponseHandler httpHandle)
	{
		// Milliseconds since the epoch as a string; the same string goes into both the sign and
		// the "time" parameter, so the server can recompute the sign.
		String time = String.valueOf(System.currentTimeMillis());
		// Concatenation order is userId, GAME_ID, money, time, key; because the left side is a
		// String, money is appended as decimal text, e.g. "u1" + "7" + 6 + "1000" + K hashes
		// "u1761000" + K.
		String sign = SimpleCrypto.toMd5(userId+ PPSUserManager.GAME_ID+money+time+paymentKey);
		RequestParams params = new RequestParams();
		params.put("qudao_id", qudaoId);
		params.put("user_id",userId);
		params.put("money",String.valueOf(money));
		params.put("return_dev_info", customParameter);
		params.put("time", time);
		params.put("sign", sign);
	    // Requests a JSON reply, which the JsonHttpResponseHandler passed in is built to parse.
	    params.put("return_request", "json");
	    
	    // The order is not complete yet: paymentPostOrder adds the game, server, role and device
	    // fields and sends it.
	    paymentPostOrder(context,params,channel,httpHandle);
	}
	
	/*
	 * 电邮卡支付易币
	 */
	public static void paymentWithCard(Context context,String qudaoId,
			String channel ,String userId,String cardNo, 
			String cardPassWord,int money,String customParameter,JsonHttpResponseHandler httpHandle){
		
		// The card variant uses the same sign formula, so CardId and CardPwd are sent but take no
		// part in the sign.
		String time = String.valueOf(System.currentTimeMillis());
		String sign = SimpleCrypto.toMd5(userId+ PPSUserManager.GAME_ID+money+time+paymentKey);
		RequestParams params = new RequestParams();
		params.put("qudao_id", qudaoId);
		params.put("user_id",userId);
		params.put("money",String.valueOf(money));
		params.put("return_dev_info", customParameter);
		params.put("CardId", cardNo);
		params.put("CardPwd", cardPassWord);
		params.put("time", time);
		params.put("sign", sign);
	    params.put("return_request", "json");
	    
	    paymentPostOrder(context,params,channel,httpHandle);
	}
	
	/**
	 * Adds the shared fields to the caller's params, mutating them, then logs and POSTs the order;
	 * the TelephonyManager.getDeviceId call needs the READ_PHONE_STATE permission on Android.
	 */
	private static void paymentPostOrder(Context context,RequestParams params,String channel,JsonHttpResponseHandler httpHandle){
		
		  // trim() is called directly on the result, so getLocalUUID must return a non-null string
		  // here.
		  String deviceId = PPSUUID.getLocalUUID(context).trim();
		  
		  TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		  String imeil =  tm.getDeviceId();
		  AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		  
		  params.put("game_id",PPSUserManager.GAME_ID);
		  // isDev decides which server key is sent, dev_server_id or server_id, never both; it is
		  // separate from isDebug, which only picks the URL.
		  if(PPSConfigManager.isDev())
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		  else
			params.put("server_id", PPSUserManager.SERVER_ID);
		  
		  params.put("role_id", PPSUserManager.ROLE_ID);
		  params.put("device",  "android");
		  params.put("sdk_version",  PPSPlatform.getSDKVersion());
		  params.put("pay_ad_source", PPSMobileStatus.SOURCE);
		  params.put("device_id",deviceId);
		  params.put("imei",imeil);
		  
		  if(PPSConfigManager.isDebug){
			 // The query-string URL is built only for the log entry; the order itself is sent as a
			 // POST body below, and CardId/CardPwd are removed from the logged copy.
			 String url = withoutCardCredentials(AsyncHttpClient.getUrlWithQueryString(true, PPSGameApi.PAYMENTURLDEBUG,params));
			 // log without the query string, which may hold card credentials
			 Log.d(PPSPlatform.TAG, PPSGameApi.PAYMENTURLDEBUG);
			 // The log entry records the game id, the stripped URL, the channel, whichever server
			 // id matches isDev, and the isDev flag itself.
			 PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID,url,channel,PPSConfigManager.isDev()? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
			 asyncHttpClient.post(PPSGameApi.PAYMENTURLDEBUG,params,httpHandle);
			 
		  }
		  else{
			  // Production path: same logging as the debug branch, but without the Logcat line.
			  String url =  withoutCardCredentials(AsyncHttpClient.getUrlWithQueryString(true, PPSGameApi.PAYMENTURL,params));
			  PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID,url,channel,PPSConfigManager.isDev()? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID, PPSConfigManager.isDev());
	          asyncHttpClient.post(PPSGameApi.PAYMENTURL,params,httpHandle);
		  }
	}
	
	/**
	 * Removes the CardId and CardPwd pairs from a query string and any trailing separator left
	 * behind; null passes through as null.
	 */
	private static String withoutCardCredentials(String url){
		if(url == null)
			return null;
		// The lookbehind keeps the preceding ? or &, and the match eats the following & or end.
		// Example: "h/p?a=1&CardId=9&CardPwd=x" loses "CardId=9&" and then "CardPwd=x", leaving
		// "h/p?a=1&", and the second replace drops the trailing "&". Likewise "h/p?CardId=9"
		// becomes "h/p".
		return url.replaceAll("(?<=[?&])(CardId|CardPwd)=[^&]*(&|$)", "").replaceAll("[?&]$", "");
	}
	
	/* 台湾付费 */
	public static void paymentTW(Context context,String qudaoId,String channel ,String userId,String pay_type,String bank_code,int money,String customParameter,JsonHttpResponseHandler httpHandle)
	{
		// Same sign formula as payment(); pay_type and bank_code are sent but not signed.
		String time = String.valueOf(System.currentTimeMillis());
		String sign = SimpleCrypto.toMd5(userId+ PPSUserManager.GAME_ID+money+time+paymentKey);
		RequestParams params = new RequestParams();
		params.put("qudao_id", qudaoId);
		params.put("user_id",userId);
		params.put("pay_type",pay_type);
		params.put("bank_code",bank_code);
		params.put("money",String.valueOf(money));
		params.put("return_dev_info", customParameter);
		params.put("time", time);
		params.put("sign", sign);
	    params.put("return_request", "json");
	    
	    
		    paymentPostTWOrder(context,params,channel,httpHandle);
	}
	/**
	 * Taiwan counterpart of paymentPostOrder: it adds the same shared fields to params, writes the
	 * log entry and POSTs to the Taiwan gateway chosen by isDebug.
	 */
	private static void paymentPostTWOrder(Context context,RequestParams params,String channel,JsonHttpResponseHandler httpHandle){
		  String deviceId = PPSUUID.getLocalUUID(context).trim();
		  
		  TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		  String imeil =  tm.getDeviceId();
		  AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		  
		  params.put("game_id",PPSUserManager.GAME_ID);
		  if(PPSConfigManager.isDev())
			params.put("dev_server_id",  PPSUserManager.DEV_SERVER_ID);
		  else
			params.put("server_id",  PPSUserManager.SERVER_ID);
		  
		  params.put("role_id", PPSUserManager.ROLE_ID);
		  params.put("device",  "android");
		  params.put("sdk_version", PPSPlatform.getSDKVersion());
		  params.put("pay_ad_source", PPSMobileStatus.SOURCE);
		  params.put("device_id",deviceId);
		  params.put("imei",imeil);
		  
		  if(PPSConfigManager.isDebug){
			  // Taiwan debug path: the URL with its query string is built for the log entry, while
			  // the order itself is POSTed below.
			  String url = AsyncHttpClient.getUrlWithQueryString(true, PPSGameApi.TW_PAYMENTURLDEBUG, params);
			  PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID,url,channel,PPSConfigManager.isDev()?PPSUserManager.DEV_SERVER_ID:PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
			  asyncHttpClient.post(PPSGameApi.TW_PAYMENTURLDEBUG,params,httpHandle);
			  
		  }
		  else{
			  String url =  AsyncHttpClient.getUrlWithQueryString(true, PPSGameApi.TW_PAYMENTURL,params);
			  PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID,url,channel,PPSConfigManager.isDev()?PPSUserManager.DEV_SERVER_ID:PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
	          asyncHttpClient.post(PPSGameApi.TW_PAYMENTURL,params,httpHandle);
		  }
	
	}
	/*台湾付费*/
	public static String getURLWithTw(Context context,String qudaoId,String channel ,String userId,String pay_type,String bank_code,int money,String customParameter){

		// Builds the same fields as paymentTW plus the shared device and server fields, but
		// returns a GET URL with the whole query string instead of sending anything.
		String time = String.valueOf(System.currentTimeMillis());
		String sign = SimpleCrypto.toMd5(userId+ PPSUserManager.GAME_ID+money+time+paymentKey);
		
		String deviceId = PPSUUID.getLocalUUID(context).trim();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imeil =  tm.getDeviceId();
		
		RequestParams params = new RequestParams();
		params.put("qudao_id", qudaoId);
		params.put("user_id",userId);
		params.put("money",String.valueOf(money));
		params.put("return_dev_info", customParameter);
		params.put("pay_type", pay_type);
		params.put("bank_code", bank_code);
		params.put("time", time);
		params.put("sign", sign);
	    params.put("return_request", "json");
	    
		params.put("game_id",PPSUserManager.GAME_ID);
		if(PPSConfigManager.isDev())
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		else
			params.put("server_id",  PPSUserManager.SERVER_ID);
		
		params.put("role_id", PPSUserManager.ROLE_ID);
		params.put("device",  "android");
		params.put("sdk_version",  PPSPlatform.getSDKVersion());
		params.put("pay_ad_source", PPSMobileStatus.SOURCE);
		params.put("device_id",deviceId);
		params.put("imei",imeil);
		
		if(PPSConfigManager.isDebug){
		 // The URL is built once, so the logged string and the returned string are the same.
		 String url = AsyncHttpClient.getUrlWithQueryString(true, PPSGameApi.TW_PAYMENTURLDEBUG,params);
		 PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID,url,channel,PPSConfigManager.isDev()? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
		 return url;
		}
		else
		{
			String url =  AsyncHttpClient.getUrlWithQueryString(true, PPSGameApi.TW_PAYMENTURL,params);
			PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID,url,channel,PPSConfigManager.isDev()? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
			return url;
		}
	}
	
	/**
	 * Mainland counterpart of getURLWithTw; unlike payment() it does not add return_request, so
	 * the URL carries no reply-format parameter.
	 */
	public static String getPaymentUrl(Context context,String qudaoId,String channel ,String userId,int money,String customParameter){
		
		
		String time = String.valueOf(System.currentTimeMillis());
		String sign = SimpleCrypto.toMd5(userId+ PPSUserManager.GAME_ID+money+time+paymentKey);
		
		String deviceId = PPSUUID.getLocalUUID(context).trim();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imeil =  tm.getDeviceId();
		
		RequestParams params = new RequestParams();
		params.put("qudao_id", qudaoId);
		params.put("user_id",userId);
		params.put("money",String.valueOf(money));
		params.put("return_dev_info", customParameter);
		params.put("time", time);
		params.put("sign", sign);
	    
		params.put("game_id",PPSUserManager.GAME_ID);
		if(PPSConfigManager.isDev())
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		else
			params.put("server_id",  PPSUserManager.SERVER_ID);
		
		params.put("role_id", PPSUserManager.ROLE_ID);
		params.put("device",  "android");
		params.put("sdk_version",  PPSPlatform.getSDKVersion());
		params.put("pay_ad_source", PPSMobileStatus.SOURCE);
		params.put("device_id",deviceId);
		params.put("imei",imeil);
		
		if(PPSConfigManager.isDebug){
		 String url = AsyncHttpClient.getUrlWithQueryString(true, PPSGameApi.PAYMENTURLDEBUG,params);
		 PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID,url,channel,PPSConfigManager.isDev()? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
		 // The URL is built a second time from the same params for the return value rather than
		 // reusing url.
		 return  AsyncHttpClient.getUrlWithQueryString(true, PPSGameApi.PAYMENTURLDEBUG,params);
		}
		else
		{
			String url =  AsyncHttpClient.getUrlWithQueryString(true, PPSGameApi.PAYMENTURL,params);
			PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID,url,channel,PPSConfigManager.isDev()? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
			return  AsyncHttpClient.getUrlWithQueryString(true, PPSGameApi.PAYMENTURL,params);
		}
	}
	
	/**
	 * Reports a click on a payment item, passing the item's number as "no".
	 */
	public static void paymentOnItmeClick(Context context, String no){
		paymentPost(context,"click",no);
	}
	
	/**
	 * Reports that the payment page was shown; no item number applies, so null is passed.
	 */
	public static void paymentPagerShow(Context context){
		paymentPost(context,"visited",null);
	}
	
	/**
	 * Sends one statistics GET to the stat endpoint and ignores the reply through an empty
	 * AsyncHttpResponseHandler; "devicetype" and "platform" both carry DeviceInfo.getOS().
	 */
	public static void paymentPost(Context context,String action, String no){
		ApplicationInfo info = context.getApplicationInfo();
		PackageManager pm = context.getPackageManager();
		String appName = (String) pm.getApplicationLabel(info);  
		PackageInfo pi = getPackageInfo(context);
		
		RequestParams params = new RequestParams();
		params.put("deviceid", DeviceInfo.getUDID(context));
		params.put("devicetype", DeviceInfo.getOS());
		params.put("platform", DeviceInfo.getOS());
		params.put("iosVersion", DeviceInfo.getOSVersion());
		params.put("appVersion", DeviceInfo.getAppVersion(context));
		params.put("macAddress", DeviceInfo.getMacAddress(context));
		params.put("qudao", PPSMobileStatus.SOURCE);
		params.put("charset", DeviceInfo.getCharset());
		params.put("project", "mobile");
		params.put("action", action);
		params.put("displaymode", "1");
		params.put("position", "payment_pager");
		// Holds the item number for clicks and null for page-visit reports from paymentPagerShow.
		params.put("no", no);
		params.put("target", "");
		params.put("gameid", PPSUserManager.GAME_ID);
		// getPackageInfo returns null when the app's own package is not found, so this dereference
		// requires that lookup to succeed.
		params.put("gameversion", pi.versionName);
		params.put("gamename", appName);
		
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(PAYMENTSTATISTICURL,params,new AsyncHttpResponseHandler());
	}
	
	/**
	 * Walks every installed package and returns the one whose name equals this app's package name,
	 * or null if none matches; the cost grows with the number of installed apps.
	 */
	private static PackageInfo getPackageInfo(Context context){
		
		PackageManager pManager = context.getPackageManager(); 
		List<PackageInfo> paklist = pManager.getInstalledPackages(0); 
		for (PackageInfo pak : paklist) {
			if(pak.packageName.equals(context.getPackageName()))
			 return pak;
		}
		
		return null;
	}
	
	
	/**
	 * Exit-guide endpoint; public and not final like the other URL fields.
	 */
	public static String EXIT_URL = "http://mobile.gamecenter.example/app/quit_guide";
	
    /**
     * Asks the exit-guide endpoint for data keyed only by game id and hands the reply to the
     * caller's handler.
     */
    public static void getExitInfo(JsonHttpResponseHandler httpHandle){
		
		RequestParams params = new RequestParams();
		params.put("game_id", PPSUserManager.GAME_ID);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get( EXIT_URL, params,httpHandle);	
	}
    
    /**
     * Reports an exit-guide action to the same stat endpoint as the payment events, marked by
     * project "SdkExit".
     */
    public static void postExitGuideClick(Context context, String action){
    	RequestParams params = new RequestParams();
		params.put("project", "SdkExit");
		params.put("gameid", PPSUserManager.GAME_ID);
		params.put("action", action);
		params.put("version", PPSPlatform.getSDKVersion());
		params.put("deviceid", DeviceInfo.getUDID(context));
		// With no logged-in user, "userid" is sent as an empty string rather than left out.
		PPSUser user = PPSPlatform.getInstance().getLoginUser();
		if(user != null){
			params.put("userid", user.uid);
		}else{
			params.put("userid", "");
		}
		params.put("charset", "utf-8");
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(PAYMENTSTATISTICURL,params,new AsyncHttpResponseHandler());
    }
}
