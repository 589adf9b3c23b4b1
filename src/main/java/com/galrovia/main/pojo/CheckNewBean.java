/*
 * Holds the parsed answer to a check for new items: a body with a timestamp and an unread count,
 * both exposed as view type 1.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface.IViewType;
import com.google.gson.annotations.SerializedName;

public class CheckNewBean extends StatusBean  implements IViewType{
	
	public static class Body  implements IViewType{
		
		@SerializedName("timestamp")
		public long timeStamp;
		
		@SerializedName("unread_count")
		public int pUnreadCount;

		@Override
		public int getType() {
			return 1;
		}
	}
	

	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 1;
	}
}
