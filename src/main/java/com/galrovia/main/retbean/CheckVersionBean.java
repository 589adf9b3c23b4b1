/*
 * Gson model for a version-check response. The body carries the latest version text, a
 * force-update flag and a status code, with both flags kept as the server sends them.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

public class CheckVersionBean extends StatusBean implements CmInterface.IViewType{

	@SerializedName("body")
	public Body body;
	
	public static class Body implements CmInterface.IViewType{
		/**
		 * Read from the key forc_update and kept as a String. Callers compare its text themselves,
		 * because nothing here converts it to a boolean.
		 */
		@SerializedName("forc_update")
		public String force_update;
		
		@SerializedName("version")
		public String version;
		
		@SerializedName("status")
		public int status;
		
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
