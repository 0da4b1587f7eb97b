/*
 * Loads a FAQ list over HTTP and shows it in a ListView whose items expand and collapse when
 * tapped. While a request runs, a looping frame animation is shown; the shared JSON handler then
 * fills the adapter on success or shows a tap-to-retry error view. On each item tap, the fragment
 * flips the item's arrow, shows or hides its extended text, slides its footer with one reused
 * ViewExpandAnimation, and records the new "isShow" state by title in listItemState before handing
 * that list back to the adapter. bAnimationState ignores taps while a slide is still running.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.adapter.PPSGameCommonProblemsAdapter;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixlero.sdk.slidebar.util.JianToFan;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PPSGameCommonProblemsFragment extends Fragment{
	
	/**
	 * A single instance is reused for every item; each tap re-targets it at the tapped item's
	 * footer before starting it.
	 */
	private ViewExpandAnimation AnimationView;

	private ListView lv;
	
	private ImageView forumProgressBar,ListItemImageview;
	
	private View viewNetError;
	
	/**
	 * Per-item state maps ("title", "data", "isShow") that are the same map objects given to the
	 * adapter on load. Tap handling edits them and passes the list back to the adapter.
	 */
	private List<Map<String, String>> listItemState;
	
	/**
	 * bAnimationState is true when no slide animation is running. bItemShow holds whether the last
	 * tapped item ended up expanded.
	 */
	private Boolean bAnimationState,bItemShow;
	
	private PPSGameCommonProblemsAdapter CommonProblemsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "sliderbar_ppsgame_fragment_common_problems"), null);
		
		lv = (ListView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ListCommonProblems"));
		
		viewNetError = v.findViewById(ResgetViewId("sliderbar_net_fail"));
		// The error view doubles as a retry button that reissues the same request.
		viewNetError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpRequestData();
			}
		});
		viewNetError.setVisibility(View.GONE);
		
		forumProgressBar = (ImageView) v.findViewById(ResgetViewId("silder_load_more_anim"));
		
		SetListListenerAndAnimationView();
		
		HttpRequestData();
		
		// The list is created after the request has been started, but it must exist before the
		// success handler runs, because that handler appends every loaded item to it.
		listItemState = new ArrayList<Map<String, String>>();
		bItemShow = false;
		initTile(v);
		return v;
	}
	
	private void initTile(View v) {
		ImageView back = (ImageView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"ppsgame_slider_back_pre"));
		Button backGameBtn =  (Button) v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"ppsgame_slider_back_game"));
		TextView tile_text = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"ppsgame_slider_title"));
		
		tile_text.setText(getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "slidebar_common_problems_title")));
		back.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		backGameBtn.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity)getActivity()).finishAll();
			}
		});
	}
	
	/**
	 * Switches the UI to its loading state, then issues one GET. The URL is chosen by
	 * JianToFan.isFanTi; both choices report to the same CommonProblemsCallBack.
	 */
	private void HttpRequestData() {
		SetRequestActivity();
		AsyncHttpClient client = new AsyncHttpClient();
		// Traditional Chinese locales get their own FAQ list
		if (JianToFan.isFanTi(getActivity())){
	        client.get("http://faq.example/api/ginterface/getTwFaqInfo", null, CommonProblemsCallBack);
		}else
			client.get("http://faq.example/api/ginterface/getFaqInfo", null, CommonProblemsCallBack);
	}
	
	private void SetRequestActivity() {
		lv.setVisibility(View.GONE);
		forumProgressBar.setVisibility(View.VISIBLE);
		// The cast requires the progress view's background to be an AnimationDrawable; any other
		// drawable would throw a ClassCastException here.
		AnimationDrawable animationDrawable = (AnimationDrawable) forumProgressBar.getBackground();
		animationDrawable.start();
	}
	
	private void SetListListenerAndAnimationView() {
		AnimationView = new ViewExpandAnimation();
		bAnimationState = true;
		lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Taps are ignored from onAnimationStart until onAnimationEnd, so a second tap
				// cannot restart the slide halfway through.
				if (bAnimationState) {
					PPSGameCommonProblemsAdapter.ViewHolder MyViewHolder = (PPSGameCommonProblemsAdapter.ViewHolder) view.getTag();
					
					TextView extend = 
						(TextView) view.findViewById(ResgetViewId("slidebar_common_problems_extend"));
					
					ListItemImageview = (ImageView) view.findViewById(ResgetViewId("item_image"));
					if (AnimationView != null){
						// Re-reading the footer's current bottom margin on each tap is what makes
						// the same animation object collapse an open footer and expand a closed
						// one.
						AnimationView.setAnimationView(MyViewHolder.footer);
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
						MyViewHolder.footer.startAnimation(AnimationView);
					}

					// A downward arrow means the item is currently expanded
					if (ListItemImageview.getDrawable().getConstantState().equals(getResources().getDrawable(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_common_problems_arrows_down")).getConstantState())) {
						SetItemImage("slidebar_common_problems_arrows_right");
						extend.setVisibility(View.GONE);
						bItemShow = false;
					}
					else {
						SetItemImage("slidebar_common_problems_arrows_down");
						extend.setVisibility(View.VISIBLE);
						bItemShow = true;
					}
					
					// The adapter stays null until the first successful response, so taps before
					// then change only the row's views and skip the state update.
					if (CommonProblemsAdapter != null) {
						TextView TextTitle = (TextView) view.findViewById(ResgetViewId("item_title"));
						String CompareTitle = TextTitle.getText().toString();						
						// Items are matched by their displayed title text, so every entry sharing
						// that title gets the same "isShow" value.
						for(int i = 0; i < listItemState.size(); i++){
							Map<String, String> mData = listItemState.get(i);
							 if(mData.get("title").equals(CompareTitle)){
							  	 if (bItemShow)
									   mData.put("isShow","Yes");
								 else
									 mData.put("isShow","No");
							}
						}
				
						CommonProblemsAdapter.updateData(listItemState);
					}
				}
		   }
	
		} );		
	}
	
	private int ResgetViewId(String strViewName) {
		return PPSResourcesUtil.getViewID(getActivity(), strViewName);		
	}
	
	private void SetItemImage(String strImageName) {
		ListItemImageview.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(), strImageName));
	}
	
	/**
	 * Slides a LinearLayout child in or out by animating its bottom margin between 0 and minus its
	 * height. For example, with a height of 120 and a starting margin of 0, the target is -120; at
	 * interpolatedTime 0.5 the margin becomes 0 + (int)(-120 * 0.5) = -60.
	 */
	public class ViewExpandAnimation extends Animation {
		private View mAnimationView = null;
		private LinearLayout.LayoutParams mViewLayoutParams = null;
		private  int mStart = 0;
		private int mEnd = 0;
		
		public ViewExpandAnimation() {}
		
		public  ViewExpandAnimation(View view) {
			animationSettings(view, 300);
		}
		
		public void setAnimationView(View view) {
			animationSettings(view, 300);
		}
		
		public ViewExpandAnimation(View view, int duration) {
			animationSettings(view, duration);
		}
		
		private void animationSettings(View view, int duration) {
			setDuration(duration);	
			mAnimationView = view;
			// This cast requires the animated view to sit directly in a LinearLayout.
			mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			mStart = mViewLayoutParams.bottomMargin;
			// Collapse when currently shown, expand when hidden by a negative margin
			mEnd =  (mStart == 0) ? -view.getHeight() : 0;	
			// The view is made visible before an expand starts, because a previous collapse leaves
			// it GONE.
			view.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1.0f) {
				mViewLayoutParams.bottomMargin = mStart + (int)((mEnd - mStart) * interpolatedTime);
				mAnimationView.requestLayout();
			} else {
				// The final frame sets the exact target margin, so no rounding error from the
				// (int) casts remains. A nonzero target means the view was collapsed, so it is
				// then removed from layout.
				mViewLayoutParams.bottomMargin = mEnd; 
				mAnimationView.requestLayout();
				if (mEnd != 0) {
					mAnimationView.setVisibility(View.GONE);
				}
			}
		}	
	}
	
	private JsonHttpResponseHandler CommonProblemsCallBack = new JsonHttpResponseHandler(){
		
		@Override
		public void onSuccess(JSONObject res) {
			String code="";
			forumProgressBar.setVisibility(View.GONE);
			viewNetError.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
	        try {
	        	code = res.getString("status");
	        	// Only a status other than "0" leads to building the list. Each entry becomes a
	        	// map whose "isShow" starts at "No", so every item begins collapsed.
	        	if (!code.equals("0")) {
	        		Map<String, String> item;
	        		List<Map<String, String>> Webdata = new ArrayList<Map<String, String>>();
	        		JSONArray jsonArray = res.getJSONArray("data");
				    for(int n = 0; n < jsonArray.length(); n++ ) {
				    	JSONObject entry = (JSONObject) jsonArray.opt(n);
				    	
				    	item = new HashMap<String, String>();
				    	item.put("title", entry.getString("title"));
				    	item.put("data", entry.getString("content"));
				    	item.put("isShow", "No");
					    // The same map object goes into both the adapter's list and listItemState,
					    // so both lists refer to one set of item states.
					    Webdata.add(item);
					    listItemState.add(item);
					}
				    
				    CommonProblemsAdapter = new PPSGameCommonProblemsAdapter(getActivity(),Webdata); 
				    lv.setAdapter(CommonProblemsAdapter);
				    return;
	        	}  
	        } catch (Exception e) {
	        	forumProgressBar.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				viewNetError.setVisibility(View.VISIBLE);
	       } 
		}

		@Override
		public void onFailure(Throwable error) {
			// The response can arrive after the fragment is detached. In that case getActivity()
			// is null and nothing is touched.
			if (getActivity() == null) return;
			Toast.makeText(getActivity(), PPSResourcesUtil.getStringId(getActivity(), "network_not_available"), Toast.LENGTH_SHORT).show();
			forumProgressBar.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			viewNetError.setVisibility(View.VISIBLE);
			Utils.saveFailInfoToDB(getActivity(),"http://faq.example/api/ginterface/getFaqInfo");
		}
	};
	
}
