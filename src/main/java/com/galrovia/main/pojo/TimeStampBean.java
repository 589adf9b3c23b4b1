/*
 * Gson model of a server-time response whose body gives the time both as a datetime string and as
 * a numeric timestamp.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

public class TimeStampBean extends StatusBean implements CmInterface.IViewType {

	@Override
	public int getType() {
		return 1;
	}
	@SerializedName("body") public Body body;
	
	public static class Body implements CmInterface.IViewType{
		/**
		 * 服务器当前时间
		 */
		@SerializedName("datetime") public String pDateTime;
		@SerializedName("timestamp") public long pTimeStamp;
		@SerializedName("status") public int status;
		/**
		 * Reports view type 0, the only getType in these models that does not return 1.
		 */
		@Override
		public int getType() {
			return 0;
		}
	}

}
