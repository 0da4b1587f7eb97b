/*
 * Holds one player's game ID, auth cookie, user ID, user name and phone number as plain strings.
 * The getters are public, but the setters are package-private, so only classes in this package can
 * change a value after construction. The no-argument constructor leaves every field null.
 */
package com.ixlero.sdk.slidebar.data;

/**
 * 类名称：PPSGameappInfo<br>
 * 功能简述：信息类<br>
 */

public class PPSGameappInfo {

	private String strGameID;


	private String authcookie;

	private String strUid;

	private String strUserName;

	private String strPhoneNum;

	public PPSGameappInfo() {

	}

	/**
	 * Stores the five values exactly as given, with no empty or null checks, so a null argument
	 * comes back unchanged from its getter.
	 */
	public PPSGameappInfo(String strGameID,String authcookie, String strUid, String strUserName,
			String strPhoneNum) {
		this.strGameID=strGameID;
		this.authcookie = authcookie;
		this.strUid = strUid;
		this.strUserName = strUserName;
		this.strPhoneNum = strPhoneNum;
	}

	void setGameID(String strGameID) {
		this.strGameID = strGameID;
	}

	void setAuthcookie(String authcookie) {
		this.authcookie = authcookie;
	}

	void setUid(String strUid) {
		this.strUid = strUid;
	}

	void setUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	void setPhoneNum(String strPhoneNum) {
		this.strPhoneNum = strPhoneNum;
	}

	public String getGameID() {
		return strGameID;
	}

	public String getAuthcookie() {
		return authcookie;
	}

	public String getUid() {
		return strUid;
	}

	public String getUserName() {
		return strUserName;
	}

	public String getPhoneNum() {
		return strPhoneNum;
	}

}
