/*
 * A payment panel that lets a logged-in user pick a child payment channel from a spinner and an
 * amount from a grid, then starts the payment. initQudao fills the spinner and shows the first
 * child's amounts; the spinner and grid listeners then keep currentQudao, gridviewList and
 * currMoney in step and refresh the summary text views. The commit button checks currMoney against
 * the PPSPaymetManager limits and the login state. It then calls PPSGamePaymentApi for the MyCard
 * SDK flow or opens a PPSPurchasesWebFragment. setFragmentListener and setFromFragment must be
 * called before commit, because the web branch uses both values.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlero.sdk.adapter.PPSGameSpinnerAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.fragment.PPSFragmentListener;
import com.ixlero.sdk.fragment.PPSPurchasesWebFragment;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGamePaymentApi;
import com.ixlero.sdk.services.PPSPaymentApp;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import tw.com.mycard.mycardsdk.MyCardActivity;

/**
 * Inflated from XML through the (Context, AttributeSet) constructor, which binds every child view
 * and installs all three listeners; no data is shown until initQudao runs.
 */
public class PPSGameTWNoMomenyPayment extends LinearLayout {

	private TextView order_money, order_name, order_dian, order_dian_title, order_ppsname;

	private GridView gridview;

	private Button commitButton;

	private Spinner spinner;

	private PPSFragmentListener fragmentListener;

	/**
	 * Parent channel whose children feed the spinner; it stays null until initQudao, so spinner
	 * callbacks before then do nothing.
	 */
	private PPSQudao qudao;

	/**
	 * Child channel now selected in the spinner; the grid, commit and summary code all read it, so
	 * it must be set before the user taps the grid or commit.
	 */
	private PPSQudao currentQudao;

	/**
	 * Amounts shown in the grid, in the same order as its cells; this list is also held by the
	 * adapter after setData, so clearing it in place empties the displayed data until refilled.
	 */
	private List<Integer> gridviewList;

	private GridViewAdapter adapter;

	private Context context;

	private Fragment fromFragment;

	/**
	 * Amount picked for payment; it stays 0 until a channel is loaded, which makes commit show the
	 * choose-money dialog.
	 */
	private int currMoney;

	private PPSProgressDialog dialog = null;

	/**
	 * Opaque value passed unchanged to both payment calls; set by initQudao.
	 */
	private String customParameter = "";

	// spinner
	private PPSGameSpinnerAdapter typeAdapter;

	private List<String> items;

	/**
	 * Forwarded as an argument to the web payment fragment.
	 */
	private boolean isLeavePlatform;

	public PPSGameTWNoMomenyPayment(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(c, "ppsgame_payment_tw_nomoney"), this);
		order_money = (TextView) view.findViewById(PPSResourcesUtil.getViewID(c, "tw_order_money"));
		order_dian = (TextView) view.findViewById(PPSResourcesUtil.getViewID(c, "tw_order_gamedian"));
		order_dian_title = (TextView) view.findViewById(PPSResourcesUtil.getViewID(c, "tw_order_gamedian_text"));
		order_ppsname = (TextView) view.findViewById(PPSResourcesUtil.getViewID(c, "tw_order_ppsname"));
		order_name = (TextView) view.findViewById(PPSResourcesUtil.getViewID(c, "tw_order_name"));
		gridview = (GridView) view.findViewById(PPSResourcesUtil.getViewID(c, "twpay_gridview"));
		commitButton = (Button) view.findViewById(PPSResourcesUtil.getViewID(c, "tw_order_commit"));
		spinner = (Spinner) view.findViewById(PPSResourcesUtil.getViewID(c, "payment_spinner"));
		gridviewList = new ArrayList<Integer>();
		adapter = new GridViewAdapter(c, gridviewList);
		gridview.setAdapter(adapter);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// spinner 事件监听
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Rebuilds the grid for the chosen child: amounts come from pay_money when the child
			// has no money map, otherwise each getMoney() key is looked up in the map and parsed
			// as an int. The first amount is preselected.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (qudao != null) {
					List<PPSQudao> list = qudao.getChildrenQudao();
					currentQudao = list.get(position);
					// 判断money是否为空，是否有moneyMap
					if (currentQudao.getMoneyMap() == null || currentQudao.getMoneyMap().size() <= 0) {// 如果对应money的map集合为空或没有元素，按pay_money解析
						gridviewList = listMoney(currentQudao.getPay_money());
					} else {
						// Clears the list in place; the adapter shares this list, so
						// notifyDataSetChanged below is needed after refilling it.
						gridviewList.clear();
						String[] channelMoeny = currentQudao.getMoney();
						for (String temp : channelMoeny) {
							gridviewList.add(Integer.parseInt(currentQudao.getMoneyMap().get(temp)));
						}
					}
					if (gridviewList == null) {
						return;
					}
					adapter.setData(gridviewList, currentQudao.getMoneyName());
					adapter.setSelect(0);
					currMoney = gridviewList.get(0);
					adapter.notifyDataSetChanged();
					// 更新下面的内容
					String moneyName = currentQudao.getMoneyName() == null
							? PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit")
							: currentQudao.getMoneyName();
					order_money.setText(currMoney + moneyName);
					order_name.setText(currentQudao.getBi_name());
					// A rate of 0 hides the points row. Otherwise the points are the rate times
					// the first getMoney() value, e.g. rate 3 and money "100" show "300". A
					// non-numeric rate throws NumberFormatException.
					int rate = Integer.valueOf(currentQudao.getBi_per_rmb());
					if (rate == 0) {
						order_dian_title.setVisibility(View.GONE);
						order_dian.setVisibility(View.GONE);
					} else {
						order_dian_title.setVisibility(View.VISIBLE);
						order_dian.setVisibility(View.VISIBLE);
						order_dian.setText((rate * Integer.parseInt(currentQudao.getMoney()[0])) + "");
					}

				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Highlights the tapped cell and makes its amount the current one; the points row uses
			// the getMoney() entry at the same position.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelect(position);
				adapter.notifyDataSetChanged();
				currMoney = gridviewList.get(position);
				String moneyName = currentQudao.getMoneyName() == null
						? PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit")
						: currentQudao.getMoneyName();
				order_money.setText(currMoney + moneyName);
				int rate = Integer.valueOf(currentQudao.getBi_per_rmb());
				if (rate == 0) {
					order_dian_title.setVisibility(View.GONE);
					order_dian.setVisibility(View.GONE);
				} else {
					order_dian_title.setVisibility(View.VISIBLE);
					order_dian.setVisibility(View.VISIBLE);
					order_dian.setText((rate * Integer.parseInt(currentQudao.getMoney()[position])) + "");
				}
			}
		});

		commitButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The order of the checks matters: an unset amount (0) gets the choose-money
				// message before the minimum and maximum checks, which format their message with
				// the limit.
				if (currMoney <= 0) {
					GeneraryUsing.createPPSGameDialog(context,
							PPSResourcesUtil.getStringFormResouse(context, "ppsgame_paymen_choose_money"), false, null);
					return;
				}

				if (currMoney < PPSPaymetManager.PAYMENT_MIN_MONEY) {
					String sAgeFormat = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_min_money");
					String sFinal = String.format(sAgeFormat, PPSPaymetManager.PAYMENT_MIN_MONEY);
					GeneraryUsing.createPPSGameDialog(context, sFinal, false, null);
					return;
				}

				if (currMoney > PPSPaymetManager.PAYMENT_MAX_MONEY) {
					String sAgeFormat = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_max_money");
					String sFinal = String.format(sAgeFormat, PPSPaymetManager.PAYMENT_MAX_MONEY);
					GeneraryUsing.createPPSGameDialog(context, sFinal, false, null);
					return;
				}
				PPSUser user = PPSGameLoginApi.getUser();

				// Payment needs a logged-in user with a uid; otherwise only the need-login dialog
				// appears.
				if (PPSGameLoginApi.isLogin() && user != null && user.uid != null) {
					// MYCARDMB 走 MyCard SDK，其它渠道走网页支付
					if (PPSPaymetManager.MYCARD.equals(currentQudao.getType())) {
						// The dialog cannot be cancelled, so the user cannot act while the order
						// is being created; each of the two callbacks dismisses it.
						dialog = PPSProgressDialog.createDialog(context, "pps_payment_progress_dialog");
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_loading"));
						dialog.show();

						PPSGamePaymentApi.paymentWithMyCard(context, currentQudao.getQudao_id(), currentQudao.getQudao_name(), user.uid,
								currentQudao.getType(), currentQudao.getBank_code(), currMoney, customParameter, new PPSGameApiListener<PPSPaymentApp>() {
									@Override
									public void loadFinish(PPSPaymentApp t) {
										dialog.dismiss();
										if (t != null) {
											if (t.getIsSuccess()) {
												// Casts context to Activity, so this panel must live
												// inside an Activity. The order code becomes the
												// transaction id before the transaction starts, and
												// the host Activity is then finished.
												MyCardActivity mycardActivity = new MyCardActivity((Activity) context);
												mycardActivity.changeCP_TxID(t.getOrder_code() + "");
												mycardActivity.callUniqueTransaction(currMoney, currentQudao.getBi_name());
												((Activity) context).finish();
											} else {
												GeneraryUsing.createPPSGameDialog(context, t.getMessage(), false, null);
											}
										} else {
											GeneraryUsing.showToast(context,
													PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_order_creat_wrong"));
										}
									}

									@Override
									public void loadFailed(String msg) {
										dialog.dismiss();
										GeneraryUsing.createPPSGameDialog(context, msg, false, null);
									}
								});
					} else {
						// Other channel types build a payment URL and hand it to a web fragment,
						// replacing fromFragment through fragmentListener.
						String loadUrl = PPSGamePaymentApi.getURLWithTw(context, currentQudao.getQudao_id(), currentQudao.getQudao_name(),
								user.uid, currentQudao.getType(), currentQudao.getBank_code(), currMoney, customParameter);
						PPSPurchasesWebFragment webFragment = new PPSPurchasesWebFragment(fragmentListener);
						Bundle argument = new Bundle();
						argument.putString("loadUrl", loadUrl);
						argument.putBoolean("isLeavePlatform", isLeavePlatform);
						webFragment.setArguments(argument);
						fragmentListener.switchFragment(fromFragment, webFragment);
					}
				} else {
					GeneraryUsing.createPPSGameDialog(context,
							PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_need_login"), false, null);
				}
			}
		});
	}

	public void setFragmentListener(PPSFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	public void setFromFragment(Fragment fromFragment, boolean isLeavePlatform) {
		this.fromFragment = fromFragment;
		this.isLeavePlatform = isLeavePlatform;
	}

	/**
	 * Must run after login: it reads the user's name, falling back to email when the name is
	 * blank, with no null check on the user. When q has children, it fills the spinner with their
	 * names and sets up the first child directly, so the grid and summary show data without
	 * waiting for a spinner callback. A q with no children leaves the grid empty.
	 */
	public void initQudao(PPSQudao q, String customParameter) {
		qudao = q;
		this.customParameter = customParameter;

		PPSUser user = PPSGameLoginApi.getUser();
		String lastUserName = user.name;
		if (lastUserName == null || lastUserName.trim().length() == 0) {
			lastUserName = user.email;
		}
		order_ppsname.setText(lastUserName);

		if (q.getChildrenQudao() != null && q.getChildrenQudao().size() > 0) {
			List<PPSQudao> list = q.getChildrenQudao();
			items = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				items.add(list.get(i).getQudao_name());
			}

			typeAdapter = new PPSGameSpinnerAdapter(context);
			typeAdapter.setDataSource(items);
			spinner.setAdapter(typeAdapter);

			// Selects the first entry; the spinner listener may fire for it later and repeat the
			// same setup for that child.
			spinner.setSelection(0, true);// 选中

			if (list.get(0).getMoneyMap() == null || list.get(0).getMoneyMap().size() <= 0) {// 如果对应money的map集合为空或没有元素，按pay_money解析
				gridviewList = listMoney(list.get(0).getPay_money());
			} else {
				gridviewList.clear();
				String[] channelMoeny = list.get(0).getMoney();
				for (String temp : channelMoeny) {
					gridviewList.add(Integer.parseInt(list.get(0).getMoneyMap().get(temp)));
				}
			}

			adapter.setData(gridviewList, list.get(0).getMoneyName());
			adapter.setSelect(0);
			currentQudao = list.get(0);

			currMoney = gridviewList.get(0);
			String moneyName = currentQudao.getMoneyName() == null
					? PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit")
					: currentQudao.getMoneyName();
			order_money.setText(currMoney + moneyName);
			order_name.setText(currentQudao.getBi_name());
			int rate = Integer.valueOf(currentQudao.getBi_per_rmb());
			if (rate == 0) {
				order_dian_title.setVisibility(View.GONE);
				order_dian.setVisibility(View.GONE);
			} else {
				order_dian_title.setVisibility(View.VISIBLE);
				order_dian.setVisibility(View.VISIBLE);
				order_dian.setText((rate * Integer.parseInt(currentQudao.getMoney()[0])) + "");
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Parses a comma-separated amount string, e.g. "10,50,100" gives [10, 50, 100]; any
	 * non-integer part throws NumberFormatException.
	 */
	private List<Integer> listMoney(String money) {
		List<Integer> list = null;
		String[] split = money.split(",");
		if (split != null) {
			list = new ArrayList<Integer>();
			for (String s : split) {
				list.add(Integer.valueOf(s));
			}

			return list;
		} else {
			return list;
		}
	}

	/**
	 * Renders each amount as a cell of amount plus unit name and marks the selected cell with a
	 * distinct background and white text.
	 */
	class GridViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Integer> listResouse;
		/**
		 * Index of the highlighted cell; -1 leaves every cell unhighlighted until setSelect is
		 * called.
		 */
		private int hasSelect = -1;
		private Context context;
		private String moneyName;

		public GridViewAdapter(Context c, List<Integer> list) {
			listResouse = list;
			context = c;
			mInflater = LayoutInflater.from(context);
		}

		public void setSelect(int index) {
			hasSelect = index;
		}

		/**
		 * A null list is replaced by an empty one, and the unit name is then left unchanged.
		 */
		public void setData(List<Integer> list, String s) {
			if (list == null) {
				listResouse = new ArrayList<Integer>();
			} else {
				listResouse = list;
				moneyName = s;
			}
		}

		@Override
		public int getCount() {
			return listResouse.size();
		}

		@Override
		public Object getItem(int position) {
			return listResouse.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// Reuses convertView and its ViewHolder when available, so findViewById runs only
				// for newly inflated cells.
				convertView = mInflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_twqudao_grid"), null);
				holder = new ViewHolder();
				holder.textview = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_twqudao"));
				holder.imageView = (ImageView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_twqudao_logo"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == hasSelect) {
				holder.textview.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_tw_payment_btn2"));
				ColorStateList csl = context.getResources().getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_white"));
				if (csl != null) {
					holder.textview.setTextColor(csl);
				}
			} else {
				holder.textview.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_tw_payment_btn_1"));
				ColorStateList csl = context.getResources().getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_black"));
				if (csl != null) {
					holder.textview.setTextColor(csl);
				}
			}
			// The logo is always hidden, so cells show only text.
			holder.imageView.setVisibility(View.GONE);

			// A missing unit name falls back to the resource string and is stored in the field, so
			// later cells reuse it.
			moneyName = moneyName == null ? PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit") : moneyName;
			holder.textview.setText(listResouse.get(position) + moneyName);

			return convertView;

		}

	}

	/**
	 * Caches a cell's text and logo views, stored as the cell view's tag.
	 */
	class ViewHolder {
		TextView textview;
		ImageView imageView;
	}

}
