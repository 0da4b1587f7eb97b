/*
 * Main slidebar screen. It resets the shared finish flag, inflates its layout by name, places the
 * home fragment in the "slidebar_home_bady" container and installs the crash handler. On resume it
 * consumes a one-shot flag from the recharge-inquiry fragment to jump to a page, and Back either
 * goes to the forum fragment or ends the process.
 */
package com.ixlero.sdk.slidebar.activity;

import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.ixlero.sdk.slidebar.data.CrashHandler;
import com.ixlero.sdk.slidebar.fragment.PPSGameSliderRechargeInquiryFragment;
import com.ixlero.sdk.slidebar.fragment.SlidebarHomeFragement;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class PPSGameSliderActivity extends BaseActivity {

	/**
	 * Compared with the home fragment's index in onKeyDown; only FRAGMENT_ONE gets its own Back
	 * handling.
	 */
	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;
	public static final int FRAGMENT_FOUR = 3;
	SlidebarHomeFragement mSlidebarHomeFragement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// Clears a flag left by an earlier finishAll, so this new launch is not closed at once by
		// the onResume check.
		isFinishAll = false;
		setContentView(PPSResourcesUtil.getLayoutId(this,
				"sliderbar_ppsgame_activity"));
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		mSlidebarHomeFragement = SlidebarHomeFragement.getInstance();
		transaction.replace(PPSResourcesUtil.getViewID(this, "slidebar_home_bady"),
				mSlidebarHomeFragement);
		transaction.commit();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isFinishAll){
			finish();
			return;
		}
		
		if (PPSGameSliderRechargeInquiryFragment.directToKehu) {
			// Cleared before acting, so the page jump happens once per request.
			PPSGameSliderRechargeInquiryFragment.directToKehu = false;
			if (mSlidebarHomeFragement != null) {
				if (mSlidebarHomeFragement.fragment_index
						.containsKey("5")) {
					// fragment_index maps the key "5" to a pager position; without that key the
					// pager moves to position 0.
					mSlidebarHomeFragement.setCurrentPager(
							mSlidebarHomeFragement.fragment_index
									.get("5"), false);
				}else{
					mSlidebarHomeFragement.setCurrentPager(0, false);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (mSlidebarHomeFragement.index) {
			case PPSGameSliderActivity.FRAGMENT_ONE:
				if(mSlidebarHomeFragement.mSlidebarForumFragment!=null){
					// On the first tab, Back is handed to the forum fragment if one exists;
					// otherwise the process ends.
					mSlidebarHomeFragement.mSlidebarForumFragment.onKeyDown();
				} else {
					finish();
					Process.killProcess(Process.myPid());
				}
				break;

			default:
				finish();
				Process.killProcess(Process.myPid());
			}
		}
		// Returns false for every key, whether or not it was handled above.
		return false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
