/*
 * Shows the payment channels for an in-game purchase and opens the matching payment form. One
 * second after creation, initQudao checks the shared payment status. showTWPaymentChannel then
 * parses the channel config JSON from PPSPaymetManager into groups with child channels, fills the
 * list and preselects the first group. If the config has no groups, it asks the manager to load
 * channel types, and mHandler re-enters the parse when the reply arrives. At most three such
 * reloads are made before a failure text is shown. Whether a positive money amount was passed
 * decides which of the flipper's two payment views is used.
 */
package com.ixlero.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixlero.sdk.adapter.PPSGameQudaoAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameDailog;
import com.ixlero.sdk.widget.PPSGameTWNoMomenyPayment;
import com.ixlero.sdk.widget.PPSGameTWPayment;
import com.ixlero.sdk.widget.PPSProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeCenterTWActivity extends PPSBaseActivity implements
		View.OnClickListener {

	static String TAG = "ChargeCenterActivity";
	public static final int REQUESTCODE = 200;
	private Button closeBtn;
	private TextView errorTextView;
	private ViewFlipper viewFlipper;
	private ListView listView;
	private PPSGameQudaoAdapter qudaoAdapter;
	private List<PPSQudao> qudaoList;
	private PPSGameTWPayment paymentTw;
	private PPSGameTWNoMomenyPayment paymentTwNoMoney;
	private boolean isLeavePlatform;// 是否离开平台
	/**
	 * A value above 0 selects the fixed-amount view (flipper child 0). Zero or less selects the
	 * no-amount view (child 1).
	 */
	private int money = 0;
	private String customParameter = "";
	private PPSProgressDialog progressDialog;
	/**
	 * Counts the reloads still allowed after an empty config. initQudao resets it to 3.
	 */
	private int loadingCount = 0;
	/**
	 * Message 0 is the delayed start posted in onCreate. PAYMENT_CONFIG and PAYMENT_ERROR are
	 * replies to loadingTwPaymentType and re-run the parse with isLoadConfig false. Only
	 * PAYMENT_CONFIG cancels the progress dialog here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PPSPaymetManager.PAYMENT_CONFIG) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				showTWPaymentChannel(false);
			} else if (msg.what == PPSPaymetManager.PAYMENT_ERROR) {
				showTWPaymentChannel(false);
			} else if (msg.what == 0) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				viewFlipper.setVisibility(View.VISIBLE);
				initQudao();
			}

		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this,
				"pps_activity_chargecenter_tw"));
		PPSGameApi.paymentPagerShow(this);
		progressDialog = PPSProgressDialog.createDialog(this,
				"pps_payment_progress_dialog");
		progressDialog.setCanceledOnTouchOutside(false);

		Intent intent = getIntent();
		isLeavePlatform = intent.getBooleanExtra("isLeavePlatform", false);
		money = intent.getIntExtra("money", 0);
		customParameter = intent.getStringExtra("customParameter");
		// Both a missing extra and the literal text "null" become an empty string, so the payment
		// views never receive null.
		if (customParameter == null) {
			customParameter = "";
		} else {
			if (customParameter.equals("null")) {
				customParameter = "";
			}
		}

		closeBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this,
				"chargecenter_close"));
		closeBtn.setOnClickListener(this);

		errorTextView = (TextView) findViewById(PPSResourcesUtil.getViewID(
				this, "ppsgame_payment_error"));

		viewFlipper = (ViewFlipper) findViewById(PPSResourcesUtil.getViewID(
				this, "ppgame_qudao_info_flipper"));
		paymentTwNoMoney = (PPSGameTWNoMomenyPayment) findViewById(PPSResourcesUtil
				.getViewID(this, "ppsgame_payment_tw_nomoney"));
		paymentTw = (PPSGameTWPayment) findViewById(PPSResourcesUtil.getViewID(
				this, "ppsgame_payment_tw"));
		listView = (ListView) findViewById(PPSResourcesUtil.getViewID(this,
				"ppsgame_qudao"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the same money rule as the initial display: positive amounts go to
				// paymentTw, anything else to paymentTwNoMoney.
				qudaoAdapter.setSelectIndex(position);
				PPSQudao qudao = qudaoList.get(position);
				if (money > 0) {
					paymentTw.initQudao(money, qudao, customParameter);
					viewFlipper.setDisplayedChild(0);
				} else {
					paymentTwNoMoney.initQudao(qudao, customParameter);
					viewFlipper.setDisplayedChild(1);
				}

				// The post flag makes each group report its click only once per parse. The parse
				// resets the flag to false only for groups that have children.
				if (!qudao.isPost()) {
					qudao.setPost(true);
					PPSGameApi.paymentOnItmeClick(ChargeCenterTWActivity.this,
							qudao.getQudao_id());
				}
			}
		});

		progressDialog.setMessage(PPSResourcesUtil.getStringFormResouse(this,
				"ppsgame_payment_qudao_loading"));
		progressDialog.show();
		// The flipper stays hidden behind the progress dialog until the delayed message 0 reaches
		// initQudao.
		viewFlipper.setVisibility(View.GONE);
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Starts a fresh list and retry budget. Status INIT or OPEN parses the config; CLOSE and
	 * WATTING show their own text instead of channels. Any other status leaves the screen as it
	 * is.
	 */
	private void initQudao() {
		qudaoList = new ArrayList<PPSQudao>();
		loadingCount = 3; // 3次循环
		switch (PPSPaymetManager.PAYMENT_STATUS) {
		case PPSPaymetManager.PAYMENT_STATUS_INIT:
		case PPSPaymetManager.PAYMENT_STATUS_OPEN:
			showTWPaymentChannel(true);
			break;
		case PPSPaymetManager.PAYMENT_STATUS_CLOSE:
			viewFlipper.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(PPSResourcesUtil.getStringFormResouse(this,
					"ppsgame_payment_qudao_close"));
			break;
		case PPSPaymetManager.PAYMENT_STATUS_WATTING:
			viewFlipper.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(PPSResourcesUtil.getStringFormResouse(this,
					"ppsgame_payment_qudao_update"));
			break;
		default:
			break;
		}
	}

	/**
	 * 显示台湾渠道支付
	 */
	@SuppressWarnings("unchecked")
	private void showTWPaymentChannel(boolean isLoadConfig) {

		try {
			final String qudaoConfig = PPSPaymetManager
					.getPaymentConfig(ChargeCenterTWActivity.this);
			// Each array element needs "name", "keyword" and "list", and every child needs all the
			// keys read below. Any missing key throws JSONException and ends in the catch block.
			JSONArray jsonArray = new JSONArray(qudaoConfig);
			for (int i = 0; i < jsonArray.length(); i++) {
				PPSQudao qudao = new PPSQudao();
				JSONObject json = jsonArray.getJSONObject(i);
				qudao.setQudao_name(json.getString("name"));
				qudao.setType(json.getString("keyword"));
				JSONArray arry = json.getJSONArray("list");
				List<PPSQudao> childList = new ArrayList<PPSQudao>();
				if (arry != null && arry.length() > 0) {
					for (int j = 0; j < arry.length(); j++) {
						JSONObject childJson = arry.getJSONObject(j);
						PPSQudao childqudao = new PPSQudao();
						childqudao.setQudao_name(childJson.getString("name"));
						childqudao.setBi_name(childJson.getString("bi_name"));
						childqudao
								.setBi_per_rmb(childJson.getString("bi_per_rmb"));
						childqudao.setDlink(childJson.getString("DLINK"));
						childqudao.setType(childJson.getString("pay_type"));
						childqudao.setPay_money(childJson.getString("pay_money"));
						childqudao.setBank_code(childJson.getString("bank_code"));
						childqudao.setQudao_id(childJson.getString("qudao_id"));
						childqudao.setPay_rate(childJson.getString("pay_rate"));
						if (childJson.has("currency_name")) {
							childqudao.setMoneyName(childJson
									.getString("currency_name"));
						}
						if (childJson.has("money_map")
								&& !childJson.isNull("money_map")) {
							// 是否存在多币种
							String moneyMapString = childJson.getString("money_map");
							// An empty string, "{}" or "[]" is skipped. Otherwise every amount
							// returned by getMoney() must be a key of the map, or getString
							// throws.
							if (!TextUtils.isEmpty(moneyMapString)
									&& !moneyMapString.equals("{}")) {
								if (!moneyMapString.equals("[]")){
									JSONObject moneyMapJson = new JSONObject(
											moneyMapString);
									Map<String, String> moneyMap = new HashMap<String, String>();
									String[] channelMoeny = childqudao.getMoney();

									for (String temp : channelMoeny) {
										moneyMap.put(temp,
												moneyMapJson.getString(temp));
									}

									childqudao.setMoneyMap(moneyMap);
								}
							}
						}
						// 支付MYCARDMB 需要判断
						if (PPSPaymetManager.MYCARD.equals(childqudao
								.getType())) {
							// 原来月充项为空，或者符合该面额的才会显示
							if (money == 0 || money > 0 && childqudao.existMoney(money)) {
								childList.add(childqudao);
							}
						} else {
							childList.add(childqudao);
						}
					}
					// The post flag is reset only when the group has children. A group with an
					// empty list is still added below.
					qudao.setPost(false);
					qudao.setChildrenQudao(childList);
				}
				qudaoList.add(qudao);
			}

			// 显示
			if (qudaoList.size() > 0) {
				errorTextView.setVisibility(View.GONE);
				errorTextView.setText("");
				viewFlipper.setVisibility(View.VISIBLE);
				qudaoAdapter = new PPSGameQudaoAdapter(
						ChargeCenterTWActivity.this, qudaoList);
				listView.setAdapter(qudaoAdapter);

				// The first group is handed to the active payment view without a click, so the
				// click report and the adapter's select index are not triggered for it.
				PPSQudao firstQudao = qudaoList.get(0);

				if (money > 0) {
					paymentTw.initQudao(money, firstQudao, customParameter);
					viewFlipper.setDisplayedChild(0);
				} else {
					paymentTwNoMoney.initQudao(firstQudao, customParameter);
					viewFlipper.setDisplayedChild(1);
				}
			} else {
				// Resets the shared status so that a later initQudao parses again.
				PPSPaymetManager.PAYMENT_STATUS = PPSPaymetManager.PAYMENT_STATUS_INIT;

				// With loadingCount starting at 3, three reloads are requested (3→2→1→0). The
				// fourth empty parse reaches this branch and shows the load failure.
				if (loadingCount == 0) {
					viewFlipper.setVisibility(View.GONE);
					errorTextView.setVisibility(View.VISIBLE);
					errorTextView.setText(PPSResourcesUtil
							.getStringFormResouse(this,
									"ppsgame_payment_qudao_loadfailed"));
					return;
				}

				if (progressDialog != null) {
					progressDialog.setMessage(PPSResourcesUtil
							.getStringFormResouse(this,
									"ppsgame_payment_qudao_loading"));
				}
				PPSPaymetManager.loadingTwPaymentType(ChargeCenterTWActivity.this,
						mHandler);
				loadingCount--;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The first parse from initQudao (true) requests a load without using up a retry. A
			// parse triggered by a handler reply (false) gives up at once.
			if (isLoadConfig) {
				viewFlipper.setVisibility(View.GONE);
				if (progressDialog != null) {
					progressDialog.setMessage(PPSResourcesUtil
							.getStringFormResouse(this,
									"ppsgame_payment_qudao_loading"));
				}
				PPSPaymetManager.loadingTwPaymentType(ChargeCenterTWActivity.this,
						mHandler);
			} else {
				progressDialog.dismiss();
				viewFlipper.setVisibility(View.GONE);
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
						ChargeCenterTWActivity.this,
						"ppsgame_payment_qudao_loadfailed"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (closeBtn.getId() == v.getId()) {
			onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed on pause so the dialog does not stay attached to an activity in the
		// background.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for REQUESTCODE closes this screen whatever the result code. The listener is
		// notified first when isLeavePlatform is set.
		if (requestCode == REQUESTCODE) {
			if (isLeavePlatform) {
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back and the close button both show a confirmation dialog. Only its confirm callback
		// notifies the listener and finishes.
		GeneraryUsing.createPPSGameDialog(this, PPSResourcesUtil
				.getStringFormResouse(this, "ppsgame_payment_logout_msg"),
				true, new PPSGameDailog.PPSGameDialogListener() {

					@Override
					public void onclick() {
						if (isLeavePlatform) {
							PPSPlatform.getInstance().getListener()
									.leavePlatform();
						}
						finish();
					}
				});
	}

}
