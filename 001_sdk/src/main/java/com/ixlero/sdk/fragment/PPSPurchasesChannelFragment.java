/*
 * Runs the payment-channel picker: it loads the payment configuration through PPSPaymetManager,
 * builds the channel list and shows the chosen channel in one of two ViewFlipper panes. onResume
 * starts loading when the adapter is empty by posting message 0 after one second, and mHandler
 * then calls initQudao. initQudao uses the cached model or requests a load that reports back to
 * mHandler as PAYMENT_CONFIG or PAYMENT_ERROR. Those lead to showPaymentChannel, or to
 * reloadPaymentType, which retries until loadingCount runs out. showPaymentChannel also writes the
 * min, max and default amounts into static fields of PPSPaymetManager.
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
import com.ixlero.sdk.widget.PPSGameCardPaymentView;
import com.ixlero.sdk.widget.PPSGamePaymentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付渠道选择页面
 */
public class PPSPurchasesChannelFragment extends Fragment implements
		View.OnClickListener {

	private Button closeBtn;
	private ListView listView;

	private PPSGameQudaoAdapter qudaoAdapter;
	/**
	 * Rows of the ListView; the adapter is built on this same list, and item clicks index into it
	 * by position, so it is refilled only inside showPaymentChannel.
	 */
	private List<PPSQudao> qudaoList;

	// 当前支付渠道
	private ViewFlipper viewFlipper;
	private PPSGamePaymentView paymentView;
	/**
	 * Gets the card channels; their clicks show flipper child 1 and pass the group's children
	 * here, while every other channel uses paymentView on child 0.
	 */
	private PPSGameCardPaymentView paymentCardView;

	/**
	 * Comes from the constructor or, when that was not used, from the host activity in onAttach.
	 */
	private PPSFragmentListener fragmentListener;
	/**
	 * Preset amount from the arguments; 0 keeps all cards of a card channel, a positive value
	 * keeps only cards for which existMoney matches it.
	 */
	private int money = 0;
	private String customParameter = "";
	/**
	 * Reloads left before the load-failed text appears; initQudao sets it to 3 and
	 * reloadPaymentType counts it down.
	 */
	private int loadingCount = 0;
	private TextView errorTextView;
	// 是否离开平台
	private boolean isLeavePlatform;

	/**
	 * Used when the fragment is created without a listener; onAttach then takes the activity as
	 * the listener.
	 */
	public PPSPurchasesChannelFragment() {}

	public PPSPurchasesChannelFragment(PPSFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that does not implement PPSFragmentListener makes this cast throw
		// ClassCastException.
		if (fragmentListener == null) fragmentListener = (PPSFragmentListener) activity;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Load results and the delayed message can arrive after detach, when getActivity() and
			// the resource lookups would fail, so they are dropped.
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
		// getArguments() must be non-null, so the fragment needs an arguments bundle before
		// onCreate.
		money = getArguments().getInt("money", 0);
		customParameter = getArguments().getString("customParameter");
		// Null or empty customParameter becomes "" so the payment views always get a string.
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
						"pps_activity_chargecenter"), container, false);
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

		paymentView = (PPSGamePaymentView) rootView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"ppsgame_payment"));
		paymentView.setFromFragment(this, isLeavePlatform);
		paymentView.setFragmentListener(fragmentListener);
		paymentCardView = (PPSGameCardPaymentView) rootView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"ppsgame_payment_card"));
		paymentCardView.setFragmentListener(fragmentListener);
		paymentCardView.setFromFragment(this);
		listView = (ListView) rootView
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"ppsgame_qudao"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				qudaoAdapter.setSelectIndex(position);
				PPSQudao tempQudao = qudaoList.get(position);
				// czk、yxk 渠道使用卡支付页面
				if ("czk".equals(tempQudao.getQudao_id())
						|| "yxk".equals(tempQudao.getQudao_id())) {
					viewFlipper.setDisplayedChild(1);
					paymentCardView.initWithQudaoList(
							tempQudao.getQudao_name(),
							tempQudao.getChildrenQudao(), money,
							customParameter);

				} else {
					viewFlipper.setDisplayedChild(0);
					paymentView.initViewWithQudao(tempQudao, money,
							customParameter);
				}

				// The isPost flag reports each channel object once. Card groups are fresh copies
				// on every rebuild, so their flag starts false again; other channels are the
				// cached objects and keep it.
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
		// An empty adapter means nothing has loaded yet; a page resumed with rows already listed
		// does not reload.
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
		fragmentListener.hiddenDialog();
	}

	@Override
	public void onClick(View view) {
		if (closeBtn.getId() == view.getId()) {
			fragmentListener.removerFragment();
		}
	}

	private void initQudao() {
		// Each call gives three reloads: reloadPaymentType runs at counts 3, 2 and 1, and the
		// fourth failure shows the load-failed text.
		loadingCount = 3;
		PPSPayment payment = PPSPaymetManager.getPaymentModel();
		if (payment == null) {
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loading"));
			// Asynchronous; the answer reaches mHandler, which closes the dialog and goes on.
			PPSPaymetManager.loadingPaymentType(getActivity(), mHandler);
		} else {
			// Status 1 lists the channels, 2 shows the closed text, 3 shows the upgrade text, and
			// any other value leaves the screen as it is.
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
		// These statics are overwritten on every rebuild, so any later reader sees the latest
		// configuration's limits.
		PPSPaymetManager.PAYMENT_MIN_MONEY = payment.getMoenyMin();
		PPSPaymetManager.PAYMENT_MAX_MONEY = payment.getMoneyMax();
		PPSPaymetManager.PAYMENT_DEFAULT_MONEY = payment.getMoneyDefault();
		// Card channels are filtered by amount. For example, with money 50 and cards A and B where
		// only A.existMoney(50) is true, the list gets a copy holding just A. A negative amount
		// adds no cards, which drops the group.
		for (PPSQudao qudao : payment.getChannelList()) {
			if ("czk".equals(qudao.getQudao_id())
					|| "yxk".equals(qudao.getQudao_id())) {
				List<PPSQudao> childrenQudao = new ArrayList<PPSQudao>();
				for (PPSQudao temp : qudao.getChildrenQudao()) {
					if (money > 0) {
						if (temp.existMoney(money)) {
							childrenQudao.add(temp);
						}
					} else {
						if (money == 0) {
							childrenQudao.add(temp);
						}
					}

				}
				if (childrenQudao.size() > 0) {
					// A copy holds the filtered list, so the cached channel keeps all its cards for
					// later screens.
					PPSQudao group = new PPSQudao();
					group.setQudao_id(qudao.getQudao_id());
					group.setQudao_name(qudao.getQudao_name());
					group.setQudao_pic(qudao.getQudao_pic());
					group.setChildrenQudao(childrenQudao);
					qudaoList.add(group);
				}

			} else {
				qudaoList.add(qudao);
			}

		}
		// The first row is shown in its detail pane right away, with the same card or non-card
		// choice and the same one-time report as a click.
		if (qudaoList.size() > 0) {
			errorTextView.setVisibility(View.GONE);
			errorTextView.setText("");
			viewFlipper.setVisibility(View.VISIBLE);
			qudaoAdapter.setDataSource(qudaoList);
			qudaoAdapter.notifyDataSetChanged();
			PPSQudao tempQudao = qudaoList.get(0);
			// czk、yxk 渠道使用卡支付页面
			if ("czk".equals(tempQudao.getQudao_id())
					|| "yxk".equals(tempQudao.getQudao_id())) {
				viewFlipper.setDisplayedChild(1);
				paymentCardView.initWithQudaoList(tempQudao.getQudao_name(),
						tempQudao.getChildrenQudao(), money, customParameter);

			} else {
				viewFlipper.setDisplayedChild(0);
				paymentView.initViewWithQudao(tempQudao, money, customParameter);
			}

			if (!tempQudao.isPost()) {
				tempQudao.setPost(true);
				PPSGamePaymentApi.paymentOnItmeClick(getActivity(),
						tempQudao.getQudao_id());
			}
		} else {
			// A config that yields no channels after filtering counts as a failed load and uses up
			// one retry.
			reloadPaymentType();
		}
	}

	private void reloadPaymentType() {
		// Zero retries left: the flipper is hidden and the failure text replaces it.
		if (loadingCount == 0) {
			viewFlipper.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loadfailed"));
		} else {
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loading"));
			PPSPaymetManager.loadingPaymentType(getActivity(), mHandler);
			loadingCount--;
		}
	}

}
