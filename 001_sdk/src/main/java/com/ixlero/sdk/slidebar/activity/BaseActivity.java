/*
 * Base for the slidebar activities: each instance listens for package installs from onCreate to
 * onDestroy, and a static flag lets one activity close the rest. When the "com.ixlero.slidebar"
 * package is added and Utils.ifCanGotoNewSlidebar allows it, finishAll sets the flag and finishes
 * the current activity. Any subclass instance that resumes after that finishes and kills the
 * process.
 */
package com.ixlero.sdk.slidebar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.fragment.SlidebarAccountFragment;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.Utils;

public class BaseActivity extends FragmentActivity{
	
	/**
	 * Static, so every BaseActivity subclass in the process shares it; once it is true, each
	 * activity that reaches onResume ends the process.
	 */
	public static boolean isFinishAll = false;
	BootReceiver mBootReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so the receiver lives exactly as long as this
		// activity.
		registerBootReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isFinishAll){
			finish();
			// Killing the process right after finish means no activity further down the stack
			// comes back to the foreground.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	}
	
	public void finishAll(){
		isFinishAll = true;
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBootReceiver();
		// Also drops the account fragment's static news receiver whenever any subclass instance is
		// destroyed.
		SlidebarAccountFragment.unregisterNewsMsgReceive();
	}
	/**
	 * Reacts only when the package "com.ixlero.slidebar" is installed and Utils.ifCanGotoNewSlidebar
	 * allows it, then shows a toast and closes via finishAll.
	 */
	public class BootReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// strip the "package:" prefix
				String packageName = intent.getDataString().substring(8);
				if ("com.ixlero.slidebar".equals(packageName)) {
					if (Utils.ifCanGotoNewSlidebar(BaseActivity.this)) {
						Toast.makeText(
								getApplicationContext(),
								PPSResourcesUtil.getStringByName(getApplicationContext(),
										"slidebar_update_complete"),
								Toast.LENGTH_SHORT).show();
						BaseActivity.this.finishAll();
					}
				}
			}
		}
	}

	public void registerBootReceiver() {
		try {
			mBootReceiver = new BootReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			// Package broadcasts carry a "package:" data URI, and without this scheme the filter
			// would match no ACTION_PACKAGE_ADDED intent.
			intentFilter.addDataScheme("package");
			registerReceiver(mBootReceiver, intentFilter);
		} catch (Exception e) {
			// A failure is only logged, and mBootReceiver may already be set, so onDestroy still
			// attempts to unregister it.
			e.printStackTrace();
		}
	}

	public void unregisterBootReceiver() {
		try {
			if (mBootReceiver != null) {
				unregisterReceiver(mBootReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
