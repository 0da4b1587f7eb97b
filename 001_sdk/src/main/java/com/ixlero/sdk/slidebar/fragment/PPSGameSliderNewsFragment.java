/*
 * Shows one game's stored news messages as an expandable list inside the slidebar activity.
 * onCreateView finds the views, installs the row click handler and then calls getData. getData
 * reads the message_id and game_id extras, loads that game's messages from SlidebarDB, and either
 * binds them to a new adapter or shows the error or empty page. Tapping a row slides its footer
 * open or shut with ViewExpandAnimation and flips its arrow icon. Opening a row also marks its
 * message read, both in the list and in the database, and bAnimationState blocks further taps
 * while a slide runs.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.adapter.SliderbarNewsAdapter;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PPSGameSliderNewsFragment extends Fragment{

	private TextView networkNotGoodTxt;
	private ImageView forumProgressBar;
	private ListView lv;
	private ImageView ListItemImageview;
	private View viewNetError;
	private SliderbarNewsAdapter newsAdapter;
	private ViewExpandAnimation AnimationView;
	private ImageView readIcon;
	private ImageView loadFail;
	private SlidebarDB db;
	/**
	 * getData replaces this list on each load, and the adapter and the click handler both work on
	 * whichever list was loaded last.
	 */
	List<SlidebarGamePushSingleM> singleMList = new ArrayList<SlidebarGamePushSingleM>();

	/**
	 * True while rows accept taps; the animation listener clears it on start and sets it again on
	 * end.
	 */
	private Boolean bAnimationState;
	private Boolean bItemShow;
	String gameId = "";
	String messgeId = "";
	/**
	 * Index of the message matching messgeId, or -1 when no message matches.
	 */
	int position = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "sliderbar_ppsgame_fragment_common_problems"), null);
		lv = (ListView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ListCommonProblems"));
		networkNotGoodTxt = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_network_not_good_txt"));
		loadFail = (ImageView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_problems_load_fail"));
		// The error view doubles as a retry button: tapping it runs getData again.
		viewNetError = v.findViewById(ResgetViewId("sliderbar_net_fail"));
		viewNetError.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		viewNetError.setVisibility(View.GONE);
		forumProgressBar = (ImageView) v.findViewById(ResgetViewId("silder_load_more_anim"));
		SetListListenerAndAnimationView();
		// getData uses lv, forumProgressBar, loadFail, networkNotGoodTxt and viewNetError, so all
		// of them must be looked up before this call.
		getData();
		initTile(v);
		return v;
	}
	
	private void initTile(View v) {
		ImageView back = (ImageView)v. findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_pre"));
        Button backGameBtn = (Button) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_game"));
        TextView tile_text = (TextView)v. findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_title"));
        tile_text.setText(getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "slidebar_account_recharge_function_news")));
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   getActivity().finish();	
			}
		});
        backGameBtn.setOnClickListener(new View.OnClickListener() {
			
			// The cast requires the host activity to be a PPSGameSlidebarCommonActivity; any other
			// host throws ClassCastException here.
			@Override
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity)getActivity()).finishAll();
			}
		});
	}
	
	/**
	 * Example: with messgeId "b" and messages with ids a, b, c, the loop stops at position 1 and
	 * flags the second message with setNeedOpen(true).
	 */
	private void getNewsItemIsNeedOpen(){
		 if(!StringUtil.isEmpty(messgeId)){
			 position = -1;
			 for(int i = 0; i < singleMList.size() ; i ++){
				 if(singleMList.get(i).getMESSAGE_ID().equals(messgeId)){
					position = i ;
					break;
				 }
			 }
			// the requested message may no longer be in the list
			if(position >= 0){
				singleMList.get(position).setNeedOpen(true);
			}
		}
		
	}
	
	
	private void getMyIntent(){

		Intent intent =   getActivity().getIntent();
		if(intent!=null){
		   
		 // getStringExtra returns null when the extra is absent, so these fields can end up null
		 // instead of their empty defaults.
		 messgeId = intent.getStringExtra("message_id");
		 gameId = intent.getStringExtra("game_id");
		}
	}
	
	private void getData(){
		// Hides the list and starts the loading animation; the cast needs the progress view's
		// background to be an AnimationDrawable.
		SetRequestActivity();
		getMyIntent();
		db = SlidebarDB.getInstance(getActivity());
		db.openDb();
	   singleMList = SlidebarDB.getInstance(getActivity()).getMessageList(gameId);
	   if(singleMList != null){
		   if(singleMList.size() > 0 ){
			   showErrorPage(false);
			   // Flags the message to open before the adapter is built, so the adapter receives
			   // the flag with its first data.
			   getNewsItemIsNeedOpen();
			   newsAdapter = new SliderbarNewsAdapter(getActivity(), singleMList,db);
			   lv.setAdapter(newsAdapter);
		   }else if(singleMList.size() == 0){
			   // An empty result reuses the error page but swaps in a "no news" image and message
			   // text.
			   showErrorPage(true);
			   loadFail.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_nogift"));
			   networkNotGoodTxt.setText(PPSResourcesUtil.getStringId(getActivity(), "slidebar_common_news_no_more_news"));
		   }else{
			   showErrorPage(true);
		   }
	   }else{
		   showErrorPage(true);
	   }
		
	}
	
	private void showErrorPage(boolean netError){
		// Every outcome hides the progress view; netError decides whether the list or the error
		// view is shown.
		forumProgressBar.setVisibility(View.GONE);
		if (netError) {
			lv.setVisibility(View.GONE);
			viewNetError.setVisibility(View.VISIBLE);

		} else {
			lv.setVisibility(View.VISIBLE);
			viewNetError.setVisibility(View.GONE);
		}
	}
	
	private void SetRequestActivity() {
		lv.setVisibility(View.GONE);
		AnimationDrawable animationDrawable = (AnimationDrawable) forumProgressBar.getBackground();
		animationDrawable.start();
	}
	private void SetListListenerAndAnimationView() {
		AnimationView = new ViewExpandAnimation();
		bAnimationState = true;
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps that arrive while a footer is still sliding are ignored.
				if (bAnimationState == true) {
					
					SliderbarNewsAdapter.NewsViewHolder vh = (SliderbarNewsAdapter.NewsViewHolder) view.getTag();
					TextView extend = (TextView) view.findViewById(ResgetViewId("slidebar_common_news_extend"));
					ListItemImageview = (ImageView)view.findViewById(ResgetViewId("news_item_image"));
					readIcon = (ImageView)view.findViewById(ResgetViewId("slidebar_item_news_read_icon"));
					if (AnimationView != null) {
						// setAnimationView recomputes the start and end margins from the footer's
						// current margin, so one animation object serves both opening and closing.
						AnimationView.setAnimationView(vh.footer);
						AnimationView.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								bAnimationState = false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								bAnimationState = true;
							}
						});
						vh.footer.startAnimation(AnimationView);
					}
					// The arrow drawable stands in for the row's state: pointing down means open,
					// so this tap closes the row; any other arrow means this tap opens it.
					if (ListItemImageview.getDrawable().getConstantState().equals(getResources().getDrawable(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_common_problems_arrows_down")).getConstantState())) {
						SetItemImage("slidebar_common_problems_arrows_right");
						extend.setVisibility(View.GONE);
						bItemShow = false;
					} else {
						//标为已读
						vh.readIcon.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(), "sliderbar_read"));
						SetItemImage("slidebar_common_problems_arrows_down");
						extend.setVisibility(View.VISIBLE);
						bItemShow = true;
					}
					if (newsAdapter != null) {
						// Only the tapped row is changed, and only when it is being opened: isRead
						// becomes 1 in memory and in the database. Here position is the click
						// parameter, not the field.
						for(int i = 0 ; i < singleMList.size() ;i ++){
						SlidebarGamePushSingleM item =	singleMList.get(i);
						 if(i == position){
							 if( bItemShow){
								 item.setIsRead(1);
								 db.setMessageIsRead(item.getMESSAGE_ID(), item.getGAME_ID());
							 }
						 }
						}
						newsAdapter.updateData(singleMList);
					}
				}
			}

		});

	}

	private int ResgetViewId(String strViewName) {
		return PPSResourcesUtil.getViewID(getActivity(), strViewName);
	}

	private void SetItemImage(String strImageName) {
		ListItemImageview.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(), strImageName));
	}

	/**
	 * Slides a view in or out by animating its bottom margin, which requires the view's layout
	 * params to be LinearLayout.LayoutParams.
	 */
	public class ViewExpandAnimation extends Animation {
		private View mAnimationView = null;
		private LinearLayout.LayoutParams mViewLayoutParams = null;
		private int mStart = 0;
		private int mEnd = 0;

		public ViewExpandAnimation(View view) {
			animationSettings(view, 300);
		}

		/**
		 * Leaves the view unset, so setAnimationView must be called before the animation starts or
		 * applyTransformation will dereference null.
		 */
		public ViewExpandAnimation() {

		}

		public void setAnimationView(View view) {
			animationSettings(view, 300);
		}

		public ViewExpandAnimation(View view, int duration) {
			animationSettings(view, duration);
		}

		private void animationSettings(View view, int duration) {
			setDuration(duration);
			this.mAnimationView = view;
			this.mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			this.mStart = mViewLayoutParams.bottomMargin;
			// Example: with height 120 and margin 0, mEnd becomes -120 and the view collapses;
			// with margin -120, mEnd becomes 0 and it expands. The view is made visible first so
			// that an expansion can be seen.
			this.mEnd = this.mStart == 0 ? (0 - view.getHeight()) : 0;
			view.setVisibility(View.VISIBLE);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1.0f) {
				// Linear step toward mEnd: start 0, end -120 and time 0.5 give a margin of -60.
				mViewLayoutParams.bottomMargin = mStart + (int) ((mEnd - mStart) * interpolatedTime);
				mAnimationView.requestLayout();
			} else {
				mViewLayoutParams.bottomMargin = mEnd;
				mAnimationView.requestLayout();
				// Only a collapsed view is set to GONE at the end; an expanded view stays visible
				// with a margin of 0.
				if (mEnd != 0) {
					mAnimationView.setVisibility(View.GONE);
				}
			}
		}
	}
	
}
