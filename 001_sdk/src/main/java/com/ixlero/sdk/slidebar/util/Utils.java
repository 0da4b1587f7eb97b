/*
 * Static helpers for the slidebar SDK. They open URLs and apps through intents, read the versions
 * of installed packages, and download slidebar and plug-in APKs to external storage after an MD5
 * check. They also queue failed POST requests in SlidebarDB to be sent again later, sign parameter
 * maps, and map the SIM country to an entry of a string array. Downloads are written to a .tmp
 * file and renamed to .apk only after getFileMD5 matches the expected hash, and completion is then
 * broadcast. getApkVersion reads that renamed .apk, and the version checks compare it with the
 * installed package and the bundled slidebar_versioncode resource before installNewApk passes the
 * path to PackageUtils.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.fragment.SlidebarHomeFragement;
import com.ixlero.sdk.slidebar.md5.PMD5;
import com.ixlero.sdk.slidebar.module.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class Utils 
{

	public static void launchBrowser(Context context,String url)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			// FLAG_ACTIVITY_NEW_TASK lets this start an activity when the context is not an
			// Activity, such as an application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(content_url);
			// If no app can handle the URL, startActivity throws; the exception is caught here and
			// only printed.
			context.startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public static void launchApp(Context context,String name)
	{
		try
		{
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher activity; startActivity then throws, and the catch below handles it.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(name);
			context.startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public static void startDownload(Context mActivity,String downloadUrl)
	{
		try
		{
			Uri uri = Uri.parse(downloadUrl.toString());
	        // The download itself is left to whichever app handles ACTION_VIEW for this URI;
	        // nothing is saved or checked here.
	        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
	        
	        mActivity.startActivity(downloadIntent); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        
	}
	/***
	 * 根据包名判断应用是否安装
	 * @param context
	 * @param appName 应用包名
	 * @return
	 */
	public static boolean isAppInstalled(Context context,String appName)
	{
		 try
		 {
			final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
			// Flag 0 asks for basic package info only, and the loop below compares package names
			// without regard to case.
			List<PackageInfo> infos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
			for (int i=0;i<infos.size();i++) 
			{
				if (infos.get(i).packageName.equalsIgnoreCase(appName))
				{
					return true;
				}
			}
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		return false;
	}
	
	/**
	 * 保存发送失败的post请求
	 * @param context
	 * @param url
	 */
	 public static void saveFailInfoToDB(Context context, String url) 
	 {
	        String failInfo = "1";
	        // The stored row is the full timeout URL followed by query parameters, so
	        // sendFailInfoRequest can later replay each row as it stands.
	        String constParamsString = PostDataUtil.timeoutPostUrl + "&";
	        try {
	            constParamsString += "charset" + "=" + "utf-8" + "&";
	            constParamsString += "gameid" + "=" + User.getInstance().gameId + "&";
	            constParamsString += "off_url" + "=" + url + "&";
	            constParamsString += "off_type" + "=" + failInfo + "&";
	            constParamsString += "phone_type" + "=" + URLEncoder.encode(Build.MODEL, "utf-8") + "&";
	            constParamsString += "net_type" + "="
	                    + URLEncoder.encode(HttpUtils.getNetworkType(context), "utf-8") + "&";
	            // If an encode step throws, the catch leaves the string as far as it got, and that
	            // partial string is still inserted below.
	            constParamsString += "off_time" + "=" + URLEncoder.encode(DateUtil.getTodayDetail(), "utf-8");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        SlidebarDB.getInstance(context).insertFailInfo(constParamsString);
	  }
	 
	 public static void sendFailInfoRequest(final Context context)
	 {
		    // The database read and the posts run on a new thread, so the caller returns at once
		    // and gets no result.
		    new Thread(new Runnable() 
		    {
					@Override
					public void run() 
					{
						try
						{
							List<String> failInfos = SlidebarDB.getInstance(context).getFailInfo();
							if (failInfos == null || failInfos.size() <= 0) 
							{
								return;
							} 
							else 
							{
								for (String info : failInfos) 
								{
									PostDataUtil.timeoutPost(context, info);
								}
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
			}).start();
	 }
	 
	 /**
	  * 检查slidebar是否存在
	  * @param context
	  * @param packageName
	  * @return
	  */
	 public static boolean checkApkExist(Context context, String packageName) {  
		    // A null or empty name returns false without asking PackageManager.
		    if (packageName == null || "".equals(packageName))  
		        return false;  
		    try {  
		        ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,  
		                PackageManager.GET_UNINSTALLED_PACKAGES);  
		        if(info == null)
		        {
		        	  return false;
		        }
		        else
		        {
		        	  return true;
		        }
		    } catch (PackageManager.NameNotFoundException e) {  
		        return false;  
		    }  
		}  
	 
	 /**
	  * 根据包名获取版本号
	  * @param context
	  * @param packageName
	  * @return
	  */
	 public static int getAppVersionCodeBypackageName(Context context,String packageName)
	 {
		 try {
			    PackageInfo p = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			    if(p == null)
			    {
			    	// -1 stands for "not found", and the version checks below treat it as lower
			    	// than any real version code.
			    	return -1;
			    }
			    else
			    {
			    	return p.versionCode;
			    }	    
			}
		 catch (PackageManager.NameNotFoundException e) 
		 {
			 return -1;
		 }
		 
	 }

	 /**
	  * 下载slidebar安装包,校验通过后发送广播
	  * @param url
	  * @param apkMd5
	  * @param context
	  */
	public static synchronized void downPPSSlidebarApk(final String url,final String apkMd5,final Context context)
	{
		try
		{
			// Each call waits 15 seconds before downloading. Both download methods are static
			// synchronized, so they share the class lock and run one at a time, and this wait
			// holds the lock.
			Thread.currentThread().sleep(15000);
			String d = Environment.getExternalStorageDirectory() + "/ppsslidebar/apk/";
			// Writing to a .tmp name keeps a partial download off the .apk path that getApkVersion
			// and installNewApk read.
			String apkName = "ppsslidebar.tmp";
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is == null) 
			{
				return;
			}

			File f = new File(d);
			if (!f.exists()) 
			{
				f.mkdirs();
			}
			File myTempFile = new File(d + apkName);

			if (myTempFile.exists()) 
			{
				myTempFile.delete();
			}
			// create a buffer...
			FileOutputStream fos = new FileOutputStream(myTempFile);
			byte[] buf = new byte[1024];
			int numread;
			// The loop ends when read returns -1 at end of stream, and also on a zero-length read.
			while ((numread = is.read(buf)) > 0) 
			{
				fos.write(buf, 0, numread);
			}
			is.close();
			fos.close();

			String md5 = Utils.getFileMD5(myTempFile);
			// The expected hash is compared to the hex digest without regard to case. On a
			// mismatch the temp file is deleted and no broadcast is sent.
			if (!apkMd5.equalsIgnoreCase(md5)) 
			{
				myTempFile.delete();
				return;
			} 
			else 
			{
				File newfile = new File(d + "ppsslidebar.apk");
				if (newfile.exists()) 
				{
					newfile.delete();
				}
				// The verified file replaces any older ppsslidebar.apk before receivers are told
				// the download is complete.
				myTempFile.renameTo(newfile);
				
				// 下载完成发送广播
				Intent intent = new Intent();
				intent.setAction(SlidebarHomeFragement.ppsslidebar_download_complete);
				context.sendBroadcast(intent);
			}
			return;
		}
		 catch (Exception e) 
		 {
			e.printStackTrace();
		 }
	}

	/**
	 * 下载并保存plug文件
	 * @param url
	 * @param md5
	 * @param name
	 * @param context
	 */
	
	 public static synchronized void downPPSSlidebarPlug(final String url,final String md5,final String name,final Context context)
	 {
		 if(StringUtil.isEmpty(url))
		 {
			 return;
		 }
		 try 
		 {
				// Plug-ins go in their own directory as name.tmp, then name.apk once verified, so
				// different names do not overwrite each other.
				String d = Environment.getExternalStorageDirectory() + "/ppsslidebar/plug/";
				File dr = new File(d);
				if(!dr.exists())
				{
					dr.mkdirs();
				}
				
				String plugName = name + ".tmp";
				URL myURL = new URL(url);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				if (is == null) 
				{
					return;
				}

				File f = new File(d);
				if (!f.exists()) 
				{
					f.mkdirs();
				}
				File myTempFile = new File(d + plugName);

				if (myTempFile.exists()) 
				{
					myTempFile.delete();
				}
				// create a buffer...
				FileOutputStream fos = new FileOutputStream(myTempFile);
				byte[] buf = new byte[1024];
				int numread;
				LogUtil.e("下载开始");
				int pro = 0;
				int currentLength = 0;
				// getContentLength gives -1 when the server sends no length. Then currentLength <
				// maxLength is never true, so no progress broadcasts go out until the final one.
				int maxLength = conn.getContentLength();
				while ((numread = is.read(buf)) > 0) 
				{
					fos.write(buf, 0, numread);
					try
					{
						currentLength += numread;
						
						System.out.println("currentLength=" + currentLength + "//maxLength=" + maxLength);
						if (currentLength < maxLength)
						{
							// For example, 512 of 2048 bytes gives 0.25 * 100 = 25. Capping at 99
							// keeps 100 for the broadcast sent only after the MD5 check passes.
							pro = (int) ((((float) currentLength / maxLength)) * 100);
							if (pro == 100) 
							{
								pro = 99;
							}
		
							Intent intent = new Intent();
							// Receivers tell concurrent downloads apart by the down_url extra sent
							// with each progress value.
							intent.setAction(SlidebarGlobleData.FunctionDownMsgReceiveStr);
							intent.putExtra("pro", pro);
							intent.putExtra("down_url", url);
							context.sendBroadcast(intent);

						}
					}
					catch(Exception e)
					{
						
					}
				
				}
				is.close();
				fos.close();
				LogUtil.e("下载结束");

				String newMd5 = Utils.getFileMD5(myTempFile);
				if (!md5.equalsIgnoreCase(newMd5)) {
					myTempFile.delete();
					return;
				} else {
					File newfile = new File(d + name + ".apk");
					if (newfile.exists()) {
						newfile.delete();
					}
					myTempFile.renameTo(newfile);
					LogUtil.e("plug文件可用");
					Intent intent = new Intent();
					intent.setAction(SlidebarGlobleData.FunctionDownMsgReceiveStr);
					// A pro of 100 is sent only on the verified path; a hash mismatch ends with no
					// final broadcast.
					intent.putExtra("pro", 100);
					intent.putExtra("down_url", url);
					
					// 下载完成发送广播
					context.sendBroadcast(intent);

					return;

				}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }

	 /**
	  * 获取MD5
	  * @param file
	  * @return
	  */
	 public static String getFileMD5(File file) 
	 {
			// A missing file or a directory returns "", as does an IOException while hashing.
			if (!file.isFile()) 
			{
				return "";
			}
			PMD5 mPMD5 = new PMD5();
			byte[] mByte;
			try
			{
				mByte = mPMD5.getHash(file);
				return PMD5.asHex(mByte);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			return "";
	 }

	 
	 /**
	  * 得到已经存在的比较新的slidebar版本号
	  * @param context
	  * @return
	  */
	  public static int getLastSlidebarVersionCode(Context context)
	  {
			// Takes the highest of the installed package, the bundled resource and the downloaded
			// APK, where a missing source gives -1. For example, installed 5, resource 3 and no
			// APK gives 5.
			int code = Utils.getAppVersionCodeBypackageName(context, Utils.slidebar_package_name);
			// This is outside any try, so a resource that does not parse as an int throws
			// NumberFormatException to the caller.
			int selfCode = Integer.parseInt(context.getString(PPSResourcesUtil.getStringId(context, "slidebar_versioncode")));
			int selfApk = getApkVersion(context);
			int maxVersionCode = Math.max(Math.max(code, selfCode),selfApk);

			return maxVersionCode;
	  }
	  
	  /**
	   * 检查老版本slidebar版本号套餐是否比当前套餐高
	   * @param context
	   * @return
	   */
	  public static boolean ifCanGotoNewSlidebar(Context context)
	  {
			
			///////////取新版本SLidebar code////////////
			int code = Utils.getAppVersionCodeBypackageName(context, Utils.slidebar_package_name);
			int selfCode = Integer.parseInt(context.getString(PPSResourcesUtil.getStringId(context, "slidebar_versioncode")));
			// True only when the installed slidebar package is strictly newer than the bundled
			// version. For example, installed 4 against bundled 3 gives true, while not installed
			// (-1) gives false.
			if(code == -1 || code <= selfCode)
			{
				return false;
			}
			else
			{
				return true;
			}
		
	  }
	  
	  /**
	   * 得到SD中的最新Slidebar的AppVersionCode
	   * @param context
	   * @return
	   */
	  public static int getApkVersion(Context context)
	  {
			try
			{
				if(context == null)
				{
					return -1;
				}
				
				String d = Environment.getExternalStorageDirectory() + "/ppsslidebar/apk/";
				String apkName = "ppsslidebar.apk";
				String apkPath = d + apkName;
				
				File f = new File(apkPath);
				if(!f.exists())
				{
					return -1;
				}
				
				PackageManager pm = context.getPackageManager();  
		        // getPackageArchiveInfo reads the APK file without installing it and returns null
		        // when the file cannot be parsed.
		        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);  
		        if(info == null)
		        {
		        	return -1;
		        }
	            
	            return info.versionCode;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return -1;
	  }
	  
	  /**
	   * sd卡当中有新套餐并且大于本地套餐
	   * @param context
	   * @return
	   */
	  public static boolean ifCanInstallNewApk(Context context)
	  {
		  try
		  {
				if(context == null)
				{
					return false;
				}
			  
				String d = Environment.getExternalStorageDirectory() + "/ppsslidebar/apk/";
				String apkName = "ppsslidebar.apk";
				String apkPath = d + apkName;
				
				File f = new File(apkPath);
				if(!f.exists())
				{
					return false;
				}
				int selfCode = Integer.parseInt(context.getString(PPSResourcesUtil.getStringId(context, "slidebar_versioncode")));
				int code = Utils.getAppVersionCodeBypackageName(context, Utils.slidebar_package_name);
				int apkVersionCode = getApkVersion(context);
				LogUtil.e("selfCode=" + selfCode + "///code=" + code + "///apkVersionCode=" + apkVersionCode);
				System.out.println("selfCode=" + selfCode + "///code=" + code + "///apkVersionCode=" + apkVersionCode);
				// The downloaded APK must beat both the bundled and the installed versions. For
				// example, with selfCode 3 and installed 5, an APK of 6 gives true and an APK of 5
				// gives false.
				if(apkVersionCode <= Math.max(selfCode, code))
				{	
					return false;
				}
				else
				{
					return true;
				}
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }
		  return false;

	  }
	
	  /**
	   * 安装sd卡中最新套餐
	   * @param context
	   */
	  public static void installNewApk(Context context)
	  {
			String d = Environment.getExternalStorageDirectory() + "/ppsslidebar/apk/";
			String apkName = "ppsslidebar.apk";
			String apkPath = d + apkName;
			// With root the install goes through PackageUtils.install and its result is ignored;
			// without root installNormal is used.
			if(ShellUtils.checkRootPermission())
			{
				PackageUtils.install(context, apkPath, new PackageUtils.InstallResultCallback() {
					@Override
					public void resultCallback(int result) {
						
					}
				});
			}
			else
			{
				PackageUtils.installNormal(context, apkPath);
			}

	  }
	  
	  /**
	   * Same root-or-normal choice as above, but for an APK path the caller supplies.
	   */
	  public static void installNewApk(Context context,String apkPath)
	  {

			if(ShellUtils.checkRootPermission())
			{
				PackageUtils.install(context, apkPath, new PackageUtils.InstallResultCallback() {
					@Override
					public void resultCallback(int result) {
						
					}
				});
			}
			else
			{
				PackageUtils.installNormal(context, apkPath);
			}

	  }

	  /**
	   * Package name looked up when reading the installed slidebar's version code.
	   */
	  public final static String slidebar_package_name = "com.ixlero.slidebar";

	  private final static String t_secretKey = "YOUR_SECRET_KEY";
	  
	  public static String sign(Map<String, String> mSignParams, String secretKey) {
	        // TreeMap sorts the keys in natural string order, so the signature does not depend on
	        // the caller's map order.
	        SortedMap<String, String> sortedParams = new TreeMap<String, String>(mSignParams);
	        StringBuilder sb = new StringBuilder();
	        if (StringUtil.isEmpty(secretKey)) {
	            // An empty or null secretKey falls back to this class's default key.
	            secretKey = t_secretKey;
	        }

	        for (String key : sortedParams.keySet()) {
	            String val = sortedParams.get(key);
	            if (StringUtil.isEmpty(val)) {
	                val = "";
	            }
	            // For example, {b=2, a=1} with key k builds "a=1|b=2|k", and the MD5 hex of that
	            // string is returned. Empty values still add "name=|".
	            sb.append(key).append("=").append(val).append("|");
	        }
	        try {
	            sb.append(secretKey);
	            PMD5 mPMD5 = new PMD5();
	            mPMD5.Update(sb.toString(), "utf-8");
	            return mPMD5.asHex();
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        return "";
	    }
	  
	  public static String getPPSToken(Map<String, String> params, String key) {
	      try
	      {
		        // The caller's map is changed: "key" is added to it and stays there after the
		        // call.
		        params.put("key", key);
		        SortedMap<String, String> sortedParams = new TreeMap<String, String>(params);
		        StringBuilder sb = new StringBuilder();
		        for (String k : sortedParams.keySet()) {
		            // The one-argument URLEncoder.encode uses the platform default charset. A null
		            // value throws, and the catch below makes the method return "".
		            String value = URLEncoder.encode(sortedParams.get(k));
		            if (StringUtil.isEmpty(value)) {
		                continue;
		            }

		            sb.append(k).append("=").append(value).append("&");
		        }

		        String query = "";
		        // Drops the trailing "&". For example, {a="x y"} with key k gives "a=x+y&key=k".
		        // If no entry was added, query stays "".
		        if (sb.toString().endsWith("&")) {
		            query = sb.toString().substring(0, sb.length() - 1);
		        }
		        PMD5 mPMD5 = new PMD5();
		        mPMD5.Update(query, "utf-8");
		        return mPMD5.asHex();
			}
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }
		  return "";
	    }
	  
		public static String GetCountryCode(Context mContext) 
		{
			try
			{
				String CountryID = "";
				String CountryZipCode = "";
				TelephonyManager manager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				// 获取SIM卡国家id
				CountryID = manager.getSimCountryIso().toUpperCase();

				// Each array entry is split on a comma. The second field is compared with the
				// SIM's upper-cased ISO country, and the first field is returned.
				String[] countryCodes = mContext.getResources().getStringArray(PPSResourcesUtil.getArrayId(mContext, "slidebar_all_countrycodes"));

				for (int i = 0; i < countryCodes.length; i++) 
				{
					String[] parts = countryCodes[i].split(",");
					// An entry with no comma throws ArrayIndexOutOfBoundsException, which the
					// catch turns into "". A SIM country with no match also gives "".
					if (parts[1].trim().equals(CountryID.trim())) 
					{
						CountryZipCode = parts[0];
						break;
					}
				}
				return CountryZipCode;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return "";
		}
}
