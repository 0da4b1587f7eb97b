/*
 * Public entry point that games call. It checks the initialization arguments and forwards each
 * request to the user, payment, ad, update and configuration managers. The static setters for
 * debug mode, country and Google billing only write shared static fields, so they affect calls
 * made after them. setCountry changes which purchase screen and cache file PPSPaymetManager uses,
 * and setGoogleBilling decides whether billing calls are forwarded. Initialization stores the game
 * id and channel source, marks the SDK as initialized, reports a game start and runs an update
 * check; payment calls return INITSDKERROR before that. Instance methods are reached through the
 * lazily created singleton returned by getInstance.
 */
package com.ixlero.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.slidebar.data.PPSGameSlidebar;
import com.ixlero.sdk.util.GeneraryUsing;

/**
 * PPSGame平台开放接口
 */
public class PPSPlatform {
	public static final String TAG = PPSPlatform.class.getSimpleName();
	private static PPSPlatform platform;
	private static final String SDKVERSION = "v3.6.4";

	private PPSPlatform() {
	}

	/**
	 * Creation is synchronized on the class, so concurrent first calls share one instance. Later
	 * calls still take the lock.
	 */
	public static PPSPlatform getInstance() {
		synchronized (PPSPlatform.class) {
			if (platform == null) {
				platform = new PPSPlatform();
			}
		}
		return platform;
	}

	/**
	 * 设置是否为调试模式
	 * @param isDebug
	 */
	public static void setDebug(boolean isDebug) {
		PPSConfigManager.isDebug = isDebug;
	}
	
	/**
	 * 设置国家地区
	 * @param country
	 */
	public static void setCountry(PPSPlatformConstans.Country country) {
		PPSPlatformConstans.defaultCountry = country;
	}
	
	/**
	 * 设置是否支持GooglePlay支付
	 * @param googleBilling
	 */
	public static void setGoogleBilling(boolean googleBilling) {
		PPSPaymetManager.isGoogleBilling = googleBilling;
	}

	/**
	 * 初始化SDK
	 * @param activity
	 * @param gameId
	 * @param qudaoId
	 * @return
	 */
	@Deprecated
	public static int initPPSPlatform(Activity activity, String gameId,
			String qudaoId) {
		int status;
		// Null and empty ids are rejected with separate codes before any state is set. gameId is
		// checked first, so when both ids are empty GAMEIDERROR is returned.
		if (gameId == null || gameId.length() == 0) {
			status = PPSResultCode.GAMEIDERROR;
			Log.e(PPSPlatform.TAG, "传入的gameId为空！");
			return status;
		}

		if (qudaoId == null || qudaoId.length() == 0) {
			status = PPSResultCode.QUDAOIDERROR;
			Log.e(PPSPlatform.TAG, "传入的qudaoId为空！");
			return status;
		}

		try {
			// The parse only confirms that gameId fits an int, and the string itself is what gets
			// stored. For example, "1001" passes, while "10a1" or "99999999999" go to INITSDKERROR
			// with nothing stored.
			Integer.parseInt(gameId);
			status = PPSResultCode.SUCCESSCODE;
			PPSUserManager.GAME_ID = gameId;
			PPSMobileStatus.SOURCE = qudaoId;

			// From here on the SDK counts as initialized, before the start report and the update
			// check run.
			PPSConfigManager.setInitSDK(activity, true);

			// A source containing this substring turns that ad posting off.
			if (PPSMobileStatus.SOURCE.contains("baidu"))
				PPSAdManager.setPostBaidu(false);

			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "initPPSPlatform");
			startGame(activity);
			// updateAppVersion replaces the null listener with a no-op one.
			updateAppVersion(activity, null);
		} catch (NumberFormatException e) {
			status = PPSResultCode.INITSDKERROR;
			e.printStackTrace();
			Log.e(PPSPlatform.TAG, gameId + " => gameid error");
			GeneraryUsing.showToast(activity, gameId + " => gameid error");
		}

		return status;
	}

	/**
	 * 初始化SDK，自动获取qudaoId
	 * @param activity
	 * @param gameId
	 * @return
	 */
	public static int initPPSPlatform(Activity activity, String gameId) {
		int status;
		if (gameId == null || gameId.length() == 0) {
			status = PPSResultCode.GAMEIDERROR;
			Log.e(PPSPlatform.TAG, "传入的gameId为空！");
			return status;
		}

		try {
			Integer.parseInt(gameId);
			status = PPSResultCode.SUCCESSCODE;
			PPSUserManager.GAME_ID = gameId;

			// The channel id is read instead of passed in. If reading fails, QUDAOIDERROR is
			// returned after GAME_ID has already been stored, and the SDK is not marked
			// initialized.
			if (!GeneraryUsing.readChannelId(activity)) {
				status = PPSResultCode.QUDAOIDERROR;
				return status;
			}

			PPSConfigManager.setInitSDK(activity, true);

			if (PPSMobileStatus.SOURCE.contains("baidu"))
				PPSAdManager.setPostBaidu(false);

			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "initPPSPlatform");
			startGame(activity);
			updateAppVersion(activity, null);
		} catch (NumberFormatException e) {
			status = PPSResultCode.INITSDKERROR;
			e.printStackTrace();
			Log.e(PPSPlatform.TAG, gameId + " => gameid error");
			GeneraryUsing.showToast(activity, gameId + " => gameid error");
		}

		return status;
	}

	/**
	 * 设置是否启用游客登陆
	 * @param open
	 */
	public static void openGuest(boolean open) {
		PPSUserManager.setOPENGUEST(open);
	}

	/**
	 * 启动游戏渠道统计
	 * @param context
	 * @return
	 */
	public static int startGame(Context context) {
		// startGame, createRole and enterGame pass straight to PPSAdManager and return its result
		// code unchanged.
		return PPSAdManager.startGame(context);
	}

	/**
	 * 创建角色渠道统计
	 * @param context
	 * @param serverId
	 * @return
	 */
	public static int createRole(Context context, String serverId) {
		return PPSAdManager.createRole(context, serverId);
	}

	/**
	 * 进入游戏渠道统计
	 * @param context
	 * @param serverId
	 * @return
	 */
	public static int enterGame(Context context, String serverId) {
		return PPSAdManager.enterGame(context, serverId);
	}

	public static String getSDKVersion() {
		return SDKVERSION;
	}

	/**
	 * 检测更新app
	 * @param activity
	 * @param callBackListener
	 * @return
	 */
	public static int updateAppVersion(Activity activity,
			UpdateAppCallBackListener<Integer> callBackListener) {
		// A no-op listener stands in for null, so PPSUpdateManager always receives a callback
		// object.
		if (callBackListener == null) {
			callBackListener = new UpdateAppCallBackListener<Integer>() {
				@Override
				public void asynCallBack(int requestCode, Integer result) {}
			};
		}
		return PPSUpdateManager.updateAppVersion(activity, callBackListener);
	}

	/**
	 * 设置是否延迟登陆
	 * @param isDelay
	 * @return
	 */
	@Deprecated
	public int setDelayLogin(boolean isDelay) {
		return PPSUserManager.setDelayLogin(isDelay);
	}
	
	/**
	 * 设置是否延迟登陆
	 * @param isDelay
	 * @param time 延迟时间
	 * @return
	 */
	public int setDelayLogin(boolean isDelay, int time) {
		return PPSUserManager.setDelayLogin(isDelay, time);
	}

	/**
	 * 设置是否显示自动登陆页面
	 * @param isShow
	 */
	public void setShowSwitchAccount(boolean isShow) {
		PPSUserManager.setShowAutoLoginView(isShow);
	}

	/**
	 * 调用登陆
	 * @param activity
	 * @param listener
	 * @return
	 */
	public int ppsLogin(Activity activity, PPSPlatformListener listener) {
		return PPSUserManager.ppsLogin(activity, listener);
	}

	/**
	 * 调用游客登陆
	 * @param activity
	 * @param listener
	 * @return
	 */
	public int ppsGeustLogin(Activity activity, PPSPlatformListener listener) {
		return PPSUserManager.ppsGeustLogin(activity, listener);
	}

	/**
	 * 调用注销
	 * @param activity
	 * @param listener
	 * @return
	 */
	public int ppsLogout(Activity activity, PPSPlatformListener listener) {
		return PPSUserManager.ppsLogout(activity, listener);
	}

	/**
	 * 调用个人中心
	 * @param activity
	 * @param roleId
	 * @param serverId
	 * @param listener
	 * @return
	 */
	public int ppsAccountCenter(Activity activity, String roleId,
			String serverId, PPSPlatformListener listener) {
		// The account center is not available for Taiwan. An error code is returned and nothing
		// opens.
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
			return PPSResultCode.PPSACCOUNTCENTERERROR;
		} else {
			return PPSUserManager.ppsAccountCenter(activity, roleId, serverId,
					listener);
		}
	}
	/**
	 * 调用个人中心
	 * @param activity
	 * @param listener
	 * @return
	 */
	public int ppsAccountCenter(Activity activity, PPSPlatformListener listener){
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
			return PPSResultCode.PPSACCOUNTCENTERERROR;
		} else {
			return PPSUserManager.ppsAccountCenter(activity, listener);
		}
		
	}
	
	/**
	 * 设置个人中心中是否隐藏充值入口
	 * @param isHidden
	 * @return
	 */
	public int setPruchaseIsHiddenInAccountCenter(boolean isHidden) {
		return PPSUserManager.setPruchaseIsHiddenInAccountCenter(isHidden);
	}
	
	/**
	 * 反馈角色信息
	 * @param context
	 * @param roleId
	 * @param serverId
	 * @return
	 */
	public int setRoleIdAndServerId(Context context, String roleId, String serverId) {
		return PPSConfigManager.setRoleIdAndServerId(context, roleId, serverId);
	}

	/**
	 * 调用支付
	 * @param activity
	 * @param roleId
	 * @param serverId
	 * @param listener
	 * @return
	 */
	public int ppsPayment(Activity activity, String roleId, String serverId,
			PPSPlatformListener listener) {
		// All three payment overloads end in PPSPaymetManager's full overload. The shorter ones
		// pass empty custom data and money 0.
		return PPSPaymetManager.ppsPayment(activity, roleId, serverId, listener);
	}

	public int ppsPayment(Activity activity, String roleId, String serverId,
			String userData, PPSPlatformListener listener) {
				return PPSPaymetManager.ppsPayment(activity, roleId, serverId, userData, listener);
	}
	

	public int ppsPayment(Activity activity, int money, String roleId,
			String serverId, String userData, PPSPlatformListener listener) {
		return PPSPaymetManager.ppsPayment(activity, money, roleId, serverId, userData, listener);
	}
	
	/**
	 * 调用Google支付
	 * @param activity
	 * @param sku 商品ID
	 * @param money 金额
	 * @param roleId
	 * @param serverId
	 * @param userData
	 * @param listener
	 * @return
	 */
	public int googlePlay(Activity activity, String sku, int money,
			String roleId, String serverId, String userData,
			PPSPlatformListener listener) {
		// With Google billing disabled, this returns GOOGLEBILLINGERROR without validating any
		// argument or storing the listener.
		if (PPSPaymetManager.isGoogleBilling)
			return PPSPaymetManager.googlePlay(activity, sku, money, roleId, serverId, userData, listener);
		return PPSResultCode.GOOGLEBILLINGERROR;
	}
	
	/**
	 * Google支付结果回调，在游戏Activity的onActivityResult中调用
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void handleGoogleBillingResult(int requestCode, int resultCode,
			Intent data) {
		// Ignored without any result while Google billing is disabled.
		if (PPSPaymetManager.isGoogleBilling)
			PPSPaymetManager.handleGoogleBillingResult(requestCode, resultCode, data);
	}

	@Deprecated
	public static void setIsDevServerId(boolean isDevServerId) {
		PPSConfigManager.setDev(isDevServerId);
	}

	/**
	 * 调用切换账号
	 * @param activity
	 * @param listener
	 * @return
	 */
	public int ppsChangeAccount(Activity activity, PPSPlatformListener listener) {
		return PPSUserManager.ppsChangeAccount(activity, listener);
	}

	public PPSUser getLoginUser() {
		return PPSGameLoginApi.getUser();
	}
	
	public boolean isLogin() {
		return PPSGameLoginApi.isLogin();
	}

	/**
	 * 获取监听
	 * @return
	 */
	public PPSPlatformListener getListener() {
		return PPSConfigManager.getListener();
	}

	/**
	 * 覆盖监听
	 * @param listener
	 */
	public void setListener(PPSPlatformListener listener) {
		// Writes the same shared listener that every payment call replaces, so a later payment
		// call overrides the listener set here.
		PPSConfigManager.setListener(listener);
	}
	
	/**
	 * 初始化侧滑菜单
	 * @param activity
	 */
	public void initSlideBar(final Activity activity){
		// Nothing happens unless a user is logged in.
		PPSUser user = getLoginUser();
		if (user != null) {
			String strGameID = PPSUserManager.GAME_ID;
			String authcookie = PPSGameApiConfig.getAuthCookie();
			String strUid = user.uid;
			String strUsername = user.name;
			String strPhoneNum = user.phone;
			boolean isGeustLogin = PPSGameLoginApi.GUESTISLOGIN;
			String email = user.email;
			String userIconUrl = user.face;
			
			// The update listener is registered before initSlideBar and saves the new user name
			// and password whenever the slide bar reports a change.
			PPSGameSlidebar.getInstance().setOnupdateUserInfoListener(new PPSGameSlidebar.OnUpdateUserInfoListener(){
				@Override
				public void update(String userName, String newPassword){
					GeneraryUsing.saveLoginUser(activity, userName, newPassword);
				}
			});
			PPSGameSlidebar.getInstance().initSlideBar(activity, strGameID, authcookie, strUid, strUsername, strPhoneNum, isGeustLogin, email, userIconUrl);
		}
	}
}
