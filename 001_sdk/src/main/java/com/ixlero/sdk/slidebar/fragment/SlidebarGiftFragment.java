/*
 * Shows the current game's gift cards in a list. They are fetched from a remote endpoint using the
 * user's game id, auth cookie and uid, and can be filtered into all cards, cards already taken,
 * and cards still available. The response is parsed with Gson into a GiftDetail, and its cards are
 * split into the static lists in SlidebarGlobleData, each shown through its own GiftAdapter. The
 * three header buttons swap the ListView's adapter and record the choice in the static
 * whichBtnClicked, which onItemClick and onResume use to pick the matching list or adapter.
 * onCreateView must run initGiftViews before sendRequest, because the response callbacks write to
 * the views found there.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.adapter.GiftAdapter;
import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.Card;
import com.ixlero.sdk.slidebar.module.GiftDetail;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import org.json.JSONObject;

public class SlidebarGiftFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Root view inflated in onCreateView; every other view field is looked up from it.
	 */
	View giftView;
	private ListView giftListView;
	private LinearLayout progressLayout;
	private GiftAdapter allAdapter;
	private GiftAdapter hasGetAdapter;
	private GiftAdapter hasNotGetAdapter;
	/**
	 * Starts as an empty GiftDetail so initGiftViews can build allAdapter before any response;
	 * replaced on each successful response, and onItemClick reads the game name from it.
	 */
	private GiftDetail giftDetail = new GiftDetail();
	private Button allGetBtn, hasGetBtn, hasNotGetBtn;
	private LinearLayout giftHeaderLayout;
	private View giftProgressBar;
	private ImageView emptyImg;
	private TextView giftEmptyText;
	/**
	 * Static, so the selection is shared across instances; values 1 to 3 match the constants below
	 * and choose both the shown adapter and the list onItemClick indexes into.
	 */
	public static int whichBtnClicked=1;
	public static final int AllButtonIndex=1;
	public static final int HasGetButtonIndex=2;
	public static final int HasNotGetButtonIndex=3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the layout id is resolved by name at runtime through
		// PPSResourcesUtil.
		giftView = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),
				"sliderbar_ppsgame_activity_gift"), null);
		initGiftViews();
		sendRequest();
		return giftView;
	}

	private void initGiftViews() {
		giftHeaderLayout = (LinearLayout) giftView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_ppsgame_gift_header_layout"));
		allGetBtn = (Button) giftView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_all_btn"));
		hasGetBtn = (Button) giftView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_has_get_btn"));
		hasNotGetBtn = (Button) giftView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_has_not_get_btn"));

		giftListView = (ListView) giftView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_gift_listview"));
		progressLayout = (LinearLayout) giftView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_gift_progress_layout"));
		giftProgressBar = giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "silder_load_more_anim"));
		// The loading indicator's background is cast to AnimationDrawable and started, so that
		// resource must be a frame animation.
		AnimationDrawable animationDrawable = (AnimationDrawable) giftProgressBar.getBackground();
		animationDrawable.start();

		giftEmptyText = (TextView) giftView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_gift_empty_txt"));
		emptyImg = (ImageView) giftView.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "sliderbar_gift_load_fail"));
		// Placeholder adapter over the empty GiftDetail's card list with an empty game name,
		// replaced once data arrives.
		allAdapter = new GiftAdapter(getActivity(), giftDetail.getCARD_LIST(), "");
		giftListView.setAdapter(allAdapter);
		// 新建的页面显示全部礼包, 标签也从全部开始
		whichBtnClicked = AllButtonIndex;
		// The progress layout stays visible until a response with a parsed body hides it.
		progressLayout.setVisibility(View.VISIBLE);
		allGetBtn.setOnClickListener(this);
		hasGetBtn.setOnClickListener(this);
		hasNotGetBtn.setOnClickListener(this);
		giftEmptyText.setOnClickListener(this);
		giftListView.setOnItemClickListener(this);
		emptyImg.setOnClickListener(this);

	}

	/**
	 * Issues a GET with the three user fields; runs on view creation and again on each retry tap,
	 * creating a new client every time.
	 */
	private void sendRequest() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		params.put("game_id", User.getInstance().gameId);
		params.put("authcookie",  User.getInstance().authCookie);
		params.put("uid",  User.getInstance().uid);

		client.get("https://mobile.game.example/api_sidebar/gamepackslist",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						// 结果到达前页面已关闭(如旋转屏幕)时不再显示
						if (getActivity() == null) {
							return;
						}
						if (json != null) {
							// The whole JSON object is turned back into a string and mapped onto
							// GiftDetail, so its field names must match the response keys.
							giftDetail = new Gson().fromJson(json.toString(),
									GiftDetail.class);
							if (giftDetail != null) {
								// Any parsed body hides the loader and shows the header buttons
								// before the card list is checked for emptiness.
								progressLayout.setVisibility(View.GONE);
								giftHeaderLayout.setVisibility(View.VISIBLE);
								hasGetBtn.setVisibility(View.VISIBLE);
								hasNotGetBtn.setVisibility(View.VISIBLE);
								if (giftDetail.getCARD_LIST() != null
										&& giftDetail.getCARD_LIST().size() > 0) {
									// The shared list is replaced by the response list, so
									// allAdapter and onItemClick index the same cards.
									SlidebarGlobleData.allGiftList = giftDetail.getCARD_LIST();
									allAdapter = new GiftAdapter(
											getActivity(),
											SlidebarGlobleData.allGiftList,
											giftDetail.getGame_name());
									// Both filtered lists are cleared first so a retry does not
									// add every card a second time.
									if(SlidebarGlobleData.hasGetList.size() > 0){
										SlidebarGlobleData.hasGetList.clear();
									}
									if(SlidebarGlobleData.hasNotGetList.size() > 0){
										SlidebarGlobleData.hasNotGetList.clear();
									}
									// FLAG "1" puts a card in the taken list; otherwise it is
									// counted as available only when REMAIN_NUM is non-empty and
									// above 0. For example FLAG "0" with REMAIN_NUM "3" is
									// available, while FLAG "0" with "0" appears only in the all
									// list.
									for (Card card : giftDetail.getCARD_LIST()) {
										if(card.getFLAG().equals("1")){//have gotten
											SlidebarGlobleData.hasGetList.add(card);
										}else if(!StringUtil.isEmpty(card.getREMAIN_NUM())
												&& Integer.valueOf(card.getREMAIN_NUM())>0){
											SlidebarGlobleData.hasNotGetList.add(card);
										}

									}
									// Tells the manager whether at least one card can still be
									// claimed.
									PPSGameappManager.getInstance().noticeIfHasGift(getActivity(), SlidebarGlobleData.hasNotGetList.size() > 0);

									hasGetAdapter = new GiftAdapter(
											getActivity(),
											SlidebarGlobleData.hasGetList,
											giftDetail.getGame_name());
									hasNotGetAdapter = new GiftAdapter(
											getActivity(),
											SlidebarGlobleData.hasNotGetList,
											giftDetail.getGame_name());
									// After each load the list shows the all adapter;
									// whichBtnClicked is not changed here.
									giftListView.setAdapter(allAdapter);

								} else {
									// Empty card list: the progress layout is reused as the
									// container with its spinner hidden, showing the no-gift image
									// and text and hiding the header; tapping either retries
									// through onClick.
									progressLayout.setVisibility(View.VISIBLE);
									giftProgressBar.setVisibility(View.GONE);
									emptyImg.setVisibility(View.VISIBLE);
									giftEmptyText.setVisibility(View.VISIBLE);
									giftHeaderLayout.setVisibility(View.GONE);
									emptyImg.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_nogift"));
									giftEmptyText.setText(PPSResourcesUtil.getStringId(getActivity(), "slidebar_gift_no_gift"));
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// Failure shows the same tap-to-retry state, then records the failed
						// endpoint through Utils.saveFailInfoToDB.
						progressLayout.setVisibility(View.VISIBLE);
						giftProgressBar.setVisibility(View.GONE);
						emptyImg.setVisibility(View.VISIBLE);
						giftEmptyText.setVisibility(View.VISIBLE);
						Utils.saveFailInfoToDB(getActivity(), "https://mobile.game.example/api_sidebar/gamepackslist");
					}
				});
	}

	/**
	 * Gives the chosen tab the pressed background and yellow text and the other two the normal
	 * background and gray text, then stores the index and swaps the adapter. The two filtered
	 * adapters exist only after a non-empty response.
	 */
	private void switchBtnStatus(int whichBtn){
		switch (whichBtn) {
		case AllButtonIndex:
			whichBtnClicked=AllButtonIndex;
			allGetBtn
			.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),
					"slidebar_gift_allget_press_bg"));
			allGetBtn.setTextColor(getResources().getColor(
					PPSResourcesUtil.getColorId(getActivity(),
					"slidebar_ppsgame_yellow")));
			hasGetBtn
			.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),
					"slidebar_gift_allget_normal_bg"));
			hasGetBtn.setTextColor(getResources().getColor(
					PPSResourcesUtil.getColorId(getActivity(),
					"slidebar_ppsgame_gray")));
			hasNotGetBtn
			.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),
					"slidebar_gift_allget_normal_bg"));
			hasNotGetBtn.setTextColor(getResources().getColor(
					PPSResourcesUtil.getColorId(getActivity(),
					"slidebar_ppsgame_gray")));
			giftListView.setAdapter(allAdapter);
			break;
		case HasGetButtonIndex:
			whichBtnClicked=HasGetButtonIndex;
			hasGetBtn
			.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),
					"slidebar_gift_allget_press_bg"));
			hasGetBtn.setTextColor(getResources().getColor(
					PPSResourcesUtil.getColorId(getActivity(),
					"slidebar_ppsgame_yellow")));
			allGetBtn
			.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),
					"slidebar_gift_allget_normal_bg"));
			allGetBtn.setTextColor(getResources().getColor(
					PPSResourcesUtil.getColorId(getActivity(),
					"slidebar_ppsgame_gray")));
			hasNotGetBtn
			.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),
					"slidebar_gift_allget_normal_bg"));
			hasNotGetBtn.setTextColor(getResources().getColor(
					PPSResourcesUtil.getColorId(getActivity(),
					"slidebar_ppsgame_gray")));
			giftListView.setAdapter(hasGetAdapter);
			break;
		case HasNotGetButtonIndex:
			whichBtnClicked=HasNotGetButtonIndex;
			hasNotGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),
					"slidebar_gift_allget_press_bg"));
			hasNotGetBtn.setTextColor(getResources().getColor(
					PPSResourcesUtil.getColorId(getActivity(),
					"slidebar_ppsgame_yellow")));
			hasGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),
					"slidebar_gift_allget_normal_bg"));
			hasGetBtn.setTextColor(getResources().getColor(
					PPSResourcesUtil.getColorId(getActivity(),
					"slidebar_ppsgame_gray")));
			allGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),
					"slidebar_gift_allget_normal_bg"));
			allGetBtn.setTextColor(getResources().getColor(
					PPSResourcesUtil.getColorId(getActivity(),
					"slidebar_ppsgame_gray")));

			giftListView.setAdapter(hasNotGetAdapter);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The empty text is matched by id and the image by identity. Either one hides the empty
		// state, shows the spinner and resends; the progress layout is still visible from the
		// failure or empty path.
		if(giftEmptyText.getId()==v.getId() || emptyImg==v){
			giftEmptyText.setVisibility(View.GONE);
			emptyImg.setVisibility(View.GONE);
			giftProgressBar.setVisibility(View.VISIBLE);
			sendRequest();
		}else if(allGetBtn==v){
			switchBtnStatus(AllButtonIndex);
		}else if(hasGetBtn==v){
			switchBtnStatus(HasGetButtonIndex);
		}else if(hasNotGetBtn==v){
			switchBtnStatus(HasNotGetButtonIndex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset before acting so a pending claim runs only once per time it is set.
		if(DataUtils.BooleanBindSuccessful){
			DataUtils.BooleanBindSuccessful = false;
			// GiftAdapter.poz 是点击时所显示列表中的位置
			GiftAdapter adapter = whichBtnClicked == HasGetButtonIndex ? hasGetAdapter
					: whichBtnClicked == HasNotGetButtonIndex ? hasNotGetAdapter : allAdapter;
			// Either reopens the verification dialog or resends the claim for the stored
			// GiftAdapter.giftID, through the adapter of the tab that is currently selected.
			if(GiftAdapter.NeedShowVerifyDialog){
				adapter.showIdentifyPopDialog();
			}else{
				adapter.sendGetGiftRequest(GiftAdapter.giftID, GiftAdapter.poz, "");
			}
		}

		// When a claim succeeded, the flag is reset and each non-empty list's adapter is
		// refreshed; adapters that are still null before the first load are skipped.
		if(SlidebarGlobleData.hasGetGiftSuccessful){
			SlidebarGlobleData.hasGetGiftSuccessful = false;

			if(SlidebarGlobleData.allGiftList.size()>0 && allAdapter!=null){
				allAdapter.notifyDataSetChanged();
			}
			if(SlidebarGlobleData.hasGetList.size()>0 && hasGetAdapter!=null){
				hasGetAdapter.notifyDataSetChanged();
			}
			if(SlidebarGlobleData.hasNotGetList.size()>0 && hasNotGetAdapter!=null){
				hasNotGetAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Card temCard = null;
		try {
			// An out-of-range position or any other exception is printed and leaves temCard null,
			// so the click is ignored.
			switch (whichBtnClicked) {
			case AllButtonIndex:
				temCard = SlidebarGlobleData.allGiftList.get(position);
				break;
			case HasGetButtonIndex:
				temCard = SlidebarGlobleData.hasGetList.get(position);
				break;
			case HasNotGetButtonIndex:
				temCard = SlidebarGlobleData.hasNotGetList.get(position);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(temCard==null){
			return;
		}

		String gameName = giftDetail.getGame_name();
		String giftName = temCard.getCARD_NAME();
		String useMethod = temCard.getUSE_METHOD();
		String giftContent = temCard.getTPL_CONTENTS();
		String giftKey = temCard.getCARD_NUMBER();
		String hasGet = "-1";
		String mobileMsg = "";
		String verifyImgMsg = "";
		// Status mapping: FLAG "1" gives hasGetGiftFlag; an empty REMAIN_NUM or a value of 0 or
		// below gives hasGetDoneGiftFlag. A positive value gives hasNotGetGiftFlag and copies the
		// mobile-message and captcha fields, which otherwise stay empty. For example FLAG "0" with
		// REMAIN_NUM "5" gives the not-taken flag plus both fields.
		if(temCard.getFLAG().equals("1")){//have gotten
			hasGet = SlidebarGlobleData.hasGetGiftFlag;
		}else{
			if(StringUtil.isEmpty(temCard.getREMAIN_NUM())){
				hasGet = SlidebarGlobleData.hasGetDoneGiftFlag;
			}else{
				if(Integer.valueOf(temCard.getREMAIN_NUM())>0){
					hasGet = SlidebarGlobleData.hasNotGetGiftFlag;
					mobileMsg = temCard.getIS_MOBILE_MSG();
					verifyImgMsg = temCard.getSHOW_CAPTCHA();
				}else{
					hasGet = SlidebarGlobleData.hasGetDoneGiftFlag;
				}
			}
		}

		// fragment_mark tells PPSGameSlidebarCommonActivity which fragment to show; the card's
		// fields are passed as string extras along with its id.
		Intent intent = new Intent(getActivity(),
				PPSGameSlidebarCommonActivity.class);
		intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.SlidebarGiftDetailFragment_mark);
		intent.putExtra("title", gameName);
		intent.putExtra("name", giftName);
		intent.putExtra("method", useMethod);
		intent.putExtra("content", giftContent);
		intent.putExtra("key", giftKey);
		intent.putExtra("hasGet", hasGet);
		intent.putExtra("mobileMsg", mobileMsg);
		intent.putExtra("verifyImgMsg", verifyImgMsg);
		intent.putExtra("giftId", temCard.getCARD_ID());
		startActivity(intent);
		// Custom transition applied right after startActivity so it replaces the default animation
		// for this launch.
		getActivity().overridePendingTransition(PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_open_enter"),
				PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_close_exit"));
	}
}
