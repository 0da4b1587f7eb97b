/*
 * Loads a game sidebar from a plugin APK on external storage and keeps that APK up to date from a
 * server. initSlideBar stores the user's details, then either re-initializes a manager that is
 * already loaded or calls showSlidebar. showSlidebar's AsyncTask loads the APK and finds a
 * PPSGameappManager subclass inside it; on the UI thread it then creates and initializes that
 * subclass. After each load attempt, getSlideBarDataFromServer asks the server about an upgrade.
 * When the server's MD5 differs from the local file's, downPPSSlidebarApk fetches and checks the
 * new APK on a separate thread. State is shared through the singleton's user fields and the static
 * downloadUrl and MD5Str.
 */
package com.ixlero.sdk.slidebar.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.ixlero.sdk.slidebar.md5.PMD5;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.plug.internal.DLPluginManager;
import com.ixlero.sdk.slidebar.plug.internal.DLPluginPackage;
import com.ixlero.sdk.slidebar.plug.utils.DLUtils;
import com.ixlero.sdk.slidebar.plug.utils.JianToFan;
import com.ixlero.sdk.slidebar.plug.utils.LogUtil;
import com.ixlero.sdk.slidebar.plug.utils.PlugResource;
import com.ixlero.sdk.slidebar.plug.utils.PrefUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameSlidebar {
	/**
	 * All plugin files live in this folder on external storage. The installed plugin is
	 * ppsslidebar.apk, while a background update that should not take effect yet is written to
	 * ppsslidebar_down_tmp.apk.
	 */
	public static String pluginFolder = Environment.getExternalStorageDirectory() + "/ppsslidebar/plug/";
	public static String ppsslidebar = "ppsslidebar";
	public static String ppsSlidebarPlug = ppsslidebar + ".apk";
	public static String ppsSlidebarPlug_tmp = ppsslidebar + "_tmp.apk";
	public static String ppsSlidebarPlug_down_tmp = ppsslidebar + "_down_tmp.apk";
	public static String ppsslidebar_dex = ppsslidebar + ".dex";
	/**
	 * Fully qualified name of the class looked up inside the loaded plugin. It must extend
	 * PPSGameappManager, or showSlidebar discards it.
	 */
	public static String PlugPPSGameappManager_class = "com.ixlero.sdk.slidebar.floatmenu.PlugPPSGameappManager";
	
	public static String getSliderBarUrl = "http://gamehub.example/api_sidebar/menu2";
	
	/**
	 * Filled from the server's "upgrade" object on each successful response and read by the
	 * download thread. Because these fields are static, a later response overwrites the values
	 * from an earlier one.
	 */
	public static String downloadUrl = "";
	public static String MD5Str = "";
	
	private static PPSGameSlidebar mPPSGameSlidebar = null;
	private PPSGameSlidebar() {}
	
	private Activity context;
	private String authcookie;
	private String uid;
	private String userName;
	private String phone;
	private boolean isGuestLogin;
	private String email;
	private String userIconUrl;
	private String gameId;
	
	private PPSGameappManager mPPSGameappManager;
	
	public OnUpdateUserInfoListener mUpdateUserInfo;
	
	/**
	 * Creates the single instance lazily on the first call and returns that same instance
	 * afterwards.
	 */
	public static PPSGameSlidebar getInstance() {
		if(mPPSGameSlidebar == null)
			mPPSGameSlidebar = new PPSGameSlidebar();
		return mPPSGameSlidebar;
	}
	/**
	 * 初始化游戏易接入
	 */
	public synchronized void initSlideBar(Activity context,String gameId,String authcookie,
			String uid,String userName,String phone,boolean isGuestLogin,String email,String userIconUrl) {
		// The user fields are stored first because showSlidebar's background task, and any later
		// reload, pass these same values to the plugin's manager.
		this.context = context;
		this.authcookie = authcookie;
		this.uid = uid;
		this.userName = userName;
		this.phone = phone;
		this.isGuestLogin = isGuestLogin;
		this.email = email;
		this.userIconUrl = userIconUrl;
		this.gameId = gameId;
		LogUtil.e("init");
		// When a plugin manager is already live, it is re-initialized in place. Otherwise the
		// plugin is loaded, which also starts a server check.
		if(mPPSGameappManager != null) {
			mPPSGameappManager.initSlideBar(context, gameId, authcookie, uid, userName, phone,isGuestLogin,email,userIconUrl);
		} else {
			this.showSlidebar();
		}
	}
	
	/**
	 * isNeedDirectDownload is true when no local plugin exists. In that case the update is written
	 * straight to ppsslidebar.apk and shown once it is verified; otherwise it goes to the
	 * temporary download name and the running plugin is left as is.
	 */
	private void getSlideBarDataFromServer(final Context mcontext,final boolean isNeedDirectDownload) {
		AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("game_id", gameId);
		String url = "";
		// For example, when JianToFan.isTW() returns true, the request goes to the sidebar URL
		// plus ?location=1, with game_id added through RequestParams.
		if (JianToFan.isTW()){
			url = getSliderBarUrl+"?location=1";
		}else{
			url = getSliderBarUrl+"?location=0";
		};
        client.get(url,params,new JsonHttpResponseHandler() {
        	@Override
        	public void onSuccess(JSONObject response) {
				if(response == null)
					return;
				String initMenuJson = response.toString();
				if(initMenuJson.equalsIgnoreCase(""))
					return;
				JSONObject json = null;
				try {
					json = new JSONObject(initMenuJson);
					json = json.getJSONObject("upgrade");
					if(json == null)
						return;
					
					downloadUrl = json.getString("URL");
					MD5Str = json.getString("MD5");
					String IS_UPGRADE = json.getString("IS_UPGRADE");
					String JSON = json.getString("JSON");
					// The whole response and the upgrade's JSON field are saved in a preference
					// store keyed by gameId before any upgrade check, so they are kept even when
					// no download follows.
					PrefUtil pref = new PrefUtil(mcontext,gameId);
					pref.saveString("FuncListJson", JSON);
					pref.saveString("SliderBarUrl", initMenuJson);
					
					// The MD5 of the installed plugin file is compared with the server's, ignoring
					// case. A match means the plugin is current and nothing is downloaded.
					String md5FromLocal = PMD5.getFileMD5(new File(pluginFolder + ppsSlidebarPlug));
					if(IS_UPGRADE.equalsIgnoreCase("true")) {
						if(downloadUrl.equals(""))
							return;
						if(!MD5Str.equalsIgnoreCase(md5FromLocal)) {
							// The download runs on its own thread because it does blocking network
							// and file I/O.
							new Thread(new Runnable() {
								@Override
								public void run() {
									String downloadFileName = "";
									if(isNeedDirectDownload)
										downloadFileName = ppsSlidebarPlug;
									else
										downloadFileName = ppsSlidebarPlug_down_tmp;
									
									downPPSSlidebarApk(downloadUrl, downloadFileName, MD5Str,mcontext,isNeedDirectDownload);
								}
							}).start();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        	
        	@Override
            public void onFailure(Throwable error) {
        		
        	}
        });
	}
	
	/**
	 * Destroys the plugin's sidebar and drops the manager, so the next initSlideBar loads the
	 * plugin again through showSlidebar. Exceptions thrown by the plugin are printed and ignored.
	 */
	public void cancellationSlidebar() {
		try {
			if(mPPSGameappManager != null) {
				mPPSGameappManager.destorySlideBar();
				mPPSGameappManager = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Callback that takes a function name and a data string. The listener set below is kept in
	 * mUpdateUserInfo, and each new call replaces the previous one.
	 */
	public static interface OnUpdateUserInfoListener {
		void update(String function,String data);
	}
	
	public void setOnupdateUserInfoListener(OnUpdateUserInfoListener updateUserInfo) {
		mUpdateUserInfo = updateUserInfo;
	}
	
	/**
	 * 下载游戏易接入APK
	 * @param urlvalue
	 * @param filename需要带.apk
	 */
	public synchronized void downPPSSlidebarApk(final String urlvalue, final String filename,final String apkmd5,final Context context,final boolean isNeedRunTask){
		// Synchronized on the instance, so two downloads never write at the same time. Any
		// existing file with the target name is deleted before writing, so the result holds only
		// this download.
		try {
			Thread.currentThread();
			String path = pluginFolder;
			URL myFileUrl = new URL(urlvalue);
			URLConnection conn = myFileUrl.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if(is == null)	return;	
			File f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
			File myTempFile = new File(path + filename);
			if(myTempFile.exists()) {
				myTempFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(myTempFile);
			byte buf[] = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			do {
				int numread = is.read(buf);
				if (numread <= 0)
				{
					break;	
				}
				fos.write(buf, 0, numread);
				
			} while (true);// 保存文件
			is.close();
			fos.close();
			// The finished file is hashed and compared with apkmd5, ignoring case. On a mismatch
			// the file is deleted and showSlidebar is skipped.
			String md5FromLocalApk = PMD5.getFileMD5(myTempFile);
			if(!apkmd5.equalsIgnoreCase(md5FromLocalApk)) {
				myTempFile.delete();
				return;
			}
			Log.e("xxx", "down finish");
			// Only a direct download, which is written under the installed plugin name, is loaded
			// right away.
			if(isNeedRunTask)
				showSlidebar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the installed plugin APK through the shared DLPluginManager. Any exception is ignored.
	 */
	public static void initSlidebar(Context context) {
		try {
			DLPluginManager.getInstance(context).loadApk(pluginFolder+ppsSlidebarPlug);
		} catch (Exception e) {
		}
	}
	
	/**
	 * isFinishing is checked again between each slow step in the background and once more on the
	 * UI thread, so plugin work stops when the activity is closing.
	 */
	public  synchronized void showSlidebar() {
		if(context.isFinishing())
			return;
		AsyncTask<Void, Void, Class<? extends PPSGameappManager>> mTask = new AsyncTask<Void,Void,Class<? extends PPSGameappManager>>(){
			@Override
			protected Class<? extends PPSGameappManager> doInBackground(Void... params) {
				if(context.isFinishing())
					return null;
				DLUtils.checkVersionCode(context);
				if(!DLUtils.isLocalSlidebarExist())
					return null;
				if(context.isFinishing())
					return null;
				// The APK is loaded through getNewInstance, and the manager class is then looked
				// up through getInstance using the loaded package's name. A null package, a null
				// class, or a class that does not extend PPSGameappManager makes the task return
				// null.
				DLPluginPackage mDLPluginPackage = DLPluginManager.getNewInstance(context).loadApk(pluginFolder+ppsSlidebarPlug);
				if (mDLPluginPackage == null){
					return null;	
				}
				if(context.isFinishing())
					return null;
				Class<? extends PPSGameappManager> managerClass = DLPluginManager.getInstance(context).loadTagertClass(mDLPluginPackage.packageName, PlugPPSGameappManager_class);
				if (managerClass == null){
					return null;
				}else if(!PPSGameappManager.class.isAssignableFrom(managerClass)) {
					return null;
				}
				if(context.isFinishing())
					return null;
				//加载插件的资源
				PlugResource.getInstance(context);
				return managerClass;
			}
			@Override
			protected void onPostExecute(Class<? extends PPSGameappManager> result) {
				super.onPostExecute(result);
				if(context.isFinishing())
					return;
				if (result != null){
					try {
						// The plugin class is created with its no-argument constructor. If
						// construction fails, the error is printed and mPPSGameappManager keeps
						// its previous value.
						mPPSGameappManager = result.newInstance();
						mPPSGameappManager.initSlideBar(context, gameId, authcookie, uid, userName, phone,isGuestLogin,email,userIconUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(context.isFinishing()) {
					return;
				}
				// The server check runs whether or not loading succeeded. With no local plugin it
				// asks for a direct download, which calls showSlidebar again once the file is
				// verified.
				if(DLUtils.isLocalSlidebarExist()) {
					getSlideBarDataFromServer(context,false);
				} else {
					getSlideBarDataFromServer(context,true);
				}
			}
		};
		mTask.execute();
	}
}
