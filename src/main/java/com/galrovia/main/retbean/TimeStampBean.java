/*
 * Gson target for a server time reply carrying the time both as a long timestamp and as a datetime
 * string. The body reports view type 0 and the outer bean reports 1.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

public class TimeStampBean extends StatusBean implements CmInterface.IViewType {

	public static class Body implements CmInterface.IViewType {

		@SerializedName("timestamp")
		public long pTimeStamp;

		@SerializedName("datetime")
		public String pDateTime;

		@SerializedName("status")
		public int status;

		@Override
		public int getType() {
			return 0;
		}
	}

	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 1;
	}

}
