/*
 * Shows the user's recharge history as a paged list, filtered by two game tabs (current game or
 * all games) and three month tabs. onCreateView wires the views, selects the current-game and
 * current-month tabs and calls refreshList. Each tab click cancels the running request, updates
 * selGame or selMonth through checkTabGame or checkTabMonth, and reloads from page 1. refreshList
 * replaces the list from page 1, while loadMore appends the next page. Both send the same signed
 * GET and keep the client in curRequet so it can be cancelled; their callbacks adjust pageNum and
 * set the footer state, partly through checkHasMore.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.adapter.SliderbarRechargeInquiryListAdapter;
import com.ixlero.sdk.slidebar.adapter.SliderbarRechargeInquiryListBottmAdapter;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.JianToFan;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.util.SimpleCrypto;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameSliderRechargeInquiryFragment extends Fragment implements View.OnClickListener {

	private View tab0;
	private View tab1;
	private View cursor0;
	private View cursor1;
	private View kefuBtn;

	private TextView thisMonthTF;
	private TextView preMonthTF;
	private TextView prepreMonthTF;

	private ListView listView;
	private View viewNetFail;

	private View emptyLoadingView;
	private View emptyNoHisView;

	private ViewGroup listBottomView;
	private View moreBtn;

	private SliderbarRechargeInquiryListBottmAdapter listBottomAdapter;
	private SliderbarRechargeInquiryListAdapter listAdapter;

	/**
	 * selGame holds tabCurGame or tabAllGame; selMonth holds tabCurMonth, tabPreMonth or
	 * tabPrePreMonth and is sent to the server plus one.
	 */
	private int selGame;
	private int selMonth;

	/**
	 * pageNum is the last page requested: refreshList sets it to 1, loadMore raises it before
	 * sending, and a failed page lowers it again.
	 */
	private int pageNum;
	/**
	 * A page with at least this many rows is taken to mean more pages may follow.
	 */
	private final int onePageItemNum = 20;

	/**
	 * Client of the latest request, kept so tab switches and onDestroy can cancel it; each
	 * callback sets it back to null.
	 */
	private AsyncHttpClient curRequet;

	/**
	 * Static flag set to true just before the activity is finished from the kefu button, and reset
	 * to false each time the view is created; being static and public, it can still be read after
	 * the fragment is gone.
	 */
	public static boolean directToKehu = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),
				"sliderbar_ppsgame_fragment_recharge_inquiry"), null);

		tab0 = v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_tab0"));
		tab1 = v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_tab1"));
		cursor0 = v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_cursor0"));
		cursor1 = v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_cursor1"));
		kefuBtn = v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_kefu_btn"));

		thisMonthTF = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_this_month"));
		preMonthTF = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_pre_month"));
		prepreMonthTF = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_prepre_month"));

		viewNetFail = v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_net_fail"));

		listView = (ListView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_list_view"));
		listView.setDivider(null);
		LayoutInflater inflate = LayoutInflater.from(getActivity());

		listBottomView = (ViewGroup) inflate.inflate(
				PPSResourcesUtil.getLayoutId(getActivity(), "sliderbar_ppsgame_rechargeinquiry_list_bottom"), null);
		moreBtn = listBottomView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_bottom_more_btn"));
		// The footer holds the more button, and listBottomAdapter switches its states; it is added
		// before setAdapter, as ListView requires on older platform versions.
		listView.addFooterView(listBottomView);

		emptyLoadingView = v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_loading"));
		emptyNoHisView = v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_no_history"));

		// listBottomAdapter gets the footer, net-fail, loading and no-history views together with
		// the list, and setState switches among them.
		listBottomAdapter = new SliderbarRechargeInquiryListBottmAdapter(getActivity(), listBottomView, viewNetFail,
				listView, emptyLoadingView, emptyNoHisView);

		moreBtn.setOnClickListener(this);
		tab0.setOnClickListener(this);
		tab1.setOnClickListener(this);
		// When JianToFan.isFanTi returns true, the kefu button is hidden and gets no listener, so
		// the kefu branch of onClick can only run otherwise.
		if (JianToFan.isFanTi(getActivity())) {
			kefuBtn.setVisibility(View.GONE);
		} else {
			kefuBtn.setVisibility(View.VISIBLE);
			kefuBtn.setOnClickListener(this);
		}
		thisMonthTF.setOnClickListener(this);
		preMonthTF.setOnClickListener(this);
		prepreMonthTF.setOnClickListener(this);
		viewNetFail.setOnClickListener(this);

		listAdapter = new SliderbarRechargeInquiryListAdapter(getActivity());
		listView.setAdapter(listAdapter);

		// Starts on current game and current month; refreshList must come after these calls
		// because it reads selGame and selMonth.
		checkTabGame(tabCurGame);
		checkTabMonth(tabCurMonth);

		refreshList();

		directToKehu = false;

		initTile(v);
		return v;
	}

	/**
	 * Sets the title and wires the header buttons: back finishes only this activity, while the
	 * game button casts the host to PPSGameSlidebarCommonActivity and calls finishAll, so this
	 * fragment must be hosted by that activity.
	 */
	private void initTile(View v) {
		ImageView back = (ImageView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_pre"));
		Button backGameBtn = (Button) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_game"));
		TextView tile_text = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_title"));

		tile_text.setText(getActivity().getResources().getString(
				PPSResourcesUtil.getStringId(getActivity(), "sliderbar_recharge_inquuiry_ac_title")));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});
		backGameBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity) getActivity()).finishAll();

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		// Cancels any query still pending when the fragment is destroyed.
		if (curRequet != null) {
			curRequet.cancelRequests(getActivity(), true);
		}
		super.onDestroy();

	}

	@Override
	public void onClick(View view) {

		// Each filter tab stops the older query before it changes the selection and starts a new
		// one from page 1.
		if (view == tab0) {
			if (curRequet != null) {
				curRequet.cancelRequests(getActivity(), true);
			}
			checkTabGame(tabCurGame);
			refreshList();
			return;
		}

		if (view == tab1) {
			if (curRequet != null) {
				curRequet.cancelRequests(getActivity(), true);
			}
			checkTabGame(tabAllGame);
			refreshList();
			return;
		}

		if (view == kefuBtn) {
			directToKehu = true;
			getActivity().finish();
			return;
		}

		if (view == thisMonthTF) {
			if (curRequet != null) {
				curRequet.cancelRequests(getActivity(), true);
			}
			checkTabMonth(tabCurMonth);
			refreshList();
			return;
		}

		if (view == preMonthTF) {
			if (curRequet != null) {
				curRequet.cancelRequests(getActivity(), true);
			}
			checkTabMonth(tabPreMonth);
			refreshList();
			return;
		}

		if (view == prepreMonthTF) {
			if (curRequet != null) {
				curRequet.cancelRequests(getActivity(), true);
			}
			checkTabMonth(tabPrePreMonth);
			refreshList();
			return;
		}

		// moreBtn and viewNetFail do not cancel curRequet first; moreBtn appends the next page,
		// and viewNetFail retries from page 1.
		if (view == moreBtn) {
			loadMore();
			return;
		}

		if (view == viewNetFail) {
			refreshList();
			return;
		}

	}

	/**
	 * Shows the loading state, clears the rows and resets to page 1 before sending the query;
	 * refreshListCallBack handles the reply.
	 */
	private void refreshList() {
		listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_loading, true);
		listAdapter.setDataList(null);
		pageNum = 1;

		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();

		params.put("user_id", User.getInstance().uid);

		// selMonth 0, 1 or 2 is sent as searchdateflag "1", "2" or "3".
		int month = selMonth + 1;
		params.put("searchdateflag", "" + month);

		// The sign is the MD5 of uid, the salt text and, on the current-game tab only, gameId;
		// game_id is sent under the same condition. Example: uid "42" and gameId "7" sign
		// "42RECORD_QUERY_SIGN_SALT7" on tab0 and "42RECORD_QUERY_SIGN_SALT" on tab1.
		String md5Key = User.getInstance().uid + "RECORD_QUERY_SIGN_SALT";
		if (selGame == tabCurGame) {
			params.put("game_id", User.getInstance().gameId);
			md5Key += User.getInstance().gameId;
		}
		params.put("ty", "");
		params.put("op", "");
		params.put("sign", SimpleCrypto.toMd5(md5Key));
		params.put("page", "" + pageNum);

		client.get(getActivity(), "http://billing.example/interface/payRecordQuery", params, refreshListCallBack);
		// Stored after the request is sent, so a later tab click or onDestroy can cancel it.
		curRequet = client;
	}

	private JsonHttpResponseHandler refreshListCallBack = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(final JSONObject res) {

			curRequet = null;
			try {
				String status = res.getString("status");
				// Status "6" is the only success value: the msg array is then parsed into rows
				// that replace the list; any other status shows msg as text.
				if (status.equals("6")) {

					ArrayList<SliderbarRechargeInquiryListAdapter.ItemDataBean> dataAry = SliderbarRechargeInquiryListAdapter.parseSeverData(res
							.getJSONArray("msg"));
					listAdapter.setDataList(dataAry);

					// Example: a reply with 20 rows keeps the more footer; 5 rows ends paging, and
					// 0 rows on an empty list shows the no-history view.
					checkHasMore(dataAry.size() >= onePageItemNum);
				} else {
					// pageNum 0 means nothing is loaded, so a later loadMore would ask for page 1.
					pageNum = 0;
					Toast.makeText(getActivity(), res.getString("msg"), Toast.LENGTH_SHORT).show();
					listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more, false);
				}

			} catch (JSONException e) {
				// A malformed reply is handled like a network failure: the net-fail view over an
				// empty list, which a click on viewNetFail retries.
				listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_net_fail_and_list_0, true);
				pageNum = 0;
				ClipBoradUtil.showToast(getActivity(), "sliderbar_recharge_inquuiry_str6");
			}
		}

		@Override
		public void onFailure(final Throwable error) {
			// Records the failed query URL through Utils.saveFailInfoToDB before showing the
			// net-fail view.
			Utils.saveFailInfoToDB(getActivity(), "http://billing.example/interface/payRecordQuery");
			curRequet = null;
			listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_net_fail_and_list_0, true);
			pageNum = 0;
			ClipBoradUtil.showToast(getActivity(), "sliderbar_recharge_inquuiry_str6");
		}
	};

	/**
	 * Asks for pageNum+1 with the same filters and sign rule as refreshList; pageNum is raised
	 * before sending so the callbacks can undo it. Example: after page 1, a click asks for page 2,
	 * and a failure sets pageNum back to 1.
	 */
	private void loadMore() {
		listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_loading, false);
		pageNum++;

		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.put("user_id", User.getInstance().uid);
		int month = selMonth + 1;
		params.put("searchdateflag", "" + month);
		params.put("ty", "");
		params.put("op", "");

		String md5Key = User.getInstance().uid + "RECORD_QUERY_SIGN_SALT";
		if (selGame == tabCurGame) {
			params.put("game_id", User.getInstance().gameId);
			md5Key += User.getInstance().gameId;
		}

		params.put("sign", SimpleCrypto.toMd5(md5Key));
		params.put("page", "" + pageNum);

		client.get(getActivity(), "http://billing.example/interface/payRecordQuery", params, loadMoreCallBack);

		curRequet = client;
	}

	private JsonHttpResponseHandler loadMoreCallBack = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(final JSONObject res) {

			curRequet = null;

			try {
				String status = res.getString("status");
				if (status.equals("6")) {

					ArrayList<SliderbarRechargeInquiryListAdapter.ItemDataBean> dataAry = SliderbarRechargeInquiryListAdapter.parseSeverData(res
							.getJSONArray("msg"));

					// Rows are appended here, whereas refreshList replaces them.
					listAdapter.addDataList(dataAry);

					checkHasMore(dataAry.size() >= onePageItemNum);

				} else {
					// A refused or malformed page rolls pageNum back and leaves the more button
					// showing, so the same page can be asked for again.
					pageNum--;
					Toast.makeText(getActivity(), res.getString("msg"), Toast.LENGTH_SHORT).show();
					listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more, false);
				}

			} catch (JSONException e) {
				listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more, false);
				pageNum--;
				ClipBoradUtil.showToast(getActivity(), "sliderbar_recharge_inquuiry_str6");
			}
		}

		@Override
		public void onFailure(final Throwable error) {
			curRequet = null;
			listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more, false);
			pageNum--;
			ClipBoradUtil.showToast(getActivity(), "sliderbar_recharge_inquuiry_str6");
		}
	};

	/**
	 * needRequest true means the last page was full, so the more footer stays; otherwise the
	 * footer shows no-more, or no-history when the adapter holds no rows at all.
	 */
	private void checkHasMore(final boolean needRequest) {
		if (needRequest) {
			listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more, false);
		} else {
			if (listAdapter.getCount() <= 0) {
				listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_no_history, true);
			} else {
				listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_no_more, false);
			}
		}
	}

	/**
	 * Values stored in selGame; tabCurGame also decides whether game_id and gameId go into the
	 * request and its sign.
	 */
	private final int tabCurGame = 0;
	private final int tabAllGame = 1;

	/**
	 * Disables the chosen tab so a second click on it does nothing, and shows only its cursor; an
	 * id other than the two constants changes selGame but leaves the tabs as they are.
	 */
	private void checkTabGame(final int id) {
		selGame = id;

		if (id == tabCurGame) {
			tab0.setEnabled(false);
			cursor0.setVisibility(View.VISIBLE);

			tab1.setEnabled(true);
			cursor1.setVisibility(View.INVISIBLE);
		} else if (id == tabAllGame) {
			tab0.setEnabled(true);
			cursor0.setVisibility(View.INVISIBLE);

			tab1.setEnabled(false);
			cursor1.setVisibility(View.VISIBLE);
		}
	}

	private final int tabCurMonth = 0;
	private final int tabPreMonth = 1;
	private final int tabPrePreMonth = 2;

	/**
	 * Resets all three month labels to enabled with the unselected colour, then gives the chosen
	 * one the selected colour and disables it.
	 */
	private void checkTabMonth(final int id) {
		selMonth = id;

		int selColor = getResources()
				.getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_month_tab_sel"));
		int unSelColor = getResources().getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_black"));

		thisMonthTF.setEnabled(true);
		preMonthTF.setEnabled(true);
		prepreMonthTF.setEnabled(true);

		thisMonthTF.setBackgroundColor(unSelColor);
		preMonthTF.setBackgroundColor(unSelColor);
		prepreMonthTF.setBackgroundColor(unSelColor);

		if (id == tabCurMonth) {
			thisMonthTF.setBackgroundColor(selColor);
			thisMonthTF.setEnabled(false);
		} else if (id == tabPreMonth) {
			preMonthTF.setBackgroundColor(selColor);
			preMonthTF.setEnabled(false);
		} else if (id == tabPrePreMonth) {
			prepreMonthTF.setBackgroundColor(selColor);
			prepreMonthTF.setEnabled(false);
		}
	}

}
