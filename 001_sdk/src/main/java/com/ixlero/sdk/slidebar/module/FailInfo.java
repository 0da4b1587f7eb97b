/*
 * Holds the details of one failure event, such as a dropped connection: phone, network and failure
 * type, time and URL, all as Strings. The fields are public, so the accessors are optional, and
 * unset fields are null.
 */
package com.ixlero.sdk.slidebar.module;

/**
 * 功能描述 各种错误信息(如网络断开)实体类
 * 
 */
public class FailInfo {
	public String phone_type;
	public String off_type;
	public String net_type;
	public String off_time;
	public String off_url;

	public String getPhone_type() {
		return phone_type;
	}

	public void setPhone_type(String phone_type) {
		this.phone_type = phone_type;
	}

	public String getNet_type() {
		return net_type;
	}

	public void setNet_type(String net_type) {
		this.net_type = net_type;
	}

	public String getOff_time() {
		return off_time;
	}

	public void setOff_time(String off_time) {
		this.off_time = off_time;
	}

	public String getOff_url() {
		return off_url;
	}

	public void setOff_url(String off_url) {
		this.off_url = off_url;
	}

	public String getOff_type() {
		return off_type;
	}

	public void setOff_type(String off_type) {
		this.off_type = off_type;
	}
}
