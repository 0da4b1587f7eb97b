/*
 * Entry points for login, account switching, logout and the account center. The main methods
 * return INITSDKERROR until the SDK is initialised, store the caller's listener in
 * PPSConfigManager and move UI work onto the activity's thread. ppsLogin picks a path from cached
 * flags: guest login, third-party auto login, or username auto login, which can fall back to a
 * stored phone token. Each path either shows PPSLoginDialog or opens PPSUserActivity. The static
 * ROLE_ID, SERVER_ID and DEV_SERVER_ID fields hold the IDs validated by the account-center
 * overload that takes them.
 */
package com.ixlero.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.PPSUserCenterActivity;
import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.RoleIdException;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.services.PPSExitInfo;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameLogoutApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSExitDialog;
import com.ixlero.sdk.widget.PPSLoginDialog;
import com.ixlero.sdk.widget.PPSProgressDialog;
import com.ixlero.sdk.widget.PPSRegisterDialog;

import java.util.List;

/**
 * 用户模块管理
 */
public class PPSUserManager {
	/**
	 * Only read and written through getOPENGUEST and setOPENGUEST here. ppsLogin chooses guest
	 * login from a cached flag, not from this field.
	 */
	private static boolean OPENGUEST = true; // 默认开启游客登陆
	/**
	 * When true, stored credentials lead to a PPSLoginDialog. When false, every auto-login branch
	 * opens PPSUserActivity instead.
	 */
	private static boolean isShowDelayLogin = true;
	private static boolean isShowAutoLoginView = true;

	/**
	 * Only stored by setDelayLogin(boolean, int) and returned by getDelayTime. No unit or range is
	 * applied in this class.
	 */
	private static int delayTime = 3;

	// 游戏后台申请的游戏ID
	public static String GAME_ID = "10002";
	// 游戏服服务器ID
	public static String SERVER_ID = "";
	// 游戏开发服服务器ID
	public static String DEV_SERVER_ID = "";
	// 角色ID
	public static String ROLE_ID = "";

	public static void setShowAutoLoginView(boolean isShow) {
		isShowAutoLoginView = isShow;
	}

	public static boolean getShowAutoLoginView() {
		return isShowAutoLoginView;
	}

	public static int getDelayTime() {
		return PPSUserManager.delayTime;
	}

	/**
	 * 设置延迟登录的时间
	 * 
	 * @param isDelayLogin
	 *            延迟登录
	 * @param delayTime
	 *            时间
	 * @return
	 */
	public static int setDelayLogin(boolean isDelayLogin, int delayTime) {
		// The time is stored before the init check, so it changes even when the call returns
		// INITSDKERROR and leaves isShowDelayLogin as it was.
		PPSUserManager.delayTime = delayTime;
		return setDelayLogin(isDelayLogin);
	}

	/**
	 * 设置是否延迟倒计时登录
	 * 
	 * @param isDelayLogin
	 *            延迟登录
	 * 
	 * @return
	 */
	public static int setDelayLogin(boolean isDelayLogin) {
		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i("pps-sdk", "setDelayLogin " + isDelayLogin);
			PPSUserManager.isShowDelayLogin = isDelayLogin;
			return PPSResultCode.SUCCESSCODE;
		} else {
			return PPSResultCode.INITSDKERROR;
		}
	}

	public static boolean getOPENGUEST() {
		return OPENGUEST;
	}

	public static void setOPENGUEST(boolean oPENGUEST) {
		OPENGUEST = oPENGUEST;
	}

	/**
	 * 登录
	 * 
	 * @param activity
	 *            application
	 * @param listener
	 *            PPSPlatformListener
	 * @return 返回码，正常是SUCCESSCODE，其他请参照返回值的文档说明
	 */
	public static int ppsLogin(final Activity activity, final PPSPlatformListener listener) {
		// Returns SUCCESSCODE as soon as the runnable is posted. The actual login outcome is not
		// reflected in this return value.
		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i("pps-sdk", "ppsLogin");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The listener is set inside the runnable, so until it runs, any earlier
					// listener stays registered.
					PPSConfigManager.setListener(listener);
					boolean guestLogin = GeneraryUsing.getGuestFlag(activity);
					// The guest flag takes precedence over the third-party flag, and username auto
					// login is the default path.
					if (guestLogin) {
						// The nested call checks init again and posts a second runnable, so the
						// guest progress dialog appears one UI-loop turn later. Its return code is
						// ignored.
						ppsGeustLogin(activity, listener);
					} else {
						boolean isThirdLogin = GeneraryUsing.getIsThirdLogin(activity);
						if (isThirdLogin) {
							autoThirdLogin(activity);
						} else {
							autoUserLogin(activity);
						}
					}
				}
			});
			return PPSResultCode.SUCCESSCODE;
		} else {
			return PPSResultCode.INITSDKERROR;
		}
	}

	/**
	 * 游客登陆
	 * 
	 * @param activity
	 * @param listener
	 * @return int
	 */
	public static int ppsGeustLogin(final Activity activity, final PPSPlatformListener listener) {
		if (PPSConfigManager.isInitSDK()) {
			PPSConfigManager.setListener(listener);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog cannot be cancelled by the user, so it stays up while the guest
					// request is pending. Both callbacks dismiss it.
					final PPSProgressDialog dialog = PPSProgressDialog.createDialog(activity, "pps_payment_progress_dialog");
					dialog.setMessage(PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_guest_login"));
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
					PPSGameLoginApi.guestLogin(activity, new PPSGameApiListener<Object>() {

						@Override
						public void loadFinish(Object result) {
							// Only the failure path calls listener.loginResult. This success
							// callback just closes the dialog.
							dialog.dismiss();
						}

						@Override
						public void loadFailed(String error) {
							dialog.dismiss();
							// A null listener is allowed here: the failure is then only reflected
							// by the dialog closing.
							if (listener != null)
								listener.loginResult(PPSResultCode.ERRORLOGIN, null);
						}
					});
				}
			});
			return PPSResultCode.SUCCESSCODE;
		} else {
			return PPSResultCode.INITSDKERROR;
		}
	}

	private static void autoThirdLogin(final Activity activity) {
		boolean autoLogin = GeneraryUsing.getIsAutoLogin(activity);
		String loginType = GeneraryUsing.getLoginType(activity);
		String loginCookie = GeneraryUsing.getCookie(activity);
		String nickname = GeneraryUsing.getNickName(activity);
		// All three conditions must hold: the auto-login flag is set, and both loginType and the
		// cookie are non-empty. The nickname may be empty. For example, autoLogin true with an
		// empty cookie opens PPSUserActivity.
		boolean isLogin = autoLogin && !TextUtils.isEmpty(loginType) && !TextUtils.isEmpty(loginCookie);
		if (isLogin) {
			if (isShowDelayLogin) {
				// The login type is cached as a string and parsed into the int mode the dialog
				// takes, for example "2" becomes 2.
				int loginMode = Integer.parseInt(loginType);
				PPSLoginDialog loginDialog = new PPSLoginDialog(activity, PPSResourcesUtil.getStyleId(activity, "PPSProgressDialog"));
				loginDialog.setThirdUserInfo(loginMode, nickname, loginCookie);
				loginDialog.show();
			} else {
				Intent intent = new Intent(activity, PPSUserActivity.class);
				activity.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(activity, PPSUserActivity.class);
			activity.startActivity(intent);
		}
	}

	private static void autoUserLogin(final Activity activity) {
		boolean autoLogin = GeneraryUsing.getIsAutoLogin(activity);
		boolean fastLogin = false;
		String username = GeneraryUsing.getLastLoginUser(activity);
		// Falls back to the "LastLoginName" cache entry when the last login user is null or empty.
		if (username == null || "".equals(username)) {
			username = GeneraryUsing.getCacheDataByKey(activity, "LastLoginName");
		}
		List<String> fastLoginGameId = GeneraryUsing.getFastLoginGameId(activity);
		// fastLogin is true only when the list exists and lacks GAME_ID. With GAME_ID "10002", the
		// list ["10001"] gives true, while ["10002"] or a null list gives false.
		if (fastLoginGameId != null && !fastLoginGameId.contains(GAME_ID)) {
			fastLogin = true;
		} else {
			fastLogin = false;
		}
		// If auto login is off or no username is known, the code skips to the else branch even
		// when a password is cached.
		boolean isLogin = autoLogin && !TextUtils.isEmpty(username);
		if (isLogin) {
			String password = GeneraryUsing.getPasswordByUsername(activity, username);
			// An empty cached password means the account is tried as a phone account through its
			// stored token.
			if (TextUtils.isEmpty(password)) {
				phoneUserAutoLogin(activity, username, fastLogin);
			} else {
				if (isShowDelayLogin) {
					// PPSLOGIN is the default type. FASTLOGIN replaces it only when the fast-login
					// check above passed.
					int loginType = PPSGameApiConfig.PPSLOGIN;
					if (fastLogin)
						loginType = PPSGameApiConfig.FASTLOGIN;// 快速登录账号
					PPSLoginDialog loginDialog = new PPSLoginDialog(activity, PPSResourcesUtil.getStyleId(activity, "PPSProgressDialog"));
					loginDialog.setUerInfo(loginType, username);
					loginDialog.show();
				} else {
					Intent intent = new Intent(activity, PPSUserActivity.class);
					activity.startActivity(intent);
				}
			}
		}
		else {
			// No username with China as the default country shows the registration dialog. Any
			// other case opens PPSUserActivity, for example auto login being off while a saved
			// name exists.
			if (TextUtils.isEmpty(username) && PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
				PPSRegisterDialog registerDialog = new PPSRegisterDialog(activity, PPSResourcesUtil.getStyleId(activity, "PPSProgressDialog"));
				// If show throws for any reason, the user is sent to PPSUserActivity instead, so
				// login still gets a screen.
				try {
					registerDialog.show();
				} catch (Exception e) {
					// 注册框无法显示时改为打开登录页面
					e.printStackTrace();
					Intent intent = new Intent(activity, PPSUserActivity.class);
					activity.startActivity(intent);
				}
			} else {
				Intent intent = new Intent(activity, PPSUserActivity.class);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * 手机号快速登录
	 * 
	 * @param activity
	 * @param loginName
	 * @param fastLogin
	 */
	private static void phoneUserAutoLogin(Activity activity, String loginName, boolean fastLogin) {
		// The cached value holds phone and token joined by '&': "123&xyz" splits into phone "123"
		// and token "xyz".
		String phoneApiPara = GeneraryUsing.getMobileToken(activity);
		if (phoneApiPara != null) {
			String[] cache = phoneApiPara.split("&");
			String phone = cache[0];
			String token = cache[1];
			// The token is used only when it belongs to the same login name. Otherwise the user
			// picks an account in PPSUserActivity.
			if (loginName.equals(phone)) {
				if (isShowDelayLogin) {
					int loginType = PPSGameApiConfig.PHONELOGIN;
					if (fastLogin)
						loginType = PPSGameApiConfig.FASTPHONELOGIN;
					PPSLoginDialog loginDialog = new PPSLoginDialog(activity, PPSResourcesUtil.getStyleId(activity, "PPSProgressDialog"));
					loginDialog.setMobileUserInfo(loginType, phone, token);
					loginDialog.show();
				} else {
					Intent intent = new Intent(activity, PPSUserActivity.class);
					activity.startActivity(intent);
				}
			} else {
				Intent intent = new Intent(activity, PPSUserActivity.class);
				activity.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(activity, PPSUserActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * 切换账号
	 * 
	 * @param activity
	 * @param listener
	 *            监听
	 * @return
	 */
	public static int ppsChangeAccount(final Activity activity, final PPSPlatformListener listener) {
		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "ppsChangeAccount");
			// When no user is logged in, this returns ERRORLOGIN without touching the listener or
			// the auto-login flag.
			if (PPSGameLoginApi.isLogin()) {
				PPSConfigManager.setListener(listener);
				// Clearing the flag makes the non-guest auto-login paths of a later ppsLogin skip
				// stored credentials. They then go to PPSUserActivity, or to registration when no
				// username is known.
				GeneraryUsing.setIsAutoLogin(activity, false);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Logs out with no listener, then opens PPSUserActivity in the same
						// runnable so the account picker follows the logout.
						PPSGameLogoutApi.userLogout(activity, null);
						Intent intent = new Intent(activity, PPSUserActivity.class);
						activity.startActivity(intent);
					}
				});
				return PPSResultCode.SUCCESSCODE;
			} else {
				return PPSResultCode.ERRORLOGIN;
			}
		} else {
			return PPSResultCode.INITSDKERROR;
		}
	}

	/**
	 * 用户注销登陆
	 * 
	 * @param activity
	 *            application
	 * @param listener
	 *            PPSPlatformListener
	 * @return
	 */
	public static int ppsLogout(final Activity activity, final PPSPlatformListener listener) {
		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i("pps-sdk", "ppsLogout");
			PPSConfigManager.setListener(listener);
			// Returns SUCCESSCODE right away. The logout itself happens later inside
			// getExitGuide's callbacks or its cancel handler.
			getExitGuide(activity);
			return PPSResultCode.SUCCESSCODE;
		} else {
			return PPSResultCode.INITSDKERROR;
		}
	}

	private static void getExitGuide(final Activity activity) {
		// Only outside touches are disabled here. A cancel, when it happens, runs the listener
		// attached below.
		final Dialog dialog = PPSProgressDialog.createDialog(activity, "pps_payment_progress_dialog", "PPSExitDialog");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 取消等待框时注销并取消退出信息请求
		final String tag = PPSGameLogoutApi.getExitInfo(activity, new PPSGameApiListener<PPSExitInfo>() {
			@Override
			public void loadFinish(final PPSExitInfo exitInfo) {
				dialog.dismiss();
				// activity已结束时不显示退出框
				if(activity.isFinishing()){
					return;
				}
				// Posted to the UI thread so the exit dialog is built there, whichever thread
				// delivers this callback.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PPSExitDialog exitDialog = new PPSExitDialog(activity, PPSResourcesUtil.getStyleId(activity, "PPSExitDialog"));
						exitDialog.setActivity(activity, exitInfo);
						exitDialog.show();
					}
				});
			}

			@Override
			public void loadFailed(String error) {
				dialog.dismiss();
				// When exit info cannot be loaded, the user is logged out directly without an exit
				// dialog.
				PPSGameLogoutApi.userLogout(activity, null);
			}
		});
		// Attached after the request starts. A dismiss from loadFinish or loadFailed does not
		// trigger this listener; only a cancel does.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PPSGameLogoutApi.userLogout(activity, null);
						// Logout runs first, then the pending exit-info request is cancelled by
						// its tag so a late result does not show an exit dialog.
						PPSGameApiConfig.getRequestQueue(activity).cancelAll(tag);
					}
				});
			}
		});
	}

	/**
	 * 进入用户账号中心
	 * 
	 * @param activity
	 *            application
	 * @param loginListener
	 *            PPSPlatformListener
	 * @return
	 */
	public static int ppsAccountCenter(final Activity activity, PPSPlatformListener loginListener) {
		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "ppsAccountCenter");
			PPSConfigManager.setListener(loginListener);

			// The overload without role and server IDs hides the purchase button; the other
			// overload shows it. The returned code is ignored because init was already checked.
			setPruchaseIsHiddenInAccountCenter(true);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(activity, PPSUserCenterActivity.class);
					activity.startActivity(intent);
				}
			});
			return PPSResultCode.SUCCESSCODE;
		} else {
			return PPSResultCode.INITSDKERROR;
		}
	}

	/**
	 * 进入用户账号中心带参数的
	 * 
	 * @param activity
	 *            application
	 * @param roleId
	 *            角色id
	 * @param serverId
	 *            服务器id
	 * @param loginListener
	 *            PPSPlatformListener
	 * @return
	 */
	public static int ppsAccountCenter(final Activity activity, String roleId, String serverId, PPSPlatformListener loginListener) {
		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "ppsAccountCenter");
			PPSConfigManager.setListener(loginListener);
			try {
				// The role is verified first. If it is invalid, no ID field changes and
				// ROLERIDERROR is returned.
				DataVerification.verifyRoleId(roleId);
				ROLE_ID = roleId;
				// After success, exactly one of SERVER_ID and DEV_SERVER_ID is non-empty. If the
				// server ID is invalid, ROLE_ID has already been updated and the field cleared
				// here stays empty, while the other keeps its old value.
				if (PPSConfigManager.verifyServerIdIsDev(activity)) {
					SERVER_ID = "";
					DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
				} else {
					DEV_SERVER_ID = "";
					SERVER_ID = DataVerification.verifyServerId(serverId);
				}

				setPruchaseIsHiddenInAccountCenter(false);

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(activity, PPSUserCenterActivity.class);
						activity.startActivity(intent);
					}
				});
				return PPSResultCode.SUCCESSCODE;
			} catch (RoleIdException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_payment_roleid_invalid"));
				return PPSResultCode.ROLERIDERROR;
			} catch (ServerIdException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_payment_serverid_invalid"));
				return PPSResultCode.SERVERIDERROR;
			}
		} else {
			return PPSResultCode.INITSDKERROR;
		}
	}

	/**
	 * 设置进入账号中心后，充值按钮的显示
	 * */
	public static int setPruchaseIsHiddenInAccountCenter(boolean pruchaseIsHiddenInAccountCenter) {
		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "setPruchaseIsHiddenInAccountCenter " + pruchaseIsHiddenInAccountCenter);
			// Writes a static flag on PPSPaymetManager; this method itself does nothing else with
			// it.
			PPSPaymetManager.isHiddenPruchase = pruchaseIsHiddenInAccountCenter;
			return PPSResultCode.SUCCESSCODE;
		} else {
			return PPSResultCode.INITSDKERROR;
		}
	}
}
