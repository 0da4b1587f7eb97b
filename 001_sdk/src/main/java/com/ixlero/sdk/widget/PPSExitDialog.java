/*
 * Builds the exit dialog shown when a player leaves the game, with its content inflated from a
 * layout looked up by name. All four views share one click handler. When the dialog appears, the
 * action button text and the picture are filled from the PPSExitInfo and an event is posted.
 * setActivity must be called before show, since the show listener and click handler read both
 * exitInfo and activity. Every click except the close icon posts an event, may open a URL or
 * client app, then logs the user out and dismisses; cancelling also logs out.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSExitInfo;
import com.ixlero.sdk.services.PPSGameLogoutApi;
import com.ixlero.sdk.util.AsyncImageLoader;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.StartApp;

public class PPSExitDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private Activity activity;
	private Button exitBtn, actionBtn;
	private ImageView closeBtn, picImage;

	private PPSExitInfo exitInfo;

	public PPSExitDialog(Context context) {
		super(context);
		this.context = context;
	}

	public PPSExitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Must run before show(); the show listener dereferences exitInfo, and clicks need activity to
	 * post events or start intents.
	 */
	public void setActivity(Activity activity,PPSExitInfo exitInfo) {
		this.activity = activity;
		this.exitInfo = exitInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(PPSResourcesUtil.getLayoutId(context,
				"pps_exit_dialog"));

		exitBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this.context,
				"ppsgame_exit"));
		exitBtn.setOnClickListener(this);

		actionBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this.context,
				"ppsgame_exit_action"));
		actionBtn.setOnClickListener(this);

		closeBtn = (ImageView) findViewById(PPSResourcesUtil.getViewID(this.context,
				"ppsgame_exit_close"));
		closeBtn.setOnClickListener(this);

		picImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this.context,
				"ppsgame_exit_pic"));
		picImage.setOnClickListener(this);
		
		// Outside taps are ignored, so the dialog ends only through its views or a cancel such as
		// the back key, which goes through the logout listener below.
		this.setCanceledOnTouchOutside(false);
		
		setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface arg0) {
				PPSGameLogoutApi.userLogout(activity, null);
				PPSExitDialog.this.dismiss();
			}
		});
		
		// Content is filled on show, not in onCreate, so the text and image come from whatever
		// exitInfo was last set before showing.
		setOnShowListener(new OnShowListener(){
			public void onShow(DialogInterface dialogInterface) {
				actionBtn.setText(exitInfo.getBtnTxt());
				AsyncImageLoader.setImageViewFromUrl(exitInfo.getPic(), picImage);
				PPSGameLogoutApi.postExitGuideClick(activity, "GuideShow");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The close icon only notifies the platform listener and returns early, so it is the one
		// path that skips logout.
		if (closeBtn.getId() == v.getId()) {
			// 关闭广告
			PPSPlatform.getInstance().getListener().leavePlatform();
			this.dismiss();
			return;
		}

		// The exit button just records its click and falls through to the shared logout and
		// dismiss at the end.
		if (exitBtn.getId() == v.getId()) {
			PPSGameLogoutApi.postExitGuideClick(activity, "Button2");
		}

		if (actionBtn.getId() == v.getId() && activity != null) {
			// Only http or https URLs are opened; anything else, including an empty string, shows
			// the error toast instead.
			if(URLUtil.isNetworkUrl(exitInfo.getBtnUrl())){
				Uri uri = Uri.parse(exitInfo.getBtnUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(it);
			}else{
				GeneraryUsing.showToast(activity,
						PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_exit_url_error"));
			}
			PPSGameLogoutApi.postExitGuideClick(activity, "Button1");
		}

		if (picImage.getId() == v.getId() && activity != null) {
			// In China the picture first tries an installed client found by StartApp, falling back
			// to the picture URL only when checkAppclinet returns NONE_APP; elsewhere it always
			// goes to the URL.
			if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China){
				StartApp startApp = new StartApp(activity);
				int type = startApp.checkAppclinet();
				if(type!=StartApp.NONE_APP){
					startApp.accessGameCenter(type, "", getApplicationName() , PPSUserManager.GAME_ID);
				}else{
					if(URLUtil.isNetworkUrl(exitInfo.getPicUrl())){
						Uri uri = Uri.parse(exitInfo.getPicUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(it);
					}else{
						GeneraryUsing.showToast(activity,
								PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_exit_url_error"));
					}
				}
			}else{
				if (URLUtil.isNetworkUrl(exitInfo.getPicUrl())) {
					Uri uri = Uri.parse(exitInfo.getPicUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(it);
				} else {
					GeneraryUsing.showToast(activity, PPSResourcesUtil
							.getStringFormResouse(activity,
									"ppsgame_exit_url_error"));
				}
			}
			PPSGameLogoutApi.postExitGuideClick(activity, "Photo");
		}
		// Shared tail for the exit, action and picture views: logout and dismissal happen even
		// when activity is null or the URL was rejected.
		PPSGameLogoutApi.userLogout(activity, null);
		this.dismiss();
	}

	/**
	 * Reads the app label from the PackageManager and replaces spaces with underscores, so "My
	 * Game" becomes "My_Game" before trimming.
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = activity.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName.replace(" ", "_").trim();
	}

	/**
	 * Starts the given package's launch intent as returned by the PackageManager.
	 */
	public void startApp(String packeName){
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packeName);
		activity.startActivity(intent);
	}
	
	/**
	 * Starts an explicit activity by package and class name, in a new task.
	 */
	public void startApp(String packeName ,String activityName){
		ComponentName componentName = new ComponentName(packeName, activityName);

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(componentName);
		activity.startActivity(intent);
	}
}
