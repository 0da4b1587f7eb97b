/*
 * Shows a list of gift cards as grid items and lets the user claim a card or copy a claimed card's
 * code. getView binds each Card, and an unclaimed card with stock left gets a click listener that
 * calls onGetBtnClick. That method decides whether to open the phone-binding screen, ask for a
 * captcha or call sendGetGiftRequest straight away. A successful response goes to setCardResult,
 * which marks the card claimed, moves it between the SlidebarGlobleData lists and refreshes the
 * grid. The static fields giftID, poz and viewHolder carry the chosen card from the click to the
 * captcha callback, so the click must come first.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.listener.PPSGamePopResListener;
import com.ixlero.sdk.slidebar.module.Card;
import com.ixlero.sdk.slidebar.module.CardResult;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.widget.PPSGameGiftGetOkPopDialog;
import com.ixlero.sdk.slidebar.widget.PPSGameIdentifyPopDialog;
import com.ixlero.sdk.slidebar.widget.PPSProgressDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * Grid视图的adapter
 *
 */
public class GiftAdapter extends BaseAdapter {
	/**
	 * Used both as the Context for resources and dialogs and as the Activity that launches the
	 * phone-binding screen.
	 */
	private Activity context;
	private LayoutInflater inflater;
	private List<Card> gifts;
	private PPSProgressDialog mWaitingDialog;
	/**
	 * Last parsed server response; setCardResult reads its code, so it must be set before that
	 * call.
	 */
	CardResult result;
	/**
	 * Set only by showIdentifyPopDialog; the response handlers check whether it is showing to
	 * decide where an error appears.
	 */
	PPSGameIdentifyPopDialog mIndentifyDialog = null;
	/**
	 * The static fields below are written on each claim click and read later by bindLis when the
	 * captcha is entered, so they are shared by every instance of this adapter.
	 */
	public static String giftID;
	public static String cardname;
	public static int poz;
	public static GridHolder viewHolder;
	public static boolean NeedBindPhone;
	public static boolean NeedShowVerifyDialog;
	/**
	 * FLAG value that marks a card the user has already claimed; setCardResult writes it and
	 * getView compares against it.
	 */
	private final static String HAS_GET = "1";//已领取
	private String gameName;

	public GiftAdapter(Activity context, List<Card> news, String gameName) {
		super();
		this.context = context;
		this.gifts = news;
		this.gameName = gameName;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		return gifts != null ? gifts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Card, so callers must look up gifts themselves.
		return gifts != null ? position : 0;
	}

	@Override
	public long getItemId(int position) {
		return gifts != null ? position : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception while binding, such as a number string that does not parse, is caught
		// below, and the adapter is invalidated instead of crashing the list.
		GridHolder holder = null;
		try {
			if (convertView == null) {
				holder = new GridHolder();
				convertView = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_gift_item"), null);
				holder.giftIcon = (ImageView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "slidebar_gift_item_gift_icon"));
				holder.giftName = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "slidebar_gift_item_gift_name"));
				holder.giftContent = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "slidebar_gift_item_gift_content"));
				holder.getBtn = (Button) convertView.findViewById(PPSResourcesUtil.getViewID(context, "slidebar_gift_item_gift_btn"));
				holder.getIcon = (ImageView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "slidebar_gift_item_gift_status_img"));
				holder.progressBar = (ProgressBar) convertView.findViewById(PPSResourcesUtil.getViewID(context, "slidebar_gift_item_progress_bar"));
				holder.progressText = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "slidebar_gift_item_progress"));
				convertView.setTag(holder);
			} else {
				// A reused row may have had its progress bar hidden by showAllHaveGet(true), so it
				// is made visible again before binding.
				holder = (GridHolder) convertView.getTag();
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			Card card = gifts.get(position);
			if (card == null) {
				return convertView;
			}
			// The position is stored on the button so onGetBtnClick can find the card for this
			// row.
			holder.getBtn.setTag(position);
			String name = card.getCARD_NAME();
			String content = card.getTPL_CONTENTS();
			String leftNumStr = card.getREMAIN_NUM();
			String totalGiftNum = card.getTOTAL_NUM();
			String flag = card.getFLAG();
			// Missing counts stay 0. For example, TOTAL_NUM "10" and REMAIN_NUM "3" give a bar max
			// of 10, progress 7 and the text "3/10".
			int leftNum = 0, totalNum = 0;
			if (!StringUtil.isEmpty(totalGiftNum)) {
				totalNum = Integer.valueOf(totalGiftNum);
				holder.progressBar.setMax(totalNum);
			}
			if (!StringUtil.isEmpty(leftNumStr)) {
				leftNum = Integer.valueOf(leftNumStr);
				// Progress is the number already given out, and it is set only when that number
				// would not be negative.
				if (totalNum >= 0 && totalNum >= leftNum)
					holder.progressBar.setProgress(totalNum - leftNum);
			}
			holder.progressText.setText(leftNum + "/" + totalNum);
			if (!StringUtil.isEmpty(name)) {
				holder.giftName.setText(card.getCARD_NAME());
			}
			if (!StringUtil.isEmpty(content)) {
				holder.giftContent.setText(card.getTPL_CONTENTS());
			}
			// Claimed cards show the copy button for their code. Other cards show the claim button
			// while stock is above 0, or the sold-out state when it is 0 or missing.
			if (flag.equalsIgnoreCase(HAS_GET)) {
				showOneKeyCopy(holder, card.getCARD_NUMBER());
			} else {
				// 首先需要剩余量大于0 的才能显示领取
				if (!StringUtil.isEmpty(leftNumStr)) {
					leftNum = Integer.valueOf(leftNumStr);
				}
				holder.getIcon.setVisibility(View.GONE);
				holder.getBtn.setTextColor(context.getResources().getColor(PPSResourcesUtil.getColorId(context, "slidebar_ppsgame_gray")));
				if (leftNum > 0) {
					showAllHaveGet(false, holder);
				} else {
					showAllHaveGet(true, holder);
				}
			}
		} catch (Exception e) {
			notifyDataSetInvalidated();
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 领取按钮点击事件
	 * @param holder
	 */
	public void onGetBtnClick(GridHolder holder) {
		// The tag was set in getView. A negative position or an empty list ends the click without
		// a request.
		int position = (Integer) holder.getBtn.getTag();
		if (position < 0)
			return;
		if (gifts != null && gifts.size() > 0) {
			Card gift = gifts.get(position);
			if (gift == null)
				return;
			giftID = gift.getCARD_ID();
			cardname = gift.getCARD_NAME();
			viewHolder = holder;
			poz = position;
			// Both flags are true only for the exact string "1"; any other value counts as not
			// required.
			NeedBindPhone = gift.getIS_MOBILE_MSG().equals("1") ? true : false;
			NeedShowVerifyDialog = gift.getSHOW_CAPTCHA().equals("1") ? true : false;
			
			// The user counts as phone-bound only when the stored phone passes the mobile-number
			// check.
			boolean hasBindPhone = StringUtil.isMobileNO(User.getInstance().phone);
			// No requirement means a request with an empty captcha. A required but unbound phone
			// opens the bind screen and sends no request. A captcha is asked for next. A bound
			// phone with no captcha sends the request directly.
			if (!NeedBindPhone && !NeedShowVerifyDialog) {
					sendGetGiftRequest(giftID, poz, "");
			} else if (NeedBindPhone && !hasBindPhone) {
				Intent it = new Intent();
				it.setClass(context, PPSGameSlidebarCommonActivity.class);
				it.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderBindFragment_mark);
				context.startActivity(it);
				context.overridePendingTransition(
						PPSResourcesUtil.getAnimId(context, "sliderbar_ppsgame_activity_open_enter"),
						PPSResourcesUtil.getAnimId(context, "sliderbar_ppsgame_activity_close_exit"));
			} else if (NeedShowVerifyDialog) {
				showIdentifyPopDialog();
			} else{
				sendGetGiftRequest(giftID, poz, "");
			}
		}
	}
	
	/**
	 * 发送获取礼包请求
	 * @param giftId 礼包ID
	 * @param position 需要修改的position
	 * @param verifyCode 验证码字符串
	 */
	public void sendGetGiftRequest(final String giftId, final int position, String verifyCode) {
		// Each call creates a new waiting dialog and stores it in mWaitingDialog; both response
		// handlers dismiss that field.
		mWaitingDialog = PPSProgressDialog.createDialog(context, "sliderbar_ppsgame_progress_dialog");
		if (mWaitingDialog != null) {
			mWaitingDialog.setCancelable(true);
			mWaitingDialog.setCanceledOnTouchOutside(true);
			String msg = "";
			// A non-empty captcha means this is a retry from the identify dialog, so a different
			// message string is shown.
			if(!StringUtil.isEmpty(verifyCode)){
				msg = "ppsgame_pop_identify_not_clear";
			}else{
				msg = "slidebar_get_gift_progress_msg";
			}
			int strId = PPSResourcesUtil.getStringId(context, msg);
			mWaitingDialog.setMessage(context.getResources().getString(strId));
			mWaitingDialog.show();
		}

		// 埋点
		PostDataUtil.post(context, "card_id", giftId, "position", PostDataUtil.no_gift_request_get);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("card_id", giftId);
		params.put("game_id", User.getInstance().gameId);
		params.put("authcookie", User.getInstance().authCookie);
		params.put("user_id", User.getInstance().uid);
		params.put("captcha", verifyCode);
		params.put("s_id", SlidebarGlobleData.imageSession);
		client.get("https://mobile.game.example/api_sidebar/getpacks", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject json) {// 成功获取数据
				// The waiting dialog is closed before the result is checked, so it disappears
				// whether the claim succeeded or not.
				hideDialog(mWaitingDialog);
				if (json != null) {
					result = new Gson().fromJson(json.toString(), CardResult.class);
					// Only status 1 counts as a successful claim; it closes the captcha dialog and
					// updates the card at the position captured when the request was made.
					if (result != null && result.getStatus() == 1) {
						hideDialog(mIndentifyDialog);
						setCardResult(position, giftId);
						// 埋点
						PostDataUtil.post(context, "card_id", giftId, "position", PostDataUtil.no_gift_getted);
					} else {
						// While the captcha dialog is open, a failed claim shows its error inside
						// that dialog instead of as a toast, so the user can try another code.
						if  (mIndentifyDialog != null && mIndentifyDialog.isShowing()){
							mIndentifyDialog.setErrorMsg(true, true, 
									PPSResourcesUtil.getStringId(context, "ppsgame_pop_identify_error"));
						}else {
							ClipBoradUtil.showToastWithStringPassed(context, result.getMsg());
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				try {
					// The URL is recorded as a failed request before the user is told.
					Utils.saveFailInfoToDB(context, "https://mobile.game.example/api_sidebar/getpacks");
					hideDialog(mWaitingDialog);

					if  (mIndentifyDialog != null && mIndentifyDialog.isShowing()){
						mIndentifyDialog.setErrorMsg(true, true, 
								PPSResourcesUtil.getStringId(context, "ppsgame_pop_identify_error"));
					}else {
						ClipBoradUtil.showToast(context, "sliderbar_has_get_fail");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Dismisses only a dialog that exists and is showing, and swallows any exception from dismiss.
	 */
	private void hideDialog(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the card claimed with the code from result and lowers its remaining count by one,
	 * never below 0: "3" becomes "2", and "0" stays "0".
	 */
	private void setCardResult(final int position, final String giftId) {
		if (gifts != null && gifts.size() > 0) {
			Card card = gifts.get(position);
			if (card == null) {
				return;
			}
			card.setCARD_NUMBER(result.getCode());
			// 设置当前item 游戏已经领取的标识
			card.setFLAG(HAS_GET);
			// 控制礼包界面礼包总量显示；设置当前item的当前总量减一
			String leftNumStr = card.getREMAIN_NUM();
			// 设置当前item 领取的礼包数，剩余量减1
			if (!StringUtil.isEmpty(leftNumStr)) {
				int leftNum = Integer.valueOf(leftNumStr);
				if (leftNum > 0) {
					leftNum--;
					card.setREMAIN_NUM(String.valueOf(leftNum));
				}
			}
			// The card moves from the not-claimed list to the claimed list without duplicates, and
			// the manager is told whether any unclaimed gift is left.
			if (!SlidebarGlobleData.hasGetList.contains(card))
				SlidebarGlobleData.hasGetList.add(card);
			if (SlidebarGlobleData.hasNotGetList.contains(card)) {
				SlidebarGlobleData.hasNotGetList.remove(card);
			}
			PPSGameappManager.getInstance().noticeIfHasGift(context, SlidebarGlobleData.hasNotGetList.size() > 0);
			PPSGameGiftGetOkPopDialog dialog = new PPSGameGiftGetOkPopDialog(context, result.getCode(), gameName,
					card.getCARD_NAME(), card.getTPL_CONTENTS(), card.getUSE_METHOD(), giftId, HAS_GET);
			dialog.show();
			// Rebinding makes getView show the copy button for this card, because its FLAG now
			// equals HAS_GET.
			notifyDataSetChanged();
		}
	}
	
	public void showIdentifyPopDialog(){
		mIndentifyDialog = new PPSGameIdentifyPopDialog(context, bindLis);
		mIndentifyDialog.show();
	}
	
	/**
	 * When the user confirms a captcha, the request is sent again using the card ID and position
	 * stored by the last onGetBtnClick; other result types are ignored.
	 */
	public PPSGamePopResListener bindLis = new PPSGamePopResListener() {
		@Override
		public void pop_res_call_back(int type, String... args) {
			switch (type) {
			// 验证码已输入，args[0] 为验证码
			case PPSGamePopResListener.res_identify_ok:
				sendGetGiftRequest(giftID, poz, args[0]);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A true argument shows the sold-out state and removes the click listener, which makes the
	 * button inert. A false argument shows the claim button and wires it to onGetBtnClick for this
	 * holder.
	 */
	private void showAllHaveGet(boolean haveGet, GridHolder holder) {
		if (haveGet) {
			holder.giftIcon.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_gift_item_gift_done"));
			holder.getBtn.setText(PPSResourcesUtil.getStringId(context, "sliderbar_has_get_all"));
			holder.getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "sliderbar_has_get_bg"));
			holder.getBtn.setOnClickListener(null);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setText(PPSResourcesUtil.getStringId(context, "slidebar_gift_item_has_no_gift"));
		} else {
			holder.giftIcon.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_gift_icon"));
			holder.getBtn.setText(PPSResourcesUtil.getStringId(context, "slidebar_gift_item_get"));
			holder.getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "slidebar_gift_item_get_btn_bg"));
			holder.getBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onGetBtnClick(holder);
				}
			});
		}
	}

	/**
	 * 展示一键复制按钮，已经获得到此礼包的情况
	 * 
	 * @param holder
	 * @param cardNum
	 */
	private void showOneKeyCopy(GridHolder holder, final String cardNum) {
		holder.getIcon.setVisibility(View.VISIBLE);
		holder.giftIcon.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_gift_has_get_icon"));
		holder.getBtn.setText(PPSResourcesUtil.getStringId(context, "slidebar_gift_item_one_key_copy"));
		holder.getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
				"slidebar_gift_item_one_key_copy_bt_bg_selector"));
		holder.getBtn.setTextColor(Color.WHITE);
		holder.getBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCopyBtnClick(cardNum);
			}
		});
	}

	/**
	 * 一键复制
	 */
	private void onCopyBtnClick(String pwd) {
		ClipBoradUtil.copyStrToClipboard(pwd, context);
	}

	/**
	 * Row views found once in getView and kept in the row's tag for reuse.
	 */
	public class GridHolder {
		ImageView giftIcon;
		TextView giftName;
		TextView giftContent;
		Button getBtn;
		ImageView getIcon;
		ProgressBar progressBar;
		TextView progressText;
	}
}
