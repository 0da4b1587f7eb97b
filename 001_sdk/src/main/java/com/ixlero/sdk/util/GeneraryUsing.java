/*
 * Static helpers for an Android game SDK: network checks, dialogs and toasts, and persistence of
 * login state. Login data is split between the private SharedPreferences file "PPSUserInfo"
 * (flags, third-party login fields, macId) and an encrypted JSON file "ppsgame/data.txt" on
 * external storage. The file holds three keys: LastLoginName, AllLoginUser (a nested JSON map of
 * name to encrypted password) and gameids (joined by "∑"). Readers go through getCacheDataByKey,
 * which decrypts and parses the whole file on each call. Writers rebuild the full map and
 * overwrite the file through saveCacheDataToSDCard. When external storage is not mounted, reads
 * return null and writes do nothing.
 */
package com.ixlero.sdk.util;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.widget.PPSGameDailog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

/**
 * 通用工具类
 */
public class GeneraryUsing {

	// 本地缓存加解密使用的密钥
	private static final String CRYPTO_KEY = "YOUR_CRYPTO_KEY";

	/**
	 * 判断网络连接状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Wi-Fi is checked first, so the ConnectivityManager query runs only when Wi-Fi reports no
		// address.
		if (!(isWiFiActive(context) || is3GAvailable(context))) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * 判断WIfi是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWiFiActive(Context context) {
		WifiManager mWifiManager = null;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The connection info may be null; that case is treated as address 0.
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		// Wi-Fi counts as active only when it is enabled and has a nonzero IP. For example,
		// enabled but not yet associated gives an ipAddress of 0, so the result is false.
		if (mWifiManager.isWifiEnabled() && ipAddress != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断当前是否有可用的活动网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean is3GAvailable(Context context) {

		// The network type is never inspected: any active network whose info reports available
		// returns true, Wi-Fi included.
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null)
			return false;
		State mobile = null;
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info == null)
			return false;
		// Converting to State only to compare it back makes the result equal to
		// info.isAvailable().
		mobile = info.isAvailable() ? State.CONNECTED : State.DISCONNECTED;
		if (mobile == State.CONNECTED) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 错误提示框
	 * 
	 * @param context
	 * @param message
	 */
	public static Builder createAlertDialog(Context context, String message) {
		// The builder is returned without being shown, so the caller must call create()/show().
		// Title and button text are looked up by resource name through PPSResourcesUtil.
		Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_dialog_title_normal"));
		builder.setPositiveButton(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_dialog_commit"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setMessage(message);
		return builder;
	}

	/**
	 * 显示提示框
	 * 
	 * @param context
	 * @param messaage
	 * @param cancleShow
	 * @param dl
	 */
	public static void createPPSGameDialog(final Context context, String messaage, boolean cancleShow, PPSGameDailog.PPSGameDialogListener dl) {
		// The dialog is shown at once. The listener receives the button events, and cancleShow
		// controls whether a cancel button appears.
		PPSGameDailog dialog = new PPSGameDailog(context);
		dialog.setMessage(messaage);
		dialog.setDialogListener(dl);
		dialog.setCancelButtonShow(cancleShow);
		dialog.show();
	}

	/**
	 * 显示自定义居中的Toast
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);// 居中显示

		toast.show();

	}

	/**
	 * 
	 * 游戏登陆提示信息
	 * 
	 * @param context
	 * @param loginName
	 */
	public static void showWelcomeGame(Context context, String loginName) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		// The layout is inflated with no parent, so its own root layout params are not applied
		// against a container.
		View rootView = mInflater.inflate(PPSResourcesUtil.getLayoutId(context, "pps_toast_view"), null);
		TextView tvMsg = (TextView) rootView.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_toast_msg"));
		String message = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_welcome_toast");

		// The resource string is used as a format pattern, so it must contain a specifier for
		// loginName to appear in the text.
		tvMsg.setText(String.format(message, loginName));
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Placed at the top of the screen with a 100-pixel vertical offset.
		toast.setGravity(Gravity.TOP, 0, 100);
		toast.setView(rootView);
		toast.show();
	}

	/**
	 * 保存最近登录的用户信息和所有登录过的用户信息
	 * 
	 * @param context
	 * @param loginName
	 * @param password
	 */
	public static void saveLoginUser(Context context, String loginName, String password) {
		// A null or empty name or password stores nothing at all.
		if (loginName == null || "".equals(loginName) || password == null || "".equals(password)) {
			return;
		}

		loginName.trim();
		password.trim();
		// 加密密码
		try {
			// The password is encrypted with CRYPTO_KEY; getPasswordByUsername decrypts it with
			// the same key.
			password = SimpleCrypto.encrypt(CRYPTO_KEY, password);
		} catch (Exception e) {

			e.printStackTrace();
		}

		// The only preference written here is isThird=false, so getIsThirdLogin reports a normal
		// account login afterwards.
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		GsonBuilder gsonb = new GsonBuilder();
		gsonb.excludeFieldsWithoutExposeAnnotation();
		Gson gson = gsonb.create();

		Map<String, String> allLoginUser = null;
		// The value is null when storage is unmounted, the file is missing or decryption fails; a
		// fresh map is then started and earlier users are not carried over.
		String map = getCacheDataByKey(context, "AllLoginUser");
		if (map == null || "".equals(map)) {
			allLoginUser = new HashMap<String, String>();
		} else {
			allLoginUser = gson.fromJson(map, new TypeToken<Map<String, String>>() {
			}.getType());
		}

		// An existing entry for the same name is replaced, so each name appears once with its
		// latest password.
		if (allLoginUser.containsKey(loginName)) {
			allLoginUser.remove(loginName);
		}
		allLoginUser.put(loginName, password);
		editor.putBoolean("isThird", false);
		editor.commit();
		// gameids is one string joined by "∑". GAME_ID is appended only when the string does not
		// already contain it, e.g. "a" becomes "a∑" followed by GAME_ID.
		String gameids = getCacheDataByKey(context, "gameids");
		if (gameids == null || "".equals(gameids)) {
			gameids = PPSUserManager.GAME_ID;
		} else {
			if (!gameids.contains(PPSUserManager.GAME_ID)) {
				gameids = gameids + "∑" + PPSUserManager.GAME_ID;
			}
		}
		// The file is rebuilt with exactly these three keys, so any other key previously in it is
		// dropped.
		Map<String, String> data = new HashMap<String, String>();
		data.put("LastLoginName", loginName);
		data.put("AllLoginUser", gson.toJson(allLoginUser));
		data.put("gameids", gameids);
		saveCacheDataToSDCard(context, gson.toJson(data));

	}

	/**
	 * 保存第三登陆用户信息
	 * 
	 * @param context
	 * @param loginType
	 * @param loginCookie
	 * @param nickName
	 */
	public static void saveThirdLoginUser(Context context, String loginType, String loginCookie, String nickName) {

		// Third-party login data goes only to preferences, not to the external file; isThird=true
		// is what getIsThirdLogin later reads.
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("loginType", loginType);
		editor.putString("loginCookie", loginCookie);
		editor.putString("nickName", nickName);
		editor.putBoolean("isThird", true);
		editor.commit();

	}

	/**
	 * 保存mobileToken到SDCard
	 * 
	 * @param phoneNo
	 * @param mobileToken
	 */
	public static void saveMobileToken(Context context, String phoneNo, String mobileToken) {
		// The cache file is rewritten with LastLoginName set to the phone number, while the
		// existing user map and game ids are kept. No password entry is added.
		String map = getCacheDataByKey(context, "AllLoginUser");
		Map<String, String> allLoginUser = null;
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		if (map == null || "".equals(map)) {
			allLoginUser = new HashMap<String, String>();
		} else {

			allLoginUser = gson.fromJson(map, new TypeToken<Map<String, String>>() {
			}.getType());
		}
		String gameids = getCacheDataByKey(context, "gameids");
		if (gameids == null || "".equals(gameids)) {
			gameids = PPSUserManager.GAME_ID;
		} else {
			if (!gameids.contains(PPSUserManager.GAME_ID)) {
				gameids = gameids + "∑" + PPSUserManager.GAME_ID;
			}
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("LastLoginName", phoneNo);
		data.put("AllLoginUser", gson.toJson(allLoginUser));
		data.put("gameids", gameids);
		saveCacheDataToSDCard(context, gson.toJson(data));
		// The token goes to a separate file, ppsgame.data, beside data.txt.
		if (!GeneraryUsing.verifyUnmountedSDCard()) {
			return;
		}

		BufferedWriter bw = null;
		try {

			File path = Environment.getExternalStorageDirectory();
			path = new File(path.getPath() + "/ppsgame");
			if (!path.exists()) {
				path.mkdirs();
			}

			String name = path.getPath() + "/ppsgame.data";
			File mFile = new File(name);

			if (!mFile.exists()) {
				mFile.createNewFile();
			}
			// For example, phone "123" and token "abc" give "123&abc" before encryption;
			// getMobileToken returns the decrypted string in this same form.
			String accesstoken = phoneNo + "&" + mobileToken;
			// 内容
			String tmpStr = SimpleCrypto.encrypt(CRYPTO_KEY, accesstoken);

			// FileWriter truncates the file, so only the latest token is kept.
			bw = new BufferedWriter(new FileWriter(mFile));

			bw.write(tmpStr);

			bw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从SDCard读取保存的"手机号&mobileToken"
	 * 
	 * @param context
	 * @return
	 */
	public static String getMobileToken(Context context) {
		// Returns null when storage is unmounted, when the folder or file is missing, or when
		// reading or decryption throws.
		if (GeneraryUsing.verifyUnmountedSDCard() == false) {
			return null;
		}
		String cacheData = null;
		File path = Environment.getExternalStorageDirectory();
		path = new File(path.getPath() + "/ppsgame");
		if (!path.exists()) {
			return null;
		}

		String name = path.getPath() + "/ppsgame.data";
		File mFile = new File(name);

		if (!mFile.exists()) {
			return null;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(mFile)));
			// Only the first line is read, which matches the single write in saveMobileToken.
			String cacheString = br.readLine();
			cacheString = SimpleCrypto.decrypt(CRYPTO_KEY, cacheString);
			cacheData = cacheString;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

		return cacheData;
	}

	/**
	 * 获取最后是否是第三方登陆的标记 true:是 false:否
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getIsThirdLogin(Context context) {

		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		// The default is false when no login has been saved yet.
		return sp.getBoolean("isThird", false);

	}

	/**
	 * 游客登录使用的方式
	 * 
	 * @param context
	 * @param isguestLogin
	 */
	public static void setGuestFlag(Context context, boolean isguestLogin) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The key "guestLoin" is written exactly as spelled; getGuestFlag reads the same key.
		editor.putBoolean("guestLoin", isguestLogin);
		editor.commit();

	}

	/**
	 * 获取游客登录的方式
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getGuestFlag(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		return sp.getBoolean("guestLoin", false);

	}

	/**
	 * 获取最后登陆的的用户
	 * 
	 * @param context
	 * @return
	 */
	public static String getLastLoginUser(Context context) {
		// Null when storage is unmounted, the file is missing or the key is absent.
		return getCacheDataByKey(context, "LastLoginName");
	}

	/**
	 * 获取最后一次登录的方式
	 * 
	 * @param context
	 * @return
	 */
	public static String getLoginType(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);

		// The empty-string default means no third-party login was stored.
		return sp.getString("loginType", "");
	}

	/**
	 * 获取最后一次登陆的用户cookie值
	 * 
	 * @param context
	 * @return
	 */
	public static String getCookie(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);

		return sp.getString("loginCookie", "");
	}


	/**
	 * 获取最后一次登陆的用户nickname值
	 * 
	 * @param context
	 * @return
	 */
	public static String getNickName(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);

		return sp.getString("nickName", "");
	}

	/**
	 * 获取所有登录过的用户信息
	 * 
	 * @param context
	 * @return
	 */
	public static Set<String> getAllLoginUser(Context context) {
		// Returns null, not an empty set, when there is no cached user map, so callers must check
		// for null.
		Set<String> allUsers = null;
		
		String map = getCacheDataByKey(context, "AllLoginUser");
		if (map != null && map.trim().length() > 0) {

			GsonBuilder gsonb = new GsonBuilder();
			gsonb.excludeFieldsWithoutExposeAnnotation();
			Gson gson = gsonb.create();
			Map<String, String> allLoginUser = null;
			allLoginUser = gson.fromJson(map, new TypeToken<Map<String, String>>() {
			}.getType());

			 // keySet is a view of the freshly parsed map; it is not linked to the stored file.
			 allUsers = allLoginUser.keySet();
		}
		return allUsers;
	}

	/**
	 * 根据用户名获取其密码
	 * 
	 * @param context
	 * @param name
	 *            理论上不能为null或空
	 * @return
	 */
	public static String getPasswordByUsername(Context context, String name) {
		// The empty string covers a missing name, an unknown user and a missing cache alike.
		if (name == null || "".equals(name)) {
			return "";
		}
		String allMapStrings = getCacheDataByKey(context, "AllLoginUser");
		String password = "";
		// 拿所有登录过的用户及密码
		if (allMapStrings != null && allMapStrings.trim().length() > 0) {

			GsonBuilder gsonb = new GsonBuilder();
			gsonb.excludeFieldsWithoutExposeAnnotation();
			Gson gson = gsonb.create();
			Map<String, String> allLoginUser = null;
			allLoginUser = gson.fromJson(allMapStrings, new TypeToken<Map<String, String>>() {
			}.getType());
			if (allLoginUser.containsKey(name)) {
				password = allLoginUser.get(name);
				// 解码得到原登录密码
				try {
					// The stored value is encrypted; decrypting it with CRYPTO_KEY restores the
					// password saved by saveLoginUser.
					password = SimpleCrypto.decrypt(CRYPTO_KEY, allLoginUser.get(name));

				} catch (Exception e) {

					e.printStackTrace();
				}
				return password;
			}

		}
		return password;
	}

	/**
	 * 获取游戏启动是否自动登陆的标记
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getIsAutoLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);

		// Auto-login defaults to on until setIsAutoLogin(false) is called.
		return sp.getBoolean("autoLogin", true);
	}

	/**
	 * 设置是否自动登录
	 * 
	 * @param context
	 * @param isAutoLogin
	 */
	public static void setIsAutoLogin(Context context, boolean isAutoLogin) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("autoLogin", isAutoLogin);
		editor.commit();
	}

	/**
	 * 保存用户登录成功后返回的macid ,作为自动登陆使用
	 * 
	 * @param context
	 * @param macId
	 */
	public static void setMacId(Context context, String macId) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Stored plainly in preferences; getMacId returns "" when it was never set.
		editor.putString("macId", macId);
		editor.commit();
	}

	/**
	 * 获取保存的macId
	 * 
	 * @param context
	 * @return String macid
	 */
	public static String getMacId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		return sp.getString("macId", "");
	}

	/**
	 * 获取packetid
	 * 
	 * @return
	 */
	public static boolean readChannelId(Context context) {

		try {
			// The properties file is read from the app's assets at this fixed path.
			InputStream is = context.getAssets().open("zConfig/pps_packetid.properties");

			Properties properties = new Properties();
			properties.load(is);

			// Sets the shared static PPSMobileStatus.SOURCE, falling back to "pps_test" when
			// qudaoId is absent.
			PPSMobileStatus.SOURCE = properties.getProperty("qudaoId", "pps_test");

			is.close();
			return true;
		} catch (IOException e) {
			// On an IOException, false is returned and SOURCE keeps its previous value.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置是否是首次启动游戏
	 * 
	 * @param context
	 * @param flag
	 */
	public static void setFisrtBoot(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("firstboot", flag);
		editor.commit();
	}

	/**
	 * 判断是否是首次启动游戏
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isFirstBoot(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		// Defaults to true, so a new install counts as a first boot until setFisrtBoot(false) is
		// stored.
		return sp.getBoolean("firstboot", true);
	}

	/**
	 * 加密后保存登陆使用的用户信息
	 * 
	 * @param context
	 * @param data
	 *            map{"LastLoginName":"username",
	 *            "AllLoginUser":"{username1:password1,username2:password2}"
	 *            ,"gameids":"gameid1∑gameid2"}
	 */
	public static void saveCacheDataToSDCard(Context context, String data) {
		// Nothing is written while storage is unmounted, and the caller gets no signal of it.
		if (GeneraryUsing.verifyUnmountedSDCard() == false) {
			return;
		}

		BufferedWriter bw = null;
		File path = Environment.getExternalStorageDirectory();
		path = new File(path.getPath() + "/ppsgame");
		if (!path.exists()) {
			path.mkdirs();
		}

		String name = path.getPath() + "/data.txt";
		File mFile = new File(name);
		try {
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
			// 内容
			String tmpStr = SimpleCrypto.encrypt(CRYPTO_KEY, data);

			// The file is overwritten, not appended, so each save replaces the whole cache.
			bw = new BufferedWriter(new FileWriter(mFile));

			bw.write(tmpStr);

			bw.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 获取本机缓存的id
	 * 
	 * @param context
	 * @return
	 */
	public static List<String> getFastLoginGameId(Context context) {
		// Returns null when no ids are cached; otherwise splits on "∑", e.g. "a∑b" gives [a, b].
		String gameids = getCacheDataByKey(context, "gameids");
		if (gameids == null || "".equals(gameids)) {
			return null;
		}
		List<String> tgameids = new ArrayList<String>();
		String[] temp = gameids.split("∑");
		for (String gameid : temp) {
			tgameids.add(gameid);
		}
		return tgameids;
	}

	/**
	 * 根据key获取保存在SDcard上的数据
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getCacheDataByKey(Context context, String key) {
		// Each call re-reads and decrypts the file, so saveLoginUser, which asks for two keys,
		// reads it twice.
		Map<String, String> data = getCacheDataFromSDCard(context);
		if (data != null && data.containsKey(key)) {
			return data.get(key);
		}

		return null;
	}

	/**
	 * 获取SDcard保存的缓存
	 * 
	 * @param context
	 * @return
	 */
	public static Map<String, String> getCacheDataFromSDCard(Context context) {
		// Every failure path, including a decrypt or JSON error caught below, ends in null rather
		// than an exception.
		if (GeneraryUsing.verifyUnmountedSDCard() == false) {
			return null;
		}

		File path = Environment.getExternalStorageDirectory();
		path = new File(path.getPath() + "/ppsgame");
		if (!path.exists()) {
			return null;
		}

		String name = path.getPath() + "/data.txt";
		File mFile = new File(name);

		if (!mFile.exists()) {
			return null;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(mFile)));
			String cacheString = br.readLine();
			cacheString = SimpleCrypto.decrypt(CRYPTO_KEY, cacheString);
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.excludeFieldsWithoutExposeAnnotation();
			Gson gson = gsonb.create();
			Map<String, String> cacheMap = null;
			// The decrypted text must be a flat JSON object whose values are strings; AllLoginUser
			// is itself kept as a JSON string value.
			cacheMap = gson.fromJson(cacheString, new TypeToken<Map<String, String>>() {
			}.getType());

			return cacheMap;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * True only in the MEDIA_MOUNTED state; a read-only mount returns false.
	 */
	public static boolean verifyUnmountedSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 生成指定长度的随机字符串
	 * 
	 * @param length
	 * @return
	 */
	public static String getRandomString(int length) {
		// 36 characters, so each position is a lowercase letter or digit. A length of 0 or less
		// skips the loop and returns "".
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}
}
