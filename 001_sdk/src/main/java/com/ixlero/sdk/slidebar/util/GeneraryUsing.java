/*
 * Static helpers for the slide-bar UI: network checks, dialogs and toasts, keyboard control, forum
 * URLs, and login state kept in the PPSUserInfo preferences file. Saved accounts are a JSON map
 * from user name to encrypted password under the key AllLoginUser. When that preference is absent,
 * the readers fall back to an encrypted JSON cache at ppsgame/data.txt on external storage, which
 * saveCacheDataToSDCard overwrites and getCacheDataFromSDCard decrypts and parses. Each
 * PPSUserInfo accessor opens the file by name, so every setter and its getter must use identical
 * key strings.
 */
package com.ixlero.sdk.slidebar.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.widget.PPSGameDailog;
import com.ixlero.sdk.util.SimpleCrypto;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeneraryUsing {
    /**
     * 检查网络是否可用
     *
     * @param context
     */
    public static boolean isNetworkAvailable(Context context) {
        // WiFi is checked first. Only when it is off or has no address does the active-network
        // check decide, so any available active network also makes this return true.
        if (!isWiFiActive(context)) {
            if (!is3GAvailable(context))
                return false;
        }

        return true;
    }

    /**
     * 检查wifi 是否可用
     *
     * @param mContext
     * @return
     */
    public static boolean isWiFiActive(Context mContext) {
        final WifiManager mWifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // A null WifiInfo is treated as address 0, which counts as not connected even when the
        // WiFi radio is enabled.
        final int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();

        if (mWifiManager.isWifiEnabled() && ip != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查3g是否可用
     *
     * @param cxt
     * @return
     */
    public static boolean is3GAvailable(Context cxt) {
        ConnectivityManager cm = (ConnectivityManager) cxt
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // Only the active network is examined, and isAvailable decides the result. The network
            // type is never checked, so an active WiFi network also returns true here.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                return false;
            } else {
                if (ni.isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /*******************************************************************
     * 创建提示对话框
     *
     * @param context
     * @param msg
     *            显示提示消息
     * @return 提示框
     */
    public static AlertDialog.Builder createAlertDialog(Context context,
                                                        String msg) {
        // Title and button text are looked up by resource name through PPSResourcesUtil at run
        // time. The builder is returned unshown, and its single button only dismisses the dialog.
        AlertDialog.Builder noNetWorkDialog = new AlertDialog.Builder(context);
        noNetWorkDialog.setTitle(context.getResources().getString(PPSResourcesUtil.getStringId(context,
                "slidebar_prompt")));
        noNetWorkDialog.setPositiveButton(context.getResources().getString(
                PPSResourcesUtil.getStringId(context, "slidebar_confirmation")), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        noNetWorkDialog.setMessage(msg);
        return noNetWorkDialog;
    }

    /**
     * 创建通用Dialog 可以通过DialogListener 调用监听器里面的方法
     *
     * @param ctx
     * @param msg
     */
    public static void createPPSGameDialog(Context ctx, String msg,
                                           boolean isSelectShow,
                                           PPSGameDailog.PPSGameDialogListener dialogListener) {
        // isSelectShow is forwarded as the cancel-button visibility, button responses go to
        // dialogListener, and the dialog is shown before this method returns.
        PPSGameDailog dg = new PPSGameDailog(ctx);
        dg.setMessage(msg);
        dg.setDialogListener(dialogListener);
        dg.setCancelButtonShow(isSelectShow);
        dg.show();
    }

    /**
     * 弹框
     *
     * @param context
     * @param msg
     */
    public static void showToast(Context context, String msg) {
        // Unlike the toasts in ClipBoradUtil, this one is centred on screen with no offset.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * 保存第三方用户信息
     * @param context
     * @param loginType
     * @param loginCookie
     * @param nickName
     */
    public static void saveThirdLoginUser(Context context, String loginType, String loginCookie, String nickName) {
        // Writes the three third-party values and isThird=true in one synchronous commit, so
        // getIsThirdLogin reports true afterwards. Nothing in this class sets isThird back to
        // false.
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("loginType",loginType);
        editor.putString("loginCookie",loginCookie);
        editor.putString("nickName",nickName);
        editor.putBoolean("isThird", true);
        editor.commit();
    }



    /**
     * 是否第三方登录
     * @param context
     * @return
     */
    public static boolean getIsThirdLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isThird", false);
    }
    /**
     * 是否是游客登录
     * @param context
     * @param isGuestLogin
     */
    public static void setGuestFlag(Context context, boolean isGuestLogin) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        // Uses the key guestLoin, the same key getGuestFlag reads; the two strings must stay
        // identical or the stored flag is never found.
        editor.putBoolean("guestLoin", isGuestLogin);
        editor.commit();
    }

    /**
     * 获取游客信息
     * @param context
     * @return
     */
    public static boolean getGuestFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("guestLoin", false);
    }

    /**
     * 获取上次登录帐号
     * @param context
     */
    public static String getLastLoginUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        // Nothing in this class writes LastLoginName, so this returns an empty string until some
        // other code stores a value under that key.
        return sharedPreferences.getString("LastLoginName", "");
    }

    /**
     * 获取第三方登录类型
     *
     * @param context
     * @return
     */
    public static String getLoginType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getString("loginType", "");
    }


    /**
     * 获取第三方登录cookie
     *
     * @param context
     * @return
     */
    public static String getCookie(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getString("loginCookie", "");
    }

    /**
     * 获取第三方登录nickName
     *
     * @param context
     * @return
     */
    public static String getNickName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getString("nickName", "");
    }

    /**
     * 获得所有登录过的用户名
     * @param context
     * @return
     */
    public static Set<String> getAllLoginUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        // A stored value wins even when it is empty; only a missing key falls back to the
        // external-storage cache. The fallback itself may be null when storage is unmounted or the
        // file is absent.
        String mapJson = sharedPreferences.getString("AllLoginUser", null);
        if (mapJson == null) {
            mapJson = getCacheDataByKey(context, "AllLoginUser");
        }
        if (mapJson != null && mapJson.trim().length() > 0) {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            final TypeToken<Map<String, String>> token = new TypeToken<Map<String, String>>() {
            };
            Map<String, String> allUsers = gson.fromJson(mapJson, token.getType());
            // The key set holds the saved user names. When no usable data exists the method
            // returns null, not an empty set, so callers must handle null.
            return allUsers.keySet();
        }
        return null;
    }


    /**
     * 根据用户名获取密码
     * @param context
     * @param username
     * @return
     */
    public static String getPasswordByUsername(Context context, String username) {
        // A null or empty name returns an empty string at once, the same result as a name that is
        // not saved.
        if (username == null || "".equals(username)) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        String mapJson = sharedPreferences.getString("AllLoginUser", null);
        if (mapJson == null) {
            mapJson = getCacheDataByKey(context, "AllLoginUser");
        }
        if (mapJson != null && mapJson.trim().length() > 0) {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            final TypeToken<Map<String, String>> token = new TypeToken<Map<String, String>>() {
            };
            Map<String, String> allUsers = gson.fromJson(mapJson, token.getType());
            if (allUsers.containsKey(username)) {
                String password = allUsers.get(username);
                // The stored value is decrypted with a fixed key. If decryption throws, password
                // still holds the raw stored value from the line above, and that is returned
                // unchanged.
                try {
                    password = SimpleCrypto.decrypt("CRYPTO_KEY_PLACEHOLDER", allUsers.get(username));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return password;
            }
        }
        return "";
    }


    /**
     * 是否自动登录
     * @param context
     * @return
     */
    public static boolean getIsAutoLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        // Auto-login defaults to true when the key has never been written.
        return sharedPreferences.getBoolean("autoLogin",true);
    }

    /**
     * 设置是否自动登录
     * @param context
     * @param isLogin
     */
    public static void setIsAutoLogin(Context context, boolean isLogin) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("autoLogin", isLogin);
        editor.commit();
    }


    /**
     * 设置当前操作的设备串号
     *
     * @param context
     * @param macId
     */
    public static void setMacId(Context context, String macId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("macId", macId);
        editor.commit();
    }


    /**
     * 返回当前操作的设备串号
     *
     * @param context
     * @return
     */
    public static String getMacId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getString("macId", "");
    }

    /**
     * Pairs with isFirstBoot, which reads firstboot with a default of true. A boot counts as the
     * first until this method stores false.
     */
    public static void setFisrtBoot(Context context, boolean isFirstBoot) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstboot",isFirstBoot);
        editor.commit();
    }

    public static boolean isFirstBoot(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("firstboot", true);
    }



    /**
     * 加密保存数据到SD卡，已存在的文件将被覆盖
     */
    public static void saveCacheDataToSDCard(Context context, String data) {
        // Returns silently when external storage is not mounted, so the data is simply not saved.
        if (!verifyUnmountedSDCard())
            return;

        File sdDir = Environment.getExternalStorageDirectory();//获取根目录
        // getCacheDataFromSDCard builds the same ppsgame/data.txt path, so any change to the
        // folder or file name must be made in both methods.
        sdDir = new File(sdDir.getPath() + "/ppsgame");
        if(!sdDir.exists()){
            sdDir.mkdirs();
        }
        String target = sdDir.getPath() + "/data.txt";
        File cacheFile = new File(target);
        BufferedWriter out = null;
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }

            // data should be a JSON object of string values, for example {"gameids":"101∑205"},
            // because the reader parses it as Map<String,String>. FileWriter truncates, so the
            // whole map replaces the previous file. The reader takes only the first line, so the
            // encrypted text must not contain a line break.
            data = SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", data);
            out = new BufferedWriter(new FileWriter(cacheFile));
            out.write(data);

            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 获取快速登录的游戏id列表
     *
     * @param context
     * @return
     */
    public static List<String> getFastLoginGameId(Context context) {
        // The cached gameids value is one string with ids separated by ∑; for example, 101∑205
        // yields the list [101, 205]. A missing or empty value returns null, not an empty list.
        String allGameIds = getCacheDataByKey(context, "gameids");
        if (allGameIds == null || "".equals(allGameIds)) {
            return null;
        }
        List<String> gameids = new ArrayList<String>();
        String[] temp = allGameIds.split("∑");
        for (String gameid : temp) {
            gameids.add(gameid);
        }
        return gameids;
    }

    /**
     * 获取对应key的数据
     *
     * @return
     */
    public static String getCacheDataByKey(Context context, String key) {
        // Reads and decrypts the whole cache file on every call. Unmounted storage, a missing
        // file, a parse error or an absent key all come back as null and cannot be told apart.
        Map<String, String> cacheMap = getCacheDataFromSDCard(context);
        if (cacheMap != null && cacheMap.containsKey(key)) {
            return cacheMap.get(key);
        }
        return null;
    }


    /**
     * 获取序列化的数据
     *
     * @return
     */
    public static Map<String, String> getCacheDataFromSDCard(Context context) {
        if (!verifyUnmountedSDCard())
            return null;
        File sdDir = Environment.getExternalStorageDirectory();//获取根目录
        sdDir = new File(sdDir.getPath() + "/ppsgame");
        if(!sdDir.exists()){
            return null;
        }
        String target = sdDir.getPath() + "/data.txt";
        File cacheFile = new File(target);
        if (!cacheFile.exists()) {
            return null;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
            // Only the first line is read, then decrypted with the same fixed key
            // saveCacheDataToSDCard uses. Any exception from reading, decrypting or parsing is
            // printed, and the method falls through to return null.
            String cacheString = in.readLine();
            cacheString = SimpleCrypto.decrypt("CRYPTO_KEY_PLACEHOLDER", cacheString);

            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            final TypeToken<Map<String, String>> token = new TypeToken<Map<String, String>>() {
            };
            return gson.fromJson(cacheString, token.getType());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }



    /**
     * 是否有sdcard
     *
     * @return
     */
    public static boolean verifyUnmountedSDCard() {
        // Returns true only when the external storage state is MEDIA_MOUNTED, meaning mounted with
        // read and write access; both cache methods return early when it is false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }


    public static void hideSoftInputMethod(Activity cxt) {
        InputMethodManager imm = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏软键盘
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is hidden
        // can show it instead; it is meant for when the keyboard is already up.
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void autoPromptKeyboard(EditText editText) {
        InputMethodManager inputManager =
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 asks for the keyboard for this particular EditText, so the view is expected to
        // already hold input focus.
        inputManager.showSoftInput(editText, 0);
    }

    public static String getFid(Activity activity) {
        // fid is read through PrefUtil, not from PPSUserInfo. An unset value gives an empty
        // string, which get_forumUrl passes to StringUtil.isEmpty to pick the URL.
        PrefUtil pre = new PrefUtil(activity);
        return pre.getString("fid", "");
    }
    public static String get_forumUrl(String fid){
        // An empty fid builds the generic forum page; otherwise the forum-display page is built
        // with the fid appended. Both add the current User authCookie, so for fid 42 the result is
        // strFourmUrl2 followed by &authcookie=<cookie>&fid=42&head_from=app.
        if(StringUtil.isEmpty(fid)){
            return DataUtils.strFourmUrl1+"&authcookie="+User.getInstance().authCookie+"&head_from=app";
        }
        return DataUtils.strFourmUrl2+"&authcookie="+User.getInstance().authCookie+"&fid="+fid+"&head_from=app";
    }
}
