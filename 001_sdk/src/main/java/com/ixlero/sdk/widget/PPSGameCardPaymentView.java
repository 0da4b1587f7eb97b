/*
 * Shows a card payment form: the host calls initWithQudaoList to fill a type spinner and an
 * optional amount spinner from a list of PPSQudao entries, and the two spinner listeners keep
 * qudaoId, qudaoName, qudaoType, currentMoney and the scale line in step as the user changes
 * selection. On commit it checks the amount, the card number and password lengths for the selected
 * type, and the login state, in that order. It then shows a blocking progress dialog and calls
 * PPSGamePaymentApi.paymentWithCard, whose callback dismisses that dialog and reports the outcome
 * in a PPSGameDailog. setFragmentListener and setFromFragment must be called before the error
 * button is used.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlero.sdk.adapter.PPSGameSpinnerAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.fragment.PPSFragmentListener;
import com.ixlero.sdk.fragment.PPSWebFragment;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGamePaymentApi;
import com.ixlero.sdk.services.PPSPaymentApp;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class PPSGameCardPaymentView extends LinearLayout implements View.OnClickListener{

	private Context context;
	private LayoutInflater inflater;
	private Fragment fromFragment;
	private PPSFragmentListener fragmentListener;

	private List<PPSQudao> qudaoList;
	private List<String> typeList;
	private List<String> moneyList;

	private PPSGameSpinnerAdapter typeAdapter;
	private PPSGameSpinnerAdapter moneyAdapter;

	private TextView orderNameText;
	private TextView orderAccountText;
	private EditText orderMoneyText;
	private TextView scaleTextView;

	private TextView infoTextView;

	private Spinner typeSpinner;
	private Spinner moneySpinner;

	private View changeMoneyView;

	private EditText cardIdEdit;
	private EditText cardPwdEdit;

	private Button errorBtn;
	private Button commitBtn;


	private PPSProgressDialog dialog = null;

	private String qudaoId;
	private String qudaoName;
	private String qudaoType;

	/**
	 * Zero means no amount is set; onClick refuses to submit in that case. It is set from the
	 * money argument, the default-money rule or the amount spinner.
	 */
	private int currentMoney;//当前选择的金额

	/**
	 * Passed unchanged to paymentWithCard.
	 */
	private String customParameter = "";

	/**
	 * Taken only from the first entry's Bi_per_rmb. While it stays 0 the conversion line is
	 * hidden.
	 */
	private int scale = 0;
	
	/**
	 * Assigned for every entry in initWithQudaoList, so it ends up holding the last entry's
	 * Bi_name.
	 */
	private String BinName = "";   //Bi_name

	public PPSGameCardPaymentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout to this view, so the later
		// findViewById calls on this view can find the children.
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_payment_card"),this);


		orderMoneyText = (EditText) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_card_order_money"));
		orderMoneyText.setEnabled(false);//设置金额为不可编辑
		orderNameText = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_card_order_name")); 
		orderAccountText = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_card_order_account"));
		scaleTextView = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_card_payment_scale"));

		infoTextView = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_card_info"));


		changeMoneyView = findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_card_order_xuanzejine"));
		
		cardIdEdit = (EditText) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_card_number"));
		cardPwdEdit = (EditText) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_card_pwd"));

		errorBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_card_order_error"));
		errorBtn.setOnClickListener(this);

		commitBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_card_order_commit"));
		commitBtn.setOnClickListener(this);


		typeSpinner = (Spinner) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_card_type"));
		moneySpinner = (Spinner) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_card_money"));

		// Creates the lists and adapters that initWithQudaoList clears and fills, so it has to run
		// inside the constructor, before any init call.
		setSpinnerListener();
	}
	
	/**
	 * 设置PPSFragmentListener
	 */
	public void setFragmentListener(PPSFragmentListener listener){
		this.fragmentListener = listener;
	}
	
	/**
	 * 设置来源页面的Fragment
	 */
	public void setFromFragment(Fragment fromFragment){
		this.fromFragment = fromFragment;
	}

	/**
	 * 初始化卡类充值渠道列表
	 * @param list 卡类充值渠道列表
	 * @param customParameter 透传参数
	 */
	public void initWithQudaoList(String cardType,List<PPSQudao> list,int money,String customParameter){


		this.customParameter = customParameter;


		// The list must not be empty, because list.get(0) is read below. The type spinner listener
		// later indexes it by spinner position.
		qudaoList = list;

		// Clearing rather than replacing keeps the lists the adapters were given and lets the view
		// be initialised again.
		typeList.clear();
		moneyList.clear();
		infoTextView.setText(String.format(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_card_info"), cardType));
		currentMoney = money;

		for(int i = 0;i < list.size();i++){
			PPSQudao qudao = list.get(i);
			BinName = qudao.getBi_name();
			typeList.add(qudao.getQudao_name());
			if(i == 0){
				//第一个是默认选中处理
				if(money == 0){
					//没有指定固定的金额时，显示选择金额框
					changeMoneyView.setVisibility(View.VISIBLE);
					// pay_money is a comma-separated list such as "10,20,50". Each piece is later
					// passed to Integer.parseInt, so each must be a plain integer.
					String[] money_str = qudao.getPay_money().split(",");
					for(String this_m : money_str){
						moneyList.add(this_m);
					}
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();
					//默认金额的设置
					int location = moneyList.indexOf(String.valueOf(PPSPaymetManager.PAYMENT_DEFAULT_MONEY));
					// With pay_money "10,20,50" and a default of 20, indexOf gives 1, so item 1 is
					// selected and currentMoney becomes 20. With a default of 10, the location is
					// 0 and the else branch selects item 0 and parses "10".
					if(PPSPaymetManager.PAYMENT_DEFAULT_MONEY>0 && location>0 && location<moneyList.size()){
						currentMoney = PPSPaymetManager.PAYMENT_DEFAULT_MONEY;
						moneySpinner.setSelection(location);
					}else{
						moneySpinner.setSelection(0);
						currentMoney = Integer.parseInt(moneyAdapter.getItem(0));
					}
				}else{
					//指定了固定的金额时，隐藏选择金额框
					changeMoneyView.setVisibility(View.GONE);
				}
				// A null or empty Bi_per_rmb leaves scale at its earlier value.
				if(qudao.getBi_per_rmb()!=null && qudao.getBi_per_rmb().length()>0)
				    scale = Integer.parseInt(qudao.getBi_per_rmb());
			}
		}
		typeAdapter.setDataSource(typeList);
		typeAdapter.notifyDataSetChanged();
		typeSpinner.setSelection(0);
		// These fields match the spinner's selection of item 0 until the type listener reports
		// another position.
		qudaoId = list.get(0).getQudao_id();
		qudaoName = list.get(0).getQudao_name();
		qudaoType = list.get(0).getType();
		//初始化订单金额
		orderMoneyText.setText(String.valueOf(currentMoney));
		orderNameText.setText(context.getString(PPSResourcesUtil.getStringId(context, "ppsgame_order_name")) + BinName);

		// Assumes getUser returns a user here. The account line falls back to the email when the
		// name is null or blank.
		PPSUser ppsUser = PPSGameLoginApi.getUser();   
		String name = ppsUser.name;  
		if(name==null || name.trim().length()==0){
			name = ppsUser.email;
		}
		orderAccountText.setText(context.getString(PPSResourcesUtil.getStringId(context, "ppsgame_order_account")) + name);
		// Must follow the qudaoType assignment above, because the hints depend on it. It also
		// clears both card fields.
		setEditHint();
		if(scale>0){
			scaleTextView.setVisibility(View.VISIBLE);
			// With currentMoney 20 and scale 10, the line reads "20" + unit + "=200" + BinName.
			scaleTextView.setText(currentMoney+PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit")+"="+currentMoney*scale+BinName);
		}else{
			scaleTextView.setVisibility(View.GONE);
		}
	}


	//设置spinner监听
	private void setSpinnerListener() {
		// Built once. Later calls clear and refill these same list objects.
		typeList = new ArrayList<String>();
		typeAdapter = new PPSGameSpinnerAdapter(context);
		typeSpinner.setAdapter(typeAdapter);

		moneyList = new ArrayList<String>();
		moneyAdapter = new PPSGameSpinnerAdapter(context);
		moneySpinner.setAdapter(moneyAdapter);

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner positions line up with qudaoList because typeList was filled in the same
				// order.
				PPSQudao temp = qudaoList.get(position);
				qudaoId = temp.getQudao_id();
				qudaoName = temp.getQudao_name();
				qudaoType = temp.getType();

				//没有指定具体的充值金额时，需要切换金额类型
				if(changeMoneyView.getVisibility()==View.VISIBLE){
					moneyList.clear();
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();

					// Rebuilds the amount choices from the newly selected entry's pay_money, using
					// the same default-money rule as initWithQudaoList.
					String[] money_str = temp.getPay_money().split(",");
					for(String this_m : money_str){
						moneyList.add(this_m);
					}
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();
					//默认金额的设置
					int location = moneyList.indexOf(String.valueOf(PPSPaymetManager.PAYMENT_DEFAULT_MONEY));
					if(PPSPaymetManager.PAYMENT_DEFAULT_MONEY>0 && location>0 && location<moneyList.size()){
						currentMoney = PPSPaymetManager.PAYMENT_DEFAULT_MONEY;
						moneySpinner.setSelection(location);
					}else{
						moneySpinner.setSelection(0);
						currentMoney = Integer.parseInt(moneyAdapter.getItem(0));
					}
				}
				// Each type change wipes the typed card number and password and sets the hints for
				// the new type.
				setEditHint();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		moneySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Throws NumberFormatException if the selected pay_money piece is not an integer.
				currentMoney = Integer.parseInt(moneyList.get(position));
				orderMoneyText.setText(String.valueOf(currentMoney));

				// Recomputes the conversion line for the new amount with the scale from the first
				// entry.
				if(scale>0){
					scaleTextView.setVisibility(View.VISIBLE);
					scaleTextView.setText(currentMoney+PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit")+"="+currentMoney*scale+BinName);
				}else{
					scaleTextView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	/**
	 * Hints give the lengths that checkCardIdAndCardPwd enforces for the same type. For any other
	 * type the fields are still cleared, but the old hints stay.
	 */
	private void setEditHint(){
		cardIdEdit.setText("");
		cardPwdEdit.setText("");
		if(PPSPaymetManager.YDCZKHT.equals(qudaoType)){
			//中国移动
			cardIdEdit.setHint(String.format(PPSResourcesUtil.getStringFormResouse(context,"ppsgame_payment_card_number_hint"),"10-17"));
			cardPwdEdit.setHint(String.format(PPSResourcesUtil.getStringFormResouse(context,"ppsgame_payment_card_pwd_hint"),"8-21"));
		}else if(PPSPaymetManager.LTCZKHT.equals(qudaoType)){	
			//中国联通
			cardIdEdit.setHint(String.format(PPSResourcesUtil.getStringFormResouse(context,"ppsgame_payment_card_number_hint"),"15"));
			cardPwdEdit.setHint(String.format(PPSResourcesUtil.getStringFormResouse(context,"ppsgame_payment_card_pwd_hint"),"19"));
		}else if(PPSPaymetManager.JKCARDWAP.equals(qudaoType)){
			//骏卡游戏卡
			cardIdEdit.setHint(String.format(PPSResourcesUtil.getStringFormResouse(context,"ppsgame_payment_card_number_hint"),"16"));
			cardPwdEdit.setHint(String.format(PPSResourcesUtil.getStringFormResouse(context,"ppsgame_payment_card_pwd_hint"),"16"));
		}else if(PPSPaymetManager.SDOCARD.equals(qudaoType)){
			//盛大充值卡
			cardIdEdit.setHint(String.format(PPSResourcesUtil.getStringFormResouse(context,"ppsgame_payment_card_number_hint"),"16"));
			cardPwdEdit.setHint(String.format(PPSResourcesUtil.getStringFormResouse(context,"ppsgame_payment_card_pwd_hint"),"8"));
		}
	}	

	@Override
	public void onClick(View v) {
		
		//如果充值出错按钮点击时
		if(v.getId()==errorBtn.getId()){
			// Opens a PPSWebFragment with type 1 in place of fromFragment. fragmentListener must
			// have been set, or this throws.
			PPSWebFragment webFragment = new PPSWebFragment(fragmentListener);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			webFragment.setArguments(bundle);
			fragmentListener.switchFragment(fromFragment, webFragment);
		}

		//如果提交按钮点击时
		if(v.getId()==commitBtn.getId()){

			// The amount check runs first, so an empty amount is reported before any card check.
			if(currentMoney==0){
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_paymen_choose_money"), false,null);
				return;
			}

			String cardId = cardIdEdit.getEditableText().toString().trim();
			String cardPwd = cardPwdEdit.getEditableText().toString().trim();


			// On failure, checkCardIdAndCardPwd has already shown its own message dialog.
			if(!checkCardIdAndCardPwd(cardId,cardPwd))return;

			PPSUser ppsUser = PPSGameLoginApi.getUser();
			// Login is checked last, just before the request, and the uid read here is the one
			// sent.
			if(!PPSGameLoginApi.isLogin() || ppsUser ==null || ppsUser.uid ==null){
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_need_login"), false,null);
				return;
			}

			// The progress dialog cannot be cancelled, which keeps the form blocked until one of
			// the two callbacks dismisses it.
			dialog = PPSProgressDialog.createDialog(context, "pps_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_loading"));
			dialog.show();

			PPSGamePaymentApi.paymentWithCard(
					context,
					qudaoId,
					qudaoName,
					ppsUser.uid,
					cardId, 
					cardPwd, 
					currentMoney,
					customParameter,
					new PPSGameApiListener<PPSPaymentApp>() {

						@Override
						public void loadFinish(PPSPaymentApp t) {
							dialog.dismiss();
							// A null result is treated as bad data and gets a generic message
							// instead of the server's.
							if(t!=null){
								if(t.getIsSuccess()){
									GeneraryUsing.createPPSGameDialog(context, t.getMessage(), false,new PPSGameDailog.PPSGameDialogListener() {
										@Override
										public void onclick() {

											// SUCCESSPAYMENT is the result code reported to the host's listener
											// after a successful card payment; context must be an
											// Activity for the cast below.
											PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.SUCCESSPAYMENT);

											Activity activity = (Activity)context;
											activity.finish();
										}
									});
								}else{
									// A failed payment shows the server's message, and the form
									// stays open so the user can retry.
									GeneraryUsing.createPPSGameDialog(context, t.getMessage(), false,null);
								}
							}else{
								GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_data_wrong"), false,null);
							}
						}

						@Override
						public void loadFailed(String msg) {
							dialog.dismiss();
							// The transport error text is shown as it is.
							GeneraryUsing.createPPSGameDialog(context, msg, false,null);
						}
					});

		}
	}

	/**
	 * 检测选定卡类准备充值的帐号和密码是否正确的长度
	 */
	private boolean checkCardIdAndCardPwd(String cardId,String cardPwd){
		// Lengths are checked after trimming. For YDCZKHT, a 12-character number with a
		// 10-character password passes, while a 9-character number fails.
		if(PPSPaymetManager.YDCZKHT.equals(qudaoType)){
			//中国移动
			if(cardId.length()>=10&&cardId.length()<=17&&cardPwd.length()>=8&&cardPwd.length()<=21){
				return true;
			}else{
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_wrong_account"), false,null);
				return false;
			}
		}else if(PPSPaymetManager.LTCZKHT.equals(qudaoType)){	
			//中国联通
			if(cardId.length()==15&&cardPwd.length()==19){
				return true;
			}else{
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_wrong_account"), false,null);
				return false;
			}
		}else if(PPSPaymetManager.JKCARDWAP.equals(qudaoType)){
			//骏卡游戏卡
			if(cardId.length()==16&&cardPwd.length()==16){
				return true;
			}else{
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_wrong_account"), false,null);
				return false;
			}
		}else if(PPSPaymetManager.SDOCARD.equals(qudaoType)){
			//盛大充值卡
			if(cardId.length()==16&&cardPwd.length()==8){
				return true;
			}else{
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_wrong_account"), false,null);
				return false;
			}
		}
		// An unrecognised qudaoType fails with no dialog, so commit does nothing visible.
		return false;
	}
}
