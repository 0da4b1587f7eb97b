package com.ixlero.sdk.slidebar.module;

import android.content.pm.PackageInfo;

/***
 * 功能描述
 * 插件管理界面:已安装的游戏数据信息获取到时，封装成 于 平台服务端返回数据 对应的数据
 * 
 */
public class PluginItem {
	/**
	 * Ties an installed package's info to its file path for the plugin screen.
	 */
	public String pluginPath;
	public PackageInfo packageInfo;
}
