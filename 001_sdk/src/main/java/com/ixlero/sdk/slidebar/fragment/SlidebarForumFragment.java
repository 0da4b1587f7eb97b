/*
 * Shows a forum page in a WebView inside a fragment, with an overlay for progress or failure and a
 * refresh button that can be dragged. On view creation it wires the WebView's clients and
 * listeners. It then either loads the forum URL built from a stored fid or first fetches the fid
 * over HTTP, stores it and loads the page. A load error clears isLoadForumWebViewSuccessful, so
 * onPageFinished shows the failure views; tapping them or the refresh button loads again. Page
 * file inputs park their callback in the static mUploadMessage and open an image picker, and
 * onActivityResult answers that callback and clears it.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.DensityUtil;
import com.ixlero.sdk.slidebar.util.FileUtils;
import com.ixlero.sdk.slidebar.util.GeneraryUsing;
import com.ixlero.sdk.slidebar.util.LocalStorageProvider;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PrefUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.viewpagerindicator.ViewPagerCompat;
import com.ixlero.sdk.slidebar.widget.BaseWebView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidebarForumFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener {

	// 论坛
	View forumView;
	private BaseWebView webView;
	private LinearLayout forumProgressLayout;
	private View forumProgressBar;
	private ImageView emptyImg;
	private TextView forumEmptyText;
	Button refreshBtn;
	ViewGroup layoutRootView;
	private String forumUrl;

	/**
	 * Cleared by onReceivedError and set back to true by reloadWebview. onPageFinished and a tap
	 * on the refresh button read it to choose between hiding the overlay, or a plain reload, and
	 * the failure path.
	 */
	private boolean isLoadForumWebViewSuccessful = true;
	private boolean isFirstEnter = true;

	/**
	 * Static, so every instance of this fragment shares it. It holds at most one pending upload
	 * callback, because openFileChooser ignores new requests while it is set and onActivityResult
	 * nulls it after answering.
	 */
	public static ValueCallback<Uri> mUploadMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		forumView = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),
						"sliderbar_ppsgame_activity_forum"), null);
		// Must run after inflation, since every view lookup in it searches forumView.
		initForumViews();
		return forumView;
	}

	/**
	 * Handles request codes 2 and 3 from choosePic. Each branch passes exactly one Uri to a
	 * pending mUploadMessage and then clears it, so the page's file request is always completed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri result = data == null || resultCode != Activity.RESULT_OK ? null
				: data.getData();
		if (result != null) {
			String path = "";
			try {
				// 4.4以下选择的
				if (requestCode == 2) {
					path = LocalStorageProvider.uri2Path(getActivity(), result);
				}
				// 4.4及以上选择的
				if (requestCode == 3) {
					path = FileUtils.getPath(getActivity(), result);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the path lookup threw, found no file or the request code was unknown, the path is
			// empty here.
			File vFile = new File(path == null ? "" : path);
			// A file over the isLarge5M limit is answered like a cancel, with the Uri of an empty
			// path.
			if (FileUtils.isLarge5M(vFile)) {
				ClipBoradUtil.showToast(getActivity(),
						"slidebar_photo_too_big");
				// 与取消相同: 回调仍须收到值并清空
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(Uri.fromFile(new File("")));
					mUploadMessage = null;
				}
			} else {
				result = Uri.fromFile(vFile);
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			}
		} else {
			data = new Intent();
			File file = new File("");
			// Cancel or no data: the callback still receives a value, the Uri of an empty path.
			result = Uri.fromFile(file);
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 加载论坛页面
	 */

	private void initForumViews() {
		// Any exception from the lookups or the first load is printed and swallowed, and the
		// listener setup after this block still runs.
		try {
			layoutRootView = (ViewGroup) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"ppsgame_slider_forum_layout_root"));
			refreshBtn = (Button) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"ppsgame_slider_forum_refresh_btn"));
			webView = (BaseWebView) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"ppsgame_slider_forum_webview"));
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条
			forumProgressLayout = (LinearLayout) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"ppsgame_slider_forum_progress_layout"));
			forumProgressBar = forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"silder_load_more_anim"));
			// The loader view's background must be an AnimationDrawable. It is started once here
			// and is later only shown or hidden.
			AnimationDrawable animationDrawable = (AnimationDrawable) forumProgressBar.getBackground();
			animationDrawable.start();
			forumEmptyText = (TextView) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"sliderbar_forum_empty_txt"));
			emptyImg = (ImageView) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"sliderbar_forum_load_fail"));// 重新加载

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			// 适应手机分辨率
			webSettings.setUseWideViewPort(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 无缓存
			// Network images are blocked during the first load. onPageFinished lifts the block
			// once a page finishes.
			webSettings.setBlockNetworkImage(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

			webView.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),"slidebar_ppsgame_bg"));
			webView.setWebViewClient(new PPSGameSliderWebViewClient());
			webView.setWebChromeClient(new PPSGameSliderChromeClient());

			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					if (url != null) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(url)));

					}

				}
			});
			// Cookies are cleared each time the view is created. createInstance must come before
			// the CookieSyncManager.getInstance call in onPageFinished.
			CookieSyncManager.createInstance(getActivity());
			CookieManager.getInstance().removeAllCookie();

			String fidStr = GeneraryUsing.getFid(getActivity());
			// 本地没存fid时候，需要取fid，否则直接加载fid
			if (fidStr.equals("")) {
				loadFidAndOpenWeb();
			} else {
				// reloadWebview repeats this same fid branch, so the two must be kept in step.
				forumUrl = GeneraryUsing.get_forumUrl(fidStr);
				webView.loadUrl(forumUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These listeners are registered after the try, so they are set even when the first load
		// threw.
		forumEmptyText.setOnClickListener(this);
		emptyImg.setOnClickListener(this);
		refreshBtn.setOnTouchListener(this);
		// 设置下载监听
		webView.setDownloadListener(new MyWebViewDownLoadListener());
	}

	/**
	 * None of these overloads is a WebChromeClient override. Older WebView versions call methods
	 * with these names for page file inputs. All three funnel into the two-argument form, which
	 * ignores acceptType and capture.
	 */
	private class PPSGameSliderChromeClient extends WebChromeClient {
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// While a callback is pending, a second request returns without storing or answering
			// its own callback.
			if (mUploadMessage != null)
				return;
			mUploadMessage = uploadMsg;
			choosePic();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

	}

	/**
	 * 当fid为空的时候加载fid，并把获取到的fid缓存到本地，再加载论坛页面
	 */

	private void loadFidAndOpenWeb() {
		// The request runs asynchronously. On success the handler sets forumUrl and loads the
		// page; a network failure, or a response without a string "fid", shows the failure views
		// instead.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id",
				User.getInstance().gameId);

		client.get("https://mobile.forum.example/api_sidebar/getgamefid", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject json) {
						try {
							String fidStr = json.getString("fid");

							// 结果到达时页面可能已关闭(如旋转屏幕), getActivity() 为 null
							PrefUtil pre = new PrefUtil(
									webView.getContext().getApplicationContext());
							pre.saveString("fid", fidStr);
							forumUrl = GeneraryUsing.get_forumUrl(fidStr);
							webView.loadUrl(forumUrl);
						} catch (JSONException e) {
							e.printStackTrace();
							showWebviewLoadFail();
						}

					}

					@Override
					public void onFailure(Throwable error) {
						showWebviewLoadFail();
					}
				});
	}
	
	/**
	 * Keeps the overlay visible but swaps its spinner for the failure image and text. Those two
	 * views are the click targets that call reloadWebview.
	 */
	private void showWebviewLoadFail(){
		forumProgressLayout.setVisibility(View.VISIBLE);
		forumProgressBar.setVisibility(View.GONE);
		emptyImg.setVisibility(View.VISIBLE);
		forumEmptyText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the two failure views are click targets here; the refresh button is handled
		// entirely in onTouch.
		if (forumEmptyText == v || emptyImg == v) {
			reloadWebview();
		}

	}

	/**
	 * Resetting the flag before loading means onPageFinished hides the overlay unless a new error
	 * arrives. The overlay layout itself stays visible, as showWebviewLoadFail left it.
	 */
	private void reloadWebview() {
		// 重新加载论坛
		isLoadForumWebViewSuccessful = true;
		forumEmptyText.setVisibility(View.GONE);
		emptyImg.setVisibility(View.GONE);
		forumProgressBar.setVisibility(View.VISIBLE);
		String fidStr = GeneraryUsing.getFid(getActivity());
		// 本地没存fid时候，需要取fid，否则直接加载fid
		if (fidStr.equals("")) {
			loadFidAndOpenWeb();
		} else {
			forumUrl = GeneraryUsing.get_forumUrl(fidStr);
			webView.loadUrl(forumUrl);
		}
	}

	// 打开图片选择器，只取本地图库
	private void choosePic() {

		// onActivityResult picks its path resolver from the request code: 2 for devices before
		// KitKat and 3 from KitKat on.
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型

		Intent wrapperIntent = Intent.createChooser(innerIntent, getResources()
				.getString(PPSResourcesUtil.getStringId(getActivity(), "slidebar_select_upload")));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			startActivityForResult(wrapperIntent, 2);
		} else {
			startActivityForResult(wrapperIntent, 3);
		}
	}

	private class PPSGameSliderWebViewClient extends WebViewClient {

		/**
		 * http and https links are reloaded with an extra parameter. For example, a URL whose
		 * query is a=1 is loaded with the query a=1&head_from=app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links with this scheme prefix go to an external app as a browsable ACTION_VIEW
			// intent. If no activity handles the intent, the exception is printed and nothing
			// loads.
			if (url.startsWith("qiyiappstore")) {
				Intent inetnt = new Intent();
				inetnt.setAction(Intent.ACTION_VIEW);
				inetnt.addCategory(Intent.CATEGORY_DEFAULT);
				inetnt.addCategory(Intent.CATEGORY_BROWSABLE);
				inetnt.setData(Uri.parse(url));
				try {
					getActivity().startActivity(inetnt);
				} catch (ActivityNotFoundException e) {
					// 未安装应用商店
					e.printStackTrace();
				}

			} else if (url.startsWith("http://") || url.startsWith("https://")) {
				// Every http or https URL gets "head_from=app" added to its query; other schemes
				// are not loaded.
				view.loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("head_from", "app")
						.build().toString());
			}
			// Returning true means the WebView never navigates by itself. Each link is sent to
			// another app, reloaded through loadUrl above, or not loaded.
			return true;

		}

		/**
		 * 调用https的时候这里处理证书
		 */

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			handler.cancel(); // 证书无效时取消加载
		}

		/**
		 * This runs after every page, error pages included, so the flag decides whether the
		 * overlay is hidden or switched to the failure state. It also lifts the image block and
		 * syncs cookies.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (isLoadForumWebViewSuccessful) {
				forumProgressLayout.setVisibility(View.GONE);
			} else {
				showWebviewLoadFail();
			}
			webView.getSettings().setBlockNetworkImage(false);
			CookieSyncManager.getInstance().sync();

		}

		/**
		 * Marks the load as failed for the following onPageFinished. It then records the failing
		 * URL through Utils.saveFailInfoToDB, whether or not the URL had a fragment.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isLoadForumWebViewSuccessful = false;
			// 用于处理加载错误的url,路由出不错,特殊处理
			if (failingUrl.contains("#")) {
				// split keeps the text before the first '#'. For x#/a#b, temp[0] is x; that URL is
				// loaded, the calling thread waits 400 ms, and then the WebView steps back in its
				// history.
				String[] temp = failingUrl.split("#");
				view.loadUrl(temp[0]);
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				view.goBack();
			}
			Utils.saveFailInfoToDB(getActivity(), failingUrl);
		}

	}

	// 返回的时候
	public void onKeyDown() {
		// 返回网页上一页
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			// With no WebView history left, the activity is finished and then the whole process is
			// killed.
			getActivity().finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	// 监听下载链接
	private class MyWebViewDownLoadListener implements DownloadListener {
		/**
		 * Each download is handed off as an ACTION_VIEW intent; the WebView itself downloads
		 * nothing.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Times of the last ACTION_DOWN and the last ACTION_MOVE. With a down at 5000 and a last move
	 * at 5250, the gap is 250, which is not a tap. With no move since a down at 5000, moveTime
	 * still holds an older value such as 4000, so the gap is -1000 and counts as a tap.
	 */
	long currentTime = 0;
	long moveTime = 0;
	/**
	 * Offset between the finger and the button's margins, taken at ACTION_DOWN. A down at X=300
	 * with leftMargin 250 gives xDelta 50, so a move to X=400 sets leftMargin to 350.
	 */
	private int xDelta;
	private int yDelta;

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		// Upper clamp limits: screen width minus button width, and root height minus button
		// height, so the button's far edge stays inside the root.
		int screenWidth = DensityUtil.getScreenWidth(getActivity())
				- v.getWidth();
		int screenHeight = layoutRootView.getHeight() - v.getHeight();
		// Masking drops the pointer-index bits, so a second finger's events match POINTER_DOWN and
		// POINTER_UP and are ignored.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			ViewPagerCompat.mViewTouchMode = true;
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) refreshBtn
					.getLayoutParams();
			xDelta = X - lParams.leftMargin;
			yDelta = Y - lParams.topMargin;
			currentTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			ViewPagerCompat.mViewTouchMode = false;
			if ((moveTime - currentTime) < 100) {
				// A tap on the refresh button reloads the current page if the last load succeeded;
				// otherwise reloadWebview rebuilds the URL from the fid.
				if (isLoadForumWebViewSuccessful) {
					forumProgressLayout.setVisibility(View.VISIBLE);
					forumProgressBar.setVisibility(View.VISIBLE);
					emptyImg.setVisibility(View.GONE);
					forumEmptyText.setVisibility(View.GONE);
					webView.reload();
				} else {
					reloadWebview();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshBtn.getLayoutParams();
			layoutParams.leftMargin = X - xDelta;
			layoutParams.topMargin = Y - yDelta;

			// The lower bound of 10 is applied before the upper bound. With screenWidth 960, a
			// leftMargin of -5 becomes 10 and 1000 becomes 960. If screenWidth were below 10, the
			// upper bound would win.
			if (layoutParams.leftMargin < 10) {
				layoutParams.leftMargin = 10;
			}

			if (layoutParams.topMargin < 10) {
				layoutParams.topMargin = 10;
			}

			if (layoutParams.leftMargin > screenWidth) {
				layoutParams.leftMargin = screenWidth;
			}

			if (layoutParams.topMargin > screenHeight) {
				layoutParams.topMargin = screenHeight;
			}

			refreshBtn.setLayoutParams(layoutParams);
			moveTime = System.currentTimeMillis();
			break;
		}
		// Every event is consumed, so the button never gets a normal click; a tap is recognised
		// only by the timing test on ACTION_UP.
		return true;
	}
}
