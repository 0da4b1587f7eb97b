/*
 * Holds an upgrade descriptor parsed from the "upgrade" object of a JSON response: an upgrade
 * flag, a version number, a URL, an MD5 value and an extra JSON string.
 */
package com.ixlero.sdk.slidebar.util;

import org.json.JSONObject;

public class Upgrade {
	private boolean IS_UPGRADE = false;
	private int VERSION = -1;

	public boolean getIS_UPGRADE() {
		return IS_UPGRADE;
	}

	public void setIS_UPGRADE(boolean iS_UPGRADE) {
		IS_UPGRADE = iS_UPGRADE;
	}

	public int getVERSION() {
		return VERSION;
	}

	public void setVERSION(int vERSION) {
		VERSION = vERSION;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getJSON() {
		return JSON;
	}

	public void setJSON(String jSON) {
		JSON = jSON;
	}

	public String getMD5() {
		return MD5;
	}

	public void setMD5(String mD5) {
		MD5 = mD5;
	}

	private String URL = "";
	private String JSON = "";
	private String MD5 = "";

	/**
	 * Returns null for empty input, malformed JSON, or a missing or non-object "upgrade" entry.
	 * Absent fields inside it take the opt defaults of false, 0 and empty strings, which replace
	 * field initializers such as VERSION = -1.
	 */
	public static Upgrade getUpgradeFromJson(String json) {
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(json);
			JSONObject upgrade = jo.getJSONObject("upgrade");
			if (upgrade == null) {
				return null;
			}
			Upgrade mUpgrade = new Upgrade();
			mUpgrade.setIS_UPGRADE(upgrade.optBoolean("IS_UPGRADE"));
			mUpgrade.setVERSION(upgrade.optInt("VERSION"));
			mUpgrade.setURL(upgrade.optString("URL"));
			mUpgrade.setMD5(upgrade.optString("MD5"));
			mUpgrade.setJSON(upgrade.optString("JSON"));
			return mUpgrade;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
