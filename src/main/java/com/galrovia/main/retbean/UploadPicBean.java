/*
 * Gson target for a picture upload reply: the body returns the stored picture's URL and a status;
 * body and bean both report view type 1.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

public class UploadPicBean extends StatusBean implements CmInterface.IViewType {
	public static class Body implements CmInterface.IViewType {

		@SerializedName("picture_url")
		public String picture_url;

		@SerializedName("status")
		public int status;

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
