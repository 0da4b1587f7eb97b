/*
 * Shows a slide-bar panel with a messages entry, a custom entry and a grid of modules. The module
 * list is first parsed from JSON cached in per-game shared preferences, then refetched from the
 * server. Each parse runs on a worker thread, fills mlist and mMap and messages the handler, which
 * rebinds the grid and saves new JSON. A tapped module is either downloaded through PollingService
 * and loaded in-process by DLPluginManager, or installed and launched as an APK. A receiver,
 * registered from onResume to onStop, updates the unread badge and per-module download progress.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.adapter.FunctionitemAdapter;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.PlugInfo;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.plug.internal.DLIntent;
import com.ixlero.sdk.slidebar.plug.internal.DLPluginManager;
import com.ixlero.sdk.slidebar.plug.utils.DLUtils;
import com.ixlero.sdk.slidebar.service.PollingService;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.widget.BadgeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidebarFunctionListFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * The two fixed entries; onClick tells them apart by comparing the clicked view's identity.
	 */
	RelativeLayout slidebar_message, slidebar_custom;

	/**
	 * Root view from onCreateView, so every lookup in onActivityCreated depends on onCreateView
	 * having run first.
	 */
	LinearLayout functionlist;

	GridView gridview;
	private BadgeView badgeView;
	/**
	 * Static so the static unregisterNewsMsgReceive can reach them; each onActivityCreated
	 * replaces both.
	 */
	static NewsMsgReceive newsMsgReceive;
	public static Context mcontext;

	/**
	 * Replaced as a whole by loadListData on a worker thread; the adapter and the item click
	 * listener read whichever list is current.
	 */
	private List<PlugInfo> mlist = new ArrayList<PlugInfo>();
	/**
	 * Module path to module, so a download broadcast's down_url can be traced back to its module;
	 * entries are only ever added.
	 */
	private Map<String, PlugInfo> mMap = new HashMap<String, PlugInfo>();
	/**
	 * Last module JSON written to preferences; the handler compares new responses against it to
	 * skip identical writes.
	 */
	String LocationFunctionData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		functionlist = (LinearLayout) inflater.inflate(
				PPSResourcesUtil.getLayoutId(getActivity(),
						"slidebar_ppsgame_fragment_functionlist"), null);
		return functionlist;
	}

	/**
	 * Built during field initialisation, so messages are handled on the thread that created the
	 * fragment, normally the main thread, where views can be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 结果到达时页面可能已关闭(如旋转屏幕), getActivity() 为 null
			gridview.setAdapter(new FunctionitemAdapter(gridview.getContext(), mlist));
			String response = msg.getData().getString("response");
			// Appending "" turns a null response into the text "null", so equals never sees null;
			// a cached parse sends back the same text it read and is skipped, while a differing
			// server reply is persisted.
			if (!LocationFunctionData.equals(response + "")
					&& !StringUtil.isEmpty(response + "")) {
				LocationFunctionData = response + "";
				try {
					JSONObject json = new JSONObject(LocationFunctionData);
					// getString throws if last_updated is absent, and then neither key is saved,
					// because the JSON write comes after it.
					String last_updated = json.getString("last_updated");
					DataUtils.getSlidebarSharePreferences(gridview.getContext(),
							User.getInstance().gameId).edit()
							.putString("last_updated", last_updated).commit();
					DataUtils.getSlidebarSharePreferences(gridview.getContext(),
							User.getInstance().gameId).edit()
							.putString("LocationFunctionData", LocationFunctionData)
							.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The listener is reattached on every message; the bound check drops any position
			// beyond the current mlist.
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position <= mlist.size() - 1) {
						PlugInfo mPlugInfo = mlist.get(position);
						actionForClick(mPlugInfo);
					}
				}
			});
		};
	};

	/**
	 * Looks up views, wires listeners, prepares the receiver and badge, binds an empty grid, then
	 * starts loading.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		slidebar_message = (RelativeLayout) functionlist
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"slidebar_message"));
		slidebar_custom = (RelativeLayout) functionlist
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"slidebar_custom"));
		gridview = (GridView) functionlist.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "slidebar_function_gridview"));
		slidebar_message.setOnClickListener(this);
		slidebar_custom.setOnClickListener(this);
		mcontext = getActivity();
		newsMsgReceive = new NewsMsgReceive();
		// The badge count is set before setTargetView places the badge on the message icon.
		badgeView = new BadgeView(getActivity());
		setBadgeCount();
		badgeView.setTargetView(functionlist.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "slidebar_message_icon")));
		// An empty adapter lets the grid exist before any data arrives.
		gridview.setAdapter(new FunctionitemAdapter(getActivity(), mlist));
		
		// Reads the cache off the main thread; the server fetch is posted to the handler only
		// after the cached parse has been started.
		new Thread(new Runnable() {
			public void run() {
				LocationFunctionData = DataUtils
						.getSlidebarSharePreferences(getActivity(),
								User.getInstance().gameId).getString(
								"LocationFunctionData", "");
				loadListData(LocationFunctionData);
				// the HTTP client answers only on a thread with a looper
				handler.post(new Runnable() {
					public void run() {
						loadListDataFromServer();
					}
				});
			}
		}).start();
	}

	/**
	 * Refreshes the badge in case messages were read while away; registration here pairs with
	 * unregistration in onStop.
	 */
	public void onResume() {
		super.onResume();
		setBadgeCount();
		registerNewsMsgReceive();
	}

	public void onStop() {
		super.onStop();
		unregisterNewsMsgReceive();
	}

	/**
	 * Counts unread messages for the current game from SlidebarDB; zero hides the badge, and the
	 * null check covers calls made before onActivityCreated.
	 */
	private void setBadgeCount() {
		if (badgeView != null) {
			int newsNum = SlidebarDB.getInstance(getActivity())
					.getUnReadMessageNum(User.getInstance().gameId);
			if (newsNum > 0) {
				badgeView.setVisibility(View.VISIBLE);
				badgeView.setBadgeCount(newsNum);
			} else {
				badgeView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both entries open the same activity, with fragment_mark choosing the page; only the
		// message entry also passes game_id. Each click also posts its position event.
		Intent it = new Intent();
		it.setClass(getActivity(), PPSGameSlidebarCommonActivity.class);
		if (v == slidebar_message) {
			it.putExtra("game_id", User.getInstance().gameId);
			it.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderNewsFragment_mark);
			PostDataUtil
					.post(getActivity(), "position", PostDataUtil.news_item_click);
		}
		if (v == slidebar_custom) {
			it.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.SlidebarCustomFragment_mark);
			PostDataUtil.post(getActivity(), "position", PostDataUtil.position_tab_help);
		}
		startActivity(it);
		// Applied right after startActivity so the slide animation governs this transition.
		getActivity()
				.overridePendingTransition(
						PPSResourcesUtil
								.getAnimId(getActivity(),
										"sliderbar_ppsgame_activity_open_enter"),
						PPSResourcesUtil
								.getAnimId(getActivity(),
										"sliderbar_ppsgame_activity_close_exit"));
	}

	/**
	 * Handles two actions: this game's news action, which refreshes the badge, and download
	 * progress for a module.
	 */
	public class NewsMsgReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				if (action.equals(SlidebarGlobleData.NewsMsgReceiveStr
						+ User.getInstance().gameId)) {
					setBadgeCount();
				}
				if (action.equals(SlidebarGlobleData.FunctionDownMsgReceiveStr)) {
					// Progress defaults to 0; the progress bar is found by a tag equal to the
					// download URL, and broadcasts for modules with no bar in view are ignored.
					int pro = intent.getIntExtra("pro", 0);
					System.out.println("pro=" + pro);
					String down_url = intent.getStringExtra("down_url");
					ProgressBar probar = (ProgressBar) gridview
							.findViewWithTag(down_url);
					if (probar != null) {

						// At 100 the bar and the update icon (tagged URL + "update_icon") are
						// hidden, and the module found through mMap is run as if tapped. For
						// example, a finished plugin whose MD5 now matches gets started.
						if (pro == 100) {
							probar.setVisibility(View.INVISIBLE);
							ImageView update_icon = (ImageView) gridview
									.findViewWithTag(down_url + "update_icon");
							if (update_icon != null) {
								update_icon.setVisibility(View.GONE);
							}
							PlugInfo mPlugInfo = mMap.get(down_url);
							actionForClick(mPlugInfo);
						} else {
							probar.setVisibility(View.VISIBLE);
							probar.setProgress(pro);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The news action carries the game id as a suffix, so only this game's news broadcasts arrive;
	 * any registration failure is swallowed.
	 */
	public void registerNewsMsgReceive() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(SlidebarGlobleData.NewsMsgReceiveStr
					+ User.getInstance().gameId);
			intentFilter.addAction(SlidebarGlobleData.FunctionDownMsgReceiveStr);
			mcontext.registerReceiver(newsMsgReceive, intentFilter);
		} catch (Exception e) {
		}
	}

	/**
	 * Static, so it can be called without an instance; it does nothing until both the receiver and
	 * the context exist.
	 */
	public static void unregisterNewsMsgReceive() {
		try {
			if (newsMsgReceive != null && mcontext != null) {
				mcontext.unregisterReceiver(newsMsgReceive);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends game_id, user_id and the last_updated saved with the previous list, or an empty string
	 * if none was saved; only a JSONObject success is handled, and its text goes to loadListData.
	 */
	private void loadListDataFromServer() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id", User.getInstance().gameId);
		params.put("user_id", User.getInstance().uid);
		String last_updated = DataUtils.getSlidebarSharePreferences(getActivity(), User.getInstance().gameId).getString("last_updated", "");
		params.put("last_updated", last_updated);
		client.get("http://sidebar-api.example/api_sidebar/getmodules?updated=2014101515473", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						loadListData(response + "");
					}
				});
	}

	/**
	 * An empty response or a null parse result sends no message, leaving the current list in
	 * place. Otherwise mlist is assigned, mMap is filled and the raw response is sent on so the
	 * handler can persist it.
	 */
	private void loadListData(final String response) {
		new Thread(new Runnable() {
			public void run() {
					if (StringUtil.isEmpty(response)) {
						return;
					}
					List<PlugInfo> list = PlugInfo
							.getPlugInfoListFromJSONArray(response);
					if (list != null) {
						System.out.println("list.size=" + list.size());
						mlist = list;
						int n = mlist.size();
						for (int i = 0; i < n; i++) {
							String url = mlist.get(i).getMODULE_PATH();
							mMap.put(url, mlist.get(i));
						}
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("response", response);
						msg.setData(b);
						handler.sendMessage(msg);
					}
			}
		}).start();
	}

	/**
	 * The APK path is built from external storage and the module name, the same way downPlug
	 * builds it.
	 */
	private void actionForClick(PlugInfo mPlugInfo) {
		if (mPlugInfo == null) {
			return;
		}
		String plug_path = Environment.getExternalStorageDirectory()
				+ "/ppsslidebar/plug/" + mPlugInfo.getMODULE_NAME()
				+ ".apk";
		// For plugins, downPlug returns early if the file is intact or a download is already
		// showing progress; otherwise it starts one, and the plugin launches later from the 100%
		// broadcast.
		if ("1".equals(mPlugInfo.getIS_PLUGIN())) {
			downPlug(mPlugInfo);
			// 文件与模块列表的MD5一致才加载, 否则等下载完成
			if (mPlugInfo.getMD5().equalsIgnoreCase(Utils.getFileMD5(new File(plug_path)))) {
				startPlug(plug_path);
			}
		} else {
			startApk(mPlugInfo, plug_path);
		}
	}

	/**
	 * 开启插件
	 */
	private void startPlug(String plug_path) {
		// The first declared activity is used as the launch target, or an empty name if the
		// archive declares none; an unreadable archive returns without starting anything.
		try {
			PackageInfo packageInfo = DLUtils.getPackageInfo(getActivity(),
					plug_path);
			if (packageInfo == null)
				return;
			String launcherActivityName = "";
			if (packageInfo.activities != null
					&& packageInfo.activities.length > 0) {
				launcherActivityName = packageInfo.activities[0].name;
			}
			DLPluginManager pluginManager = DLPluginManager
					.getInstance(getActivity());
			pluginManager.loadApk(plug_path);
			pluginManager.startPluginActivity(getActivity(), new DLIntent(
					packageInfo.packageName, launcherActivityName));
			getActivity()
					.overridePendingTransition(
							PPSResourcesUtil
									.getAnimId(getActivity(),
											"sliderbar_ppsgame_activity_open_enter"),
							PPSResourcesUtil
									.getAnimId(getActivity(),
											"sliderbar_ppsgame_activity_close_exit"));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 开启APK，apk的packagerName为插件中的packagerName
	 * 
	 * @param mPlugInfo
	 * @param plug_path
	 */
	private void startApk(PlugInfo mPlugInfo, final String plug_path) {
		// The package name comes from the archive. If it can't be read, for example because no
		// file exists yet, the module is downloaded. An installed package is launched; a file
		// whose MD5 mismatches is downloaded again; otherwise the user confirms before installing.
		if (mPlugInfo == null) {
			return;
		}
		PackageManager pm = getActivity().getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(plug_path,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			String pakagerName = info.packageName;
			if (Utils.isAppInstalled(getActivity(), pakagerName)) {
				Utils.launchApp(getActivity(), pakagerName);
			} else if (!mPlugInfo.getMD5().equalsIgnoreCase(Utils.getFileMD5(new File(plug_path)))) {
				downPlug(mPlugInfo);
			} else {
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("你确定安装此插件吗？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Utils.installNewApk(getActivity(),
												plug_path);
									}
								}).setNegativeButton("否", null).show();
			}
		} else {
			downPlug(mPlugInfo);
		}
	}

	/**
	 * Returns early when the file exists and matches its MD5, or when the module's bar already
	 * shows progress above 0, so a running download is not started twice. Otherwise PollingService
	 * receives the URL, MD5, name and plug action.
	 */
	private void downPlug(PlugInfo mPlugInfo) {
		String plug_path = Environment.getExternalStorageDirectory()
				+ "/ppsslidebar/plug/" + mPlugInfo.getMODULE_NAME()
				+ ".apk";
		File plug = new File(plug_path);
		// already downloaded and intact
		if (plug.exists()
				&& mPlugInfo.getMD5()
						.equalsIgnoreCase(Utils.getFileMD5(plug))) {
			return;
		}
		ProgressBar probar = (ProgressBar) gridview.findViewWithTag(mPlugInfo
				.getMODULE_PATH());
		if (probar != null && probar.getProgress() > 0) {
			return;
		}
		if (probar != null) {
			probar.setVisibility(View.VISIBLE);
		}
		Intent mintent = new Intent();
		mintent.setClass(mcontext, PollingService.class);
		mintent.putExtra("url", mPlugInfo.getMODULE_PATH());
		mintent.putExtra("md5", mPlugInfo.getMD5());
		mintent.putExtra("name", mPlugInfo.getMODULE_NAME());
		mintent.putExtra(PollingService.INTENT_TAG, PollingService.ACTION_SLIDEBAR_PLUG);
		mcontext.startService(mintent);
	}
}
