/*
 * Holds only a response header. isOk reads header.code and treats 0 as success, so the header must
 * be set, or the call throws NullPointerException.
 */
package com.galrovia.main.pojo;

import com.google.gson.annotations.SerializedName;

public class NoResultBean {
	public static class CommonHeader {
		@SerializedName("code")
		public int code;

		@SerializedName("desc")
		public String desc;

		@SerializedName("exe_time")
		public String exe_time;
		
		@SerializedName("info")
		public String info;
	}

	public boolean isOk() {
		return header.code == 0;
	}

	public String error() {
		if (header != null) {
			return "Unknow";
		} else {
			return "Unknow";
		}
	}

	@SerializedName("header")
	public CommonHeader header;
}
