/*
 * Gson model of a tag-list response, with nearby tags and their count, a next-page flag and a
 * status.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TagBean extends StatusBean implements CmInterface.IViewType {

	@SerializedName("body") public Body body;
	@Override
	public int getType() {
		return 1;
	}
	
	public static class Body implements CmInterface.IViewType{
		
		/**
		 * 标签列表
		 */
		@SerializedName("tag_list") public List<Tag> pTagList = new ArrayList<Tag>();
		@SerializedName("nearby_tag_list") public List<Tag> pNearbyTagList = new ArrayList<Tag>();
		@SerializedName("nearby_tag_count") public int pNearbyTagCount;

		// 0:没有下一页，1：有下一页
		/* default 0*/
		@SerializedName("next") public int pHasnext; 
		@SerializedName("status") public int status;
		
		@Override
		public int getType() {
			return 1;
		}
		
		public List<Tag> getTagList(){
			return pTagList;
		}
		
		public boolean isHasNext() {
			return (pHasnext != 0);
		}
		
		/**
		 * Unlike the other bodies here, the end is decided by the next flag rather than by status
		 * -2. It is exactly the opposite of isHasNext, so a missing next key reads as ended.
		 */
		public boolean isEnd(){
			return (pHasnext == 0);
		}
		
		/**
		 * Counts only pTagList, not the nearby tags.
		 */
		public int getTagCount(){
			return pTagList.size();
		}
	}
}
