/*
 * Callback contract for the binding popup: each constant names a user action passed as case_res,
 * with optional string values alongside.
 */
package com.ixlero.sdk.slidebar.listener;

/**
 * 侧边栏变现回调事件
 */
public interface PPSGamePopResListener {

	final int res_left_just_close = 1;// 管理界面 成功绑定，点击关闭
	final int res_left_go_forum = 2;// 管理界面 成功绑定，点击进入论坛

	final int res_identify_ok = 3;// 绑定进度中，点击确认，或点击返回键，均取消绑定，关闭

	final int res_get_bind_code = 4;// 绑定进度中，点击'点击获取验证码'

	final int res_request_bind = 5;// 绑定进度中，点击'确认绑定'

	public void pop_res_call_back(int case_res, String... value);

}
