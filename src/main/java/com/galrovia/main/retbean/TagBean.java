/*
 * Gson target for tag lists, holding the general tags, the nearby tags with their count, a
 * next-page marker and a status. Paging reads only next_page: isHasNext and isEnd are exact
 * opposites on it, and status is not consulted.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Tag;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TagBean extends StatusBean implements CmInterface.IViewType {

	public static class Body implements CmInterface.IViewType {

		/**
		 * Starts empty, so getTagCount returns 0 when tag_list is absent.
		 */
		@SerializedName("tag_list")
		public List<Tag> pTagList = new ArrayList<Tag>();
		
		@SerializedName("nearby_tag_list")
		public List<Tag> pNearbyTagList = new ArrayList<Tag>();

		@SerializedName("next_page")
		public int pHasnext;
		
		@SerializedName("status")
		public int status;
		
		@SerializedName("nearby_tag_count")
		public int pNearbyTagCount;

		@Override
		public int getType() {
			return 1;
		}

		public List<Tag> getTagList() {
			return pTagList;
		}

		public boolean isHasNext() {
			return !(pHasnext == 0);
		}
		
		public boolean isEnd(){
			return pHasnext == 0;
		}

		public int getTagCount() {
			return pTagList.size();
		}
	}

	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 1;
	}

}
