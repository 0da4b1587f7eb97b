/*
 * Builds a floating sidebar menu, attaches it to the host Activity's window and handles its clicks
 * and gift marker. initSlideBar copies the player into the User singleton, then fills the menu
 * from cached JSON, from a bundled default string resource, or from a network request.
 * initSlideBarData parses the "list" array into SlideBarItem objects, and initSlideBarView
 * inflates one row for each known usage code into the shared lineMenu. Clicks go through
 * ppsGameapp to launchActivity, which opens the detail screen with the row index and the last menu
 * JSON. Gift availability arrives from the gift-list request or from broadcasts handled by
 * GiftReciver, and each of these paths ends in showIcon. All state is static, so initSlideBar must
 * run before other methods use mcontext or lineMenu.
 */
package com.ixlero.sdk.slidebar.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.Card;
import com.ixlero.sdk.slidebar.module.GiftDetail;
import com.ixlero.sdk.slidebar.module.SlideBarItem;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.reciver.ScreenReceiver;
import com.ixlero.sdk.slidebar.service.PollingAlarmManager;
import com.ixlero.sdk.slidebar.service.PollingService;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.HttpUtils;
import com.ixlero.sdk.slidebar.util.JianToFan;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.PrefUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Upgrade;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.util.VersionFunctionManager;
import com.ixlero.sdk.slidebar.widget.PPSGameLineMenu;
import com.ixlero.sdk.slidebar.widget.PPSGameLineMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：PPSGameappManager<br>
 * 功能简述：总管理类<br>
 * 功能详述：管理侧边栏的各项数据[包括栏控件的创建，转入下级页面，主页面的各项功能管理]<br>
 * <br>
 */
public class PPSGameappManager {

	 static final String URL_CONFIG =
	 "http://sdk-host.example/sidebar.php?";
	static PPSGameappManager mPPSGameappManager = null;
	/**
	 * A new receiver object is created on every initSlideBar call, and it is registered and
	 * unregistered through mcontext.
	 */
	static GiftReciver mGiftReciver;
	/**
	 * Registered on the application context only while this field is null, so it outlives later
	 * initSlideBar calls and changes of Activity.
	 */
	static ScreenReceiver mScreenReceiver;
	/**
	 * Activity from the latest initSlideBar call; it supplies resources, broadcast registration
	 * and the launch transitions.
	 */
	private static Activity mcontext;
	/*** 是否显示礼包图标 **/
	public static boolean isShowGiftIcon = false;
	/*** 侧边栏主菜单控件 **/
	private static PPSGameLineMenu lineMenu;
	/*** 是否拥有礼包列表标题项 **/
	private static boolean isHasGift = false;
	/*** 侧边栏控件统一ID **/
	private final static int LuckKey = 100010;
	/**
	 * Last menu JSON that was applied or loaded. A fresh server reply is compared against it so
	 * that an unchanged reply does not rebuild the menu, and it is passed on to the launched
	 * screen.
	 */
	private static String initMenuJson = "";
	/**
	 * Jump URL of the last usage 2 row built in initSlideBarView, forwarded to the launched
	 * screen; it stays empty until such a row is built.
	 */
	private static String form_url_tw = "";

	/**
	 * Lazily creates the shared instance. Every field is static, so all instances would see the
	 * same state anyway.
	 */
	public static PPSGameappManager getInstance() {
		if (mPPSGameappManager == null) {
			mPPSGameappManager = new PPSGameappManager();
		}
		return mPPSGameappManager;
	}

	// 普通方法而非构造方法，类仍使用默认构造方法
	private void PPSGameappManager() {
	}

	/**
	 * 侧边栏初始入口,初始化信息如需要更新必须重新调用此方法初始化<br>
	 * 功能简述: <br>
	 * 功能详述: <br>
	 * 注意事项: <br>
	 * 
	 * @param context
	 * @param gameId
	 *            游戏ID
	 * @param authcookie
	 *            授权码
	 * @param uid
	 *            用户Id
	 * @param userName
	 *            用户名
	 * @param phone
	 *            手机号
	 */
	protected void initSlideBar(Activity context, String gameId,
			String authcookie, String uid, String userName, String phone,
			boolean isGuestLogin, String email, String userIconUrl) {
		// The receiver built here gets registered later, through registerGiftReciver, when an
		// already attached menu is reused.
		mGiftReciver = new GiftReciver();
		User user = User.getInstance();
		user.gameId = gameId;
		// An empty cookie is normalised to an empty string before it is stored.
		user.authCookie = StringUtil.isEmpty(authcookie)?"":authcookie;
		user.uid = uid;
		user.name = userName;
		// Phone is cleared both when it is empty and when it is the literal text "null" in any
		// letter case; for example "NULL" is stored as "".
		user.phone = StringUtil.isEmpty(phone)?"":"null".equalsIgnoreCase(phone)?"":phone;
		user.isGuestLogin = isGuestLogin;
		user.email = email;
		user.face = userIconUrl;

		mcontext = context;

		HttpUtils.checkWhetherNeedUploadCrashFile(context);
		Utils.sendFailInfoRequest(context);

		PrefUtil prefUtil = new PrefUtil(context);
		// Menu JSON saved by an earlier server reply that differed from the menu then in use.
		String json = prefUtil.getString("SliderBarUrl", "");
		// 使用本地上次更新的数据
		if (prefUtil.getBoolean("IsSlidebarTitleExistInLocal", false)
				&& !StringUtil.isEmpty(json)) {
			// Cached data is shown at once. The true flag makes initSlideBarView fetch a fresh
			// copy once the menu is first attached to the window.
			try {
				JSONObject jsono = new JSONObject(json);
				initSlideBarData(context, context.getWindow(), jsono, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Records the applied JSON so that the reply to the fetch started from
			// initSlideBarView can be compared with it.
			initMenuJson = json;
		} else if (!JianToFan.isFanTi(context)) {// 非繁体时使用默认数据
			// Bundled default menu from a string resource. If it is empty, nothing is built in
			// this branch and no network fetch starts from here.
			String slidebar_default_json = PPSResourcesUtil.getStringByName(
					mcontext, "slidebar_default_json");
			if (!StringUtil.isEmpty(slidebar_default_json)) {
				try {
					JSONObject jsono = new JSONObject(slidebar_default_json);
					initSlideBarData(context, context.getWindow(), jsono, true);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			initMenuJson = slidebar_default_json;
		} else {
			// 获取远程数据
			initSlideBar(context, context.getWindow(), true);// 获取侧边栏数据（初始化侧边栏）
		}
		// 开启轮询服务
		PollingAlarmManager.getInstance(context).startPollingService();
		// 灭屏时停止、亮屏时开启轮询
		if (mScreenReceiver == null) {
			// Listens for screen off and on so polling can follow the screen state, as the comment
			// above says.
			mScreenReceiver = new ScreenReceiver();
			IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			screenFilter.addAction(Intent.ACTION_SCREEN_ON);
			context.getApplicationContext().registerReceiver(mScreenReceiver, screenFilter);
		}
	}

	/**
	 * 侧边栏点击的入口， 根据用户使用的控件类型来参数传递<br>
	 * @param ctx
	 * @param slideBarItem
	 *            侧边栏按钮信息<br>
	 * @param index <br>
	 *            注意事项: <br>
	 */
	public void ppsGameapp(Context ctx, final SlideBarItem slideBarItem,
			int index) {
		// Usage codes 2, 3, 6, 5 and 7 open the slider screen and post a matching position event;
		// any other code does nothing. index is the row's position among displayed rows, not among
		// the parsed list entries.
		int useage = slideBarItem.getBtnUsage();

		if (useage == 2) {
			this.launchActivity(ctx, index);
			PostDataUtil.post(ctx, "position", PostDataUtil.position_tab_luntan);

		} else if (useage == 3) {
			this.launchActivity(ctx, index);
			PostDataUtil.post(ctx, "position", PostDataUtil.position_tab_gift);
		} else if (useage == 6) {
			// 帐号中心
			this.launchActivity(ctx, index);
			PostDataUtil.post(ctx, "position", PostDataUtil.position_tab_user);

		} else if (useage == 5) {

			this.launchActivity(ctx, index);
			PostDataUtil.post(ctx, "position", PostDataUtil.position_tab_help);

		} else if (useage == 7) {

			this.launchActivity(ctx, index);
			PostDataUtil.post(ctx, "position", PostDataUtil.position_tab_function);

		}
	}

	// 打开新页面
	private static void launchActivity(Context ctx, int index) {
		// The index extra selects the tab that the launched screen opens; it equals the position
		// tag set on the row in initSlideBarView.
		Intent intent = new Intent();
		intent.putExtra("index", index);

		// Uses the implicit action only when both the Utils check and the version_2_0 flag allow
		// it; otherwise it uses the bundled activity class.
		if (Utils.ifCanGotoNewSlidebar(mcontext)
				&& VersionFunctionManager.version_2_0) {
			intent.setAction("com.ixlero.slidebar.mainactivity_slidebar");
		} else {
			intent.setClass(ctx, PPSGameSliderActivity.class);
		}
		intent.putExtra("bundle", DataUtils.getUserBundle());
		intent.putExtra("initMenuJson", initMenuJson);
		intent.putExtra("form_url_tw", form_url_tw);
		// If starting the implicit action throws, the catch switches the same intent to the
		// explicit activity class and starts it again.
		try {
			ctx.startActivity(intent);
			// The transition is applied to mcontext, the Activity from initSlideBar, not to ctx.
			mcontext.overridePendingTransition(PPSResourcesUtil.getAnimId(
					mcontext, "sliderbar_ppsgame_activity_open_enter"),
					PPSResourcesUtil.getAnimId(mcontext,
							"sliderbar_ppsgame_activity_close_exit"));
		} catch (Exception e) {
			e.printStackTrace();
			intent.setClass(ctx, PPSGameSliderActivity.class);
			ctx.startActivity(intent);
			mcontext.overridePendingTransition(PPSResourcesUtil.getAnimId(
					mcontext, "sliderbar_ppsgame_activity_open_enter"),
					PPSResourcesUtil.getAnimId(mcontext,
							"sliderbar_ppsgame_activity_close_exit"));
		}

		// Collapses the visible item strip after the launch. lineMenu must already exist, which
		// means initSlideBarView has run.
		if (lineMenu.menuItemView != null) {
			lineMenu.menuItemView.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取侧边栏信息在程序初始化的时候，生成客户端左侧蓝色按钮列表<br>
	 * @param context
	 * @param window
	 * @param isRequstNewDate
	 *            <br>
	 *            注意事项: <br>
	 */
	private static void initSlideBar(final Activity context,
			final Window window, final boolean isRequstNewDate) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id", User.getInstance().gameId);
		params.put("version", Utils.getLastSlidebarVersionCode(mcontext) + "");// 用于版本比较控制升级提醒
		params.put("versioname",
				PPSResourcesUtil.getStringByName(context, "slidebar_versionname"));

		String url = "";
		if (JianToFan.isFanTi(mcontext)) {
			url = "http://sdk-host.example/api_sidebar/menu?location=1";
		} else {
			url = "http://sdk-host.example/api_sidebar/menu?location=0";
		}
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject json) {
				// Plain string equality with the last applied JSON skips both the rebuild and the
				// cache write when nothing changed. The upgrade check below still runs either way.
				if (initMenuJson.trim().equals(json.toString().trim())) {// 请求来的json数据相等不进行侧边栏目的更新
					;
				} else {
					// 重新保存请求到的数据
					initMenuJson = json.toString();
					// Passing false stops initSlideBarView from fetching again, so a refresh does
					// not lead to another request.
					initSlideBarData(context, window, json, false);

					PrefUtil prefUtil = new PrefUtil(context);
					// Cached so the next initSlideBar can show this menu straight from local
					// storage.
					prefUtil.saveString("SliderBarUrl", json + "");
				}

				// Starts the polling service to download the package only when the reply has a
				// non-empty URL and its upgrade flag is set.
				if (VersionFunctionManager.version_2_0) {
					Upgrade mUpgrade = Upgrade.getUpgradeFromJson(json + "");
					if ((mUpgrade != null)
							&& !StringUtil.isEmpty(mUpgrade.getURL())
							&& mUpgrade.getIS_UPGRADE()) {
						Intent mintent = new Intent();
						mintent.setClass(mcontext, PollingService.class);
						mintent.putExtra("apkUrl", mUpgrade.getURL());
						mintent.putExtra("apkmd5", mUpgrade.getMD5());
						mintent.putExtra(PollingService.INTENT_TAG, PollingService.ACTION_SLIDEBAR_APK);
						mcontext.startService(mintent);
					}
				}

			}

			// Failures are ignored, and whatever menu is already shown stays in place.
			@Override
			public void onFailure(Throwable error) {

			}
		});
	}

	/**
	 * 解析请求来的数据<br>
	 * @param jsonData
	 * @param isRequstNewDate。是否在生成视图后再请求网络数据
	 *            <br>
	 *            注意事项: <br>
	 */
	private static void initSlideBarData(final Activity context,
			final Window window, final JSONObject jsonData,
			final boolean isRequstNewDate) {
		// Declared outside the try, so items parsed before an exception still reach
		// initSlideBarView in the catch. For example, if entry 2 lacks "ID", entries 0 and 1 are
		// still shown.
		final List<SlideBarItem> listSBI = new ArrayList<SlideBarItem>();
		try {

			JSONArray jsonObjs = jsonData.getJSONArray("list");// 按钮列表
			for (int i = 0; i < jsonObjs.length(); i++) {
				SlideBarItem sbiData;
				JSONObject jsonObj = jsonObjs.getJSONObject(i);
				// Each key is read with a strict getter, so a single missing or mistyped field
				// throws and ends parsing at that entry.
				sbiData = new SlideBarItem(jsonObj.getString("ID"),
						jsonObj.getString("ICON_NAME"),
						jsonObj.getString("ICON_URL"),
						jsonObj.getString("JUMP_URL"),
						jsonObj.getString("APK_NAME"),
						jsonObj.getInt("USAGE"), jsonObj.getString("ACT_NAME"));
				// Entries with usage 5 are dropped when JianToFan.isFanTi(context) is true.
				if ((JianToFan.isFanTi(context)) && (sbiData.getBtnUsage()==5 )) {
					;
				} else {
					listSBI.add(sbiData);
				}
			}
			PrefUtil prefUtil = new PrefUtil(context);
			// A non-empty list marks the cache as usable, and the view is built on the UI thread
			// because this can run inside a network callback.
			if ((listSBI != null) && (listSBI.size() > 0)) {
				prefUtil.saveBoolean("IsSlidebarTitleExistInLocal", true);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initSlideBarView(context, window, listSBI,
								isRequstNewDate);

					}
				});
			} else {
				prefUtil.saveBoolean("IsSlidebarTitleExistInLocal", false);
				// Runs on the calling thread. With no items, an empty menu is still attached if
				// none is on the window yet.
				initSlideBarView(context, window, listSBI, isRequstNewDate);
			}

		} catch (Exception e) {

			// Also reached when the "list" key is missing, which gives an empty list.
			initSlideBarView(context, window, listSBI, isRequstNewDate);
		}

	}

	/**
	 * 根据取得的数据生成视图并显示到客户界面
	 * 
	 * @param context
	 * @param window
	 * @param listSBI
	 * @param isRequstNewDate
	 *            是否在生成视图后再请求网络数据<br>
	 *            注意事项: <br>
	 */
	private static void initSlideBarView(Context context, final Window window,
			final List<SlideBarItem> listSBI, final boolean isRequstNewDate) {


		// Resets the static left-holder width shared by menu items before the rows are rebuilt.
		PPSGameLineMenuItem.mLeftHolderWidth = 0;

		LayoutInflater inflater = LayoutInflater.from(context);
		List<View> subViews = new ArrayList<View>();
		int index = 0;
		for (final SlideBarItem item : listSBI) {
			boolean ishasItem = false;
			View itemView = inflater.inflate(PPSResourcesUtil.getLayoutId(
					context, "sliderbar_ppsgame_menu_item"), null);
			// For rows that are shown, this ID tag is replaced by the display index further down.
			itemView.setTag(item.getBtnID());
			ImageView iconImage = (ImageView) itemView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"ppsgame_item_icon"));
			ImageView ppsgame_item_img = (ImageView) itemView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"ppsgame_item_img"));
			TextView iconName = (TextView) itemView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"ppsgame_item_name"));

			// showIcon finds this row's red marker inside lineMenu through this tag string, for
			// example "3redicon" for the gift row.
			iconImage.setTag(item.getBtnUsage() + "redicon");

			if (2 == item.getBtnUsage()) {
				ppsgame_item_img
						.setImageResource(PPSResourcesUtil.getDrawableId(
								context, "slidebar_ppsgame_menu_form"));

				iconName.setText(PPSResourcesUtil.getStringByName(mcontext,
						"forum"));// 论坛
				// Keeps the jump URL for launchActivity; if several rows have usage 2, the last
				// one wins.
				form_url_tw = item.getJumpUrl();
				ishasItem = true;
			}

			if (3 == item.getBtnUsage()) {
				ppsgame_item_img
						.setImageResource(PPSResourcesUtil.getDrawableId(
								context, "slidebar_ppsgame_menu_gift"));

				// Marks that a gift row exists; showIcon only shows the gift marker once this is
				// true.
				isHasGift = true;
				iconName.setText(PPSResourcesUtil.getStringByName(mcontext,
						"gift"));
				ishasItem = true;
			}
			if (6 == item.getBtnUsage()) {// 帐号中心
				ppsgame_item_img
						.setImageResource(PPSResourcesUtil.getDrawableId(
								context, "slidebar_ppsgame_menu_account"));

				iconName.setText(PPSResourcesUtil.getStringByName(mcontext,
						"account"));
				ishasItem = true;
			}

			// version_3_0 decides which code gets a row: usage 7 when it is set, usage 5 when it
			// is not. The other code gets no row.
			if (VersionFunctionManager.version_3_0) {
				if (7 == item.getBtnUsage()) {// 功能
					ppsgame_item_img
							.setImageResource(PPSResourcesUtil.getDrawableId(
									context, "slidebar_ppsgame_menu_function"));

					iconName.setText(PPSResourcesUtil.getStringByName(mcontext,
							"functionlist"));
					ishasItem = true;
				}
			} else {
				if (5 == item.getBtnUsage()) {// 客服
					ppsgame_item_img
							.setImageResource(PPSResourcesUtil.getDrawableId(
									context, "slidebar_ppsgame_menu_cs"));

					iconName.setText(PPSResourcesUtil.getStringByName(mcontext,
							"custom"));
					ishasItem = true;
				}
			}

			// Usage codes with no row here do not advance index, so indexes stay contiguous; for
			// usages 2, 4, 3 the shown rows get 0 and 1.
			if (!ishasItem)
				continue;

			itemView.setTag(index);
			subViews.add(itemView);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the display index from the tag set above, not from the loop variable.
					int mIndex = (Integer) v.getTag();
					PPSGameappManager.getInstance().ppsGameapp(mcontext, item,
							mIndex);

				}
			});
			index++;
		}

		// A new menu is created when none exists, or when the window's LuckKey view is missing or
		// is a different object, for example after initSlideBar runs for another Activity.
		// Otherwise the attached menu is refilled.
		if (lineMenu == null || window.findViewById(LuckKey) == null
				|| lineMenu != window.findViewById(LuckKey)) {// 获取不到当前的作用控件，需要重新设置控件
			lineMenu = new PPSGameLineMenu(context);
			lineMenu.setId(LuckKey);// 设置标签ID
		}
		User user = User.getInstance();
		// Cleared only when items exist, so an empty result keeps the previous string. Every
		// parsed item is added, including those with no row; usages 2, 3, 6 give "2,3,6,".
		if (listSBI.size() > 0) {
			user.sliderBarTitleStr = "";
		}
		// 记录各按钮的用途标记
		for (int i = 0; i < listSBI.size(); i++) {
			user.sliderBarTitleStr += listSBI.get(i).getBtnUsage() + ",";
		}

		lineMenu.addItemView(subViews);// 将左侧边栏的各项按钮列表加入到线性按钮控件中

		// Only a newly attached menu gets positioning, the gift query, the outside-touch handler,
		// the optional refresh and the init event. A reused menu only re-registers the gift
		// receiver.
		View v = window.findViewById(LuckKey);
		if (v == null || lineMenu != window.findViewById(LuckKey)) {

			window.addContentView(lineMenu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)); // 设置标签控件的显示

			// 更新侧边栏左侧按钮的位置
			lineMenu.firstUpdateLocation();

			// 发送查询是否已经有领取礼包的请求
			sendGiftRequest(context);

			// Any touch-down on the decor view collapses the menu. Returning false leaves the
			// touch unconsumed.
			window.getDecorView().setOnTouchListener(
					new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int iAction = event.getAction();
							if (iAction == MotionEvent.ACTION_DOWN) {
								try {
									lineMenu.hideMenu();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return false;
						}
					});
			if (isRequstNewDate) {
				// The follow-up fetch after cached or default data is shown; the fetch's own reply
				// passes false, so it does not trigger another one.
				initSlideBar((Activity) context, window, true);// 获取侧边栏数据（初始化侧边栏）
			}

			PostDataUtil.post(context, "position", PostDataUtil.no_sliderbar_init);
		} else {// 沿用已显示的控件：注册本次初始化的广播接收者
			registerGiftReciver();
		}

	}

	/**
	 * 添加项目()图标红点<br>
	 * @param usege
	 * @param isShow
	 *            <br>
	 *            注意事项: <br>
	 */
	private static void showIcon(int usege, boolean isShow) {
		// Showing applies only to usage 3 and only after a gift row was built; hiding applies to
		// any usage and first checks that the marker exists. Any exception, such as lineMenu still
		// being null, is printed and ignored.
		try {
			if (isShow) {

				if (3 == usege && isHasGift) {
					lineMenu.findViewWithTag(usege + "redicon").setVisibility(
							View.VISIBLE);
					if (!lineMenu.getIsExpended()) {
						// 收缩起来时，在主控件上显示新消息图标
						lineMenu.GetMenuIcon().setBackgroundResource(
								PPSResourcesUtil.getDrawableId(mcontext,
										"sliderbar_menu_icon_new"));
					}
				}

			} else {

				if (lineMenu.findViewWithTag(usege + "redicon") != null) {

					lineMenu.findViewWithTag(usege + "redicon").setVisibility(
							View.GONE);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送查询用户是否已经领取礼包的请求<br>
	 * 
	 * @param context
	 *            <br>
	 *            注意事项: <br>
	 */
	private static void sendGiftRequest(final Context context) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// Reads the IDs and cookie from User at call time, so values changed by updateUser are
		// used in the next query.
		params.put("game_id", User.getInstance().gameId);
		params.put("uid", User.getInstance().uid);
		params.put("authcookie", User.getInstance().authCookie);
		params.put("versioname",
				PPSResourcesUtil.getStringByName(context, "slidebar_versionname"));// 版本号
		String url = "";

		 url = "http://sdk-host.example/api_sidebar/gamepackslist";

		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject json) {
				if (json != null) {
					try {
						// The reply is serialised again and mapped onto GiftDetail with Gson.
						JSONObject jsonObject = new JSONObject(json.toString());

						GiftDetail giftDetail = new Gson().fromJson(jsonObject
								.toString(), GiftDetail.class);
						if (giftDetail != null
								&& (giftDetail.getCARD_LIST() != null)
								&& (giftDetail.getCARD_LIST().size() > 0)) {
							int n = giftDetail.getCARD_LIST().size();
							for (int j = 0; j < n; j++) {
								Card mCard = giftDetail.getCARD_LIST().get(j);
								if (mCard == null) {
									continue;
								}
								// FLAG defaults to claimed (1) when missing or not numeric, and
								// REMAIN_NUM defaults to 0, so a card with an unparsable field
								// does not light the marker.
								int flag = 1;// 0：未领取，1：已领取
								if (!StringUtil.isEmpty(mCard.getFLAG())) {
									try {
										flag = Integer.parseInt(mCard
												.getFLAG());
									} catch (Exception e) {
										flag = 1;
									}
								}

								int readNum = 0;
								if (!StringUtil.isEmpty(mCard.getREMAIN_NUM())) {
									try {
										readNum = Integer.parseInt(mCard
												.getREMAIN_NUM());// 剩余数量
									} catch (Exception e) {
										readNum = 0;
									}
								}

								// One unclaimed card with stock, for example FLAG "0" and
								// REMAIN_NUM "5", is enough to show the marker. This loop only
								// ever sets the flag to true.
								if (flag == 0 && readNum > 0) {// 礼包未领取，并且有剩余的数量
									isShowGiftIcon = true;
									showIcon(3, isShowGiftIcon);// 显示礼包标记图标
								}

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(Throwable error) {
			}
		});
	}

	/** 
	 * 刷新一下tag<br>
	 * 
	 * <br>
	 * 注意事项: <br>
	 */
	public void refreshMark() {
		try {
			// Re-applies the stored gift state to the current menu.
			showIcon(3, isShowGiftIcon);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Actions are matched against the User game ID at the moment of receipt. The gift action shows
	 * the marker when the isHas extra is absent, because it defaults to true.
	 */
	private class GiftReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action
						.equals("om.pps.sdk.slidebar.data.GiftReciver"
								+ User.getInstance().gameId)) {
					isShowGiftIcon = intent.getBooleanExtra("isHas", true);
					showIcon(3, isShowGiftIcon);

				} else if (action
						.equals("om.pps.sdk.slidebar.data.updateUser"
								+ User.getInstance().gameId)) {
					// Extras missing from the intent arrive as null and are passed on to
					// updateUser as they are.
					String phone = intent.getStringExtra("phone");
					String authcookie = intent.getStringExtra("authcookie");
					String newPassword = intent.getStringExtra("newPassword");
					updateUser(phone, authcookie, newPassword);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 注册意图广播<br>
	 * 功能简述: <br>
	 * 功能详述: <br>
	 * 注意事项: <br>
	 * 
	 */
	public static void registerGiftReciver() {
		try {
			// Unregisters first so that repeated calls do not register the same receiver twice; an
			// error from unregistering a receiver that was never registered is swallowed there.
			getInstance().unRegisterGiftReciver();// 同一接收者只注册一次
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter
					.addAction("om.pps.sdk.slidebar.data.GiftReciver"
							+ User.getInstance().gameId);
			mIntentFilter
					.addAction("om.pps.sdk.slidebar.data.updateUser"
							+ User.getInstance().gameId);

			// On Android 13 and later the receiver is registered as not exported, so only
			// broadcasts from this app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				mcontext.registerReceiver(mGiftReciver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			else
				mcontext.registerReceiver(mGiftReciver, mIntentFilter);
		} catch (Exception e) {

		}
	}

	/**
	 * 取消注册游戏意图<br>
	 * 功能简述: <br>
	 * 功能详述: <br>
	 * 注意事项: <br>
	 * 
	 */
	public void unRegisterGiftReciver() {

		try {
			if (mGiftReciver != null)
				mcontext.unregisterReceiver(mGiftReciver);
		} catch (Exception e) {
		}

	}
	
	/**
	 * 通过广播来通知主界面有了新的未领取的礼包<br>
	 * 功能简述: <br>
	 * 功能详述: <br>
	 * 注意事项: <br>
	 * 
	 * @param context
	 * @param isHasGift
	 *            是否拥有未领取的礼包
	 */
	public void noticeIfHasGift(Context context, boolean isHasGift) {
		try {
			Intent intent = new Intent();
			// GiftReciver stores this flag and updates the gift marker.
			intent.putExtra("isHas", isHasGift);

			intent.setAction("om.pps.sdk.slidebar.data.GiftReciver"
					+ User.getInstance().gameId);

			context.sendBroadcast(intent);

		} catch (Exception e) {

		}
	}

	/**
	 * 通过广播通知主界面更新用户信息<br>
	 * 功能简述: <br>
	 * @param context
	 * @param phone用户手机号
	 * @param authcookie授权码
	 * @param newPassword新的密码
	 * 功能简述: <br>
	 * 
	 */
	public void noticeUpdateUser(Context context, String phone,
			String authcookie, String newPassword) {
		try {
			Intent intent = new Intent();
			// The password extra is added only when it is non-empty. Otherwise the receiver reads
			// null, and updateUser skips the listener callback.
			if(!StringUtil.isEmpty(newPassword)){
				intent.putExtra("newPassword", newPassword);
			}
			intent.putExtra("phone", phone);
			intent.putExtra("authcookie", authcookie);
			intent.setAction("om.pps.sdk.slidebar.data.updateUser"
					+ User.getInstance().gameId);
			// Limits delivery of this broadcast to this app's own package.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);

		} catch (Exception e) {

		}
	}

	/**
	 * 更新用户信息<br>
	 * 功能简述: <br>
	 * @param phone用户手机号
	 * @param authcookie授权码
	 * @param newPassword新的密码
	 * 功能简述: <br>
	 * 
	 */
	public void updateUser(String phone, String authcookie, String newPassword) {

		User user = User.getInstance();
		if (user != null) {
			user.phone = phone;
			user.authCookie = authcookie;
		}

		// The listener receives the stored user name with the new password, and only when a
		// password arrived and a listener was set on the slidebar entry singleton.
		if (!StringUtil.isEmpty(newPassword) && PPSGameSlidebar.getInstance().mUpdateUserInfo !=null) {

			PPSGameSlidebar.getInstance().mUpdateUserInfo.update(User
					.getInstance().name, newPassword);
		}
	}
}
