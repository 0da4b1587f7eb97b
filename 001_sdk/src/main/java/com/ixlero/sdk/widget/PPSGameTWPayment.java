/*
 * Shows a pay screen for one parent pay channel: a grid of its child channels, order details (user
 * name, amount, game points, item name) and a commit button. initQudao loads the children and
 * preselects the first, and a grid tap reselects; both refresh the same detail fields and the
 * shared currentQudao. The inner adapter draws the grid from the same list and highlights the
 * selected index. On commit, onClick checks the amount and login, then either creates a MyCard
 * order and hands it to MyCardActivity or builds a pay URL and switches to a web fragment through
 * the fragment listener. That web branch needs setFragmentListener and setFromFragment to have
 * been called first.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class PPSGameTWPayment extends LinearLayout implements View.OnClickListener {
	/**
	 * Kept for resource lookups; the MyCard success path also casts it to Activity, so that path
	 * needs an Activity context.
	 */
	private Context context;
	private GridViewAdapter adapter;
	private PPSGameGridView gridview;
	private Button commitButton;
	/**
	 * Starts as an empty list and is replaced by the parent channel's children in initQudao;
	 * onItemClick indexes this list while the adapter draws its own reference, so the two must
	 * stay the same list.
	 */
	private List<PPSQudao> list;
	private TextView order_money;
	private TextView order_dian;
	private TextView order_ppsname;
	private TextView order_name;
	private TextView order_dian_title;
	/**
	 * Amount set by initQudao; besides display and limits, String.valueOf(money) is the key looked
	 * up in a channel's money map.
	 */
	private int money;
	private Fragment fromFragment;
	private PPSFragmentListener fragmentListener;
	/**
	 * Null until initQudao preselects a child or the user taps one; commit reads type, id, name
	 * and bank code from it.
	 */
	private PPSQudao currentQudao;
	private PPSProgressDialog dialog = null;
	private String customParameter = "";
	/**
	 * True only when the parent channel's type is "dk"; the adapter then shows logos for GASH and
	 * MyCard children.
	 */
	private boolean isDK = false;
	/**
	 * Forwarded unchanged as the "isLeavePlatform" argument of the web pay fragment.
	 */
	private boolean isLeavePlatform;

	public PPSGameTWPayment(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout to this LinearLayout, so the views below
		// are looked up in its own children.
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_payment_tw"), this);
		order_money = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_money"));
		order_dian = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_gamedian"));
		order_dian_title = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_gamedian_text"));
		order_ppsname = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_ppsname"));
		order_name = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_name"));

		gridview = (PPSGameGridView) view.findViewById(PPSResourcesUtil.getViewID(context, "twpay_gridview"));
		commitButton = (Button) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_commit"));
		commitButton.setOnClickListener(this);
		// An empty list lets the grid have an adapter before initQudao supplies real channels.
		list = new ArrayList<PPSQudao>();
		adapter = new GridViewAdapter(context, list);

		gridview.setAdapter(adapter);

		// The default selector is hidden because the selected cell is marked by the adapter's
		// background instead.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 添加点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only stores the index; the notifyDataSetChanged below redraws the grid so the
				// highlight moves.
				adapter.setSelect(position);
				PPSGameTWPayment.this.currentQudao = PPSGameTWPayment.this.list
						.get(position);
				// Points per currency unit; with 0 the points row is hidden, otherwise it shows bi
				// * money, e.g. 30 * 100 shows "3000".
				int bi = Integer.valueOf(PPSGameTWPayment.this.list.get(
						position).getBi_per_rmb());
				if (bi == 0) {
					order_dian_title.setVisibility(View.GONE);
					order_dian.setVisibility(View.GONE);
				} else {
					order_dian_title.setVisibility(View.VISIBLE);
					order_dian.setVisibility(View.VISIBLE);
					order_dian.setText(String.valueOf(bi * money));
				}
				
				// Falls back to the default unit string when the channel gives no currency name.
				String moneyName = PPSGameTWPayment.this.currentQudao.getMoneyName() == null 
						? PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit") : PPSGameTWPayment.this.currentQudao.getMoneyName();
				if (PPSGameTWPayment.this.currentQudao.getMoneyMap() != null && PPSGameTWPayment.this.currentQudao.getMoneyMap().size() > 0) {
					// A channel can show a different amount per order amount: for money 150 the
					// key is "150", and a mapped "5" shows as "5" plus the unit; an absent or
					// empty entry shows the raw amount.
					String temp = PPSGameTWPayment.this.currentQudao.getMoneyMap().get(String.valueOf(money));
					if (!TextUtils.isEmpty(temp)) {
						order_money.setText(temp + moneyName);
					} else {
						order_money.setText(money + moneyName);
					}
				} else {
					order_money.setText(money + moneyName);
				}
				
				
				order_name.setText(PPSGameTWPayment.this.list.get(position)
						.getBi_name());
				adapter.notifyDataSetChanged();
				
				// The confirm text is a format string whose placeholder is filled with the tapped
				// channel's name.
				String sAgeFormat1 = PPSResourcesUtil.getStringFormResouse(context,  "ppsgame_order_cofim"); 
				String sFinal1 = String.format(sAgeFormat1, PPSGameTWPayment.this.list.get(position).getQudao_name());
				commitButton.setText(sFinal1);
			}
		});
	}
	
	/**
	 * Used only by the web pay branch of onClick to switch fragments, so it must be set before a
	 * non-MyCard commit.
	 */
	public void setFragmentListener(PPSFragmentListener listener) {
		this.fragmentListener = listener;
	}

	/**
	 * The fragment given here is the one the web pay fragment replaces in that branch.
	 */
	public void setFromFragment(Fragment fragment, boolean isLeavePlatform) {
		this.fromFragment = fragment;
		this.isLeavePlatform = isLeavePlatform;
	}

	/**
	 * @param customParameter 自定义信息
	 */
	public void initQudao(int money, PPSQudao qudao, String customParameter) {
		// Amount and custom parameter are stored even when money is below 1 and the rest of the
		// setup is skipped.
		this.money = money;
		this.customParameter = customParameter;
		// Set before the grid is refreshed so the adapter already knows whether to draw logos.
		if("dk".equals( qudao.getType())) isDK = true;
		else isDK = false;
		// 初始化界面内容
		if (money >= 1) {
			PPSUser user = PPSGameLoginApi.getUser();
			String lastUserName = user.name;
			// Shows the user name, or the email when the name is null or only whitespace.
			if (lastUserName == null || lastUserName.trim().length() == 0) {
				lastUserName = user.email;
			}
			order_ppsname.setText(lastUserName);

			// With no child channels nothing is selected and currentQudao keeps its earlier value;
			// while it is null, commit asks for a choice as for a missing amount.
			if (qudao.getChildrenQudao() != null && qudao.getChildrenQudao().size() > 0) {
				// The adapter is given the same list reference, so grid positions and list indexes
				// match.
				this.list = qudao.getChildrenQudao();
				this.adapter.setData(this.list);
				// The first child is preselected, so the screen shows its points, amount, item
				// name and confirm text without a tap.
				this.adapter.setSelect(0);
				currentQudao = this.list.get(0);
				int bi = Integer.valueOf(currentQudao.getBi_per_rmb());
				
				if (bi == 0) {
					order_dian_title.setVisibility(View.GONE);
					order_dian.setVisibility(View.GONE);
				} else {
					order_dian_title.setVisibility(View.VISIBLE);
					order_dian.setVisibility(View.VISIBLE);
					order_dian.setText(String.valueOf(bi * money));
				}
				
				
				String moneyName = currentQudao.getMoneyName() == null 
						? PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit") : currentQudao.getMoneyName();
				if (currentQudao.getMoneyMap() != null && currentQudao.getMoneyMap().size() > 0) {
					String temp = currentQudao.getMoneyMap().get(String.valueOf(money));
					if (!TextUtils.isEmpty(temp)) {
						order_money.setText(temp + moneyName);
					} else {
						order_money.setText(money + moneyName);
					}
				} else {
					order_money.setText(money + moneyName);
				}
				
				order_name.setText(currentQudao.getBi_name());
				
				String sAgeFormat1 = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_cofim");
				String sFinal1 = String.format(sAgeFormat1, list.get(0).getQudao_name());
				commitButton.setText(sFinal1);
				
				// setData does not notify by itself, so this call is what makes the grid redraw
				// with the new children.
				this.adapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(this.context ,"", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: missing amount or pay method, below the minimum, above the maximum,
		// not logged in; only then is an order started.
		if (v.getId() == commitButton.getId()) {
			// 提交购买
			if (this.money <= 0 || currentQudao == null) {
				// A zero or negative amount, or no chosen channel, shows a prompt to choose an
				// amount.
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, 
						"ppsgame_paymen_choose_money"), false, null);
			} else if (money < PPSPaymetManager.PAYMENT_MIN_MONEY) {
				String sAgeFormat2 = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_min_money");
				String sFinal2 = String.format(sAgeFormat2, PPSPaymetManager.PAYMENT_MIN_MONEY);
				GeneraryUsing.createPPSGameDialog(context, sFinal2, false, null);
			} else if (money > PPSPaymetManager.PAYMENT_MAX_MONEY) {
				String sAgeFormat2 = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_max_money");
				String sFinal2 = String.format(sAgeFormat2, PPSPaymetManager.PAYMENT_MAX_MONEY);
				GeneraryUsing.createPPSGameDialog(context, sFinal2, false, null);
			} else {
				PPSUser user = PPSGameLoginApi.getUser();
				if (!PPSGameLoginApi.isLogin() || user == null || user.uid == null) {
					GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_payment_need_login"), false, null);
				} else {
					// MyCard channels create the order through the API first; every other type
					// opens a pay web page.
					if (PPSPaymetManager.MYCARD.equals(currentQudao.getType())) {
						// The progress dialog cannot be cancelled by the user, so it stays until
						// one of the two callbacks below dismisses it.
						this.dialog = PPSProgressDialog.createDialog(context, "pps_payment_progress_dialog");
						this.dialog.setCanceledOnTouchOutside(false);
						this.dialog.setCancelable(false);
						this.dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_loading"));
						this.dialog.show();
						
						// The order amount uses the channel's money map when it has an entry:
						// money 150 mapped to "5" orders 5; with no entry it orders 150. parseInt
						// throws if the mapped text is not an integer.
						int orderMoney = money;
						if (currentQudao.getMoneyMap() != null && currentQudao.getMoneyMap().size() > 0) {
							String temp = currentQudao.getMoneyMap().get(String.valueOf(money));
							if (!TextUtils.isEmpty(temp)) {
								orderMoney = Integer.parseInt(temp);
							}
						}
						PPSGamePaymentApi.paymentWithMyCard(context, currentQudao.getQudao_id(), 
								currentQudao.getQudao_name(), user.uid, currentQudao.getType(),
								currentQudao.getBank_code(), orderMoney, customParameter,
								new PPSGameApiListener<PPSPaymentApp>() {
									@Override
									public void loadFinish(PPSPaymentApp result) {
										// Dismissed first so the dialog closes on success, server
										// refusal and null result alike.
										PPSGameTWPayment.this.dialog.dismiss();
										if (result != null) {
											if (result.getIsSuccess()) {
												// The server's order code becomes the MyCard
												// transaction id; the charge call gets money, the
												// amount from initQudao, and the item name, then the
												// hosting activity is finished.
												MyCardActivity mycardActivity = new MyCardActivity((Activity) PPSGameTWPayment.this.context);
												mycardActivity.changeCP_TxID(String.valueOf(result.getOrder_code()));
												mycardActivity.callUniqueTransaction(PPSGameTWPayment.this.money, 
														PPSGameTWPayment.this.currentQudao.getBi_name());
												((Activity) PPSGameTWPayment.this.context).finish();
											} else {
												// A refused order shows the server's message in a
												// dialog.
												GeneraryUsing.createPPSGameDialog(
														PPSGameTWPayment.this.context, result
																.getMessage(), false, null);
											}
										} else {
											// A null result only shows a toast that the order
											// could not be created.
											GeneraryUsing.showToast(
													PPSGameTWPayment.this.context,
													PPSResourcesUtil.getStringFormResouse(
															PPSGameTWPayment.this.context, "ppsgame_payment_order_creat_wrong"));
										}
									}

									@Override
									public void loadFailed(String msg) {
										// Network or request failure shows the given message in a
										// dialog.
										PPSGameTWPayment.this.dialog.dismiss();
										GeneraryUsing.createPPSGameDialog(
												PPSGameTWPayment.this.context,
												msg, false, null);
									}
								});
					} else {
						// The web branch passes money itself; the money map is not used here.
						String loadUrl = PPSGamePaymentApi.getURLWithTw(context, currentQudao.getQudao_id(),
								currentQudao.getQudao_name(), user.uid, currentQudao.getType(), 
								currentQudao.getBank_code(), money, customParameter);
						PPSPurchasesWebFragment webFragment = new PPSPurchasesWebFragment(fragmentListener);
						Bundle argument = new Bundle();
						argument.putString("loadUrl", loadUrl);
						argument.putBoolean("isLeavePlatform", isLeavePlatform);
						webFragment.setArguments(argument);
						// Replaces fromFragment with the web fragment through the listener; a null
						// listener or fragment would fail here.
						fragmentListener.switchFragment(this.fromFragment, webFragment);
					}
				}
			}
		}
	}

	class GridViewAdapter extends BaseAdapter {
		/**
		 * -1 means no cell is highlighted until setSelect is called.
		 */
		private int hasSelect = -1;
		private List<PPSQudao> listResouse;
		private LayoutInflater mInflater;
		private Context context;

		public GridViewAdapter(Context context, List<PPSQudao> list) {
			this.listResouse = list;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setSelect(int position) {
			hasSelect = position;
		}

		/**
		 * Swaps the list without notifying; callers call notifyDataSetChanged afterwards.
		 */
		public void setData(List<PPSQudao> list) {
			this.listResouse = list;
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
			// New cells are inflated once and their child views cached in a ViewHolder tag;
			// recycled cells reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_twqudao_grid"), null);
				holder = new ViewHolder();
				holder.textview = (TextView) convertView.findViewById(PPSResourcesUtil.
						getViewID(context, "ppsgame_payment_twqudao"));
				holder.imageView = (ImageView) convertView.findViewById(PPSResourcesUtil.
						getViewID(context, "ppsgame_payment_twqudao_logo"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every cell gets either the selected or the normal background and text color, so a
			// recycled cell never keeps another cell's highlight.
			if (position == hasSelect) {
				holder.textview.setBackgroundResource(PPSResourcesUtil.
						getDrawableId(context, "ppsgame_tw_payment_btn2"));
				ColorStateList csl = context.getResources().getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_white"));
				if (csl != null) holder.textview.setTextColor(csl);
			} else {
				holder.textview.setBackgroundResource(PPSResourcesUtil.
						getDrawableId(context, "ppsgame_tw_payment_btn_1"));
				ColorStateList csl = context.getResources().getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_black"));
				if (csl != null) holder.textview.setTextColor(csl);
			}
			
			// In dk mode GASH and MyCard cells show a logo and their text is not set; other types,
			// and every cell outside dk mode, hide the logo and show the channel name.
			if (PPSGameTWPayment.this.isDK) {
				if("GASH".equals( listResouse.get(position).getType())) {
					holder.imageView.setVisibility(View.VISIBLE);
					holder.imageView.setImageResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_gash_logo"));
				} else if (PPSPaymetManager.MYCARD.equals(listResouse.get(position).getType())) {
					holder.imageView.setVisibility(View.VISIBLE);
					holder.imageView.setImageResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_mycard_logo"));
				} else {
					holder.imageView.setVisibility(View.GONE);
					holder.textview.setText(listResouse.get(position).getQudao_name());
				}
			} else {
				holder.imageView.setVisibility(View.GONE);
				holder.textview.setText(listResouse.get(position).getQudao_name());
			}
			
			return convertView;
		}
	}

	/**
	 * Caches a grid cell's text and logo views so getView skips findViewById on recycled cells.
	 */
	class ViewHolder {
		TextView textview;
		ImageView imageView;
	}
}
