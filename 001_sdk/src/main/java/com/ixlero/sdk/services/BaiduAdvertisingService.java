/*
 * Reports app events such as start, login, register and activate to a remote ad-log endpoint as
 * HTTP GET requests that carry the package name and device IMEI. It keeps events that could not be
 * delivered in SharedPreferences so they can be retried. postBaiduAdvertising hands each event to
 * a shared thread pool, where postData builds the URL and sends it. On a non-200 status, an
 * IOException or no network, postData appends the op to the stored failure list, and creating an
 * instance replays that list and empties it. Every read-modify-write of the list holds the lock on
 * the class object, so pool threads and the constructor do not overwrite each other's changes.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.util.GeneraryUsing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 百度广告监控
 */
public class BaiduAdvertisingService {
    /**
     * Used for preferences, telephony and network checks; pool tasks read it after the constructor
     * has returned.
     */
    private Context context;

    private static final String BAIDU_AD = "baidu";
    private static final String BAIDUACTIVATIONURL = "http://mobads-logs.baidu.com/dz.zb";
    private static final String TYPE = "12";// 默认12，不要改动
    private static final String BAIDU_U = "YOUR_BAIDU_SITE_ID";// 网站id
    /**
     * A single pool shared by all instances that creates threads on demand, so queued events run
     * concurrently with no order between them.
     */
    private static final ExecutorService threadPool = Executors
            .newCachedThreadPool();

    /**
     * The op values passed in are appended to the URL unencoded and are the unit stored in the
     * failure list, so an op must not contain the ∑ separator.
     */
    public static final String START = "start";
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String ACTIVATE = "activate";

    public BaiduAdvertisingService(Context context) {
        this.context = context;
        // 对失败队列重新监控; the lock makes a replay that fails re-queue its op after the emptying below
        synchronized (BaiduAdvertisingService.class) {
            // getAdress returns an empty list, never null, when nothing is stored.
            List<String> urlList = getAdress();
            if (urlList != null && urlList.size() > 0) {
                for (String op : urlList) {
                    // This only queues the replay on the pool, so the loop finishes before any
                    // request is sent.
                    postBaiduAdvertising(op);
                }
                // 清空
                urlList.clear();
                // Saving the empty list stores an empty string, which getAdress reads back as no
                // entries.
                saveAdress(urlList);
            }
        }
    }

    /**
     * 获取包名（应用唯一标识）
     */
    private String getPackageName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.packageName;
    }

    /**
     * 获取设备的IMEI号码（国际移动设备身份码）
     */
    private String getDeviceIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // May return null, in which case the URL carries sn=null.
        return tm.getDeviceId();
    }

    /**
     * Returns 0 at once whatever the outcome; failures show up only in the stored list and the
     * debug log.
     */
    public int postBaiduAdvertising(final String op) {

        // The Thread is used only as a Runnable; the pool calls its run method and never starts
        // it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                postData(op);
            }
        };
        threadPool.execute(thread);

        return 0;
    }

    private void postData(String op) {
        String imei = getDeviceIMEI(context);
        String pk = getPackageName(context);
        // 拼接字符串
        StringBuilder sb = new StringBuilder();
        // For example, package com.example.app, IMEI 123 and op login give the endpoint followed
        // by ?type=12&u=<site id>&pk=com.example.app&sn=123&st=2&op=login.
        sb.append(BAIDUACTIVATIONURL).append("?type=").append(TYPE)
                .append("&u=").append(BAIDU_U).append("&pk=").append(pk)
                .append("&sn=").append(imei).append("&st=2")
                .append("&op=" + op);

        String url = sb.toString();

        if (PPSConfigManager.isDebug)
            Log.i(BAIDU_AD, "baidu ad url:" + url);

        // Without a network the op is queued straight away and no request is attempted.
        if (GeneraryUsing.isNetworkAvailable(context)) {

            HttpGet httpRequest = new HttpGet(url);
            try {
                HttpParams params = new BasicHttpParams();
                // Only the connect timeout is set; the read timeout keeps the client default.
                HttpConnectionParams.setConnectionTimeout(params, 30000);
                HttpClient httpClient = new DefaultHttpClient(params);

                HttpResponse httpResponse = httpClient.execute(httpRequest);

                // Only status 200 counts as delivered; any other code, including other 2xx codes,
                // re-queues the op.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // 百度监控成功
                    if (PPSConfigManager.isDebug)
                        Log.i(BAIDU_AD, "baidu ad success！imei:" + imei + " pk:"
                                + pk + " op:" + op);
                } else {
                    // 如果失败，把op存入sharedPreferences
                    httpResponse.getStatusLine().toString();

                    if (PPSConfigManager.isDebug)
                        Log.i(BAIDU_AD, "baidu ad faile！imei:" + imei + "pk:"
                                + pk + " op:" + op);

                    // Loading, appending and saving under one lock keeps two failing tasks from
                    // loading the same list and losing one op.
                    synchronized (BaiduAdvertisingService.class) {
                        List<String> urlList = getAdress();
                        if (urlList != null) {
                            urlList.add(op);
                            saveAdress(urlList);
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // 超时或连接失败，同样存入失败队列
                synchronized (BaiduAdvertisingService.class) {
                    List<String> urlList = getAdress();
                    urlList.add(op);
                    saveAdress(urlList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 无网络直接标记失败

            if (PPSConfigManager.isDebug)
                Log.i(BAIDU_AD, "not network，baidu ad faile！imei:" + imei + "pk:"
                        + pk + " op:" + op);

            synchronized (BaiduAdvertisingService.class) {
                List<String> urlList = getAdress();
                if (urlList != null) {
                    urlList.add(op);
                    saveAdress(urlList);
                }
            }
        }
    }

    /**
     * 获取存储的失败的广告监控
     */
    private List<String> getAdress() {
        SharedPreferences preferences = context.getSharedPreferences(
                "baiduadvertisement", Context.MODE_PRIVATE);
        // Ops are stored as one string joined by ∑; a missing key yields "" and so an empty list.
        String temp = preferences.getString("ppsbaidu", "");
        List<String> adressList = new ArrayList<String>();
        if (temp.length() > 0) {
            // For example, "start∑login" splits into [start, login]; a string of only separators
            // yields an empty array.
            String[] adress = temp.split("∑");
            if (adress.length > 0) {
                for (String op : adress) {
                    adressList.add(op);
                }
                return adressList;
            } else
                return adressList;
        } else {
            return adressList;
        }
    }

    /**
     * Joins items with ∑ and puts none after the last, so [start, login] becomes "start∑login";
     * duplicates are kept, and an op that fails twice is replayed twice.
     */
    private void saveAdress(List<String> urlList) {
        StringBuffer adress = new StringBuffer();
        for (int i = 0; i < urlList.size(); i++) {
            adress.append(urlList.get(i));
            if (i != urlList.size() - 1) {
                adress.append("∑"); // 分隔
            }
        }
        SharedPreferences preferences = context.getSharedPreferences(
                "baiduadvertisement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ppsbaidu", adress.toString());
        // commit writes synchronously, so the string is saved before the caller releases the class
        // lock.
        editor.commit();
    }
}
