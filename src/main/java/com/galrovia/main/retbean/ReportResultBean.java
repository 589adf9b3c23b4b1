/*
 * Gson target for a report submission reply: inherited status fields plus a body carrying only a
 * status; both levels report view type 1.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

public class ReportResultBean extends StatusBean implements CmInterface.IViewType {

	public static class Body implements CmInterface.IViewType {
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
