/*
 * Gson model whose body carries only a status code; the outer bean and the body both report view
 * type 1.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

public class NewNoResultBean extends StatusBean implements CmInterface.IViewType{

	@SerializedName("body")
	public Body body;
	
	public static class Body implements CmInterface.IViewType{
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
