/*
 * Plain holder for one installed app's name, package, version, icon, size and install position.
 */
package com.ixlero.sdk.services;

import android.graphics.drawable.Drawable;

public class PPSAppInfo {
	public String name = "";
	public String packageName = "";
	public String versionName = "";
	public int versionCode = 0;
	public Drawable icon = null;
	public String appIcon = "";
	public long size;
	public String installPostion;
	
	@Override
	public String toString() {
		// The icon fields are left out, and no separator is placed between name and packageName.
		return  "name => " + this.name + 
				"packageName => " + this.packageName + 
				", versionName => " + this.versionName + 
				", versionCode => " + this.versionCode + 
				", size => " + this.size + 
				", installPostion => " + this.installPostion;
	}
}
