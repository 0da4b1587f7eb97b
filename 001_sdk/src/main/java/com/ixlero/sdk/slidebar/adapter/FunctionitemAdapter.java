package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.module.PlugInfo;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.util.AsyncImageLoader;

import java.io.File;
import java.util.List;

/**
 * 功能列表(GridView)的adapter: 每格一个模块, 下载进度条以MODULE_PATH为tag,
 * 待下载/待更新标记以MODULE_PATH+"update_icon"为tag
 */
public class FunctionitemAdapter extends BaseAdapter {
	private Context context;
	private List<PlugInfo> plugInfos;

	public FunctionitemAdapter(Context context, List<PlugInfo> plugInfos) {
		this.context = context;
		this.plugInfos = plugInfos;
	}

	@Override
	public int getCount() {
		return plugInfos == null ? 0 : plugInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return plugInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					PPSResourcesUtil.getLayoutId(context, "slidebar_ppsgame_functionlist_item"), null);
		}
		PlugInfo plugInfo = plugInfos.get(position);
		ImageView icon = (ImageView) convertView.findViewById(PPSResourcesUtil.getViewID(context,
				"slidebar_function_item_icon"));
		TextView name = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context,
				"slidebar_function_item_name"));
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(PPSResourcesUtil.getViewID(
				context, "slidebar_function_item_progress"));
		ImageView updateIcon = (ImageView) convertView.findViewById(PPSResourcesUtil.getViewID(
				context, "slidebar_function_item_update_icon"));

		name.setText(plugInfo.getMODULE_NAME());
		AsyncImageLoader.setImageViewFromUrl(plugInfo.getICON_URL(), icon);
		progressBar.setTag(plugInfo.getMODULE_PATH());
		updateIcon.setTag(plugInfo.getMODULE_PATH() + "update_icon");
		// 本地没有该模块, 或与服务器的MD5不同时, 显示待下载标记
		File plug = new File(Environment.getExternalStorageDirectory() + "/ppsslidebar/plug/"
				+ plugInfo.getMODULE_NAME() + ".apk");
		boolean isReady = plug.exists() && plugInfo.getMD5().equalsIgnoreCase(Utils.getFileMD5(plug));
		updateIcon.setVisibility(isReady ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
