/*
 * Holds the slide-bar's shared string constants (request and JSON key names, service endpoints)
 * alongside a few small helpers. shareTo builds a share chooser on a background thread, first
 * writing any bitmap to a PNG file on external storage through saveMyBitmap. Other helpers read
 * this app's version from its PackageInfo, wrap the User singleton in a Bundle, and open a
 * preferences file per game id. The non-final static fields are process-wide mutable state with no
 * locking around them.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.module.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataUtils {
	
	
	public static void shareTo(final Context context, final String tile, final String content, final Bitmap bitmap) {
		if (context == null) return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				if (bitmap != null) {
					intent.setType("image/*");
					try {
						intent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(new File(saveMyBitmap(bitmap))));
						intent.putExtra("Kdescription", content);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					intent.setType("text/plain");
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Intent.EXTRA_TEXT, content);
				intent.putExtra(Intent.EXTRA_SUBJECT, tile);
				Intent chooserIntent = Intent.createChooser(intent, "分享");
				if (chooserIntent == null) {
					return;
				}
				// Only ActivityNotFoundException is turned into a short failure toast here; any
				// other exception from startActivity is not caught in this method.
				try {
					context.startActivity(chooserIntent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		}).start();
	}

	//转 文件
	private static String saveMyBitmap(Bitmap mBitmap) throws IOException {
		// Every call writes to the same fixed file, shareicon.png at the external storage root,
		// replacing whatever an earlier share saved, and returns that path. The quality argument
		// of 100 has no effect because PNG is lossless.
		String imagePath = Environment.getExternalStorageDirectory() + "/shareicon.png";
		File f = new File(imagePath);
		// createNewFile returns false and leaves an existing file in place; the FileOutputStream
		// opened next truncates it anyway.
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imagePath;
	}


	/**
	 * Stores the User singleton as a Serializable under the key "user", so a receiver reads it
	 * back with getSerializable("user").
	 */
	public static Bundle getUserBundle() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", User.getInstance());
		return bundle;
	}
	
	/**
	 * Key names; FinalStringKeyGameId and game_id hold the same text, so either can be used for
	 * the same field.
	 */
	public final static String FinalStringKeyAuthcookie = "authcookie";
	public final static String FinalStringKeyGameId = "game_id";
	public static final String uid = "uid";
	public static final String card_id = "card_id";
	public static final String user_id = "user_id";
	public static final String card_name = "card_name";
	public static final String platform = "platform";
	public static final String page = "page";
	public static final String phone = "phone";
	public static final String pagesize = "pagesize";
	
	/**维护一个跳转到其他页面后从sharepreferences里获取用户信息的键.直接获取user的话,赋值会来不及**/
	public static final String userName = "userName";
	public static final String userEmail = "userEmail";
	public static final String userIconUrl = "userIconUrl";
	/**三种登录方式和界面**/
	public static final String guestLogin="guestLogin";
	public static final String requestType="requestType";
	public static final String cellphoneNumber="cellphoneNumber";
	
	/**请求获取验证码时需要的serviceId**/
	public static final String serviceId="serviceId";
	/**请求绑定登录的authCode**/
	public static final String authCode="authCode";
	/**
	 * Starts false and nothing in this class assigns it; any code in the process can change it,
	 * without synchronization.
	 */
	public static boolean hasInitSliderBar = false;
	/**
	 * Unlike the surrounding keys, these two are not final, so any code can reassign them at run
	 * time and later readers see the new value.
	 */
	public static String sliderBarTitleStr = "sliderBarTitleStr";
	public static String FinalStringKeyBBSId = "bbs_id";
	
	
	
	public final static String searchdateflag = "searchdateflag";
	
	public final static String game_id = "game_id";
	public static final String sign = "sign";
	public static final String md5Const = "MD5_SALT_PLACEHOLDER";
	
	public static final String FinalStringKeyCaptcha = "captcha";
	public static final String FinalStringKeyImageSession = "s_id";
	
	/**
	 * Another mutable static flag; it is false until code outside this class assigns it.
	 */
	public static boolean BooleanBindSuccessful = false;
	
	//游戏礼包界面 的 json 数据解析
	public static final String FinalStringKeyGiftName = "name";
	public static final String FinalStringKeyGiftTitle = "title";
	public static final String FinalStringKeyGiftMethod = "method";
	public static final String FinalStringKeyGiftContent = "content";
	public static final String FinalStringKeyGiftKey = "key";
	public static final String FinalStringKeyGiftHasGet = "hasGet";
	public static final String FinalStringKeyGiftBindMobileMsg =  "mobileMsg";
	public static final String FinalStringKeyGiftHasVerifyImgMsg = "verifyImgMsg";
	public static final String FinalStringKeyGiftId = "giftId";
	
	/**常规常量**/
	public static final int FinalIntSelPicIntentKey = 2;
	/** 获取侧边栏URL**/
	public static final String getSliderBarUrl="http://mobile.gamesdk.example/api_sidebar/menu";
	
	/** 获取侧边栏手机验证码**/
	public static final String getVerifyCodeBySendPhoneNum="https://passport.videoportal.example/apis/phone/send_cellphone_authcode.action";
	/** 校验手机验证码**/
	public static final String verifyPhoneCode="https://passport.videoportal.example/apis/phone/verify_cellphone_authcode.action";
	/** 绑定手机号码**/
	public static final String bindPhone="https://passport.videoportal.example/apis/phone/bind_phone.action";
		
	/** 获取游戏详细信息（游戏介绍、游戏截屏）**/
	public static final String getGameDetailInfo="http://mobile.gamesdk.example/api_sidebar/gamepackslist";
	/** 获取游戏礼包**/
	public static final String strUrlGetGift="http://mobile.gamesdk.example/api_sidebar/getpacks";
	/** 获取游戏论坛**/
	public static final String strFourmUrl1="http://bbs.gamesdk.example/forum.php?mobile=2&head_menu=app";
	/**
	 * Both forum addresses already carry a query string, which is why GeneraryUsing.get_forumUrl
	 * appends its extra parameters with & rather than ?.
	 */
	public static final String strFourmUrl2="http://bbs.gamesdk.example/forum.php?mod=forumdisplay";
	/** 通过gameid获取bbs id的url地址**/
	public static final String getGameBBSIdUrl="http://mobile.gamesdk.example/api_sidebar/getgamefid";
	
	
	/** 忘记密码**/
	public static final String strResetPasswordUrl="https://passport.videoportal.example/apis/user/reset_passwd.action";
	public static final String customUrl="http://m.53kf.com/00000000/54/1";
	
	/** 获取加密时间**/
	public static final String getEncryptTimeUrl = "http://count.gamesdk.example/key.php";
	
	
	/** 获取验证码图片 **/
	public static final String getVerifyCodeImage = "http://passport.gamesdk.example/apis/mobile_captcha.php";
	
	/** 提交crash文件 **/
	public static final String postCrashFileUrl = "http://count.gamesdk.example/crash.php";
	
	
	public static final String recharge_inquiry = "http://pay.gamesdk.example/interface/payRecordQuery";
	
	public static String getVersionName(Context mContext){
		return getPackageInfo(mContext).versionName;
	}
	
	public static int getVersionCode(Context mContext){
		return getPackageInfo(mContext).versionCode;
	}
	
	/**
	 * Queries this app's own package with flags 0. A NameNotFoundException is printed and null is
	 * returned, and the two version getters read their field from that result.
	 */
	public static PackageInfo getPackageInfo(Context mContext){
		PackageInfo info = null;
		try {
			info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	//获取侧边栏对应游戏文件,文件名为"slidebar"+gameid
	public static SharedPreferences getSlidebarSharePreferences(Context context,String game_id){
		// Each game id gets its own preferences file named slidebar followed by the id; for
		// example, game id 1024 opens the file slidebar1024.
		return context.getSharedPreferences("slidebar"+game_id, Context.MODE_APPEND);
	}
	
	//侧边栏的请求地址
	
	/**常见问题**/
	public static final String strCommonProblemsUrl="http://g.gamesdk.example/api/ginterface/getFaqInfo";
	/**常见问题(台)**/
	public static final String strCommonProblemsUrl_TW="http://g.gamesdk.example/api/ginterface/getTwFaqInfo";
	
	/**侧边栏推送**/
	public static final String slidebar_game_push="http://mobile.gamesdk.example/api_sidebar/getsidebarmsg";
	
	/**游戏功能列表**/
	public static final String slidebar_game_get_functionlist="http://mobile.gamesdk.example/api_sidebar/getmodules?updated=2014101515473";
	
	/**签到**/
	public static final String slidebar_sing_in="http://vip.gamesdk.example/index.php";
	
	/**领取经验值**/
	public static final String slidebar_get_experience="http://vip.gamesdk.example/index.php";
}
