/*
 * Shows recharge order history rows: pay date, game name, the order id behind a localized label,
 * and the amount behind a yuan sign. parseSeverData turns a server JSON array into ItemDataBean
 * objects. Callers hand these to setDataList to replace the list or to addDataList to append a
 * page, and both call notifyDataSetChanged so the list redraws.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SliderbarRechargeInquiryListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<ItemDataBean> dataAry;
	
	public SliderbarRechargeInquiryListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setDataList(ArrayList<ItemDataBean> dataAry) {
		this.dataAry = dataAry;
		notifyDataSetChanged();
	}
	
	/**
	 * When no list is held yet, the given list itself becomes the backing list, so later pages are
	 * appended into that same object.
	 */
	public void addDataList(ArrayList<ItemDataBean> dataAry) {
		if (this.dataAry == null) {
			this.dataAry = dataAry;
		}else {
			this.dataAry.addAll(dataAry);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.dataAry == null ? 0 : this.dataAry.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.dataAry == null ? null : Integer.valueOf(0);
	}

	@Override
	public long getItemId(int arg0) {
		return (this.dataAry == null ? null : Integer.valueOf(0)).intValue();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		// Rows are recycled through an ItemViewHolder kept in the row tag; the four text views are
		// looked up by resource name only on first inflation.
		if (convertView == null) {
			convertView = this.inflater.inflate(PPSResourcesUtil.getLayoutId(this.context, "sliderbar_ppsgame_rechargeinquiry_item"), null);
			holder = new ItemViewHolder();
			holder.date = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(this.context, "sliderbar_recharge_item_tf1"));
			holder.gameName = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(this.context, "sliderbar_recharge_item_tf2"));
			holder.dingdan = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(this.context, "sliderbar_recharge_item_tf3"));
			holder.moneyNum = (TextView)convertView.findViewById(PPSResourcesUtil.getViewID(this.context, "sliderbar_recharge_item_tf4"));
			convertView.setTag(holder);
		}else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		ItemDataBean dataBean = this.dataAry.get(pos);
		holder.date.setText(dataBean.date);
		holder.gameName.setText(dataBean.gameName);
		int strId = PPSResourcesUtil.getStringId(this.context, "sliderbar_recharge_inquuiry_str5");
		// The order line is a localized prefix string followed by the raw ORDER_ID value.
		holder.dingdan.setText(this.context.getResources().getString(strId) + dataBean.dingdan);
		holder.moneyNum.setText("¥"+dataBean.moneyNum);
		return convertView;
	}
	
	private static class ItemViewHolder {
		public TextView date;
		public TextView gameName;
		public TextView dingdan;
		public TextView moneyNum;
	}
	
	/**
	 * Plain holder for one parsed row's strings, filled by parseSeverData.
	 */
	public static class ItemDataBean {
		public String date;
		public String gameName;
		public String dingdan;
		public String moneyNum;
	}
	
	/**
	 * Reads PAY_DATE, NAME, ORDER_ID and ORDER_MONEY_RMB from each object. A missing key, a
	 * non-object element or a PAY_DATE shorter than 10 characters throws inside the loop and drops
	 * only that entry; an empty array yields an empty list.
	 */
	public static ArrayList<ItemDataBean> parseSeverData(JSONArray jsonAry) {
		ArrayList<ItemDataBean> res = new ArrayList<ItemDataBean>();
		ItemDataBean tdb = null;
		int len = jsonAry.length();
		for (int i=0; i < len; i++) {
			try {
				tdb = new ItemDataBean();
				JSONObject json = jsonAry.getJSONObject(i);
				tdb.date = json.getString("PAY_DATE");
				// Keeps the first ten characters, so a value in yyyy-MM-dd HH:mm:ss form becomes
				// yyyy-MM-dd.
				tdb.date = tdb.date.substring(0, 10);
				tdb.gameName = json.getString("NAME");
				tdb.dingdan = json.getString("ORDER_ID");
				tdb.moneyNum = json.getString("ORDER_MONEY_RMB");
				res.add(tdb);
			} catch (Exception e) {
			}
		}
		return res;
	}

}
