/*
 * Hosts one full-screen slidebar page that the caller chooses. The launching intent puts an int
 * under "fragment_mark", one of the *_mark constants. onCreate maps that int to a fragment class
 * and adds the fragment over android.R.id.content under TAG. finish plays a closing animation
 * pair. Install-triggered shutdown and receiver handling come from BaseActivity.
 */
package com.ixlero.sdk.slidebar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ixlero.sdk.slidebar.fragment.PPSGameCommonProblemsFragment;
import com.ixlero.sdk.slidebar.fragment.PPSGameSliderBindFragment;
import com.ixlero.sdk.slidebar.fragment.PPSGameSliderNewsFragment;
import com.ixlero.sdk.slidebar.fragment.PPSGameSliderRechargeInquiryFragment;
import com.ixlero.sdk.slidebar.fragment.PPSGameSliderResetPwdFragment;
import com.ixlero.sdk.slidebar.fragment.PPSGameSliderResetPwdFragmentStep1;
import com.ixlero.sdk.slidebar.fragment.SlidebarCommonWebviewFragment;
import com.ixlero.sdk.slidebar.fragment.SlidebarCustomFragment;
import com.ixlero.sdk.slidebar.fragment.SlidebarFacebookFans;
import com.ixlero.sdk.slidebar.fragment.SlidebarGiftDetailFragment;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class PPSGameSlidebarCommonActivity extends BaseActivity {
	
	/**
	 * Values that callers put in the "fragment_mark" extra. Each one maps to exactly one fragment
	 * in the onCreate switch, for example 7 opens SlidebarCommonWebviewFragment, so the values
	 * must stay distinct.
	 */
	public static final int PPSGameCommonProblemsFragment_mark = 0;
	public static final int PPSGameSliderBindFragment_mark = 1;
	public static final int PPSGameSliderNewsFragment_mark = 2;
	public static final int PPSGameSliderRechargeInquiryFragment_mark = 3;
	public static final int PPSGameSliderResetPwdFragment_mark = 4;
	public static final int SlidebarGiftDetailFragment_mark = 5;
	public static final int SlidebarCustomFragment_mark = 6;
	public static final int CommonWebviewFragment_mark = 7;
	public static final int PPSGameSliderResetPwdFragmentStep1_mark = 8;
	public static final int PPSGameFacebookFans_mark = 9;
	
	/**
	 * Tag under which the single page fragment is added, and the key used to find it again after
	 * the activity is recreated.
	 */
	public String TAG = PPSGameSlidebarCommonActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a configuration change the fragment manager restores the tagged fragment by
		// itself, so adding only when none exists keeps one page instead of stacking two.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Intent intent = getIntent();
			// A missing extra gives -1, which matches no case. The empty transaction is still
			// committed, and the activity then shows no page.
			int fragment_mark = intent.getIntExtra("fragment_mark", -1);
			switch (fragment_mark) {
			case PPSGameCommonProblemsFragment_mark:
				ft.add(android.R.id.content, new PPSGameCommonProblemsFragment(), TAG);
				break;
			case PPSGameSliderBindFragment_mark:
				ft.add(android.R.id.content, new PPSGameSliderBindFragment(), TAG);
				break;
			case PPSGameSliderNewsFragment_mark:
				ft.add(android.R.id.content, new PPSGameSliderNewsFragment(), TAG);
				break;
			case PPSGameSliderRechargeInquiryFragment_mark:
				ft.add(android.R.id.content, new PPSGameSliderRechargeInquiryFragment(), TAG);
				break;
			case PPSGameSliderResetPwdFragment_mark:
				ft.add(android.R.id.content, new PPSGameSliderResetPwdFragment(), TAG);
				break;
			case SlidebarGiftDetailFragment_mark:
				ft.add(android.R.id.content, new SlidebarGiftDetailFragment(), TAG);
				break;
			case SlidebarCustomFragment_mark:
				ft.add(android.R.id.content, new SlidebarCustomFragment(), TAG);
				break;
			case CommonWebviewFragment_mark:
				ft.add(android.R.id.content, new SlidebarCommonWebviewFragment(), TAG);
				break;
			case PPSGameSliderResetPwdFragmentStep1_mark:    //ppsgame 重置密码
				ft.add(android.R.id.content, new PPSGameSliderResetPwdFragmentStep1(), TAG);
				break;
			case PPSGameFacebookFans_mark:  //ppsgame FaceBook
				ft.add(android.R.id.content, new SlidebarFacebookFans(), TAG);
				break;
				
			}
			
			
			
			// One commit covers whichever fragment the switch added, or none.
			ft.commit();
		}
	}
	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition has to follow finish to apply to this exit, and both animation
		// ids are looked up by resource name at runtime.
		overridePendingTransition(PPSResourcesUtil.getAnimId(this, "sliderbar_ppsgame_activity_close_enter"),
				PPSResourcesUtil.getAnimId(this, "sliderbar_ppsgame_activity_open_exit"));
	}

}
