package com.ixlero.sdk.slidebar.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.adapter.PPSCornerAdapter;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.widget.BadgeView;
import com.ixlero.sdk.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 账号页: 用户名、头像、手机号, 消息(未读数)、常见问题、充值记录、重置密码、绑定手机
 */
public class SlidebarAccountFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	View accountView;
	RelativeLayout slidebar_message;
	ListView listView;
	TextView nameText, phoneText;
	private BadgeView badgeView;
	static NewsMsgReceive newsMsgReceive;
	public static Context mcontext;

	/** 列表各行: 标题, 打开的页面(fragment_mark), 统计位置 */
	private static final String[] ROW_TITLES = { "slidebar_common_problems_title",
			"sliderbar_recharge_inquuiry_ac_title", "ppsgame_pop_reset_title", "sliderbar_bind_ac_title" };
	private static final int[] ROW_MARKS = {
			PPSGameSlidebarCommonActivity.PPSGameCommonProblemsFragment_mark,
			PPSGameSlidebarCommonActivity.PPSGameSliderRechargeInquiryFragment_mark,
			PPSGameSlidebarCommonActivity.PPSGameSliderResetPwdFragmentStep1_mark,
			PPSGameSlidebarCommonActivity.PPSGameSliderBindFragment_mark };
	private static final String[] ROW_POSITIONS = { PostDataUtil.position_common_problem,
			PostDataUtil.position_recharge_see, PostDataUtil.position_reset_password, null };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		accountView = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),
				"slidebar_ppsgame_fragment_account"), null);
		nameText = (TextView) accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"slidebar_account_name"));
		phoneText = (TextView) accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"slidebar_account_phone"));
		ImageView faceImg = (ImageView) accountView.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_account_face"));
		AsyncImageLoader.setImageViewFromUrl(User.getInstance().face, faceImg);

		slidebar_message = (RelativeLayout) accountView.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_message"));
		slidebar_message.setOnClickListener(this);

		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (String title : ROW_TITLES) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("title", PPSResourcesUtil.getStringByName(getActivity(), title));
			row.put("image", PPSResourcesUtil.getDrawableId(getActivity(),
					"slidebar_common_problems_arrows_right"));
			rows.add(row);
		}
		listView = (ListView) accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"slidebar_account_listview"));
		listView.setAdapter(new PPSCornerAdapter(getActivity(), rows));
		listView.setOnItemClickListener(this);

		mcontext = getActivity();
		newsMsgReceive = new NewsMsgReceive();
		badgeView = new BadgeView(getActivity());
		badgeView.setTargetView(accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"slidebar_message_icon")));
		return accountView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 绑定手机后返回时刷新
		User user = User.getInstance();
		nameText.setText(user.name);
		phoneText.setText(StringUtil.isMobileNO(user.phone) ? user.phone
				: PPSResourcesUtil.getStringByName(getActivity(), "slidebar_phone_unbound"));
		setBadgeCount();
		registerNewsMsgReceive();
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterNewsMsgReceive();
	}

	private void setBadgeCount() {
		int newsNum = SlidebarDB.getInstance(getActivity()).getUnReadMessageNum(
				User.getInstance().gameId);
		if (newsNum > 0) {
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setBadgeCount(newsNum);
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == slidebar_message) {
			Intent it = new Intent(getActivity(), PPSGameSlidebarCommonActivity.class);
			it.putExtra("game_id", User.getInstance().gameId);
			it.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderNewsFragment_mark);
			PostDataUtil.post(getActivity(), "position", PostDataUtil.news_item_click);
			open(it);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(getActivity(), PPSGameSlidebarCommonActivity.class);
		it.putExtra("fragment_mark", ROW_MARKS[position]);
		if (ROW_POSITIONS[position] != null) {
			PostDataUtil.post(getActivity(), "position", ROW_POSITIONS[position]);
		}
		open(it);
	}

	private void open(Intent it) {
		startActivity(it);
		getActivity().overridePendingTransition(
				PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_open_enter"),
				PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_close_exit"));
	}

	public class NewsMsgReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((SlidebarGlobleData.NewsMsgReceiveStr + User.getInstance().gameId).equals(intent
					.getAction())) {
				setBadgeCount();
			}
		}
	}

	public void registerNewsMsgReceive() {
		try {
			mcontext.registerReceiver(newsMsgReceive, new IntentFilter(
					SlidebarGlobleData.NewsMsgReceiveStr + User.getInstance().gameId));
		} catch (Exception e) {
		}
	}

	public static void unregisterNewsMsgReceive() {
		try {
			if (newsMsgReceive != null && mcontext != null) {
				mcontext.unregisterReceiver(newsMsgReceive);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
