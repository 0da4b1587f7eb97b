/*
 * Abstract contract that the host instantiates from the plugin's class and calls to start or tear
 * down the sidebar.
 */
package com.ixlero.sdk.slidebar.data;

import android.app.Activity;

public abstract class PPSGameappManager{
	
	public abstract void initSlideBar(Activity context,String gameId,String authcookie,
			String uid,String userName,String phone,boolean isGuestLogin,String email,String userIconUrl);
	
	public abstract void destorySlideBar();
}
