/*
 * Runs the channel picker for the TW layout with the same load-and-retry cycle: onResume posts
 * message 0, mHandler calls initQudao, and loading goes through loadingTwPaymentType with three
 * reloads per initQudao call. showPaymentChannel copies each channel into a new group that keeps
 * only usable children. MYCARD children are filtered by the preset amount and other children are
 * always kept. The amount, not the channel, picks the pane: a positive money uses paymentTw on
 * flipper child 0, otherwise paymentTwNoMoney on child 1.
 */
package com.ixlero.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixlero.sdk.adapter.PPSGameQudaoAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.PPSGamePaymentApi;
import com.ixlero.sdk.services.PPSPayment;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameTWNoMomenyPayment;
import com.ixlero.sdk.widget.PPSGameTWPayment;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付渠道选择页面（台湾版）
 */
public class PPSPurchasesChannelTWFragment extends Fragment implements
		View.OnClickListener {

	private Button closeBtn;
	private ListView listView;

	private PPSGameQudaoAdapter qudaoAdapter;
	/**
	 * Rows of the ListView, shared with the adapter and indexed by click position; each row is a
	 * copied group, never the cached channel itself.
	 */
	private List<PPSQudao> qudaoList;

	private ViewFlipper viewFlipper;
	private PPSGameTWPayment paymentTw;
	private PPSGameTWNoMomenyPayment paymentTwNoMoney;
	/**
	 * Set by the constructor, or taken from the host activity in onAttach when absent.
	 */
	private PPSFragmentListener fragmentListener;

	/**
	 * Preset amount from the arguments; it decides which payment pane is used and filters MYCARD
	 * children.
	 */
	private int money = 0;
	private String customParameter = "";
	/**
	 * Remaining reloads; set to 3 by initQudao, decremented per reload.
	 */
	private int loadingCount = 0;
	private TextView errorTextView;
	// 是否离开平台
	private boolean isLeavePlatform;

	public PPSPurchasesChannelTWFragment() {}

	public PPSPurchasesChannelTWFragment(PPSFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement PPSFragmentListener makes this cast throw.
		if (fragmentListener == null) fragmentListener = (PPSFragmentListener) activity;
	}

	/**
	 * Message codes are shared with PPSPaymetManager.loadingTwPaymentType. 0 is posted by onResume.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Results can arrive after detach; returning here keeps the view and resource calls
			// from running without an activity.
			if (getActivity() == null) return;

			if (msg.what == PPSPaymetManager.PAYMENT_CONFIG) {
				fragmentListener.hiddenDialog();
				PPSPayment payment = PPSPaymetManager.getPaymentModel();
				if (payment == null) {
					reloadPaymentType();
				} else if (payment.getStatue() != 1) {
					initQudao();
				} else {
					showPaymentChannel(payment);
				}

			} else if (msg.what == PPSPaymetManager.PAYMENT_ERROR) {
				reloadPaymentType();
			} else if (msg.what == 0) {
				fragmentListener.hiddenDialog();
				viewFlipper.setVisibility(View.VISIBLE);
				initQudao();
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PPSGamePaymentApi.paymentPagerShow(getActivity());
		qudaoList = new ArrayList<PPSQudao>();
		qudaoAdapter = new PPSGameQudaoAdapter(getActivity(), qudaoList);
		// Requires a non-null arguments bundle; a missing "money" key means 0, which selects the
		// no-amount pane.
		money = getArguments().getInt("money", 0);
		customParameter = getArguments().getString("customParameter");
		// Null or empty becomes "" before being passed to either payment pane.
		if (TextUtils.isEmpty(customParameter)) {
			customParameter = "";
		}

		isLeavePlatform = getArguments().getBoolean("isLeavePlatform", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(PPSResourcesUtil.getLayoutId(getActivity(),
						"pps_activity_chargecenter_tw"), container, false);
		closeBtn = (Button) rootView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"chargecenter_close"));
		closeBtn.setOnClickListener(this);
		errorTextView = (TextView) rootView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"ppsgame_payment_error"));
		viewFlipper = (ViewFlipper) rootView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"ppgame_qudao_info_flipper"));
		paymentTwNoMoney = (PPSGameTWNoMomenyPayment) rootView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"ppsgame_payment_tw_nomoney"));
		paymentTwNoMoney.setFromFragment(this, isLeavePlatform);
		paymentTwNoMoney.setFragmentListener(fragmentListener);
		paymentTw = (PPSGameTWPayment) rootView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"ppsgame_payment_tw"));
		paymentTw.setFromFragment(this, isLeavePlatform);
		paymentTw.setFragmentListener(fragmentListener);
		listView = (ListView) rootView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"ppsgame_qudao"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				qudaoAdapter.setSelectIndex(position);
				PPSQudao tempQudao = qudaoList.get(position);
				// The pane follows the amount, not the channel type: any positive money uses
				// paymentTw, 0 or less uses paymentTwNoMoney.
				if (money > 0) {
					paymentTw.initQudao(money, tempQudao, customParameter);
					viewFlipper.setDisplayedChild(0);
				} else {
					paymentTwNoMoney.initQudao(tempQudao, customParameter);
					viewFlipper.setDisplayedChild(1);
				}
				// Groups are rebuilt on each showPaymentChannel, so the report flag resets after
				// every reload.
				if (!tempQudao.isPost()) {
					tempQudao.setPost(true);
					PPSGamePaymentApi.paymentOnItmeClick(getActivity(),
							tempQudao.getQudao_id());
				}
			}

		});
		listView.setAdapter(qudaoAdapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading only starts while the list is empty; the one-second delayed message 0 then
		// triggers initQudao.
		if (qudaoAdapter.getCount() == 0) {
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loading"));
			viewFlipper.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the loading dialog so it does not stay over another page.
		fragmentListener.hiddenDialog();
	}

	@Override
	public void onClick(View view) {
		if (closeBtn.getId() == view.getId()) {
			fragmentListener.removerFragment();
		}
	}

	private void initQudao() {
		// Starts a fresh budget of three reloads.
		loadingCount = 3;
		PPSPayment payment = PPSPaymetManager.getPaymentModel();
		if (payment == null) {
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loading"));
			// The TW loader; its result comes back to mHandler.
			PPSPaymetManager.loadingTwPaymentType(getActivity(), mHandler);
		} else {
			// 1 lists channels, 2 shows the closed text, 3 the upgrade text; other statuses change
			// nothing.
			switch (payment.getStatue()) {
			case 1:
				showPaymentChannel(payment);
				break;
			case 2:
				viewFlipper.setVisibility(View.GONE);
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
						getActivity(), "ppsgame_payment_qudao_close"));
				// 暂不开放
				break;
			case 3:
				viewFlipper.setVisibility(View.GONE);
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
						getActivity(), "ppsgame_payment_qudao_update"));
				// 服务升级中
				break;

			default:
				break;
			}
		}
	}

	private void showPaymentChannel(PPSPayment payment) {
		qudaoList.clear();
		// Writes the config's amount limits into shared statics on every rebuild.
		PPSPaymetManager.PAYMENT_MIN_MONEY = payment.getMoenyMin();
		PPSPaymetManager.PAYMENT_MAX_MONEY = payment.getMoneyMax();
		PPSPaymetManager.PAYMENT_DEFAULT_MONEY = payment.getMoneyDefault();
		for (PPSQudao qudao : payment.getChannelList()) {
			// Example: money 100 with children MYCARD X (existMoney(100) true), MYCARD Y (false)
			// and a non-MYCARD Z gives [X, Z]. With money 0 all three are kept; with a negative
			// amount only Z remains.
			List<PPSQudao> childList = new ArrayList<PPSQudao>();
			for (PPSQudao childqudao : qudao.getChildrenQudao()) {
				if (PPSPaymetManager.MYCARD.equals(childqudao.getType())) {
					if (money == 0) {
						childList.add(childqudao);
					} else if (money > 0) {
						if (childqudao.existMoney(money)) {
							childList.add(childqudao);
						}
					}

				} else {
					childList.add(childqudao);
				}
			}
			// Channels left with no children are omitted from the list entirely.
			if (childList.size() > 0) {
				// A copy holds the filtered list, so the cached channel keeps all its children.
				PPSQudao group = new PPSQudao();
				group.setQudao_name(qudao.getQudao_name());
				group.setType(qudao.getType());
				group.setChildrenQudao(childList);
				qudaoList.add(group);
			}
		}
		// The first group is loaded into the matching pane straight away, the same as a click on
		// row 0.
		if (qudaoList.size() > 0) {
			errorTextView.setVisibility(View.GONE);
			errorTextView.setText("");
			viewFlipper.setVisibility(View.VISIBLE);
			qudaoAdapter.setDataSource(qudaoList);
			qudaoAdapter.notifyDataSetChanged();
			PPSQudao tempQudao = qudaoList.get(0);
			if (money > 0) {
				paymentTw.initQudao(money, tempQudao, customParameter);
				viewFlipper.setDisplayedChild(0);
			} else {
				paymentTwNoMoney.initQudao(tempQudao, customParameter);
				viewFlipper.setDisplayedChild(1);
			}
			if (!tempQudao.isPost()) {
				tempQudao.setPost(true);
				PPSGamePaymentApi.paymentOnItmeClick(getActivity(),
						tempQudao.getQudao_id());
			}
		} else {
			// An empty list after filtering is treated like a failed load and uses one retry.
			reloadPaymentType();
		}
	}

	private void reloadPaymentType() {
		// With no reloads left, the failure text replaces the flipper.
		if (loadingCount == 0) {
			viewFlipper.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loadfailed"));
		} else {
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loading"));
			PPSPaymetManager.loadingTwPaymentType(getActivity(), mHandler);
			loadingCount--;
		}
	}

}
