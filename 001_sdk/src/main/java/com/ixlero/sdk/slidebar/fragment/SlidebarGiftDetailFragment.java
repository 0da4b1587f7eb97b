/*
 * Shows one gift pack's details, taken from the host activity's intent, and lets the user claim
 * it, copy its code or leave. The claim button picks a path from two intent flags: open the
 * phone-binding screen, show a captcha dialog, or send the claim request at once. onResume picks
 * the claim up again after a bind that finished elsewhere. A successful response stores the
 * returned code, updates the shared gift lists in SlidebarGlobleData, refreshes the sidebar notice
 * and switches the page to its claimed state.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.widget.PPSGameGiftGetOkPopDialog;
import com.ixlero.sdk.slidebar.widget.PPSGameIdentifyPopDialog;

import org.json.JSONObject;

public class SlidebarGiftDetailFragment extends Fragment implements View.OnClickListener{
	
	private ImageView backIcon;
	private ImageView giftIcon;
	private Button backToGameBtn;
	
	private TextView title;
	private TextView giftName;
	private TextView giftCode;
	private RelativeLayout codeLayout;
	private Button copyBtn;
	private Button getBtn;
	private TextView giftContent;
	private TextView getGiftWay;
	/**
	 * The strings below are copied once from the intent in getMyIntent. keyStr is later replaced
	 * by the code a successful claim returns.
	 */
	private String titleStr;
	private String nameStr;
	private String contentStr;
	private String methodStr;
	private String keyStr;
	private String hasGetStr;
	private String bindMobileMsg;
	private String verifyImgMsg;
	private String giftID;
	
	private ProgressDialog mDialog;
	/**
	 * Holds the last parsed claim response. It is set on every successful HTTP reply, whatever its
	 * status.
	 */
	private CardResult result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: initViews binds the widgets and getMyIntent fills the strings, and
		// setValues needs both before it can write into the views.
		View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "slidebar_ppsgame_activity_gift_detail"), null);
		initViews(v);
		getMyIntent();
		setValues();
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从本页打开的绑定手机成功后，继续领取本页的礼包
		if(DataUtils.BooleanBindSuccessful){
			// The flag is cleared before retrying, so a later resume does not send a second claim.
			DataUtils.BooleanBindSuccessful = false;
			if("1".equals(verifyImgMsg)){
				showIdentifyPopDialog();
			}else{
				sendGetGiftRequest(giftID,"");
			}
		}
	}
	
	private void getMyIntent(){
		// Reads the activity's intent, not fragment arguments. If it is null, every string stays
		// null.
		Intent intent = getActivity().getIntent();
		if(intent != null){
			titleStr = intent.getStringExtra("title");
			nameStr = intent.getStringExtra("name");
			contentStr = intent.getStringExtra("content");
			methodStr = intent.getStringExtra("method");
			keyStr = intent.getStringExtra("key");
			hasGetStr = intent.getStringExtra("hasGet");
			bindMobileMsg = intent.getStringExtra("mobileMsg");
			verifyImgMsg = intent.getStringExtra("verifyImgMsg");
			giftID = intent.getStringExtra("giftId");
		}
	}
	
	private void initViews(View v){
		backIcon = (ImageView)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_detail_back"));
		giftIcon = (ImageView)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_detail_gift_icon"));
		backToGameBtn = (Button)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_detail_back_to_game"));
		
		title = (TextView)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_detail_title"));
		giftName = (TextView)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_detail_name"));
		giftCode = (TextView)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_detail_gift_code"));
		codeLayout = (RelativeLayout)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_detail_code_layout"));
		
		copyBtn = (Button)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_detail_copy"));
		
		getBtn = (Button)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_detail_get"));
		
		giftContent = (TextView)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_detail_content"));
		getGiftWay = (TextView)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_detail_get_gift_way"));

		backIcon.setOnClickListener(this);
		getBtn.setOnClickListener(this);
		copyBtn.setOnClickListener(this);
		backToGameBtn.setOnClickListener(this);
		
	}
	
	private void setValues(){
		title.setText(titleStr);
		giftName.setText(nameStr);
		giftContent.setText(contentStr);
		getGiftWay.setText(methodStr);
		
		// hasGetStr maps to a view state: "-2" means all packs are claimed, and the button is
		// greyed and loses its listener; "0" means not yet claimed; "1" means claimed, and the
		// code is shown. Any other number leaves the layout as inflated.
		if(!StringUtil.isEmpty(hasGetStr)){
			switch(Integer.valueOf(hasGetStr)){
			case -2:
				codeLayout.setVisibility(View.GONE);
				getBtn.setText(PPSResourcesUtil.getStringId(getActivity(), "sliderbar_has_get_all"));
				getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_item_get_btn_bg"));
				getBtn.setOnClickListener(null);
				getBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity() ,"slidebar_ppsgame_gray")));
				
				giftIcon.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_item_gift_done"));
				break;
			case 0:
				getBtn.setVisibility(View.VISIBLE);
				codeLayout.setVisibility(View.GONE);
				break;
			case 1:
				showHasGetGiftStatus();
				break;
			}
		}
	}
	
	/**
	 * Used both on setup for status "1" and after a successful claim, so keyStr must already hold
	 * the code.
	 */
	private void showHasGetGiftStatus(){
		giftIcon.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_has_get_icon"));
		getBtn.setVisibility(View.GONE);
		giftCode.setText(keyStr);
		codeLayout.setVisibility(View.VISIBLE);
	}
	
	
	private void onGetGiftBtnClicked(){
		// Example: bindMobileMsg "1", verifyImgMsg "1" and a user phone that fails isMobileNO
		// opens the bind screen. onResume later sees the bind flag and shows the captcha dialog.
		// With "0" and "1", the dialog opens directly. With neither flag "1", the request goes out
		// with an empty captcha.
		boolean NeedBindPhone = bindMobileMsg.equals("1")?true:false;
		boolean NeedShowVerifyDialog = verifyImgMsg.equals("1")?true:false;
		boolean hasBindPhone = StringUtil.isMobileNO(User.getInstance().phone);
		if(!NeedBindPhone && !NeedShowVerifyDialog){
			sendGetGiftRequest(giftID,"");
		}else{
			if(NeedBindPhone && !hasBindPhone){
				Intent it = new Intent();
				it.setClass(getActivity(), PPSGameSlidebarCommonActivity.class);
				it.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderBindFragment_mark);
				getActivity().startActivity(it);
				getActivity().overridePendingTransition(PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_open_enter"), PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_close_exit"));
			}else{
				if(NeedShowVerifyDialog){
					showIdentifyPopDialog();
				}else{
					sendGetGiftRequest(giftID,"");
				}
			}
		}
	}
	
	private void onCopyBtnClicked(){
		ClipBoradUtil.copyStrToClipboard(keyStr, getActivity());
	}
	
	
	public void showIdentifyPopDialog(){
		// Each call builds a new dialog in the shared field. The response handlers check that
		// field to decide where errors appear.
		dialog = new PPSGameIdentifyPopDialog(getActivity(), bindLis);
		dialog.show();
	}
	
	public PPSGamePopResListener bindLis = new PPSGamePopResListener(){
		
		@Override
		public void pop_res_call_back(int flag,String... results) {
			// Only a successful captcha entry is handled. results[0] is passed as the captcha, and
			// other flags are ignored.
			switch(flag){
			case PPSGamePopResListener.res_identify_ok :
				sendGetGiftRequest(giftID,results[0]);
				break;
			}
		}
		
	};
	
	PPSGameIdentifyPopDialog dialog;
	
	public void sendGetGiftRequest(String giftId,String verifyCode){
		
		// The progress dialog is dismissed in both onSuccess and onFailure.
		mDialog = ProgressDialog.show(getActivity(), "", "正在领取...");
		//埋点： 开始点击领取按钮(参数1 礼包ID ，参数2 点击区域)
		PostDataUtil.post(getActivity(), "card_id",giftId,"position",PostDataUtil.no_gift_request_get);
        
		AsyncHttpClient client = new AsyncHttpClient() ;
        RequestParams params = new RequestParams() ;
        params.put("card_id", giftId) ;	//礼包id
        params.put("game_id", User.getInstance().gameId) ;   //游戏id
        params.put("authcookie", User.getInstance().authCookie) ;
        params.put("user_id", User.getInstance().uid) ; //用户id
        params.put("captcha", verifyCode) ;	//用户输入验证码 
        // The image session id is sent with the captcha so the server can check the typed code
        // against the image it issued.
        params.put("s_id",SlidebarGlobleData.imageSession);

        client.get("https://mobile.game.example/api_sidebar/getpacks", params, new JsonHttpResponseHandler(){
        	@Override
        	public void onSuccess(JSONObject json) {		
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
				Gson gson = new Gson();
				result = gson.fromJson(json.toString(), CardResult.class);
				// Only status 1 counts as success. Any other status, or an unparsable body, falls
				// to the error branch.
				if(result!= null && result.getStatus() == 1){
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					// This global flag lets other screens know a claim went through.
					SlidebarGlobleData.hasGetGiftSuccessful = true;
					keyStr = result.getCode();
					setCardResult(giftId);
					//埋点： 领取礼包成功(参数1 礼包ID ，参数2 点击区域)
					PostDataUtil.post(getActivity(), "card_id",giftId,"position",PostDataUtil.no_gift_getted);
				}else{
					// While the captcha dialog is open, the error is shown inside it so the user
					// can retry. Otherwise the server's message appears as a toast.
					if(dialog != null && dialog.isShowing()){
						dialog.setErrorMsg(true,true,PPSResourcesUtil.getStringId(getActivity(),"ppsgame_pop_identify_error"));
					}else{
						ClipBoradUtil.showToastWithStringPassed(getActivity(), result.getMsg());
					}
				} 
        	}

			@Override
			public void onFailure(Throwable error) {
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
				// A transport failure is reported the same way: inside the captcha dialog if it is
				// showing, or else as a generic failure toast.
				if(dialog != null && dialog.isShowing()){
					dialog.setErrorMsg(true,true,PPSResourcesUtil.getStringId(getActivity(),"ppsgame_pop_identify_error"));
				}else{
					ClipBoradUtil.showToast(getActivity(), "sliderbar_has_get_fail");
				}
			}
        });
	}
	
	
	/**
	 * Updates the cached data and the UI after a successful claim. keyStr must already hold the
	 * new code.
	 */
	private void setCardResult(String giftId){
		//更新礼包的状态
		for(Card card:SlidebarGlobleData.allGiftList){
			// Every card in allGiftList with this id is updated, not just the first match.
			if(card.getCARD_ID().equals(giftId)){
				card.setFLAG("1");
				card.setCARD_NUMBER(keyStr);
				if(!StringUtil.isEmpty(card.getREMAIN_NUM())){
					// The remaining count drops by one but never below zero: "5" becomes "4", and
					// "0" stays "0". An empty value is left untouched.
					int leftNum = Integer.valueOf(card.getREMAIN_NUM());
					if(leftNum > 0){
						leftNum --;
						card.setREMAIN_NUM(leftNum+"");
					}
				}
				// The card moves from the not-claimed list to the claimed list, and the contains
				// checks keep it from being added twice.
				if(!SlidebarGlobleData.hasGetList.contains(card))
					SlidebarGlobleData.hasGetList.add(card);
				if(SlidebarGlobleData.hasNotGetList.contains(card))
					SlidebarGlobleData.hasNotGetList.remove(card);
			}
		}
		//更改侧拉条的礼包提示
		PPSGameappManager.getInstance().noticeIfHasGift(getActivity(), SlidebarGlobleData.hasNotGetList.size() > 0);
		// This local dialog shadows the captcha-dialog field. It shows the claimed code with the
		// page's texts, and the last argument marks the claimed state.
		PPSGameGiftGetOkPopDialog dialog = new PPSGameGiftGetOkPopDialog(getActivity(),keyStr,titleStr,nameStr,contentStr,methodStr,giftId,"1");
		dialog.show();
		showHasGetGiftStatus();
	}
	

	@Override
	public void onClick(View v) {
		// Clicks are matched by view identity. Since case -2 removes getBtn's listener, a
		// claimed-out pack never reaches onGetGiftBtnClicked.
		if(v ==backIcon){
			getActivity().finish();
		}else if(v == backToGameBtn){
			((PPSGameSlidebarCommonActivity)getActivity()).finishAll();
		}else if(v ==copyBtn){
			onCopyBtnClicked();
		}else if(v == getBtn){
			onGetGiftBtnClicked();
		}
	}
	

}
