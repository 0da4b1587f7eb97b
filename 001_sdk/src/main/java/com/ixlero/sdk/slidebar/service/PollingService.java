/*
 * Background service that acts on tagged start intents: it polls the server for a game's push
 * messages, opens a tapped message, fires a URL, or downloads sidebar updates. The alarm's
 * POLLING_MESSAGE start leads to getPollingMessge. That method throttles by a per-game interval,
 * fetches messages, shows notifications for up to two unseen ones, stores the list in SlidebarDB
 * and broadcasts that news arrived. Each notification's tap intent comes back to this service as
 * ACTION_MESSAGE, where doByMessage opens a URL or the news screen. Per-game throttle state lives
 * in the SharedPreferences file returned by getPushSharePreferences.
 */
package com.ixlero.sdk.slidebar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.util.AsyncImageLoader;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.util.DateUtil;
import com.ixlero.sdk.slidebar.util.HttpUtils;
import com.ixlero.sdk.slidebar.util.JianToFan;
import com.ixlero.sdk.slidebar.util.LogUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * 轮循服务
 * 
 *
 */
public class PollingService extends Service {
	/**
	 * Tag values carried in the INTENT_TAG extra. DEAFULT marks an intent without a tag, and
	 * onStartCommand ignores it.
	 */
	public static final int DEAFULT = -1;
	public static final int POLLING_MESSAGE = 0;// 轮询标识
	public static final int ACTION_MESSAGE = 1;// messageActivity标识
	public static final int ACTION_POST = 2;// 分发URL标识
	public static final int ACTION_SLIDEBAR_APK = 3;// 更新侧边栏APK标识
	public static final int ACTION_SLIDEBAR_PLUG = 4;// 更新侧边栏PLUG标识
	public static final String INTENT_TAG = "INTENT_TAG";// action标识

	NotificationManager mNotificationManager;
	/**
	 * Fixed ids for the first and second notification of a poll. A later poll's notifications
	 * replace earlier ones with the same id instead of stacking.
	 */
	public final static int notification_id_1 = 1000000;
	public final static int notification_id_2 = 2000000;

	@Override
	public void onCreate() {
		super.onCreate();
		isDowning = false;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		LogUtil.e( "轮询服务启动" );
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Returns START_STICKY, so the system may restart the service with a null intent after killing
	 * it; the null check makes such a restart do nothing.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {

		int tag = DEAFULT;
		if (intent != null) {
			tag = intent.getIntExtra(INTENT_TAG, DEAFULT);
			switch (tag) {
			// 轮询逻辑
			case POLLING_MESSAGE:
				String game_id = intent.getStringExtra("game_id");
				String userid = intent.getStringExtra("userid");
				// A poll without a game id is skipped; userid is not checked.
				if (!StringUtil.isEmpty(game_id)) {
					try {
						getPollingMessge(game_id, userid);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				break;

			// messageActivity跳转
			case ACTION_MESSAGE:
				// The message arrives as the Serializable extra that creatNotification puts on its
				// tap intent.
				SlidebarGamePushSingleM mSlidebarGamePushSingleM = (SlidebarGamePushSingleM) intent.getSerializableExtra("SlidebarGamePushSingleM");
				if (mSlidebarGamePushSingleM != null) {
					try {
						doByMessage(mSlidebarGamePushSingleM);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			// 分发URL
			case ACTION_POST:
				String postRes = intent.getStringExtra("postRes");
				post(postRes);
				break;
			// 更新侧边栏APK
			case ACTION_SLIDEBAR_APK:

				// Skipped on a 2G connection and while isDowning is set; the flag is raised inside
				// the worker thread for the length of the download.
				if (!HttpUtils.is2Gnetwork(getApplicationContext()) && !isDowning) {

					final String apkUrl = intent.getStringExtra("apkUrl");
					final String apkmd5 = intent.getStringExtra("apkmd5");
					new Thread(new Runnable() {
						@Override
						public void run() {
							isDowning = true;
							Utils.downPPSSlidebarApk(apkUrl, apkmd5, getApplicationContext());
							isDowning = false;
						}
					}).start();

				}
				break;
			// 更新侧边栏PLUG
			case ACTION_SLIDEBAR_PLUG:
				// Unlike the APK case, there is no in-progress flag here, so each request off 2G
				// starts its own download thread.
				if (!HttpUtils.is2Gnetwork(getApplicationContext())) {
					final String url = intent.getStringExtra("url");
					final String name = intent.getStringExtra("name");
					final String md5 = intent.getStringExtra("md5");
					new Thread(new Runnable() {
						@Override
						public void run() {
							Utils.downPPSSlidebarPlug(url, md5, name, getApplicationContext());
						}
					}).start();
				}

				break;

			default:
				break;
			}

		}

		return START_STICKY;
	}

	/**
	 * The lock covers only the throttle check and the request dispatch; the response handler runs
	 * later, outside it. Throttle example: with updateFrequency 300 and lastrecordingTime
	 * 1,000,000 ms, a call at 1,200,000 ms gives 200,000 / 1000 = 200 s. That is under 300, so the
	 * method returns without a request.
	 */
	private synchronized void getPollingMessge(final String game_id, String userid) throws Exception {
		String lastUpdateTime = SlidebarDB.getInstance(getApplicationContext()).getLastUpdateTime(game_id);
		// A missing stamp, or the text "null", becomes an empty updated parameter.
		if (StringUtil.isEmpty(lastUpdateTime) || "null".equals(lastUpdateTime)) {
			lastUpdateTime = "";
		}
		int updateFrequency = 0;
		try {
			// updateFrequency is stored as text, in seconds, taken from the server's FREQUENCY
			// field. A missing, zero or non-numeric value falls back to 300 seconds.
			updateFrequency = Integer.parseInt(getPushSharePreferences(getApplicationContext(), game_id).getString("updateFrequency", "0"));
		} catch (NumberFormatException e) {
		}
		if (updateFrequency == 0) {
			updateFrequency = 5 * 60;
		}
		Long lastrecordingTime = 0L;
		try {
			lastrecordingTime = getPushSharePreferences(getApplicationContext(), game_id).getLong("lastrecordingTime", 0);
		} catch (Exception e) {

		}
		long time = System.currentTimeMillis();
		// Seconds elapsed since the last successful response. With no stored time this is the
		// whole clock value divided by 1000, so an ordinary interval never holds back the first
		// poll.
		long dualTime = ((time - lastrecordingTime)) / 1000;
		if (dualTime < updateFrequency) {
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id", game_id);
		params.put("updated", lastUpdateTime);
		params.put("user_id", userid);
		String url = "";
		// The location query value, 1 or 0, follows whether JianToFan reports traditional Chinese.
		if (JianToFan.isFanTi(getApplicationContext())) {// 繁體
			url = "https://mobile.game.example/api_sidebar/getsidebarmsg?location=1";
		} else {
			url = "https://mobile.game.example/api_sidebar/getsidebarmsg?location=0";
		}

		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// The time is stored on every successful reply, even one with no messages. A
				// failure stores nothing, so the next alarm tick retries at once.
				getPushSharePreferences(getApplicationContext(), game_id).edit().putLong("lastrecordingTime", System.currentTimeMillis()).commit();
				final List<SlidebarGamePushSingleM> list = SlidebarGamePushSingleM.getSlidebarGamePushSingleMListFromJSONObject(response);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// An empty or unparsable reply stops here. Otherwise only the first
						// message's FREQUENCY is saved, as this game's next poll interval.
						if (list == null || list.size() <= 0) {
							return;
						}
						// 存储数据在本地
						getPushSharePreferences(getApplicationContext(), game_id).edit().putString("updateFrequency", list.get(0).getFREQUENCY()).commit();

						int size = list.size();
						// At most the first two messages are considered for notifications; index 0
						// or 1 also picks notification_id_1 or notification_id_2.
						if (size > 2) {
							size = 2;
						}
						for (int i = 0; i < size; i++) {
							try {
								String messgeid = list.get(i).getMESSAGE_ID();
								String gameid = list.get(i).getGAME_ID();
								// This check must run before insertMessageList below. Once the
								// list is stored, every message would count as existing and none
								// would be notified.
								boolean isHas = SlidebarDB.getInstance(getApplicationContext()).isMessageExist(messgeid, gameid);
								if (!isHas) {
									creatNotification(list.get(i), i);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						// The whole list is stored, including messages beyond the first two. The
						// broadcast action is NewsMsgReceiveStr plus the game id, so it reaches
						// receivers registered for that game's action.
						SlidebarDB.getInstance(getApplicationContext()).insertMessageList(list);
						sendNewsMsgB(game_id);
					}
				}).start();
			}

			@Override
			public void onFailure(Throwable error) {

			}
		});

	}

	private void sendNewsMsgB(String gameId) {
		Intent in = new Intent();
		in.setAction(SlidebarGlobleData.NewsMsgReceiveStr + gameId);
		sendBroadcast(in);
	}

	Notification mNotification;
	public static int NOTIFY_ID = 1110;

	/**
	 * 创建通知
	 */
	@SuppressWarnings("deprecation")
	private synchronized void creatNotification(final SlidebarGamePushSingleM mSlidebarGamePushSingleM, final int isFront) throws Exception {
		if (mSlidebarGamePushSingleM == null) {
			return;
		}

		// The icon is downloaded off the main thread. If loading fails or yields nothing, result
		// is null and onPostExecute falls back to the bundled notification_icon.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					Drawable mDrawable = AsyncImageLoader.loadImageFromUrl(mSlidebarGamePushSingleM.getICON_URL());
					if (mDrawable == null) {
						return null;
					}
					return AsyncImageLoader.drawableToBitmap(mDrawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				int icon = PPSResourcesUtil.getDrawableId(getApplicationContext(), "notification_icon");
				CharSequence tickerText = mSlidebarGamePushSingleM.getCONTENT(); // 通知栏滚动显示的文字
				Notification mNotification = new Notification();
				mNotification.icon = icon;
				mNotification.tickerText = tickerText;
				mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				RemoteViews mrRemoteViews = new RemoteViews(getPackageName(), PPSResourcesUtil.getLayoutId(getApplicationContext(),
						"notification_view"));
				if (result != null) {
					mrRemoteViews.setImageViewBitmap(PPSResourcesUtil.getViewID(getApplicationContext(), "notifi_icon"), result);
				} else {
					mrRemoteViews.setImageViewResource(PPSResourcesUtil.getViewID(getApplicationContext(), "notifi_icon"),
							PPSResourcesUtil.getDrawableId(getApplicationContext(), "notification_icon"));
				}
				mrRemoteViews.setTextViewText(PPSResourcesUtil.getViewID(getApplicationContext(), "notifi_title"),
						mSlidebarGamePushSingleM.getTITLE());
				mrRemoteViews.setTextViewText(PPSResourcesUtil.getViewID(getApplicationContext(), "notifi_text"),
						mSlidebarGamePushSingleM.getCONTENT());
				// The shown time is when the notification is built, not the message's
				// PUBLISH_TIME.
				mrRemoteViews.setTextViewText(PPSResourcesUtil.getViewID(getApplicationContext(), "notifi_time"), DateUtil.format(
						"MM-dd HH:mm", System.currentTimeMillis()));
				mNotification.contentView = mrRemoteViews;
				Intent intent = null;
				intent = new Intent(PollingService.this, PollingService.class);
				intent.putExtra(INTENT_TAG, ACTION_MESSAGE);
				intent.putExtra("SlidebarGamePushSingleM", mSlidebarGamePushSingleM);
				// A request code from the current time usually gives each notification its own
				// PendingIntent. That way FLAG_UPDATE_CURRENT does not overwrite the message extra
				// on another notification's tap intent.
				PendingIntent contentIntent = PendingIntent.getService(PollingService.this, (int) System.currentTimeMillis(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.contentIntent = contentIntent;
				// isFront is the list index from getPollingMessge: 0 uses notification_id_1, and
				// any other value uses notification_id_2.
				if (isFront == 0) {
					mNotificationManager.notify(notification_id_1, mNotification);
				} else {
					mNotificationManager.notify(notification_id_2, mNotification);
				}

			}
		}.execute();

	}

	/**
	 * 执行通知
	 */
	private void doByMessage(final SlidebarGamePushSingleM mSlidebarGamePushSingleM) throws Exception {
		// The click is reported before the open-type check, so it is recorded for every tapped
		// message, even one whose OPEN_TYPE matches neither branch.
		PostDataUtil.post(getApplicationContext(), "position", PostDataUtil.notification_click);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mSlidebarGamePushSingleM == null) {
					return;
				}

				Intent intent = new Intent();
				intent.putExtra("game_id", mSlidebarGamePushSingleM.getGAME_ID());
				intent.putExtra("message_id", mSlidebarGamePushSingleM.getMESSAGE_ID());
				// URL
				if ("1".equals(mSlidebarGamePushSingleM.getOPEN_TYPE())) {

					// OPEN_TYPE "1": mark the message read, then open CLICK_URL in a viewer;
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
					// context. If any step throws, a toast is shown on the main thread instead.
					try {
						SlidebarDB.getInstance(getApplicationContext()).setMessageIsRead(mSlidebarGamePushSingleM.getMESSAGE_ID(),
								mSlidebarGamePushSingleM.getGAME_ID());
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(mSlidebarGamePushSingleM.getCLICK_URL());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(content_url);
						startActivity(intent);
					} catch (Exception e) {

						e.printStackTrace();
						// Toast需在主线程中显示
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										getApplicationContext().getResources().getString(
												PPSResourcesUtil.getStringId(getApplicationContext(), "slidebar_notice_goto_brower")),
										Toast.LENGTH_LONG).show();
							}
						});

					}
				}

				// 跳转到收件箱
				if ("2".equals(mSlidebarGamePushSingleM.getOPEN_TYPE())) {
					// OPEN_TYPE "2" opens the news screen of the common activity, carrying the
					// game_id and message_id extras set above. This path does not mark the message
					// read.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(getApplicationContext(), PPSGameSlidebarCommonActivity.class);
					intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderNewsFragment_mark);
					startActivity(intent);

				}
			}
		}).start();
	}

	/**
	 * Read in onStartCommand and written by the APK download thread.
	 */
	public boolean isDowning = false;

	/**
	 * One preferences file per game, named "pushdata" plus the game id, holding updateFrequency
	 * and lastrecordingTime.
	 */
	private SharedPreferences getPushSharePreferences(Context context, String game_id) {

		return context.getSharedPreferences("pushdata" + game_id, MODE_APPEND);

	}

	/**
	 * Sends a GET to the given URL and ignores the response. Empty input is dropped silently, as
	 * is any exception thrown while starting the request.
	 */
	private void post(String url) {
		if (StringUtil.isEmpty(url))
			return;

		AsyncHttpClient mAsyncHttpClient = null;

		try {
			mAsyncHttpClient = new AsyncHttpClient();
			mAsyncHttpClient.get(getApplicationContext(), url, new AsyncHttpResponseHandler() {

			});
		} catch (Exception e) {

		}

	}

}
