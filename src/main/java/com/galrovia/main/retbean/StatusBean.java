/*
 * Base of most reply beans here: it gives the header object and the top-level code and desc fields
 * that Gson fills. isOk checks the code inside header, and isSuccess checks the top-level code;
 * each treats 0 as success.
 */
package com.galrovia.main.retbean;

import com.google.gson.annotations.SerializedName;

public class StatusBean {
	public static class CommonHeader {
		@SerializedName("code")
		public int code;

		@SerializedName("desc")
		public String desc;

		@SerializedName("info")
		public String info;

		@SerializedName("exe_time")
		public String exe_time;
	}
	
	public boolean isOk() {
		return (header.code == 0);
	}

	public String error() {
		return "Unknow";
	}

	@SerializedName("header")
	public CommonHeader header;

	@SerializedName("desc")
	public String desc;

	@SerializedName("code")
	public int code;
	
	public boolean isSuccess() {
		return code == 0;
	}
}
