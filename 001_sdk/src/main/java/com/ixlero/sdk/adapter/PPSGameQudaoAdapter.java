/*
 * Lists payment channels, each row showing the channel's logo and name, with one row marked as
 * selected. The selected position is kept in selectIndex, which starts at 0; setSelectIndex
 * changes it and invalidates the data set so every row redraws its background. The logo is a
 * drawable named by the channel's qudao_pic, which PPSQudao.setType fills in from the channel
 * type. Rows are recycled through a Holder stored in each view's tag.
 */
package com.ixlero.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.List;

/**
 * 支付渠道Listview 适配器
 */
public class PPSGameQudaoAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The list is expected to hold PPSQudao objects, because getView casts each item to that type.
	 */
	private List<PPSQudao> list;
	private LayoutInflater inflater;
	private int selectIndex = 0;
	
	public PPSGameQudaoAdapter(Context context, List<PPSQudao> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setDataSource(List<PPSQudao> list){
		// Sends no change notification, so the list shows the new channels only after a later
		// notification such as setSelectIndex.
		this.list = list;
	}
	
	public void setSelectIndex(int index){
		selectIndex = index;
		this.notifyDataSetInvalidated();
	}
	
	@Override
	public int getCount() {
		return list !=null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null && list.size() > position ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			// The holder and its view lookups are created only when a row is inflated; recycled
			// rows reuse them through the tag.
			convertView = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_qudao_listview"), null);
			holder = new Holder();
			holder.image = (ImageView)convertView.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_qudao_logo"));
			holder.name= (TextView)convertView.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_qudao_name"));
			convertView.setTag(holder);
		}
		
		holder = (Holder)convertView.getTag();
		PPSQudao qudao = (PPSQudao)getItem(position);
		// The logo is set only while its image view is visible, so a layout that hides the logo
		// also skips the drawable lookup.
		if(holder.image.getVisibility() == View.VISIBLE){
			String pic = qudao.getQudao_pic();
			// The drawable is found by the channel's picture name, for example "ppsgame_alipay"
			// for the PC Alipay type.
			holder.image.setImageResource(PPSResourcesUtil.getDrawableId(context, pic));
		}
		holder.name.setText(qudao.getQudao_name());
		// Both branches reset the background so a recycled row does not keep the selected look of
		// an earlier position.
		if(position == selectIndex){
			convertView.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_payment_list_pressed"));
		}else{
			convertView.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_payment_list_normal"));
		}
		return convertView;
	}
	
	public class Holder {
		public ImageView image;
		public TextView name; 
	}

}
