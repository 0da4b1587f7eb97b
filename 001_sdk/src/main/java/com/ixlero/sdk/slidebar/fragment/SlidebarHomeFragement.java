/*
 * Builds the side bar's home screen, a tabbed ViewPager whose pages come from a comma-separated
 * list of page marks held by the shared User object. onCreateView first loads that User from the
 * launching Intent. It then turns each mark into a tab title and a page fragment, keeping title
 * and list in step and recording each mark's page position in fragment_index. A broadcast
 * receiver, registered in onCreate and removed in onDestroy, re-runs the update-button check when
 * a download finishes, as onResume does. The back button finishes the activity and ends the whole
 * process.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.JianToFan;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.util.VersionFunctionManager;
import com.ixlero.sdk.slidebar.viewpagerindicator.TabPageIndicator;
import com.ixlero.sdk.slidebar.viewpagerindicator.ViewPagerCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 侧边栏主界面fragment
 * 
 */

public class SlidebarHomeFragement extends Fragment {
	View view;

	/**
	 * Page position, not a mark: starts from the Intent's "index" extra and then follows the
	 * selected tab.
	 */
	public int index = 0;

	public SlidebarForumFragment mSlidebarForumFragment = null;
	public SlidebarGiftFragment mSlidebarGiftFragment = null;
	public SlidebarAccountFragment mSlidebarAccountFragment = null;
	public SlidebarCustomFragment mSlidebarCustomFragment = null;
	public SlidebarFunctionListFragment mSlidebarFunctionListFragment = null;

	ViewPagerCompat pager;

	/**
	 * Tab titles, reloaded from string resources on each rebuild; being static, they are shared by
	 * every instance.
	 */
	public static String forum = "";
	public static String gift = "";
	public static String account = "";
	public static String custom = "";
	public static String functionList = "";
	/**
	 * Marks as they appear in sliderBarTitleStr; hide_mark has no branch in
	 * initSliderBarTitleData, so a "4" produces no tab.
	 */
	public static final int forum_mark = 2;// 论坛
	public static final int gift_mark = 3;// 礼包
	public static final int hide_mark = 4;// 登出
	public static final int custom_mark = 5;// 客服
	public static final int account_mark = 6;// 账号
	public static final int functionList_mark = 7;// 功能列表

	Button update;
	Handler handler;

	/**
	 * list and title are parallel: entry i of each is the page and the tab label at position i.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private List<String> title = new ArrayList<String>();

	/**
	 * Maps a mark as a string, such as "3", to its page position; a mark with no page has no key.
	 */
	public Map<String, Integer> fragment_index = new HashMap<String, Integer>();

	static SlidebarHomeFragement mSlidebarHomeFragement;

	/**
	 * Lazily creates one shared instance in a static field and returns that same object on every
	 * later call.
	 */
	public static SlidebarHomeFragement getInstance() {
		if (mSlidebarHomeFragement == null) {
			mSlidebarHomeFragement = new SlidebarHomeFragement();
		}
		return mSlidebarHomeFragement;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses getActivity(), so it relies on the fragment already being attached, which holds by
		// onCreate.
		registerBootReceiver();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		handler = new Handler();
		view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),
				"sliderbar_ppsgame_fragment_home"), null);
		pager = (ViewPagerCompat) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "sildebar_ppsgame_home_pager"));
		Button btn = (Button) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_ppsgame_back_to_game"));
		update = (Button) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "ppsgame_slider_back_icon"));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFinish();
			}
		});
		// Order matters: initUserData hands the User to User.init before initSliderBarTitleData
		// reads it, and both finish before the adapter is set, because getCount reads title.
		initUserData();
		initSliderBarTitleData();
		FragmentStatePagerAdapter adapter = new PPSViewpagerAdapter(
				getActivity().getSupportFragmentManager());
		pager.setAdapter(adapter);
		// The retained instance keeps list, title and fragment_index across activity re-creation;
		// initSliderBarTitleData clears them first so tabs are not doubled.
		setRetainInstance(true);
		TabPageIndicator indicator = (TabPageIndicator) view
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"sildebar_ppsgame_home_indicator"));
		indicator.setViewPager(pager);
		// Shows the starting page, then lets goFacebookFans open a separate screen if that page is
		// the forum.
		pager.setCurrentItem(index);
		goFacebookFans(index);
		// Keeps up to seven pages on each side of the current one alive, so switching tabs does
		// not rebuild them.
		pager.setOffscreenPageLimit(7);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only records the position; selecting a tab here does not call goFacebookFans.
				index = position;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		return view;
	}

	private void initUserData() {
		// User对象
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			index = intent.getIntExtra("index", 0);
			// Expects a Bundle under "bundle" that holds a serialized User under "user".
			Bundle bundle = intent.getBundleExtra("bundle");
			User mUser = (User) bundle.getSerializable("user");
			User.init(mUser);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showUpdateBtn();
	}

	class PPSViewpagerAdapter extends FragmentStatePagerAdapter {
		public PPSViewpagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		/**
		 * 此方法用来显示tab上的名字
		 * 
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			// Upper-cases the label with the default locale before the indicator shows it.
			return title.get(position).toUpperCase();
		}

		@Override
		public int getCount() {
			// The count comes from title, so it matches list.size() as long as both lists are
			// filled together.
			return title.size();
		}
	}

	/**
	 * <p>
	 * Description:初始化标题数据
	 * <p>
	 */
	private void initSliderBarTitleData() {
		// With no title string this returns early and leaves the lists as they were, which on a
		// first build means no tabs.
		if (User.getInstance().sliderBarTitleStr != null) {
			// 重建视图时重新生成标签页
			list.clear();
			title.clear();
			fragment_index.clear();
			forum = PPSResourcesUtil.getStringByName(getActivity(), "forum");
			gift = PPSResourcesUtil.getStringByName(getActivity(), "gift");
			account = PPSResourcesUtil
					.getStringByName(getActivity(), "account");
			custom = PPSResourcesUtil.getStringByName(getActivity(), "custom");
			functionList = PPSResourcesUtil.getStringByName(getActivity(),
					"functionlist");
			// sliderBarTitleStr 为逗号分隔的页面标记
			String[] strs = User.getInstance().sliderBarTitleStr.split(",");
			// Example: "3,2,6" yields gift, forum and account pages at positions 0, 1 and 2, and
			// fragment_index becomes {"3":0, "2":1, "6":2}. Tokens must match exactly, and a
			// repeated mark adds another page while its key keeps the last position.
			if (strs != null && strs.length > 0) {
				for (int i = 0; i < strs.length; i++) {
					String item = strs[i];
					boolean isShowForumPage = item
							.equals(SlidebarHomeFragement.forum_mark + "");
					if (isShowForumPage) {// 论坛
						title.add(forum);

						// When JianToFan.isFanTi is true, the forum slot holds
						// SlidebarGoFacebookFansIndexFragment instead of SlidebarForumFragment.
						if (JianToFan.isFanTi(getActivity())) {
							list.add(new SlidebarGoFacebookFansIndexFragment());
						} else {
							mSlidebarForumFragment = new SlidebarForumFragment();
							list.add(mSlidebarForumFragment);
						}

						// list.size() - 1 is the position of the page just added.
						fragment_index.put(forum_mark + "", list.size() - 1);
					} else {
						boolean isShowGiftPage = item
								.equals(SlidebarHomeFragement.gift_mark + "");
						if (isShowGiftPage) {// 礼包
							title.add(gift);
							mSlidebarGiftFragment = new SlidebarGiftFragment();
							list.add(mSlidebarGiftFragment);

							fragment_index.put(gift_mark + "", list.size() - 1);
						} else {
							boolean isShowAccountPage = item
									.equals(SlidebarHomeFragement.account_mark
											+ "");
							if (isShowAccountPage) {
								title.add(account);
								list.add(new SlidebarAccountFragment());

								fragment_index.put(account_mark + "",
										list.size() - 1);
							} else {
								// version_3_0 selects one of two marks: when true, only "7" adds
								// the function list and "5" is ignored; when false, only "5" adds
								// the custom page and "7" is ignored.
								if (VersionFunctionManager.version_3_0) {
									// 显示功能列表
									boolean isShowFunctionListPage = item
											.equals(functionList_mark + "");
									if (isShowFunctionListPage) {
										title.add(functionList);
										mSlidebarFunctionListFragment = new SlidebarFunctionListFragment();
										list.add(mSlidebarFunctionListFragment);

										fragment_index.put(functionList_mark
												+ "", list.size() - 1);

									}

								} else {// 显示客服模块

									boolean isShowCustomPage = item
											.equals(SlidebarHomeFragement.custom_mark
													+ "");
									if (isShowCustomPage) {
										// Under JianToFan.isFanTi the custom page is skipped
										// entirely, with no title and no index entry.
										if (!JianToFan.isFanTi(getActivity())) {
											title.add(custom);
											mSlidebarCustomFragment = new SlidebarCustomFragment();
											list.add(mSlidebarCustomFragment);
											fragment_index.put(custom_mark
													+ "", list.size() - 1);
										}
									}
								}
							}
						}
					}
				}
			}

		} else {
			return;
		}

	}

	public void mFinish() {
		// Finishes the activity and then kills the current process, so static fields such as the
		// shared instance and the tab titles do not survive.
		getActivity().finish();
		// 完全关闭当前程序
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void setCurrentPager(int n, boolean isSmooth) {
		try {
			// Exceptions, such as from a call made before onCreateView has created pager, are
			// printed rather than thrown.
			pager.setCurrentItem(n, isSmooth);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showUpdateBtn() {
		try {
			// Posting through handler runs the check on the thread that created it in
			// onCreateView; if handler does not exist yet, the resulting exception is caught and
			// printed.
			handler.post(new Runnable() {
				public void run() {
					if (update == null) {
						return;
					}
					// The button shows only when Utils.ifCanInstallNewApk allows it; a click
					// installs the APK and reports the click through PostDataUtil.
					if (Utils.ifCanInstallNewApk(getActivity())) {
						update.setVisibility(View.VISIBLE);
						update.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Utils.installNewApk(getActivity());
								// Reports the update click.
								PostDataUtil.post(getActivity(), "position",
										PostDataUtil.slidebar_update_btn_click);
							}
						});
					} else {
						update.setVisibility(View.GONE);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class DownloadSlidebarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action must match exactly; any other action is ignored.
			if (intent.getAction().equals(ppsslidebar_download_complete)) {
				showUpdateBtn();
			}
		}
	}

	DownloadSlidebarReceiver mDownloadSlidebarReceiver;

	/**
	 * Action name used by both the IntentFilter and onReceive.
	 */
	public static String ppsslidebar_download_complete = "ppsslidebar_download_complete";

	public void registerBootReceiver() {
		try {
			mDownloadSlidebarReceiver = new DownloadSlidebarReceiver();
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(ppsslidebar_download_complete);
			getActivity().registerReceiver(mDownloadSlidebarReceiver,
					mIntentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unregisterBootReceiver() {
		try {
			// Unregisters only if a receiver was created; failures, such as a receiver that was
			// never registered, are caught and printed.
			if (null != mDownloadSlidebarReceiver) {
				getActivity().unregisterReceiver(mDownloadSlidebarReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBootReceiver();
	}

	public void goFacebookFans(int position) {
		// 没有论坛页时不存在该标记
		Integer targ = fragment_index.get(SlidebarHomeFragement.forum_mark + "");
		// targ is null when no forum page exists, which skips the redirect; otherwise the forum
		// must sit at position and JianToFan.isFanTi must be true.
		if (targ != null && position == targ && JianToFan.isFanTi(getActivity())) {

			Intent in = getActivity().getIntent();
			// Passes the launching Intent's "form_url_tw" extra unchanged to
			// PPSGameSlidebarCommonActivity, with open and close animations looked up from
			// resources.
			String form_url_tw = in.getStringExtra("form_url_tw");

			Intent intent = new Intent(getActivity(),
					PPSGameSlidebarCommonActivity.class);
			intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameFacebookFans_mark);
			intent.putExtra("form_url_tw", form_url_tw);
			startActivity(intent);
			getActivity()
					.overridePendingTransition(
							PPSResourcesUtil.getAnimId(getActivity(),
									"sliderbar_ppsgame_activity_open_enter"),
							PPSResourcesUtil
									.getAnimId(getActivity(),
											"sliderbar_ppsgame_activity_close_exit"));
		}
	}
}
