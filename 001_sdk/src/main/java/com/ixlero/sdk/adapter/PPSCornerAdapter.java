/*
 * Supplies rows for a list whose items are maps, choosing a row layout by position so the first,
 * last, middle and lone rows each get their own layout resource, looked up by name at run time.
 * Each row shows the map's "title" value as text and, when the map has an "image" key, sets that
 * value as an image resource id.
 */
package com.ixlero.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带圆角的 ListView 数据适配器
 */
public class PPSCornerAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Each map must hold a "title" key; "image" is optional and holds a resource id as an Integer
	 * or a decimal string.
	 */
	private List<HashMap<String,Object>> dataSource;
	
	public PPSCornerAdapter(Context context, List<HashMap<String, Object>> dataSource) {
		super();
		this.context = context;
		this.dataSource = dataSource;
	}

	@Override
	public int getCount() {
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource == null ? 0 : dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Two or more items give top, middle and bottom rows: with three items, position 0 is top,
		// 1 is middle and 2 is bottom, and with two items there is no middle. A single item uses
		// the "single" layout.
		if(dataSource.size() > 1){
			if (position == 0) {
				view = View.inflate(context, PPSResourcesUtil.getLayoutId(context, "pps_listview_item_top"), null);
			} else if (position == dataSource.size() - 1) {
				view = View.inflate(context, PPSResourcesUtil.getLayoutId(context, "pps_listview_item_bottom"), null);
			} else {
				view = View.inflate(context, PPSResourcesUtil.getLayoutId(context, "pps_listview_item_middle"), null);
			}
		} else {
			view = View.inflate(context, PPSResourcesUtil.getLayoutId(context, "pps_listview_item_single"), null);
		}
		// A new row is inflated on every call and convertView is never reused.
		TextView title = (TextView)view.findViewById(PPSResourcesUtil.getViewID(context, "item_title"));
		ImageView image = (ImageView)view.findViewById(PPSResourcesUtil.getViewID(context, "item_image"));
		Map<String,Object> item = dataSource.get(position);
		// The title value is shown through its toString.
		title.setText(item.get("title").toString());
		if(item.containsKey("image")){
			// The value is turned into text and then parsed as an int, so both Integer and numeric
			// string values work; a non-numeric value throws NumberFormatException.
			image.setImageResource(Integer.parseInt(item.get("image").toString()));
		}
		return view;
	}

}
