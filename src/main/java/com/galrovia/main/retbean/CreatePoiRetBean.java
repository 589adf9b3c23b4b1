/*
 * Gson model for the response to creating a point of interest; the body wraps the created item
 * under poi_info.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Poi;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

public class CreatePoiRetBean extends StatusBean implements
		CmInterface.IViewType {

	@SerializedName("body")
	public Body body;

	public static class Body implements CmInterface.IViewType {
		@SerializedName("poi_info")
		public Poi poiItem;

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
