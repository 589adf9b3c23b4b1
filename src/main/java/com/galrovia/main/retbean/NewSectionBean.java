/*
 * Gson model for a page of sections with their tags. The body carries a status that isEnd checks
 * and a next-page marker that isHasNext checks.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewSectionBean extends StatusBean implements CmInterface.IViewType{

	@SerializedName("body")
	public Body body;
	
	public static class Body implements CmInterface.IViewType{
		/**
		 * Status -2 marks the end. This check ignores pNext, so isEnd and isHasNext can disagree.
		 */
		public boolean isEnd(){
			return status == -2;
		};
		
		@SerializedName("status")
		public int status;
		
		@SerializedName("can_show_map")
		public int pCanShowMap;
		
		@SerializedName("tag_info_list")
		public List<Tag> pTagList = new ArrayList<Tag>();
		
		@SerializedName("next_page")
		public int pNext;
		
		@SerializedName("section_list")
		public ArrayList<Section> pSectionList = new ArrayList<Section>();
		
		@Override
		public int getType() {
			return 1;
		}
		
		/**
		 * True for any non-zero next_page.
		 */
		public boolean isHasNext() {
			return pNext != 0;
		}
		
		/**
		 * Count sent by the server; it is not derived from pSectionList.
		 */
		@SerializedName("section_count")
		public int pSectionCount;
	}
	@Override
	public int getType() {
		return 1;
	}
}
