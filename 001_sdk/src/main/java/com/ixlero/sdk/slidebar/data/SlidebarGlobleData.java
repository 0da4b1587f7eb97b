/*
 * Holds process-wide static state shared across the slidebar code: the crash log path on external
 * storage, gift card lists kept as all, received and not-received, a flag for whether the last
 * claim succeeded, and an image session string. It also holds the string codes for gift status and
 * for the types of message received from the middle layer.
 */
package com.ixlero.sdk.slidebar.data;

import android.os.Environment;

import com.ixlero.sdk.slidebar.module.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * 维护apk中间程序接口回调中的数据
 * 
 */
public class SlidebarGlobleData {
	/** 崩溃日志文件路径 */
	public static String crashFileName = Environment.getExternalStorageDirectory().getPath() + "/crash/crash.log";

	/** 所有的符合条件的礼包列表 */
	public static List<Card> allGiftList = new ArrayList<Card>();
	// 已领取礼包列表
	public static List<Card> hasGetList = new ArrayList<Card>();
	// 未领取礼包列表
	public static List<Card> hasNotGetList = new ArrayList<Card>();
	/** 领取礼包的动作是否领取成功的标识，默认是false */
	public static boolean hasGetGiftSuccessful = false;

	/** 已领取成功的礼包flag */
	public static final String hasGetGiftFlag = "1";
	/** 未领取成功的礼包flag */
	public static final String hasNotGetGiftFlag = "0";
	/** 已领取完的礼包 flag */
	public static final String hasGetDoneGiftFlag = "-2";
	/** 图片网址session */
	public static String imageSession = "";

	/***************** 通知类型常量，表示中间层返回的信息 ******************/
	public static final String NewsMsgReceiveStr = "com.ixlero.sdk.slidebar.news.msg";
	/**
	 * Both message strings start with the package name, which keeps the two values distinct from
	 * each other and from strings used by other packages.
	 */
	public static final String FunctionDownMsgReceiveStr = "com.ixlero.sdk.slidebar.functiondownpro.msg";
}
