/*
 * Holds the parsed version-check answer: a body with a version string, an update flag and a
 * status.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface.IViewType;
import com.google.gson.annotations.SerializedName;

public class CheckVersionBean extends StatusBean implements IViewType {

	@SerializedName("body")
	public Body body;	
	
	@Override
	public int getType() {
		return 1;
	}

	public static class Body implements IViewType {
		@SerializedName("version")
		public String version;

		/**
		 * The JSON key is "forc_update". It fills a String, so callers compare it as text, not as
		 * a boolean.
		 */
		@SerializedName("forc_update")
		public String force_update;

		@SerializedName("status")
		public int status;

		@Override
		public int getType() {
			return 1;
		}
	}
}
