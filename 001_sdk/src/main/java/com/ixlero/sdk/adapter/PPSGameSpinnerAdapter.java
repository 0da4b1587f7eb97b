/*
 * Supplies text rows for a drop-down list of recharge methods, one string per row. Strings arrive
 * through setDataSource after construction, and until then there are no rows. Each row keeps a
 * holder in its tag so recycled rows skip the view lookup. Only getView is overridden, so
 * BaseAdapter's default getDropDownView draws the opened list with these same rows.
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
 * 充值方式编辑框 
 */
public class PPSGameSpinnerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<String> dataSource;
	
	public PPSGameSpinnerAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setDataSource(List<String> dataSource){
		// Sends no change notification; the spinner picks up the new list only after the caller
		// notifies it.
		this.dataSource = dataSource;
	}

	@Override
	public int getCount() {
		return dataSource != null ? dataSource.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return dataSource != null && position < dataSource.size() ? dataSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpinnerHolder holder = null;
		if(convertView == null){
			holder = new SpinnerHolder();
			convertView = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_spinner_item"), null);
			// The layout and its text view share the resource name "ppsgame_spinner_item", once
			// looked up as a layout id and once as a view id.
			holder.textView = (TextView)convertView.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_spinner_item"));
			convertView.setTag(holder);
		}else{
			// A recycled view still carries the holder attached when it was first inflated.
			holder = (SpinnerHolder)convertView.getTag();
		}
		
		holder.textView.setText(getItem(position));
		
		return convertView;
	}

	public class SpinnerHolder{
		TextView textView;
	}
}
