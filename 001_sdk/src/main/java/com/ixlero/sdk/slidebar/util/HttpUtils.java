/*
 * Uploads a locally stored crash file and reports the device's network state.
 * checkWhetherNeedUploadCrashFile acts only when the crash file exists: it fetches a key from the
 * stats server and, on success, starts a background thread that calls uploadCrashFile. That method
 * obscures the key with encryptStr, POSTs the gzip-compressed file and deletes the file after an
 * HTTP 200. The remaining methods read ConnectivityManager and TelephonyManager, and is2Gnetwork
 * builds on the text label that getNetworkType returns.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class HttpUtils {

	/**
	 * Does nothing when no crash file is present, so a device without a crash makes no network
	 * request here.
	 */
	public static void checkWhetherNeedUploadCrashFile(final Context context) {
		File crashCount = new File(SlidebarGlobleData.crashFileName);
		if (crashCount.exists()) {
			FinalHttp fh = new FinalHttp();


			fh.get("http://count.stats.example/key.php", new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(final Object t) {
					super.onSuccess(t);

					if (t != null) {

						// The upload runs on a new thread because uploadCrashFile does blocking
						// HttpURLConnection I/O; a null response skips the upload and leaves the
						// file for the next check.
						new Thread(new Runnable() {
							@Override
							public void run() {
								uploadCrashFile(t.toString(), context);
							}
						}).start();
					}
				}
			});

		}
	}

	// Reverses the key, shifts its chars alternately up and down and wraps it in fixed markers
	public static String encryptStr(String key) {
		// Keys shorter than six chars yield an empty string; otherwise insert(5) below stays in
		// range with at least one char after the inner marker. Example: "abcdef" reverses to
		// "fedcba", then even indexes +1 and odd indexes -1 give "gdebc`", and the inner marker
		// lands between "gdebc" and "`".
		if (key.length() < 6)
			return "";
		StringBuffer sb = new StringBuffer(key);
		char[] chars = sb.reverse().toString().toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (i % 2 == 0)
				chars[i] = (char) (chars[i] + 1);
			else
				chars[i] = (char) (chars[i] - 1);
		}
		sb = new StringBuffer(String.valueOf(chars));
		// The offset counts from the shifted text, so this insert must run before the prefix is
		// added at 0; swapping the two would move the inner marker.
		sb.insert(5, "Uk0f3");
		sb.insert(0, "5RbQ+");
		sb.append("7dmT8");
		return sb.toString();
	}

	public static void uploadCrashFile(String key, Context context) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("http://count.stats.example/crash.php");
			sb.append("?action=slidebar_crash");
			sb.append("&key=");
			sb.append(encryptStr(key));
			sb.append("&remark=ppsgamesliderbar");
			sb.append("&module=sliderbar");
			sb.append("&sysinfo=android");
			sb.append("&project=ppsgamesliderbar");
			sb.append("&partner=");
			sb.append("&onlykey=ONLYKEY_PLACEHOLDER");
			sb.append("&version=");
			sb.append(PPSResourcesUtil.getStringByName(context, "slidebar_versionname"));
			sb.append("&charset=utf-8");
			// All metadata travels in the query string, while the request body carries only the
			// compressed file.
			URL url = new URL(sb.toString());

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			byte[] byData = GZipUtils.compress(GZipUtils.getByte(new File(SlidebarGlobleData.crashFileName)));

			conn.setRequestProperty("Content-length", "" + byData.length);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");

			OutputStream outStream = conn.getOutputStream();
			outStream.write(byData);
			outStream.close();

			int code = conn.getResponseCode();
			// Only an HTTP 200 deletes the file; any other code or exception keeps it, so a later
			// check repeats the upload.
			if (HttpURLConnection.HTTP_OK == code) {
				GZipUtils.deleteFile(new File(SlidebarGlobleData.crashFileName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Mobile gives the SIM operator name followed by 3G, 2G or 4G from the subtype, or the bare
	 * operator name when none matches. Wi-Fi, Bluetooth and no network give localized resource
	 * strings, and any other connection type gives an empty string.
	 */
	public static String getNetworkType(Context context) {
		String netType = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); if (networkInfo != null) {
			int nType = networkInfo.getType(); switch (nType) {
			case ConnectivityManager.TYPE_MOBILE:
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					netType = tm.getSimOperatorName();
					String specificType = networkInfo.getSubtypeName();
					// EVDO is tested in this first branch, so a CDMA EVDO subtype counts as 3G;
					// the 2G branch excludes EVDO again for the same reason.
					if (specificType.contains("UMTS") || specificType.contains("HSDPA") || specificType.contains("EVDO")) {
						netType += "3G"; } else if (specificType.contains("GPRS") || specificType.contains("EDGE") || (specificType.contains("CDMA") && !specificType.contains("EVDO"))) {
						netType += "2G";
					} else if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE)
						netType += "4G";
				} catch (Exception e) {
					// Any failure replaces the partly built operator label with the
					// unknown-network string.
					e.printStackTrace(); netType = context.getResources().getString(PPSResourcesUtil.getStringId(context, "slidebar_network_unknown"));
				}
				break; 
			case ConnectivityManager.TYPE_WIFI:
				netType = context.getResources().getString(PPSResourcesUtil.getStringId(context, "slidebar_network_wifi"));
				break;
			case ConnectivityManager.TYPE_BLUETOOTH:
				netType = context.getResources().getString(PPSResourcesUtil.getStringId(context, "slidebar_network_bluetooth"));
				break;
			}
		} else {
			netType = context.getResources().getString(PPSResourcesUtil.getStringId(context, "slidebar_network_none"));
		}
		return netType; 
	}
	
	/**
	 * An exception while querying is treated as online, so callers get true in that case.
	 */
	public static boolean isOnline(Context context) {
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} 
	}
	
	
	public static boolean isWifiLine(Context context){
	    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    return  networkInfo != null && networkInfo.isConnected();
	}
	
	public static boolean isMobieLine(Context context){
	 ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	 NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	 return  networkInfo != null && networkInfo.isConnected();
	}
	
	/**
	 * Relies on getNetworkType ending mobile labels with the generation suffix, for example an
	 * operator name followed by "2G".
	 */
	public static boolean is2Gnetwork(Context context){
		String netType = HttpUtils.getNetworkType(context);
		if(!StringUtil.isEmpty(netType)&&netType.endsWith("2G")){
			return true;
		}else{
			return false;
		}
	}
}
