/*
 * Checks a server for a newer build of the host app and, if the user agrees, downloads the APK to
 * external storage and opens the system installer. A single shared instance keeps the last
 * Context, the two callbacks and the dialogs, so each public call overwrites what the previous one
 * set. updateAppVersion chains the steps. It runs updateAppVersionCheck, then passes the parsed
 * info to downloadAndInstall, which decides via verifyAppVersion and the storage check whether to
 * prompt. On confirmation, download fetches the file in an AsyncTask and hands it to installApk.
 * The caller gets results through the install callback as PPSResultCode status values.
 */
package com.ixlero.sdk.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新相关业务类
 */
public class UpdateAppService {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static UpdateAppService instance = null;

    private final String UPDATEURL = "http://s1-g.updates.example/gameguide/appupgrade/";

    private final int UPDATE_METHOD = Request.Method.GET;

    /**
     * Replaced by each call to updateAppVersionCheck, including the internal call made by
     * updateAppVersion.
     */
    private UpdateAppCallBackListener<PPSNewAppVersionInfo> checkUpdateCallBackListener; // 检测版本回调监听事件

    private UpdateAppCallBackListener<Integer> installUpdateCallBackListener; // 升级应用回调监听事件

    /**
     * The Context from the latest public call. Dialogs, toasts, the installer and the notification
     * all use it later, so it must still be usable when the download finishes.
     */
    private Context context;

    private Dialog dialog;

    private ProgressDialog progressDialog;

    private UpdateAppService() {
    }

    public static UpdateAppService getInstance() {
        if (instance == null) {
            instance = new UpdateAppService();
        }
        return instance;
    }

    public UpdateAppCallBackListener<PPSNewAppVersionInfo> getCheckUpdateCallBackListener() {
        return checkUpdateCallBackListener;
    }

    public UpdateAppCallBackListener<Integer> getInstallUpdateCallBackListener() {
        return installUpdateCallBackListener;
    }

    public void setCheckUpdateCallBackListener(
            UpdateAppCallBackListener<PPSNewAppVersionInfo> checkUpdateCallBackListener) {
        this.checkUpdateCallBackListener = checkUpdateCallBackListener;
    }

    public void setInstallUpdateCallBackListener(
            UpdateAppCallBackListener<Integer> installUpdateCallBackListener) {
        this.installUpdateCallBackListener = installUpdateCallBackListener;
    }

    /**
     * 检测版本信息
     * 
     * @param context
     * @param l
     */
    public void updateAppVersionCheck(final Context context,
            UpdateAppCallBackListener<PPSNewAppVersionInfo> l) {
        this.checkUpdateCallBackListener = l;
        this.context = context;
        // The loading dialog is shown before the request and dismissed in both the success handler
        // and the error handler.
        final PPSProgressDialog checkUpdateDialog = PPSProgressDialog
                .createDialog(context, "pps_payment_progress_dialog");
        checkUpdateDialog.setMessage(PPSResourcesUtil.getStringFormResouse(
                context, "ppsgame_update_loading"));
        checkUpdateDialog.show();
        // For example, a GAME_ID of "1001" requests UPDATEURL + "1001_PPS_GAME.html".
        String url = UPDATEURL + PPSUserManager.GAME_ID + "_PPS_GAME.html";
        Map<String, String> params = new HashMap<String, String>();
        // The current time in milliseconds is sent as "time" on every check.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        NormalJsonRequest request = new NormalJsonRequest(UPDATE_METHOD, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject res) {
                        if (PPSConfigManager.isDebug) {
                            Log.d(PPSPlatform.TAG, "version response => " + res);
                        }

                        checkUpdateDialog.dismiss();
                        try {
                            // All seven keys are required; a missing or wrongly typed key throws
                            // JSONException and the check reports null info.
                            PPSNewAppVersionInfo info = new PPSNewAppVersionInfo();
                            info.tip_title = res.getString("tip_title");
                            info.tip_content = res.getString("tip_content");
                            info.tip_url = res.getString("tip_url");
                            info.force_update = res.getInt("force_update");
                            info.game_version = res.getString("game_version");
                            info.status = res.getInt("status");
                            info.version_times = res.getInt("version_times");
                            if (checkUpdateCallBackListener != null)
                                checkUpdateCallBackListener.asynCallBack(PPSResultCode.PPSPLATFORM_SUCCESS,
                                        info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (PPSConfigManager.isDebug) {
                                Log.d(PPSPlatform.TAG, "版本信息加载失败");
                            }
                            // A failure is still reported with PPSPLATFORM_SUCCESS; callers detect
                            // it by the null info, not by the flag.
                            if (checkUpdateCallBackListener != null)
                                checkUpdateCallBackListener.asynCallBack(PPSResultCode.PPSPLATFORM_SUCCESS,
                                        null);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        checkUpdateDialog.dismiss();
                        if (PPSConfigManager.isDebug) {
                            Log.d(PPSPlatform.TAG, "版本信息json格式不对");
                        }
                        // A network or parse error from Volley is reported the same way, as
                        // success with null info.
                        if (checkUpdateCallBackListener != null)
                            checkUpdateCallBackListener.asynCallBack(PPSResultCode.PPSPLATFORM_SUCCESS, null);
                    }
                });
        request.setTag("updateAppVersionCheck");
        PPSGameApiConfig.getRequestQueue(context).add(request);
    }

    /**
     * 升级应用
     * 
     * @param context
     * @param l
     */
    public void updateAppVersion(Context context,
            UpdateAppCallBackListener<Integer> l) {
        this.installUpdateCallBackListener = l;
        this.context = context;

        // Passing an internal listener replaces checkUpdateCallBackListener on the singleton, so a
        // listener set earlier for checks stops receiving results.
        this.updateAppVersionCheck(context,
                new UpdateAppCallBackListener<PPSNewAppVersionInfo>() {

                    @Override
                    public void asynCallBack(int flag, PPSNewAppVersionInfo t) {

                        if (flag == PPSResultCode.PPSPLATFORM_SUCCESS) {
                            // Null info, from a parse or network failure, is reported to the
                            // caller as CHECK_FAILURE.
                            if (t == null) {
                                if (installUpdateCallBackListener != null)
                                    installUpdateCallBackListener.asynCallBack(
                                        flag, PPSResultCode.PPSUPDATESTATUS_CHECK_FAILURE);
                                return;
                            }
                            downloadAndInstall(t);
                        } else {
                            if (installUpdateCallBackListener != null)
                                installUpdateCallBackListener.asynCallBack(flag,
                                        PPSResultCode.PPSUPDATESTATUS_CHECK_FAILURE);
                        }
                    }
                });

    }

    /**
     * 下载并安装应用程序（如果需要安装）
     * 
     * @param appVersionInfo
     */
    private void downloadAndInstall(PPSNewAppVersionInfo appVersionInfo) {
        // With no install listener nothing happens at all: no dialog and no download. A status
        // other than 1 reports NONE.
        if (installUpdateCallBackListener != null
                && appVersionInfo.status == 1) {
            // 提示用户是否安装
            // 验证应用程序版本是否需要更新
            if (this.verifyAppVersion(context, appVersionInfo)) {

                // 验证SD卡是否存在
                if (verifyUnmountedSDCard()) {
                    final String tip_url = appVersionInfo.tip_url;
                    final int force_update = appVersionInfo.force_update;
                    // 构建对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setTitle(appVersionInfo.tip_title);
                    builder.setMessage(appVersionInfo.tip_content);
                    // 0不强制，1强制
                    if (force_update == 0) { // 不强制

                        builder.setNegativeButton(
                                PPSResourcesUtil.getStringFormResouse(context,
                                        "ppsgame_update_later"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        installUpdateCallBackListener
                                                .asynCallBack(PPSResultCode.PPSPLATFORM_SUCCESS, PPSResultCode.PPSUPDATESTATUS_CANCEL_UPDATE);
                                    }
                                });
                    }
                    // 设置键--下载
                    builder.setPositiveButton(
                            PPSResourcesUtil.getStringFormResouse(context,
                                    "ppsgame_update"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dialog.dismiss();
                                    try {
                                        // download returns once the background task is started, so
                                        // the LOADING status below reports a started download, not
                                        // a finished one.
                                        download(tip_url);

                                        if (force_update == 0) { // 不强制
                                            installUpdateCallBackListener
                                                    .asynCallBack(PPSResultCode.PPSPLATFORM_SUCCESS, PPSResultCode.PPSUPDATESTATUS_RECOMMEND_LOADING); // 后台下载，不强制
                                        } else {
                                            installUpdateCallBackListener
                                                    .asynCallBack(PPSResultCode.PPSPLATFORM_SUCCESS, PPSResultCode.PPSUPDATESTATUS_FORCES_LOADING); // 后台下载，强制
                                        }

                                    } catch (Exception e) {
                                        // Reached when download throws, for example on a non-http
                                        // tip_url: the user sees a toast and the caller gets
                                        // CHECK_FAILURE.
                                        e.printStackTrace();
                                        Toast.makeText(
                                                context,
                                                PPSResourcesUtil
                                                        .getStringFormResouse(
                                                                context,
                                                                "ppsgame_update_url_wrong"),
                                                Toast.LENGTH_LONG).show();
                                        installUpdateCallBackListener
                                                .asynCallBack(PPSResultCode.PPSPLATFORM_SUCCESS, PPSResultCode.PPSUPDATESTATUS_CHECK_FAILURE);
                                    }
                                }
                            });
                    dialog = builder.create();
                    // Turning off both back-key cancel and outside touches means only the buttons
                    // can close the dialog.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                } else {
                    // Reported when external storage is not in the mounted state, before any
                    // dialog is shown.
                    installUpdateCallBackListener.asynCallBack(PPSResultCode.PPSPLATFORM_SUCCESS, PPSResultCode.PPSUPDATESTATUS_UNMOUNTED_SDCARD);
                }
            }
            // 不需要更新
            else {
                installUpdateCallBackListener.asynCallBack(PPSResultCode.PPSPLATFORM_SUCCESS, PPSResultCode.PPSUPDATESTATUS_NONE);
            }
        } else if (installUpdateCallBackListener != null) {
            // 该版本不受验证, 不需要更新
            installUpdateCallBackListener.asynCallBack(PPSResultCode.PPSPLATFORM_SUCCESS, PPSResultCode.PPSUPDATESTATUS_NONE);
        }
    }

    /**
     * 验证应用程序版本是否需要更新
     * 
     * @return true 需要更新 false 不需要更新
     */
    private boolean verifyAppVersion(Context context,
            PPSNewAppVersionInfo appVersionInfo) {
        boolean isupdate = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "ppsgame_update", Context.MODE_PRIVATE);
        // Integer.MAX_VALUE is the default and marks that no update count has been stored yet.
        int version_times = sharedPreferences.getInt("version_times",
                Integer.MAX_VALUE);
        // 验证版本是否更新时用
        PackageManager packageManager;
        try {
            packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            String version = packInfo.versionName;

            // 读取apk与服务器端版本号
            if (TextUtils.isEmpty(version)) { // 默认为小版本
                // An installed build with no versionName is always prompted to update.
                isupdate = true;
                return isupdate;
            }

            if (appVersionInfo == null || appVersionInfo.game_version == null) {
                // 查询服务器端最新版本失败
                return isupdate;
            }

            // String compareTo is lexicographic, not numeric: "1.10" compares below "1.9" because
            // '1' < '9'. Both unequal branches use the same test, so any differing version prompts
            // when no count is stored or the server count is higher. For example, installed "1.2"
            // and server "1.3" with version_times 5 and nothing stored gives true.
            if (appVersionInfo.game_version.compareTo(version) > 0) {
                if (version_times == Integer.MAX_VALUE
                        || appVersionInfo.version_times > version_times) {
                    isupdate = true;
                }

            } else if (appVersionInfo.game_version.compareTo(version) < 0) {
                if (version_times == Integer.MAX_VALUE
                        || appVersionInfo.version_times > version_times) {
                    isupdate = true;
                }

            } else if (appVersionInfo.game_version.compareTo(version) == 0) {
                // 记录当前更新次数
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The server count is stored only when versions match. For example, after
                // installing "1.3" with count 5, a later server version with count 5 is not
                // prompted, but one with count 6 is.
                editor.putInt("version_times", appVersionInfo.version_times);
                editor.commit();
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the own package cannot be looked up, the method returns false and no update is
            // offered.
            e.printStackTrace();
        }
        return isupdate;
    }

    /**
     * 验证SD卡是否存在,SD卡存在 return true ; 不存在：return false.
     */
    private boolean verifyUnmountedSDCard() {
        // Returns true only for MEDIA_MOUNTED; read-only or removed storage returns false.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 安装下载完的apk
     * 
     * @param file
     */
    private void installApk(File file) {

        String apkPath = file.getPath();
        PackageManager pm = this.context.getPackageManager();
        // Parses the downloaded archive; the result is null if the file is not a readable package.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);

        // The installer is opened only for an archive with the same package name and the same
        // signature set as the installed app; any other archive only shows a toast.
        if (info != null && info.applicationInfo != null
                && hasInstalledAppSignature(info)) {
            // 直接安装
            Intent intent = new Intent();            
            // NEW_TASK is needed because the stored Context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);            
            intent.setAction(Intent.ACTION_VIEW);            
            intent.setDataAndType(Uri.fromFile(file),                    
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
            // The notification reopens the same installer intent; FLAG_UPDATE_CURRENT replaces the
            // extras of an existing matching PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 文件保存完毕，创建通知框
            Notification notice = new Notification();
            notice.icon = PPSResourcesUtil.getDrawableId(context,
                    "pps_touxiang");
            notice.tickerText = PPSResourcesUtil.getStringFormResouse(context,
                    "ppsgame_update_downloaded");
            notice.when = System.currentTimeMillis();
            notice.defaults = Notification.DEFAULT_SOUND;
            CharSequence appname = context.getApplicationInfo().loadLabel(
                    context.getPackageManager());
            notice.setLatestEventInfo(context, PPSResourcesUtil
                    .getStringFormResouse(context, "ppsgame_update_downloaded"),
                    appname
                            + "-"
                            + PPSResourcesUtil.getStringFormResouse(context,
                                    "ppsgame_update_downloaded"), pendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 0 means a later notice with that id replaces this one.
            mNotificationManager.notify(0, notice);
            // When the Context is an Activity it is finished after the installer starts.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }

        } else {
            Toast.makeText(
                    context,
                    PPSResourcesUtil.getStringFormResouse(context,
                            "ppsgame_update_download_failed"),
                    Toast.LENGTH_LONG).show();

        }
    }

    /**
     * 下载的apk与当前应用包名相同且签名一致
     */
    private boolean hasInstalledAppSignature(PackageInfo archiveInfo) {
        // Rejects an archive with no signatures or with a package name different from this app's.
        if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Comparing sets makes signature order and duplicates irrelevant; an empty installed
            // set yields false.
            return installed.signatures != null
                    && installed.signatures.length > 0
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                            .equals(new HashSet<Signature>(Arrays
                                    .asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开始下载
     * 
     * @param s_url
     */
    private void download(String s_url) throws Exception {
        // Throws before any dialog or task is created; the caller catches this and shows the
        // wrong-URL toast.
        if (!URLUtil.isHttpUrl(s_url)) {
            throw new Exception(PPSResourcesUtil.getStringFormResouse(context,
                    "ppsgame_update_url_wrong"));
        }
        // The dialog counts in whole megabytes, cannot be cancelled, and is dismissed in
        // onPostExecute.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(PPSResourcesUtil.getStringFormResouse(context,
                "ppsgame_update_downloading"));
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        AsyncTask<String, Integer, File> task = new AsyncTask<String, Integer, File>() {

            // 参数分别代表：doInBackground, onProgressUpdate, onPostExecute
            @Override
            protected File doInBackground(String... args) {

                // The argument order matches task.execute(s_url, path) at the end of download.
                String url = args[0];
                String path = args[1];
                try {
                    HttpGet httpRequest = new HttpGet(url);
                    HttpParams httpParameters = new BasicHttpParams();
                    // The 30-second limit applies to opening the connection.
                    HttpConnectionParams.setConnectionTimeout(httpParameters,
                            30000);

                    HttpResponse httpResponse = new DefaultHttpClient(
                            httpParameters).execute(httpRequest);
                    int status = httpResponse.getStatusLine().getStatusCode();

                    // 状态不为OK直接返回
                    if (status != HttpStatus.SC_OK) {
                        // A non-200 response returns null without writing a file, which leads to
                        // the failure toast.
                        return null;
                    }
                    HttpEntity entity = httpResponse.getEntity();
                    InputStream is = entity.getContent();
                    byte[] arr = new byte[1024];
                    long contentlength = entity.getContentLength();
                    // The max is in whole MB: 5,500,000 bytes gives 5. An unknown length (-1) or a
                    // file under 1 MB gives 0, which onProgressUpdate skips, leaving the dialog's
                    // default max.
                    int temp_length = (int) (contentlength / 1024 / 1024);
                    publishProgress(0, temp_length); // 设置进度条最大值
                    int n = 0, readsize = 0;
                    File file = new File(path);
                    if (file.exists()) {
                        // A file left by an earlier download under the same name is replaced, so
                        // the file holds only this response.
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream out = new FileOutputStream(file);
                    while ((n = is.read(arr)) != -1) {

                        out.write(arr, 0, n);
                        readsize += n;

                        // A second value of 0 tells onProgressUpdate to keep the max; the bar
                        // moves only once per full megabyte.
                        publishProgress(readsize / 1024 / 1024, 0); // 设置进度值
                    }
                    is.close();
                    out.close();
                    return file;

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Any caught exception ends with null, which shows the failure toast.
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

                int value = progress[0];
                int max = progress[1];

                // The max is changed only when the second value is positive.
                if (max > 0) { // 代表最大值
                    UpdateAppService.this.progressDialog.setMax(max);
                }
                UpdateAppService.this.progressDialog.setProgress(value);
            }

            @Override
            protected void onPostExecute(File result) {
                super.onPostExecute(result);
                // Dismissed whether the download succeeded or not.
                UpdateAppService.this.progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(
                            UpdateAppService.this.context,
                            PPSResourcesUtil.getStringFormResouse(
                                    UpdateAppService.this.context,
                                    "ppsgame_update_download_failed"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // installApk checks the package and signatures before opening the installer.
                UpdateAppService.this.installApk(result);
            }
        };
        File sdDir = Environment.getExternalStorageDirectory();// 获取根目录

        sdDir = new File(sdDir.getPath() + "/ppsgame");

        if (!sdDir.exists()) {
            sdDir.mkdirs();
        }
        CharSequence label = context.getApplicationInfo().loadLabel(
                context.getPackageManager());
        // For example, external root + "/ppsgame/My Game.apk", where the app label is used as
        // given; each download of the same app reuses this path.
        String path = sdDir.getPath() + "/" + label + ".apk"; // 文件绝对路径
        task.execute(s_url, path);
    }
}
