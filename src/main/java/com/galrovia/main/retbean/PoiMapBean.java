/*
 * Gson target for a map listing of POIs: the body holds the point list, a section count and the
 * status that isEnd checks; the bean itself reports view type 1.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Poi;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PoiMapBean extends StatusBean implements CmInterface.IViewType {

	public static class Body {

		/**
		 * Starts empty, so a reply without map_list still gives a list to iterate.
		 */
		@SerializedName("map_list")
		public List<Poi> pMapList = new ArrayList<Poi>();

		@SerializedName("section_count")
		public long pSecionCount;

		@SerializedName("status")
		public int status;

		// the server reports status -2 when there is no more data
		public boolean isEnd() {
			return (status == -2);
		}
	}

	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 1;
	}
}
