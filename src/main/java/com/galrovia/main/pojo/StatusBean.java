/*
 * Base class for responses that share a header of code, execution time, description and info. isOk
 * treats code 0 as success and needs header to be non-null.
 */
package com.galrovia.main.pojo;

import com.google.gson.annotations.SerializedName;

public class StatusBean {
	
	public boolean isOk(){
		return (header.code == 0);
	}
	
	@SerializedName("header") 
	public CommonHeader header;
	
	public static class CommonHeader {
		@SerializedName("code") public int code;
		@SerializedName("exe_time") public String exe_time;
		@SerializedName("desc") public String desc;
		@SerializedName("info") public String info;
	}
	
	public String error() {
		return "Unknow";
	}
}
