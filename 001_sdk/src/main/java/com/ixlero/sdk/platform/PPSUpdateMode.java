package com.ixlero.sdk.platform;

/**
 * 更新模式
 */
public enum PPSUpdateMode {
	/**
	 * Enum order is not read anywhere in the shown code; values are used by name.
	 */
	PPSUPDATE, // 强制更新
	GAMEUPDATE, // 游戏不自己处理，走SDK的更新模式。 
	NOTUPDATE  //不更新
}
