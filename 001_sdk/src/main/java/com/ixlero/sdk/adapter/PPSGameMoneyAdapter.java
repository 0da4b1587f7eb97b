/*
 * Feeds a grid of payment amounts, showing each amount string with a unit string appended and
 * highlighting one selected cell. The selected position is kept in selectIndex, which starts at 0.
 * setSelectItem changes it and invalidates the data set so the grid redraws every cell with either
 * the pressed or the normal background. The amounts arrive through setDataSource after
 * construction, and until then the grid has no cells. Cells are recycled through a holder kept in
 * each view's tag.
 */
package com.ixlero.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.List;

/**
 * 支付金额选择 
 */
public class PPSGameMoneyAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<String> moneyList;
	/**
	 * The selection is not checked against the list size, so an index past the end highlights no
	 * cell.
	 */
	private int selectIndex = 0;
	
	public PPSGameMoneyAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDataSource(List<String> moneyList){
		// Sends no change notification, so the grid picks up the new list only on a later
		// notification such as setSelectItem.
		this.moneyList = moneyList;
	}
	
	public List<String> getDataSource(){
		return moneyList;
	}
	
	public void setSelectItem(int position){
		this.selectIndex = position;
		// Invalidating makes every visible cell rebind, which moves the highlight from the old
		// cell to the new one.
		this.notifyDataSetInvalidated();
	}
	
	public int getSelectIndex(){
		return selectIndex;
	}
	
	@Override
	public int getCount() {
		return moneyList !=null ? moneyList.size():0;
	}

	@Override
	public String getItem(int position) {
		// A position past the end returns null instead of throwing.
		return moneyList != null && position < moneyList.size() ? moneyList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			GridHolder holder = new GridHolder();
			// The holder is built only when a view is inflated; later calls read it back from the
			// tag.
			convertView = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_money_grid"), null);
			holder.moneyText = (TextView)convertView.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_money"));
			convertView.setTag(holder);
		}
		
		// For example, item "10" shows as "10" followed by the unit string, which is looked up by
		// resource name.
		String money = getItem(position) + PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit");
		GridHolder holder = (GridHolder) convertView.getTag();
		holder.moneyText.setText(money);
		
		// Both branches set the background and the text color so that a recycled cell that was
		// once selected does not keep its highlight.
		if(position == selectIndex){
			convertView.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_money_pressed"));
			holder.moneyText.setTextColor(context.getResources().getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_white")));
		}else{
			convertView.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_money"));
			holder.moneyText.setTextColor(context.getResources().getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_gray")));
		}
		return convertView;
	}

	public class GridHolder{
		TextView moneyText;
	}
}
