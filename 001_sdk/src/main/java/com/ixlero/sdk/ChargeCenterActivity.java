/*
 * Shows a recharge screen that lists payment channels and reports each payment outcome to the
 * platform listener. onCreate reads the amount, custom parameter and leave flag from the launching
 * intent, shows a progress dialog, and posts message 0 to mHandler one second later. The handler
 * then calls initQudao, which checks the shared static PPSPaymetManager.PAYMENT_STATUS and either
 * shows a status message or calls showPaymentChannel. showPaymentChannel parses the stored channel
 * config into qudaoList; when the list is empty or the config cannot be parsed, it asks
 * PPSPaymetManager to load the config again with mHandler, whose PAYMENT_CONFIG and PAYMENT_ERROR
 * messages call showPaymentChannel once more. UnionPay results arrive in onResume and results from
 * other payment screens in onActivityResult; like the back button, both end in a dialog or a
 * listener call followed by finish.
 */
package com.ixlero.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixlero.sdk.adapter.PPSGameQudaoAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.payment.uppay.UPPayBean;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameCardPaymentView;
import com.ixlero.sdk.widget.PPSGameDailog;
import com.ixlero.sdk.widget.PPSGamePaymentView;
import com.ixlero.sdk.widget.PPSProgressDialog;
import com.unionpay.upomp.bypay.util.UPOMP;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击充值中心按钮时打开自定义页面,充值中心  
 */
public class ChargeCenterActivity extends PPSBaseActivity implements View.OnClickListener {
	
	/**
	 * Rebuilt by initQudao and refilled by showPaymentChannel; its positions match the adapter
	 * rows, so the click listener indexes it directly.
	 */
	private List<PPSQudao> qudaoList;
	private PPSGameQudaoAdapter qudaoAdapter;
	private PPSGamePaymentView paymentView;
	private PPSGameCardPaymentView paymentCardView;
	private ListView listView;
	private TextView errorTextView;
	private ViewFlipper viewFlipper;
	/**
	 * Read from the launching intent; when true, leavePlatform is called on the listener after a
	 * successful payment or a confirmed exit.
	 */
	private boolean isLeavePlatform;
	public static final int REQUESTCODE = 200;
	private Button closeBtn;
	/**
	 * Amount passed to the payment views; 0 keeps every child channel, a positive value keeps only
	 * children whose existMoney returns true.
	 */
	private int money = 0;
	private String customParameter = "";
	static String TAG = "ChargeCenterActivity";
	
	
	private PPSProgressDialog progressDialog;
	/**
	 * Remaining reload attempts for an empty channel list; initQudao sets it to 3 and
	 * showPaymentChannel decrements it on each reload request.
	 */
	private int loadingCount = 0;
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread creating
	 * the activity, and handleMessage runs there, where views may be touched.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			
			
			if(msg.what == PPSPaymetManager.PAYMENT_CONFIG){
				if(progressDialog != null){
					progressDialog.cancel();
				}
				// Config has been loaded; passing false makes a parse failure show the load-failed
				// text instead of requesting another load.
				showPaymentChannel(false);
			}else if(msg.what == PPSPaymetManager.PAYMENT_ERROR){
				// The dialog stays up here; showPaymentChannel either retries with it shown or
				// replaces the list with an error.
				showPaymentChannel(false);
			}else if(msg.what == 0){
				
				// Message 0 is the delayed start posted at the end of onCreate.
				if(progressDialog != null){
					progressDialog.cancel();
				}
				
				viewFlipper.setVisibility(View.VISIBLE);
				initQudao();
			}
		};
		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_activity_chargecenter"));	

		
		PPSGameApi.paymentPagerShow(this);
		progressDialog = PPSProgressDialog.createDialog(this, "pps_payment_progress_dialog");
		progressDialog.setCanceledOnTouchOutside(false);
		
		
		Intent intent = getIntent();
		isLeavePlatform = intent.getBooleanExtra("isLeavePlatform", false);
		money = intent.getIntExtra("money", 0);
		customParameter = intent.getStringExtra("customParameter");
		
		// Both a missing extra and the literal text "null" become an empty string, so the payment
		// views get a non-null parameter.
		if(customParameter == null){
			customParameter = "";
		}else if(customParameter.equals("null")){
			customParameter = "";
		}
		
		closeBtn = (Button)findViewById(PPSResourcesUtil.getViewID(this, "chargecenter_close"));
		
		closeBtn.setOnClickListener(this);
				
			
		errorTextView = (TextView)findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_payment_error"));
		viewFlipper = (ViewFlipper)findViewById(PPSResourcesUtil.getViewID(this, "ppgame_qudao_info_flipper"));
		paymentView = (PPSGamePaymentView)findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_payment"));
		paymentCardView = (PPSGameCardPaymentView)findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_payment_card"));
		listView = (ListView)findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_qudao"));		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

				qudaoAdapter.setSelectIndex(position);
				PPSQudao qudao = qudaoList.get(position);
				
				// Card-type channels (czk, yxk) go to flipper page 1 with their child channels;
				// every other channel goes to page 0.
				if("czk".equals(qudao.getQudao_id()) || "yxk".equals(qudao.getQudao_id())){
					viewFlipper.setDisplayedChild(1);
					paymentCardView.initWithQudaoList(qudao.getQudao_name(), qudao.getChildrenQudao(), money,customParameter);
				}else{
					viewFlipper.setDisplayedChild(0);
					paymentView.initViewWithQudao(qudao, money,customParameter);
				}
				// The post flag makes paymentOnItmeClick fire at most once per channel object; a
				// reload builds new objects, which resets it.
				if(qudao.isPost()==false){
					qudao.setPost(true);
					PPSGameApi.paymentOnItmeClick(ChargeCenterActivity.this, qudao.getQudao_id());
				}
				
			}
		});
		progressDialog.setMessage(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_qudao_loading"));
		progressDialog.show();
		viewFlipper.setVisibility(View.GONE);
		// Keeps the spinner up for one second before the handler builds the list.
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	
	/**
	 * Returns null when any of the six required keys is missing or cannot be read as a string, so
	 * the caller skips that entry; PAY_TYPE and DLINK are optional.
	 */
	private PPSQudao jsonToPPSQudao(JSONObject itemJson){
		
		try {
			PPSQudao temp = new PPSQudao();
			temp.setQudao_id(itemJson.getString("QUDAO_ID"));
			temp.setPay_money(itemJson.getString("PAY_MONEY"));
			temp.setQudao_name(itemJson.getString("QUDAO_NAME"));
			temp.setBi_per_rmb(itemJson.getString("BI_PER_RMB"));
			temp.setQudao_pic(itemJson.getString("QUDAO_PIC"));
			temp.setBi_name(itemJson.getString("BI_NAME"));
			
			if(itemJson.has("PAY_TYPE")){
			  temp.setType(itemJson.getString("PAY_TYPE"));
			}
			
			if(itemJson.has("DLINK")){
				temp.setDlink(itemJson.getString("DLINK"));
			}
			
			return temp;
	   } catch (JSONException e) {
			e.printStackTrace();
	   }
		return null;
	}
	
	private void initQudao(){
		qudaoList = new ArrayList<PPSQudao>();
		loadingCount = 3;
		// INIT and OPEN both try the stored config, CLOSE and WATTING show a message in place of
		// the list, and any other value changes nothing.
		switch (PPSPaymetManager.PAYMENT_STATUS) {
		case PPSPaymetManager.PAYMENT_STATUS_INIT:
		case PPSPaymetManager.PAYMENT_STATUS_OPEN:
			showPaymentChannel(true);
			break;
		case PPSPaymetManager.PAYMENT_STATUS_CLOSE:
			viewFlipper.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_qudao_close"));
			break;
		case PPSPaymetManager.PAYMENT_STATUS_WATTING:
			viewFlipper.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_qudao_update"));
			break;
		default:
			break;
		}
		
		
	}
	
	/**
	 * isLoadConfig is true only on the first call from initQudao; it decides whether a JSON error
	 * triggers a load or an error message.
	 */
	private void showPaymentChannel(boolean isLoadConfig){
		
		try {
			
			qudaoList.clear();
			String qudaoConfig = PPSPaymetManager.getPaymentConfig(ChargeCenterActivity.this);
			JSONArray jsonArray = new JSONArray(qudaoConfig);
			for(int i = 0; i < jsonArray.length(); i++){
				PPSQudao qudao = new PPSQudao();
				JSONObject json = jsonArray.getJSONObject(i);
				// An entry holding a czk or yxk array becomes one grouped channel whose children
				// are parsed from that array; czk is used when both keys exist.
				if(json.has("czk") || json.has("yxk")){
					
					String type = "";
					if(json.has("czk")){
						type = "czk";
					}else{
						type = "yxk";
					}
					qudao.setQudao_id(type);
					qudao.setQudao_name(json.getString("QUDAO_NAME"));
					qudao.setQudao_pic("ppsgame_payment");
					List<PPSQudao> childrenQudao = new ArrayList<PPSQudao>();
					JSONArray childrenJson = json.getJSONArray(type);
					for(int j = 0; j < childrenJson.length(); j++){
						JSONObject childJson = childrenJson.getJSONObject(j);
						PPSQudao czkChild = jsonToPPSQudao(childJson);
						if(czkChild != null){
							// Example: with money 30, only children whose existMoney(30) is true
							// are kept; with money 0 all are kept; a negative money keeps none.
							if(money > 0 && czkChild.existMoney(money)){
								childrenQudao.add(czkChild);
							}else if(money == 0){
								childrenQudao.add(czkChild);
							}
						}
					}
					qudao.setChildrenQudao(childrenQudao);
					// A group with no kept children is left out of the list.
					if(childrenQudao.size() > 0){
						qudao.setPost(false);
						qudaoList.add(qudao);
					}
				}else{
					PPSQudao item = jsonToPPSQudao(json);
					if(item != null){
						item.setPost(false);
						qudaoList.add(item);
					}
				}
			}

			
			if(qudaoList.size() > 0){
				errorTextView.setVisibility(View.GONE);
				errorTextView.setText("");
				viewFlipper.setVisibility(View.VISIBLE);
				qudaoAdapter = new PPSGameQudaoAdapter(this, qudaoList);
				listView.setAdapter(qudaoAdapter);
				

				// The first channel opens at once, using the same page choice and post-flag logic
				// as the click listener.
				PPSQudao firstQudao = qudaoList.get(0);
				if("czk".equals(firstQudao.getQudao_id()) || "yxk".equals(firstQudao.getQudao_id())){
					viewFlipper.setDisplayedChild(1);
					paymentCardView.initWithQudaoList(firstQudao.getQudao_name(), firstQudao.getChildrenQudao(), money,customParameter);
				}else{
					viewFlipper.setDisplayedChild(0);
					paymentView.initViewWithQudao(firstQudao, money,customParameter);
				}
				if(firstQudao.isPost()==false){
					firstQudao.setPost(true);
					PPSGameApi.paymentOnItmeClick(ChargeCenterActivity.this, firstQudao.getQudao_id());
				}
			}else{
				// Resets the shared status so a later initQudao tries the config again.
				PPSPaymetManager.PAYMENT_STATUS = PPSPaymetManager.PAYMENT_STATUS_INIT;
				
				// No channels available: retry loading until the attempts run out
				if(loadingCount == 0){
					viewFlipper.setVisibility(View.GONE);
					errorTextView.setVisibility(View.VISIBLE);
					errorTextView.setText(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_qudao_loadfailed"));
				}else{
					
					
					// Trace: loadingCount starts at 3, so three empty results each trigger a
					// reload (3→2→1→0), and the fourth empty result shows the load-failed text.
					if(progressDialog != null){
						progressDialog.setMessage(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_qudao_loading"));
						progressDialog.show();
					}
					PPSPaymetManager.loadingPaymentType(this, mHandler);
					loadingCount -- ;
				}
			}
			
			
		
		} catch (JSONException e) {
			// A JSON error on the first pass requests a load without using up loadingCount; the
			// reply returns through mHandler with isLoadConfig false, so a second parse failure
			// shows the error.
			if(isLoadConfig){
				viewFlipper.setVisibility(View.GONE);
				if(progressDialog != null){
					progressDialog.setMessage(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_qudao_loading"));
					progressDialog.show();
				}
				PPSPaymetManager.loadingPaymentType(this, mHandler);

			}else{
				progressDialog.dismiss();
				viewFlipper.setVisibility(View.GONE);
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_qudao_loadfailed"));
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		if(closeBtn.getId() == v.getId()){
			// Goes through onBackPressed so the close button shows the same confirmation dialog.
			this.onBackPressed();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the loading dialog whenever the screen is paused; only a later reload request
		// shows it again.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume; a non-null value is a UnionPay reply, parsed by
		// UPPayBean.xmlParseObject to read its response code.
		String result = UPOMP.getPayResult();

		if (result != null) {
			UPOMP.init();
			UPPayBean upPayBean = new UPPayBean();
			upPayBean.xmlParseObject(result);
			
			// Only code 0000 counts as success; 9001 shows the exit message and any other code the
			// failure message, and both report ERRORPAYMENT when the dialog is clicked.
			if ("0000".equals(upPayBean.getRespCode())) {
				PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.SUCCESSPAYMENT);
				if(isLeavePlatform){
					PPSPlatform.getInstance().getListener().leavePlatform();
				}
				this.finish();

			} else if ("9001".equals(upPayBean.getRespCode())) {
				GeneraryUsing.createPPSGameDialog(this, 
						PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_logout_msg"), false, new PPSGameDailog.PPSGameDialogListener() {
							
							@Override
							public void onclick() {
								PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.ERRORPAYMENT);
								finish();
								
							}
						});

			} else {
				GeneraryUsing.createPPSGameDialog(this, 
						PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_failed_msg"), false, new PPSGameDailog.PPSGameDialogListener() {
							
							@Override
							public void onclick() {
								PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.ERRORPAYMENT);
								finish();
							}
						});
			}
		}

	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// finish only schedules the close, so the method goes on to read pay_result for this
		// request code too.
		if (requestCode == REQUESTCODE) {
			this.finish();
		}
		if (data == null) {
			return;
		}
		// pay_result is matched case-insensitively; fail and cancel both report ERRORPAYMENT after
		// their dialog, and any other value is ignored.
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.SUCCESSPAYMENT);
			if(isLeavePlatform){
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			this.finish();
		} else if (payResult.equalsIgnoreCase("fail")) {
			GeneraryUsing.createPPSGameDialog(this, 
					PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_failed_msg"), false, new PPSGameDailog.PPSGameDialogListener() {
						
						@Override
						public void onclick() {
							PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.ERRORPAYMENT);
							finish();
						}
					});
		} else if (payResult.equalsIgnoreCase("cancel")) {
			GeneraryUsing.createPPSGameDialog(this, 
					PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_cancel_msg"), false, new PPSGameDailog.PPSGameDialogListener() {
						
						@Override
						public void onclick() {
							PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.ERRORPAYMENT);
							finish();
							
						}
					});
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default back behavior: the activity closes only when the dialog is
		// confirmed, calling leavePlatform first if the flag is set.
		GeneraryUsing.createPPSGameDialog(this, 
				PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_logout_msg"), true, new PPSGameDailog.PPSGameDialogListener() {
					
					@Override
					public void onclick() {
						if(isLeavePlatform){
							PPSPlatform.getInstance().getListener().leavePlatform();
						}
						finish();
						
					}
				});
		
		
	}
	
}
