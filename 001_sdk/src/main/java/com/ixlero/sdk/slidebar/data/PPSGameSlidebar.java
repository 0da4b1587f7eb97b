package com.ixlero.sdk.slidebar.data;

import android.app.Activity;

/**
 * 类名称：PPSGameSlidebar<br>
 * 功能简述：侧边栏入口<br>
 */

public class PPSGameSlidebar {

	private static PPSGameSlidebar mPPSGameSlidebar = null;
	/**
	 * 更新用户信息监听回调
	 */
	public OnUpdateUserInfoListener mUpdateUserInfo;

	private PPSGameSlidebar() {

	}

	/**
	 * Created lazily on first call; the null check and creation are not under a lock.
	 */
	public static PPSGameSlidebar getInstance() {
		if (mPPSGameSlidebar == null) {
			mPPSGameSlidebar = new PPSGameSlidebar();
		}
		return mPPSGameSlidebar;
	}

	/**
	 * 初始化侧边栏
	 * 
	 * @param context
	 *            上下文
	 * @param gameId
	 *            游戏ID
	 * @param authcookie
	 *            授权码(如果不存在传空字符串)
	 * @param uid
	 *            用户ID
	 * @param userName
	 *            用户名
	 * @param phone
	 *            用户手机号
	 * @param isGuestLogin
	 *            否是游客模式
	 * @param email
	 *            用户邮箱
	 * @param userIconUrl
	 *            用户头像
	 */
	public synchronized void initSlideBar(Activity context, String gameId,
			String authcookie, String uid, String userName, String phone,
			boolean isGuestLogin, String email, String userIconUrl) {
		// Synchronized only on this facade. All state lives in the manager, and calling this again
		// re-reads the cache and re-applies user data.
		PPSGameappManager.getInstance().initSlideBar(context, gameId,
				authcookie, uid, userName, phone, isGuestLogin, email,
				userIconUrl);
	}

	/**
	 * 取消侧边栏(在注销、退出游戏接口时调用此接口)
	 */
	public void cancellationSlidebar() {
		// Only the gift receiver is unregistered; the screen receiver and polling service stay
		// active.
		PPSGameappManager.getInstance().unRegisterGiftReciver();

	}

	public void setOnupdateUserInfoListener(
			OnUpdateUserInfoListener updateUserInfo) {
		// Holds a single listener; a later call replaces it. It fires only when an update
		// broadcast carries a non-empty new password.
		mUpdateUserInfo = updateUserInfo;
	}

	/**
	 * 
	 * 类名称：OnUpdateUserInfoListener<br>
	 * 功能简述：更新用户信息监听回调<br>
	 */
	public interface OnUpdateUserInfoListener {

		public void update(String userName, String newPassword);

	}
}
