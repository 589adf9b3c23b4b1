/*
 * Gson target for one tag's details: inherited status fields plus a body with a status and a
 * single Tag.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Tag;
import com.google.gson.annotations.SerializedName;

public class TagInfoBean extends StatusBean {

	public static class Body {

		@SerializedName("status")
		public int status;

		@SerializedName("tag_info")
		public Tag pTagInfo;
	}

	@SerializedName("body")
	public Body body;
}
