/*
 * Account center screen with two rounded lists, one for recharge and change account and one for
 * customer care and about, plus the user's name and face. Both lists share one click listener that
 * tells them apart by the parent's id, and each list is sized to show all its rows. onResume
 * refreshes the name and avatar from the login service each time the screen returns. Leaving by
 * the back button or back key tells the platform listener, if one is set, that the user left the
 * platform.
 */
package com.ixlero.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.adapter.PPSCornerAdapter;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.AsyncImageLoader;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountCenterActivity extends PPSBaseActivity implements
		View.OnClickListener {

	private Button backBtn;

	private ImageView userImage;

	private TextView userNameText;

	/**
	 * Both lists use the one listener held below; onItemClick checks the parent id to decide which
	 * list was clicked.
	 */
	private ListView list1;
	private ListView list2;
	private OnItemListSelectedListener listViewListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(PPSResourcesUtil.getLayoutId(this,
				"pps_activity_accountcenter"));

		listViewListener = new OnItemListSelectedListener();

		list1 = (ListView) findViewById(PPSResourcesUtil.getViewID(this,
				"list1"));
		list2 = (ListView) findViewById(PPSResourcesUtil.getViewID(this,
				"list2"));
		PPSCornerAdapter adapter1 = new PPSCornerAdapter(this, getListData1());
		list1.setAdapter(adapter1);
		list1.setOnItemClickListener(listViewListener);
		// Sets the list tall enough for every row, so it shows them all without scrolling on its
		// own.
		setListViewHeightBasedOnChildren(list1);

		PPSCornerAdapter adapter2 = new PPSCornerAdapter(this, getListData2());
		list2.setAdapter(adapter2);
		list2.setOnItemClickListener(listViewListener);
		setListViewHeightBasedOnChildren(list2);

		backBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this,
				"accountcenter_back"));
		backBtn.setOnClickListener(this);

		userNameText = (TextView) findViewById(PPSResourcesUtil.getViewID(this,
				"accountcenter_username"));

		userImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this,
				"accountcenter_face"));
	}

	/**
	 * Builds rows from "title" and "image" keys. The recharge row is added only when purchase is
	 * not hidden, so the list holds one or two rows and the change-account row's position shifts.
	 * The change-account row has no "image" entry.
	 */
	private ArrayList<HashMap<String, Object>> getListData1() {
		ArrayList<HashMap<String, Object>> map_list1 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		if (!PPSPaymetManager.isHiddenPruchase) {
			map1.put("title", getResources().getString(
					PPSResourcesUtil.getStringId(this, "pps_rechargecenter")));
			map1.put("image", PPSResourcesUtil.getDrawableId(this,
					"pps_arrow"));
			map_list1.add(map1);
		}
		map2.put("title", getResources().getString(
				PPSResourcesUtil.getStringId(this, "pps_changeaccount")));
		
		map_list1.add(map2);
		return map_list1;
	}

	/**
	 * Always two rows: customer care at position 0 and about at position 1, which onItemClick
	 * relies on.
	 */
	private ArrayList<HashMap<String, Object>> getListData2() {
		ArrayList<HashMap<String, Object>> map_list1 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map1.put("title", getResources().getString(
				PPSResourcesUtil.getStringId(this, "pps_customercare")));
		map1.put("image", PPSResourcesUtil.getDrawableId(this,
				"pps_arrow"));

		map2.put("title", getResources().getString(
				PPSResourcesUtil.getStringId(this, "pps_about")));
		map2.put("image", PPSResourcesUtil.getDrawableId(this,
				"pps_arrow"));
		map_list1.add(map1);
		map_list1.add(map2);
		return map_list1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return, so a name change after login or binding shows here. A guest gets
		// the guest label; otherwise the name is used when it has non-blank text, else the email,
		// else an empty string. For example, a name of "  " falls back to the email.
		if (LoginService.isLogin()) {
			if (PPSGameLoginApi.GUESTISLOGIN) {
				// 游客登录
				userNameText.setText(getResources()
						.getString(
								PPSResourcesUtil.getStringId(this,
										"ppsgame_guest")));
			} else {
				// 普通用户登录
				PPSUser user = LoginService.getUser();
				if (user.name != null && user.name.trim().length() > 0) {
					userNameText.setText(user.name);
				} else {
					userNameText.setText(user.email == null ? "" : user.email);
				}
			}

			// The default avatar is set first as the background, so it stays in place when
			// offline; the face URL is loaded into the view only when the network is available.
			userImage.setBackgroundResource(PPSResourcesUtil.getDrawableId(
					this, "pps_touxiang"));
			if (!GeneraryUsing.isNetworkAvailable(this)) {
				GeneraryUsing.showToast(this,
						getResources().getString(
								PPSResourcesUtil.getStringId(this, "ppsgame_net_invalid")));
			}else{
				AsyncImageLoader.setImageViewFromUrl(LoginService.getUser().face, userImage);
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (backBtn.getId() == v.getId()) {
			// The listener is optional here, unlike in the bind screen, so a missing one just
			// skips the notification.
			if (PPSPlatform.getInstance().getListener() != null) {
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			finish();
		}
	}

	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row positions in list1 depend on isHiddenPruchase. When purchase is shown, 0 is
			// recharge and 1 is change account. When it is hidden, the only row is change account,
			// so any click opens the dialog.
			if (list1.getId() == parent.getId()) {
				if (!PPSPaymetManager.isHiddenPruchase) {
					if (position == 0) {
						// Recharge needs a non-guest login: guests and logged-out users get a
						// toast instead of the charge center.
						if (PPSPlatform.getInstance().isLogin()) {
							if (PPSGameLoginApi.GUESTISLOGIN) {
								GeneraryUsing
										.showToast(AccountCenterActivity.this,
												getResources()
														.getString(
																PPSResourcesUtil
																		.getStringId(
																				AccountCenterActivity.this,
																				"ppsgame_payment_guest")));
							} else {
								Intent intent = new Intent(
										AccountCenterActivity.this,
										ChargeCenterActivity.class);
								intent.putExtra("isLeavePlatform", false);
								startActivity(intent);
							}
						} else {
							GeneraryUsing
									.showToast(
											AccountCenterActivity.this,
											getResources()
													.getString(
															PPSResourcesUtil
																	.getStringId(
																			AccountCenterActivity.this,
																			"ppsgame_payment_notlogin")));
						}
					}
					if (position == 1) {
						// The prompt differs by login state, a logout prompt or a login prompt,
						// but both lead to the same dialog.
						String dialog_account_login_msg = "";
						if (PPSPlatform.getInstance().isLogin()) {
							
							dialog_account_login_msg = getResources()
									.getString(
											PPSResourcesUtil
													.getStringId(
															AccountCenterActivity.this,
															"ppsgame_account_logout"));
						} else {
							dialog_account_login_msg = getResources()
									.getString(
											PPSResourcesUtil
													.getStringId(
															AccountCenterActivity.this,
															"ppsgame_account_login_msg"));
						}
						showChangeAccountDialog(dialog_account_login_msg);
					}
				}else{
					String dialog_account_login_msg = "";
					if (PPSPlatform.getInstance().isLogin()) {
						dialog_account_login_msg = getResources()
								.getString(
										PPSResourcesUtil
												.getStringId(
														AccountCenterActivity.this,
														"ppsgame_account_logout"));
					} else {
						dialog_account_login_msg = getResources()
								.getString(
										PPSResourcesUtil
												.getStringId(
														AccountCenterActivity.this,
														"ppsgame_account_login_msg"));
					}
					showChangeAccountDialog(dialog_account_login_msg);
				}
				// Moves the list back to its first row after each click.
				list1.setSelection(0);
			}
			if (list2.getId() == parent.getId()) {
				if (position == 0) {
					Intent intent = new Intent(AccountCenterActivity.this,
							CustomerCareActivity.class);
					startActivity(intent);
				}
				if (position == 1) {
					Intent intent = new Intent(AccountCenterActivity.this,
							AboutPPSActivity.class);
					startActivity(intent);
				}
				list2.setSelection(0);
			}
		}

		/**
		 * Confirm clears the auto-login setting before either path. A logged-in user is logged out
		 * with the EXIT_ENTER_LOGIN mode; otherwise LoginActivity opens and this screen closes.
		 * Cancel only dismisses. Touching outside does not close the dialog, so the user must
		 * choose a button.
		 */
		private void showChangeAccountDialog(String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AccountCenterActivity.this);
			builder.setTitle(getResources().getString(
					PPSResourcesUtil.getStringId(AccountCenterActivity.this,
							"ppsgame_dialog_title_normal")));
			builder.setMessage(msg);

			builder.setPositiveButton(
					getResources().getString(
							PPSResourcesUtil.getStringId(
									AccountCenterActivity.this,
									"ppsgame_dialog_commit")),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							GeneraryUsing.setIsAutoLogin(AccountCenterActivity.this, false);
							if (PPSPlatform.getInstance().isLogin()) {
								LoginService loginService = new LoginService();
								loginService.logout(AccountCenterActivity.this, LoginService.EXIT_ENTER_LOGIN);
							}else{
								Intent intent = new Intent(
										AccountCenterActivity.this,
										LoginActivity.class);
								startActivity(intent);
								AccountCenterActivity.this.finish();
							}
							
						}
					});
			builder.setNegativeButton(
					getResources().getString(
							PPSResourcesUtil.getStringId(
									AccountCenterActivity.this,
									"ppsgame_dialog_cancel")),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			final AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Notifies the listener and then passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && PPSPlatform.getInstance().getListener() != null) {
			PPSPlatform.getInstance().getListener().leavePlatform();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sums each row's measured height plus one divider between each pair of rows. For example, two
	 * rows of 48 px with a 1 px divider give 48 + 48 + 1 × 1 = 97. The list's layout params must
	 * be margin params, or the cast fails. A list without an adapter is left unchanged.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			// A null convertView makes the adapter build a fresh row for each measurement.
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			if (listItem != null) {
				// measure(0, 0) passes unspecified size specs, so each row reports its natural
				// height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
		// Margins are in pixels, not density-independent units.
		mlp.setMargins(10, 10, 10, 10);
		listView.setLayoutParams(params);
	}
	
}
