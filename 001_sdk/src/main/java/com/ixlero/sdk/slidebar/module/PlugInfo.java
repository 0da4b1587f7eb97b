/*
 * Describes one plugin module as the server returns it and turns JSON into such objects.
 * getPlugInfoListFromJSONArray parses the response text, takes its "list" array and passes each
 * entry to getPlugInfoFromJSONObject, dropping entries that come back null. Fields start as empty
 * strings rather than null.
 */
package com.ixlero.sdk.slidebar.module;

import com.ixlero.sdk.slidebar.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 已安装的游戏，插件化服务端返回的字段
 * 
 */
public class PlugInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java-serialized instances readable as long as the fields stay
	 * the same.
	 */
	private static final long serialVersionUID = -6256460684296411234L;
	private String MODULE_ID;
	private String MODULE_NAME;
	private String MODULE_PATH;
	private String MD5;
	private String IS_PLUGIN;
	private String PLUGIN_VERSION;
	private String ICON_URL;

	public PlugInfo() {
		MODULE_ID = "";
		MODULE_NAME = "";
		MODULE_PATH = "";
		MD5 = "";
		IS_PLUGIN = "";
		PLUGIN_VERSION = "";
		ICON_URL = "";
	}

	public String getICON_URL() {
		return ICON_URL;
	}

	public void setICON_URL(String mICON_URL) {
		ICON_URL = mICON_URL;
	}

	public String getMODULE_ID() {
		return MODULE_ID;
	}

	public void setMODULE_ID(String mMODULE_ID) {
		MODULE_ID = mMODULE_ID;
	}

	public String getMODULE_NAME() {
		return MODULE_NAME;
	}

	public void setMODULE_NAME(String mODULE_NAME) {
		MODULE_NAME = mODULE_NAME;
	}

	public String getMODULE_PATH() {
		return MODULE_PATH;
	}

	public void setMODULE_PATH(String mODULE_PATH) {
		MODULE_PATH = mODULE_PATH;
	}

	public String getMD5() {
		return MD5;
	}

	public void setMD5(String mD5) {
		MD5 = mD5;
	}

	public String getIS_PLUGIN() {
		return IS_PLUGIN;
	}

	public void setIS_PLUGIN(String iS_PLUGIN) {
		IS_PLUGIN = iS_PLUGIN;
	}

	public String getPLUGIN_VERSION() {
		return PLUGIN_VERSION;
	}

	public void setPLUGIN_VERSION(String pLUGIN_VERSION) {
		PLUGIN_VERSION = pLUGIN_VERSION;
	}

	/**
	 * <p>
	 * Description:json转对象
	 * <p>
	 * </p>
	 * 
	 * @param o
	 * @return
	 */
	public static PlugInfo getPlugInfoFromJSONObject(JSONObject o) {
		if (StringUtil.isEmpty(o + ""))
			return null;
		PlugInfo mPlugInfo = new PlugInfo();
		try {
			// org.json getString throws JSONException for a missing key, so any absent key among
			// these six makes the whole method return null; each value is read twice.
			mPlugInfo
					.setMODULE_ID(o.getString("MODULE_ID") == null ? "" : o
							.getString("MODULE_ID"));
			mPlugInfo.setMODULE_NAME(o.getString("MODULE_NAME") == null ? ""
					: o.getString("MODULE_NAME"));
			mPlugInfo
					.setMODULE_PATH(o.getString("MODULE_PATH") == null ? ""
							: o.getString("MODULE_PATH"));
			mPlugInfo.setMD5(o.getString("MD5") == null ? "" : o
					.getString("MD5"));
			mPlugInfo.setIS_PLUGIN(o.getString("IS_PLUGIN") == null ? "" : o
					.getString("IS_PLUGIN"));
			mPlugInfo.setPLUGIN_VERSION(o.getString("PLUGIN_VERSION") == null ? "" : o.getString("PLUGIN_VERSION"));
			// ICON_URL has its own try, so a missing icon key leaves the default empty string
			// instead of discarding the entry.
			try {
				mPlugInfo.setICON_URL(o.getString("ICON_URL") == null ? ""
						: o.getString("ICON_URL"));
			} catch (Exception e) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return mPlugInfo;
	}

	/***
	 * json数组转对象的list：插件化
	 * 
	 */
	public static List<PlugInfo> getPlugInfoListFromJSONArray(String msg){
		try {
			// Malformed text or a missing "list" key throws JSONException, which is caught below,
			// and the method then returns null.
			JSONObject json = new JSONObject(msg);
			if(json == null)
				return null;
			JSONArray array = json.getJSONArray("list");
			if (StringUtil.isEmpty(array + ""))
				return null;
			int n = array.length();
			List<PlugInfo> list = new ArrayList<PlugInfo>();
			for (int i = 0; i < n; i++) {
				// Entries for which getPlugInfoFromJSONObject returns null are skipped, so the
				// result can be shorter than the array.
				JSONObject o = array.optJSONObject(i);
				PlugInfo mPlugInfo = getPlugInfoFromJSONObject(o);
				if (mPlugInfo != null)
					list.add(mPlugInfo);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
