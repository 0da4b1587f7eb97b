/*
 * Holds one sidebar push message for a game, and turns the server's JSON reply into a list of
 * these messages. getSlidebarGamePushSingleMListFromJSONObject reads the reply envelope (status,
 * last_updated, list) and hands each array entry to getSlidebarGamePushSingleMFromJSONObject. That
 * method copies the envelope values onto every message and fills in the per-message fields.
 * Instances are Serializable, so a message can travel as an intent extra. The local read and open
 * flags are left at their defaults by both parsers.
 */
package com.ixlero.sdk.slidebar.module;

import com.ixlero.sdk.slidebar.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侧边栏游戏推送消息数据实体类
 * 
 *
 */
public class SlidebarGamePushSingleM implements Serializable {
	private static final long serialVersionUID = 2839635421573381041L;
	/**
	 * String fields start as empty strings, so an instance that was never filled from JSON returns
	 * "" from its getters rather than null.
	 */
	private String GAME_ID = "";
	private String MESSAGE_ID = "";
	private String TITLE = "";
	private String PUBLISH_TIME = "";
	private String OPEN_TYPE = "";
	private String ICON_URL = "";
	private String CLICK_URL = "";
	private String CONTENT = "";
	private String STATUS = "";
	private String GAME_FLAG = "";
	private String FREQUENCY = "";
	private String  GAME_DOWNLOAD="";
	/**
	 * These hold the reply-level status and update stamp, copied from the JSON envelope onto each
	 * message; STATUS above is read from the message itself instead. last_updated has no default
	 * and stays null until set.
	 */
	private int status = 0;
	private String last_updated;
	/**
	 * Local read marker, 0 by default; neither parser touches it.
	 */
	private int isRead = 0;
	private boolean isNeedOpen=false;
	
	
	
	
	
	
	

	public boolean isNeedOpen() {
		return isNeedOpen;
	}

	public void setNeedOpen(boolean isNeedOpen) {
		this.isNeedOpen = isNeedOpen;
	}

	public String getGAME_ID() {
		return GAME_ID;
	}

	public void setGAME_ID(String gAME_ID) {
		GAME_ID = gAME_ID;
	}

	public String getMESSAGE_ID() {
		return MESSAGE_ID;
	}

	public void setMESSAGE_ID(String mESSAGE_ID) {
		MESSAGE_ID = mESSAGE_ID;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getPUBLISH_TIME() {
		return PUBLISH_TIME;
	}

	public void setPUBLISH_TIME(String pUBLISH_TIME) {
		PUBLISH_TIME = pUBLISH_TIME;
	}

	public String getOPEN_TYPE() {
		return OPEN_TYPE;
	}

	public void setOPEN_TYPE(String oPEN_TYPE) {
		OPEN_TYPE = oPEN_TYPE;
	}

	public String getICON_URL() {
		return ICON_URL;
	}

	public void setICON_URL(String iCON_URL) {
		ICON_URL = iCON_URL;
	}

	public String getCLICK_URL() {
		return CLICK_URL;
	}

	public void setCLICK_URL(String cLICK_URL) {
		CLICK_URL = cLICK_URL;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getGAME_FLAG() {
		return GAME_FLAG;
	}

	public void setGAME_FLAG(String gAME_FLAG) {
		GAME_FLAG = gAME_FLAG;
	}

	public String getFREQUENCY() {
		return FREQUENCY;
	}

	public void setFREQUENCY(String fREQUENCY) {
		FREQUENCY = fREQUENCY;
	}
	
	
	
/**
 * Returns null for a null or empty-text object, and when the envelope lacks status, last_updated
 * or list (getInt, getString and getJSONArray throw JSONException, which is caught). Otherwise
 * each entry that parses is added in array order; an entry whose parse returns null is left out,
 * so the result can be shorter than the array. Example: {status:1,last_updated:"t",list:[a,b]}
 * gives two messages, both with status 1 and last_updated "t".
 */
public static	List<SlidebarGamePushSingleM> getSlidebarGamePushSingleMListFromJSONObject(JSONObject jo) {
		if (jo == null || StringUtil.isEmpty(jo.toString())) {
			return null;
		}
		try {
			int status = jo.getInt("status");
			String last_updated = jo.getString("last_updated");
			JSONArray mListArray = jo.getJSONArray("list");
			if (mListArray == null && StringUtil.isEmpty(mListArray.toString())) {
				return null;
			}
			List<SlidebarGamePushSingleM> mSlidebarGamePushSingleMs = new ArrayList<SlidebarGamePushSingleM>();
			int length = mListArray.length();
			System.out.println("array.length()=" + length);
			for (int i = 0; i < length; i++) {
				JSONObject data = mListArray.optJSONObject(i);
				SlidebarGamePushSingleM mSlidebarGamePushSingleM = getSlidebarGamePushSingleMFromJSONObject(data, status, last_updated);
				if (mSlidebarGamePushSingleM != null) {
					mSlidebarGamePushSingleMs.add(mSlidebarGamePushSingleM);
				}
			}
			return mSlidebarGamePushSingleMs;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * GAME_ID and ID (stored as MESSAGE_ID) are required: getString throws JSONException when
	 * either key is missing, and the method then returns null. All other keys use optString, so a
	 * missing key becomes an empty string. The envelope values are set before parsing, so every
	 * returned instance carries them.
	 */
	public static SlidebarGamePushSingleM getSlidebarGamePushSingleMFromJSONObject(JSONObject jo, int status, String last_updated){
		SlidebarGamePushSingleM mSlidebarGamePushSingleM = new SlidebarGamePushSingleM();
		mSlidebarGamePushSingleM.setStatus(status);
		mSlidebarGamePushSingleM.setLast_updated(last_updated);
		try {
			mSlidebarGamePushSingleM.GAME_ID = jo.getString("GAME_ID")==null?"":jo.getString("GAME_ID");
			mSlidebarGamePushSingleM.MESSAGE_ID = jo.getString("ID")==null?"":jo.getString("ID");
			mSlidebarGamePushSingleM.TITLE = jo.optString("TITLE");
			mSlidebarGamePushSingleM.PUBLISH_TIME = jo.optString("PUBLISH_TIME");
			mSlidebarGamePushSingleM.OPEN_TYPE = jo.optString("OPEN_TYPE");
			mSlidebarGamePushSingleM.ICON_URL = jo.optString("ICON_URL");
			mSlidebarGamePushSingleM.CLICK_URL = jo.optString("CLICK_URL");
			mSlidebarGamePushSingleM.CONTENT = jo.optString("CONTENT");
			mSlidebarGamePushSingleM.STATUS = jo.optString("STATUS");
			mSlidebarGamePushSingleM.GAME_FLAG = jo.optString("GAME_FLAG");
			mSlidebarGamePushSingleM.FREQUENCY = jo.optString("FREQUENCY");
			mSlidebarGamePushSingleM.setGAME_DOWNLOAD(jo.optString("GAME_DOWNLOAD"));
			return mSlidebarGamePushSingleM;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getLast_updated() {
		return last_updated;
	}

	public void setLast_updated(String last_updated) {
		this.last_updated = last_updated;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getGAME_DOWNLOAD() {
		return GAME_DOWNLOAD;
	}

	public void setGAME_DOWNLOAD(String gAME_DOWNLOAD) {
		GAME_DOWNLOAD = gAME_DOWNLOAD;
	}
	
	

	
}
