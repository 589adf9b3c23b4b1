/*
 * Gson model for an unread-check response: the body carries an unread count and a server
 * timestamp. The outer bean and the body both report view type 1.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

public class CheckNewBean extends StatusBean implements CmInterface.IViewType{

	@SerializedName("body")
	public Body body;
	
	public static class Body implements CmInterface.IViewType{
		@SerializedName("unread_count")
		public int pUnreadCount;
		
		/**
		 * Held as a long, so timestamp values beyond the int range still deserialize.
		 */
		@SerializedName("timestamp")
		public long timeStamp;
		
		@Override
		public int getType() {
			return 1;
		}
	}
	@Override
	public int getType() {
		return 1;
	}
}
