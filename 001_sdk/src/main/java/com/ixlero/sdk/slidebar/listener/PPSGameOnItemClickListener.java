package com.ixlero.sdk.slidebar.listener;

/**
 * 侧拉菜单点击的回调接口
 * 
 */
public interface PPSGameOnItemClickListener {
  
	/**
	 * <p>
	 * Description:左边侧拉菜单点击回调
	 * </p>
	 * 
	 * @param view_position
	 *            为视图的位置
	 */
	void onMenuItemClick(int view_position);
 
}
