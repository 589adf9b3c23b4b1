/*
 * Gson target for a POI search reply: the body holds the found POIs and a search count. The outer
 * bean reports view type 0, while its body reports 1.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Poi;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchCmpoiRetBean extends StatusBean implements CmInterface.IViewType {

	public static class Body implements CmInterface.IViewType {
		@SerializedName("poi_list")
		public ArrayList<Poi> pPoiList = new ArrayList<Poi>();

		@SerializedName("search_count")
		public int serach_count;

		@Override
		public int getType() {
			return 1;
		}
	}

	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 0;
	}
}
