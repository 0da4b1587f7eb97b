/*
 * Shows a recharge form for one payment channel and starts the payment. initViewWithQudao fills
 * the form from a PPSQudao, and from then on the amount tiles, the editable amount field and its
 * text watcher keep currentMoney and the exchange-rate line in step. The commit button checks the
 * limits and the login, then either asks the server for an in-app payment order and hands its
 * content to the matching payment client, or opens a web payment fragment. setFragmentListener and
 * setFromFragment must be called before either button is pressed, and initViewWithQudao before
 * commit does anything.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlero.sdk.adapter.PPSGameMoneyAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.fragment.PPSFragmentListener;
import com.ixlero.sdk.fragment.PPSPurchasesWebFragment;
import com.ixlero.sdk.fragment.PPSWebFragment;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.payment.alipay.AlixPay;
import com.ixlero.sdk.payment.uppay.UPPayClient;
import com.ixlero.sdk.payment.wechat.WeChatPay;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGamePaymentApi;
import com.ixlero.sdk.services.PPSPaymentApp;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, grid-item and text listener, so all three input paths write the same
 * currentMoney field.
 */
public class PPSGamePaymentView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

	private Context context;
	private LayoutInflater inflater;
	private View view;
	private PPSGameGridView girdView;
	private PPSGameMoneyAdapter moneyAdapter;
	private Button errorBtn;
	private Button commitBtn;
	private EditText orderMoneyText;
	private TextView orderNameText;
	private TextView orderAccountText;
	private TextView scaleTextView;
	private TextView qudaoTextView;
	private EditText moneyEditText;
	private PPSQudao qudao;
	/**
	 * Amount being charged, in the units shown on the tiles; written by initViewWithQudao,
	 * onItemClick and afterTextChanged, and read by the commit checks and both payment calls.
	 */
	private int currentMoney = 0;
	private View moneyView;
	private PPSFragmentListener fragmentListener;
	private Fragment fromFragment;
	/**
	 * Forwarded to the web payment fragment and to AlixPay.
	 */
	private boolean isLeavePlatform;
	private String customParameter ;//自定义参数，如果有特殊需求请自定义此参数
	//是否校验充值金额的上下限
	private boolean isLimit = true;

	/**
	 * Created fresh on each startApp call and dismissed in both listener callbacks.
	 */
	private PPSProgressDialog dialog = null;

	/**
	 * 设置需要回调的Fragment
	 * 
	 * @param fromFragment
	 */
	public void setFromFragment(Fragment fromFragment, boolean isLeavePlatform) {
		// Used as the origin fragment in every switchFragment call made by the two buttons.
		this.fromFragment = fromFragment;
		this.isLeavePlatform = isLeavePlatform;
	}

	public PPSGamePaymentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout to it; every child below is then
		// looked up by resource name through PPSResourcesUtil.
		view = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_payment"), this);
		girdView = (PPSGameGridView) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_money_grid"));
		errorBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_order_error"));
		errorBtn.setOnClickListener(this);
		commitBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_order_commit"));
		commitBtn.setOnClickListener(this);
		orderMoneyText = (EditText) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_order_money"));
		// From here on each change to the amount field, including this class's own setText calls,
		// runs afterTextChanged.
		orderMoneyText.addTextChangedListener(this);
		orderNameText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_order_name"));
		orderAccountText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_order_account"));
		moneyView = view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_order_xuanzejine"));
		moneyEditText = (EditText) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_qita_money"));
		scaleTextView = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_scale"));
		qudaoTextView = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_qudao"));
		moneyAdapter = new PPSGameMoneyAdapter(context);
		girdView.setAdapter(moneyAdapter);
		girdView.setOnItemClickListener(this);
	}

	/**
	 * 设置Fragment的监听
	 * 
	 * @param listener
	 */
	public void setFragmentListener(PPSFragmentListener listener) {
		this.fragmentListener = listener;
	}

	/**
	 * 初始化充值信息
	 * 
	 * @param qudao
	 *            渠道
	 * @param money
	 *            充值的游戏币数额,如果小于1，则可选择或是填写
	 * @param customParameter
	 *            自定义参数,用于支付完成后返回
	 */
	public void initViewWithQudao(PPSQudao qudao, int money, String customParameter) {
		this.qudao = qudao;
		this.customParameter = customParameter;
		currentMoney = money;
		// Money below 1 means the player picks the amount, so the tiles are shown and limits
		// apply; a fixed amount hides the tiles, locks the field and skips the limit checks.
		if (money < 1) {
			isLimit = true;
			orderMoneyText.setEnabled(true);
			moneyView.setVisibility(View.VISIBLE);
			List<String> moneyList = new ArrayList<String>();
			// pay_money is a comma list: "10,50,100" gives three tiles, and with no default set
			// the first, 10, becomes currentMoney and tile 0 is selected.
			String[] moneyItem = qudao.getPay_money().split(",");
			for (String amount : moneyItem) {
				moneyList.add(amount);
			}
			//PPSPaymetManager.PAYMENT_DEFAULT_MONEY为默认充值金额
			if(PPSPaymetManager.PAYMENT_DEFAULT_MONEY>0){
				//是否存在此默认大小
				currentMoney = PPSPaymetManager.PAYMENT_DEFAULT_MONEY;
				// The default amount is kept even when it is not among the tiles; then no tile is
				// highlighted but currentMoney is still the default.
				int index = moneyList.indexOf(String.valueOf(currentMoney));
				if(index >=0 && index < moneyList.size()){
					moneyAdapter.setSelectItem(index);
				}
			}else{
				currentMoney = Integer.parseInt(moneyList.get(0));
				moneyAdapter.setSelectItem(0);
			}
			// The data source is set before the setText below, so the afterTextChanged it triggers
			// matches against the new tiles.
			moneyAdapter.setDataSource(moneyList);
			moneyAdapter.notifyDataSetChanged();
		} else {
			isLimit = false;
			orderMoneyText.setEnabled(false);
			moneyView.setVisibility(View.GONE);
		}
		// This setText fires afterTextChanged, which reselects the tile and redraws the rate line
		// for currentMoney.
		orderMoneyText.setText(currentMoney + "");
		orderNameText.setText(context.getString(PPSResourcesUtil.getStringId(context, "ppsgame_order_name"))
				+ qudao.getBi_name());
		PPSUser user = PPSGameLoginApi.getUser();
		String lastUserName = user.name;
		// The account line falls back to the email when the name is null or only whitespace.
		if (lastUserName == null || lastUserName.trim().length() == 0) {
			lastUserName = user.email;
		}
		if (qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {// 是否显示充值比例
			scaleTextView.setVisibility(View.VISIBLE);
			// Rate line example: currentMoney 10 and bi_per_rmb "10" give 10, the unit text,
			// "=100", then the coin name.
			int scale = Integer.parseInt(qudao.getBi_per_rmb());
			scaleTextView.setText(currentMoney
					+ PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit") + "=" + currentMoney
					* scale + qudao.getBi_name());
		} else {
			scaleTextView.setVisibility(View.GONE);
		}
		orderAccountText.setText(context.getString(PPSResourcesUtil.getStringId(context, "ppsgame_order_account"))
				+ lastUserName);// 充值账户显示，可能是userName也可能是用户的email


		moneyEditText.setText("");
		
		//支付方式说明
		String sAgeFormat1 = PPSResourcesUtil.getStringFormResouse(context,
				"ppsgame_order_cofim");
		// Both texts are resource format strings with the channel name filled in.
		String sFinal1 = String.format(sAgeFormat1, qudao.getQudao_name());
		qudaoTextView.setText(sFinal1);
		//支付按钮文字
		String sAgeFormat2 = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_button_cofim");
		String sFinal2 = String.format(sAgeFormat2, qudao.getQudao_name());
		commitBtn.setText(sFinal2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		moneyAdapter.setSelectItem(position);
		// The tile text is parsed as the amount; setText then triggers afterTextChanged on the
		// same value.
		currentMoney = Integer.parseInt(moneyAdapter.getItem(position));
		orderMoneyText.setText(currentMoney + "");
		if (qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {// 是否显示充值比例
			scaleTextView.setVisibility(View.VISIBLE);
			int scale = Integer.parseInt(qudao.getBi_per_rmb());
			scaleTextView.setText(currentMoney
					+ PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit") + "=" + currentMoney
					* scale + qudao.getBi_name());
		} else {
			scaleTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Commit does nothing until initViewWithQudao has set a channel.
		if (v.getId() == commitBtn.getId() && qudao != null) {
			// Limits apply only to player-chosen amounts; the first failing bound shows a dialog
			// and stops.
			if(isLimit){
				if (currentMoney < PPSPaymetManager.PAYMENT_MIN_MONEY) {
					//最低充值XXX
					String sAgeFormat2 = PPSResourcesUtil.getStringFormResouse(context,"ppsgame_payment_min_money");
					String sFinal2 = String.format(sAgeFormat2, PPSPaymetManager.PAYMENT_MIN_MONEY);
					GeneraryUsing.createPPSGameDialog(context, sFinal2, false, null);
					return;
				}
				if (currentMoney > PPSPaymetManager.PAYMENT_MAX_MONEY) {
					//最高充值XXX
					String sAgeFormat2 = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_max_money");
					String sFinal2 = String.format(sAgeFormat2, PPSPaymetManager.PAYMENT_MAX_MONEY);
					GeneraryUsing.createPPSGameDialog(context, sFinal2, false, null);
					return;
				}
			}
			PPSUser user = PPSGameLoginApi.getUser();
			// Payment needs a logged-in user with a uid; otherwise the not-logged-in dialog is
			// shown.
			if (PPSGameLoginApi.isLogin() && user != null && user.uid != null) {
				// getDlink false takes the in-app route through startApp; true builds a payment
				// URL and opens it in a web fragment in place of fromFragment.
				if (!qudao.getDlink()) {
					startApp(user);
				} else {
					String loadUrl = PPSGamePaymentApi.getPaymentUrl(context, qudao.getQudao_id(), qudao.getQudao_name(),
							user.uid, currentMoney, customParameter);
					PPSPurchasesWebFragment webFragment = new PPSPurchasesWebFragment(fragmentListener);
					Bundle argument = new Bundle();
					argument.putString("loadUrl", loadUrl);
					argument.putBoolean("isLeavePlatform", isLeavePlatform);
					webFragment.setArguments(argument);
					fragmentListener.switchFragment(fromFragment, webFragment);
				}
			} else {
				//您未登录
				GeneraryUsing.createPPSGameDialog(context,
						PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_notlogin"), false, null);
			}
		}
		// A separate check, not an else: the error button opens PPSWebFragment with type 1
		// whatever the channel state.
		if (v.getId() == errorBtn.getId()) {
			PPSWebFragment webFragment = new PPSWebFragment(fragmentListener);
			Bundle argument = new Bundle();
			argument.putInt("type", 1);
			webFragment.setArguments(argument);
			fragmentListener.switchFragment(fromFragment, webFragment);
		}
	}

	private void startApp(PPSUser user) {
		// The dialog cannot be cancelled, so it stays up until one of the two callbacks dismisses
		// it.
		dialog = PPSProgressDialog.createDialog(context, "pps_payment_progress_dialog");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		//充值信息加载中...
		dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_loading"));
		dialog.show();
		PPSGamePaymentApi.paymentWithApp(context, qudao.getQudao_id(), qudao.getQudao_name(), user.uid, currentMoney,
				customParameter, new PPSGameApiListener<PPSPaymentApp>() {

					@Override
					public void loadFinish(PPSPaymentApp t) {
						dialog.dismiss();
						if (t != null) {
							// On success the order content goes to the client matching the channel
							// type; the checks are independent, and a type matching none leaves
							// nothing on screen after the dialog closes. Each branch casts
							// context, so the view must live in an Activity.
							if (t.getIsSuccess()) {
								if (PPSPaymetManager.UPMP.equals(qudao.getType())) {
									Activity activity = (Activity) context;
									UPPayClient.pay(activity, t.getContent(), PPSPaymetManager.UPMP);
								}
								if (PPSPaymetManager.BYPAY.equals(qudao.getType())) {
									Activity activity = (Activity) context;
									UPPayClient.pay(activity, t.getContent(), PPSPaymetManager.BYPAY);
								}
								if (PPSPaymetManager.ALIPAYSECURE.equals(qudao.getType())) {
									Activity activity = (Activity) context;
									AlixPay alixPay = new AlixPay(activity, isLeavePlatform);
									alixPay.pay(t.getContent());
								}
								if (PPSPaymetManager.WECHATAPP.equals(qudao.getType())) {
									Activity activity = (Activity) context;
									WeChatPay weChatPay = WeChatPay.getInstence();
									weChatPay.wxPay(activity, t.getContent());
								}
							} else {
								// A failure reported by the server shows the message from the
								// response.
								GeneraryUsing.createPPSGameDialog(context, t.getMessage(), false, null);// 接口返回错误提示
							}
						} else {
							//返回数据解析错误
							GeneraryUsing.createPPSGameDialog(context,
									PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_data_wrong"), false, null);
						}
					}

					@Override
					public void loadFailed(String msg) {
						// A load failure shows the message passed to loadFailed.
						dialog.dismiss();
						GeneraryUsing.createPPSGameDialog(context, msg, false, null);// 加载失败
					}
				});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every edit of the amount field, including the setText calls made by this class,
		// so the selected tile, currentMoney and the rate line always follow the typed text.
		// Non-digit or too-large text makes parseInt throw.
		int textLength = s.toString().trim().length();
		// Blank text counts as zero.
		if (textLength == 0) {
			currentMoney = 0;
		} else {
			currentMoney = Integer.parseInt(s.toString().trim());
		}
		// A positive amount selects its tile if it is listed; otherwise the selection is cleared
		// with -1, e.g. 75 typed against tiles 10,50,100.
		if(currentMoney>0){
			List<String> temp = moneyAdapter.getDataSource();
			if(temp != null){
				int index = temp.indexOf(String.valueOf(currentMoney));
				if(index >=0 && index < temp.size()){
					moneyAdapter.setSelectItem(index);
				} else {
					moneyAdapter.setSelectItem(-1);
				}
				moneyAdapter.notifyDataSetInvalidated();
			}
		}else{
			//回到第一个金额选项
			moneyAdapter.setSelectItem(0);
			moneyAdapter.notifyDataSetInvalidated();
			String temp = moneyAdapter.getItem(0);
			if(TextUtils.isEmpty(temp)){
				currentMoney = 0;
			} else {
				currentMoney = Integer.parseInt(temp);
			}
			orderMoneyText.setText(currentMoney + "");
		}
		// qudao is null before initViewWithQudao, so edits made then skip the rate line.
		if (qudao != null) {
			if (qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {// 是否显示充值比例
				scaleTextView.setVisibility(View.VISIBLE);
				int scale = Integer.parseInt(qudao.getBi_per_rmb());
				scaleTextView.setText(currentMoney
						+ PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit") + "=" + currentMoney
						* scale + qudao.getBi_name());
			} else {
				scaleTextView.setVisibility(View.GONE);
			}
		}
	}
}
