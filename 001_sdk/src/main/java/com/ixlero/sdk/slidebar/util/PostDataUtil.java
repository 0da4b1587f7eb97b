/*
 * Builds stats URLs and hands them to PollingService for sending, and resends stored failed URLs.
 * The first post call runs init, which caches charset, device ID, version, game ID and project as
 * a query string, with a language parameter added for traditional-Chinese contexts. Each post
 * appends the current user ID and key-value pairs given as alternating varargs, then starts the
 * service with the URL in the "postRes" extra. timeoutPost sends a URL directly and removes it
 * from SlidebarDB's failure records on success.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.service.PollingService;

public class PostDataUtil {
	public static String postUrl = "http://count.stats.example/stat.gif";
	/**
	 * Already carries its own query string, so any further parameters must be joined with "&".
	 */
	public static String timeoutPostUrl = postUrl + "?project=silder_bar_timeout";
	
	
	
	public static final String charset = "charset" ;
	
	public static final String device_id = "deviceid" ;
	public static final String userid = "userid" ;
	public static final String version = "version" ;
	public static final String game_id = "gameid" ;
	public static final String card_id = "card_id" ;
	public static final String project = "project" ;
	public static final String language = "language" ;
	public static final String phone_type = "phone_type" ;
	public static final String net_type = "net_type" ;
	public static final String off_time = "off_time" ;
	public static final String off_url = "off_url" ;
	public static final String off_type = "off_type" ;
	/**
	 * Several event keys share the query name "position", so these events differ only by the value
	 * constants below.
	 */
	public static final String silderbar_click_position = "position" ;
	public static final String silderbar_complete_gift = "position" ;
	public static final String silderbar_click_gift = "position" ;
	public static final String silderbar_phone_bind = "position" ;
	public static final String silderbar_request_help = "position" ;
	public static final String sliderbar_icon_click = "position" ;
	public static final String sliderbar_init_ok = "position" ;
	public static final String silderbar_complete_share="actiontype";
	
	
	
	public static final String  position_tab_user = "1";
	public static final String  position_tab_gift = "2";
	public static final String  position_tab_luntan = "3";
	public static final String  position_tab_help = "4";
	public static final String  position_common_problem = "5";
	public static final String  position_reset_password = "6";
	public static final String  cposition_user_inquiry = "7";
	public static final String  position_recharge_see = "8";

	public static final String  no_icon_click = "9" ;
	public static final String  no_gift_getted = "10" ;
	public static final String  no_gift_request_get = "11" ;
	public static final String  no_bind_phone = "12" ;
	public static final String  no_help_request = "13" ;
	public static final String  no_sliderbar_init = "14" ;
	public static final String  notification_click="15";
	public static final String  news_item_click="16";
	public static final String  news_item_launch_game="17";
	public static final String  news_item_download_game="18";
	public static final String  news_item_openurl_game="20";
	
	
	final public static String slidebar_update_btn_click="19";
	
	public static final String  position_tab_function = "21";
	public static final String slidebar_account_sing="22";
	
	/**
	 * The cached string keeps the game ID as read at the first post, whereas the user ID is read
	 * again on every post.
	 */
	private static boolean isInit = false ;
	private static String constParamsString ;
	private static void init(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		constParamsString = "?" ;
		if(JianToFan.isFanTi(context)){
			constParamsString += charset +"="+ "utf-8" +"&" +
					device_id +"="+ tm.getDeviceId()+"&" +
					version +"="+ PPSResourcesUtil.getStringByName(context,"slidebar_versionname") +"&" +
					game_id +"="+  User.getInstance().gameId +"&" +
					project +"="+ "game_sildbar" +"&" +
					language +"="+ "tw"; 
		}else{
			constParamsString += charset +"="+ "utf-8" +"&" +
					device_id +"="+ tm.getDeviceId()+"&" +
					version +"="+ PPSResourcesUtil.getStringByName(context,"slidebar_versionname") +"&" +
					game_id +"="+  User.getInstance().gameId +"&" +
					project +"="+ "game_sildbar"; 
		}
		isInit= true ;
	}
	
	public static void post(Context context ,String...statsInfo){
		try {
			if(!isInit){
				init(context);
			}
			String postRes = postUrl + constParamsString ;
			postRes += "&" + userid +"="+ User.getInstance().uid ;
			int len = statsInfo.length;
			// An odd number of varargs sends nothing. With ("position", "1") the loop appends
			// "&position=1": the i++ in the body reads the key, and the loop header then steps
			// past the value.
			if(len % 2 == 0 ){
				for(int i = 0 ;i<len ;i++){
					postRes += "&" + statsInfo[i++] ;
					postRes += "=" + statsInfo[i];
				}
			Intent intent = new Intent();
			intent.setClass(context, PollingService.class);
			intent.putExtra(PollingService.INTENT_TAG, PollingService.ACTION_POST);
			intent.putExtra("postRes", postRes);
			context.startService(intent);
			}
		} catch (Exception e) {
			LogUtil.e("投递信息初始化出现问题，具体问题为："+e.getMessage());
		}
		
		
	
	}
	
	
	/**
	 * Sends a GET and does not wait for it; on failure the stored record stays in place, so the
	 * same URL can be sent again later.
	 */
	public static void timeoutPost(final Context context ,final String url){
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(context, url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				SlidebarDB.getInstance(context).delFailInfo(url);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
			
		});
		
	}

}
