/*
 * Gson model of a single-tag response: the header comes from StatusBean, and the body carries one
 * Tag under tag_data plus a status. Every level reports view type 1.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

public class TagInfoBean extends StatusBean implements CmInterface.IViewType {

	@SerializedName("body") public Body body;
	@Override
	public int getType() {
		return 1;
	}
	
	public static class Body  implements CmInterface.IViewType{
		@SerializedName("tag_data")  public Tag pTagData;
		@SerializedName("status") public int status;
		@Override
		public int getType() {
			return 1;
		}
	}
}
