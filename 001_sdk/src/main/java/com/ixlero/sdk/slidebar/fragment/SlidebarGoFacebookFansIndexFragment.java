/*
 * Shows one button that opens PPSGameSlidebarCommonActivity on the PPSGameFacebookFans_mark
 * fragment, forwarding the form_url_tw extra and playing the slidebar open and close animations.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class SlidebarGoFacebookFansIndexFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "slidebar_ppsgame_facebookfans_index"), null);
		v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_go_facebook_index")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read from the host activity's launch intent at click time; getStringExtra
				// returns null when that extra is absent, and null is forwarded as is.
				Intent in = getActivity().getIntent();
				String form_url_tw = in.getStringExtra("form_url_tw");

				Intent intent = new Intent(getActivity(), PPSGameSlidebarCommonActivity.class);
				intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameFacebookFans_mark);
				intent.putExtra("form_url_tw", form_url_tw);
				startActivity(intent);
				getActivity().overridePendingTransition(PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_open_enter"),
						PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_close_exit"));
			}
		});
		
		return v;
	}
}
