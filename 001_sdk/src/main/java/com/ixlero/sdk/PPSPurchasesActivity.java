/*
 * Payment screen. It reads the amount, the pass-through parameter, the region type and the
 * isLeavePlatform flag from the launching intent, then hosts the CHINA or TW channel fragment with
 * those values as arguments. Payment outcomes arrive in two ways: as a pay_result extra in
 * onActivityResult, or as a UPOMP result string read in onResume. Each outcome is reported to the
 * platform listener before the screen finishes. Failures and cancels first wait for the user to
 * click a dialog.
 */
package com.ixlero.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.ixlero.sdk.fragment.PPSPurchasesChannelFragment;
import com.ixlero.sdk.fragment.PPSPurchasesChannelTWFragment;
import com.ixlero.sdk.payment.uppay.UPPayBean;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameDailog;
import com.unionpay.upomp.bypay.util.UPOMP;

/**
 * 充值界面
 */
public class PPSPurchasesActivity extends PPSBaseFragmentActiviy {

	/**
	 * Values of the type intent extra that choose the channel fragment; any other value adds no
	 * fragment and leaves the container empty.
	 */
	public static final int CHINA = 1;
	public static final int TW = 2;
	// 充值金额
	private int money = 0;
	// 透传参数
	private String customParameter = "";
	// 充值服务器
	private int type = CHINA;
	/**
	 * When true, each path here that finishes the activity first calls leavePlatform on the
	 * platform listener.
	 */
	private boolean isLeavePlatform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this,"pps_purchases_activity"));
		Intent intent = getIntent();
		isLeavePlatform = intent.getBooleanExtra("isLeavePlatform", false);
		Log.d(PPSPlatform.TAG, "isLeavePlatform : " + isLeavePlatform);
		money = intent.getIntExtra("money", 0);
		customParameter = intent.getStringExtra("customParameter");
		// A missing extra gives null, which is replaced with an empty string so the fragment
		// always receives a non-null value.
		if (TextUtils.isEmpty(customParameter)) {
			customParameter = "";
		}
		type = intent.getIntExtra("type", CHINA);
		// 系统重建时, 页面已由FragmentManager恢复
		if (savedInstanceState != null) return;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Bundle bund = new Bundle();
		// For example, type 2 builds the TW fragment and passes money, customParameter and
		// isLeavePlatform in its arguments.
		switch (type) {
		case PPSPurchasesActivity.TW: {
			PPSPurchasesChannelTWFragment tw = new PPSPurchasesChannelTWFragment(
					this);
			bund.putInt("money", money);
			bund.putString("customParameter", customParameter);
			bund.putBoolean("isLeavePlatform", isLeavePlatform);
			tw.setArguments(bund);
			transaction.add(PPSResourcesUtil.getViewID(this, "ppsgame_fragment_container"), tw);
		}
			break;
		case PPSPurchasesActivity.CHINA: {
			PPSPurchasesChannelFragment cn = new PPSPurchasesChannelFragment(
					this);
			bund.putInt("money", money);
			bund.putString("customParameter", customParameter);
			bund.putBoolean("isLeavePlatform", isLeavePlatform);
			cn.setArguments(bund);
			transaction.add(PPSResourcesUtil.getViewID(this,"ppsgame_fragment_container"), cn);
		}
			break;
		default:
			break;
		}
		// This root entry makes the back stack count 1, which onBackPressed treats as the bottom.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			// More than one entry means switchFragment pushed a screen over the root, so it is
			// popped synchronously. At the root, back shows a confirmation dialog instead of
			// removing the channel fragment.
			if (fm.getBackStackEntryCount() > 1) {
				fm.popBackStackImmediate();
			} else {
				GeneraryUsing.createPPSGameDialog(
					this,
					PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_logout_msg"),
					true,
					new PPSGameDailog.PPSGameDialogListener() {
		
						@Override
						public void onclick() {
							// Confirming leaves without reporting any payment result to the
							// listener.
							if (isLeavePlatform) {
								PPSPlatform.getInstance().getListener()
										.leavePlatform();
							}
							finish();
						}
					});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data is ignored, and the screen stays open.
		if (data == null) {
			return;
		}
		String m_msgInfo = "";
		m_msgInfo = data.getExtras().getString("pay_result");
		// Matching ignores case. A pay_result other than success, fail or cancel leaves the screen
		// open and reports nothing.
		if (m_msgInfo.equalsIgnoreCase("success")) {
			// Success is reported at once, with no dialog, and the screen closes.
			PPSPlatform.getInstance().getListener()
					.paymentResult(PPSResultCode.SUCCESSPAYMENT);
			if (isLeavePlatform) {
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			finish();
		} else if (m_msgInfo.equalsIgnoreCase("fail")) {
			GeneraryUsing.createPPSGameDialog(
					this,
					PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_failed_msg"),
							false,
					new PPSGameDailog.PPSGameDialogListener() {
		
						@Override
						public void onclick() {
							PPSPlatform.getInstance().getListener()
									.paymentResult(PPSResultCode.ERRORPAYMENT);
							if (isLeavePlatform) {
								PPSPlatform.getInstance().getListener()
										.leavePlatform();
							}
							finish();
						}
					});
		} else if (m_msgInfo.equalsIgnoreCase("cancel")) {
			GeneraryUsing.createPPSGameDialog(
					this,
					PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_cancel_msg"),
							false,
					new PPSGameDailog.PPSGameDialogListener() {
		
						@Override
						public void onclick() {
							PPSPlatform.getInstance().getListener()
									.paymentResult(PPSResultCode.ERRORPAYMENT);
							if (isLeavePlatform) {
								PPSPlatform.getInstance().getListener()
										.leavePlatform();
							}
							finish();
						}
					});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		String ret = UPOMP.getPayResult(); // 获取支付结果
		if (ret != null) {
			// The result is cleared right after reading, so a later onResume does not handle the
			// same payment again.
			UPOMP.init(); // 去除支付结果内容
			UPPayBean bean = new UPPayBean();
			// The bean parses the result string, and its response code selects one of three
			// branches.
			bean.xmlParseObject(ret);
			if ("0000".equals(bean.getRespCode())) {
				PPSPlatform.getInstance().getListener()
						.paymentResult(PPSResultCode.SUCCESSPAYMENT);
				if (isLeavePlatform) {
					PPSPlatform.getInstance().getListener().leavePlatform();
				}
				finish();
			} else if ("9001".equals(bean.getRespCode())) {
				GeneraryUsing.createPPSGameDialog(
						this,
						PPSResourcesUtil.getStringFormResouse(this,
								"ppsgame_payment_logout_msg"),
								false,
						new PPSGameDailog.PPSGameDialogListener() {

							@Override
							public void onclick() {
								PPSPlatform.getInstance().getListener()
										.paymentResult(PPSResultCode.ERRORPAYMENT);
								if (isLeavePlatform) {
									PPSPlatform.getInstance().getListener()
											.leavePlatform();
								}
								finish();
							}
						});
			} else {
				GeneraryUsing.createPPSGameDialog(
						this,
						PPSResourcesUtil.getStringFormResouse(this,
								"ppsgame_payment_failed_msg"),
								false,
						new PPSGameDailog.PPSGameDialogListener() {

							@Override
							public void onclick() {
								PPSPlatform.getInstance().getListener()
										.paymentResult(PPSResultCode.ERRORPAYMENT);
								if (isLeavePlatform) {
									PPSPlatform.getInstance().getListener()
											.leavePlatform();
								}
								finish();
							}
						});
			}

		}
	}

}
