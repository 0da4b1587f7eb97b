/*
 * Value object for one side-bar function button: id, name, icon URL, jump URL, plugin APK name,
 * usage code and activity name. It is filled either through the full constructor or field by field
 * through the setters.
 */
package com.ixlero.sdk.slidebar.module;

/**
 * @descripe 侧边栏功能按钮数据
 * 
 */
public class SlideBarItem {
	private String strBtnID;// 按钮id
	private String strBtnName;// 按钮名称
	private String strBtnIcon;// 按钮图标url
	private String strJumpUrl;// 浅链地址
	private String strApkName;// 插件名
	private int nBtnUsage;// 按钮用途
	private String strActivityName;// 插件全路径

	/**
	 * The package-private no-argument constructor leaves every String null and nBtnUsage at 0, so
	 * only code in this package can build an empty item and fill it.
	 */
	SlideBarItem() {
	}

	public SlideBarItem(String strBtnID, String strBtnName, String strBtnIcon,
			String strJumpUrl, String strApkName, int nBtnUsage,
			String strActivityName) {
		this.strBtnID = strBtnID;
		this.strBtnName = strBtnName;
		this.strBtnIcon = strBtnIcon;
		this.strJumpUrl = strJumpUrl;
		this.strApkName = strApkName;
		this.nBtnUsage = nBtnUsage;
		this.strActivityName = strActivityName;
	}

	public void setBtnID(String id) {
		strBtnID = id;
	}

	public void setBtnName(String name) {
		strBtnName = name;
	}

	public void setBtnIcon(String icon) {
		strBtnIcon = icon;
	}

	public void setBtnUsage(int usage) {
		nBtnUsage = usage;
	}

	public void setJumpUrl(String url) {
		strJumpUrl = url;
	}

	public void setApkName(String apk) {
		strApkName = apk;
	}

	public void setActivityName(String name) {
		strActivityName = name;
	}

	public String getBtnID() {
		return strBtnID;
	}

	public String getBtnName() {
		return strBtnName;
	}

	public String getBtnIcon() {
		return strBtnIcon;
	}

	public String getJumpUrl() {
		return strJumpUrl;
	}

	public String getApkName() {
		return strApkName;
	}

	public int getBtnUsage() {
		return nBtnUsage;
	}

	public String getActivityName() {
		return strActivityName;
	}
}
