/*
 * Gson model of a paged section list, plus nearby-tag and tag-group data. Paging keeps one Body:
 * append adds each later page and takes that page's next flag, and clean resets the body before a
 * reload.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SectionBean extends StatusBean implements CmInterface.IViewType {
	
	@SerializedName("body") public Body body;
	
	public static class Body implements CmInterface.IViewType {
		@SerializedName("can_show_map") public int pCanShowMap; 
		@SerializedName("nearby_tag_count") public int pNearbyTagCount; 
		@SerializedName("next") public int pNext; // 1有下一页， 0:无下一页
		/**
		 *  图集数量
		 */
		@SerializedName("section_count") public int pSectionCount; 
		@SerializedName("status") public int status;
		/**
		 * 附近的专辑标签列表
		 */
		@SerializedName("nearby_tag_list")  public List<Tag> pNearByTagList = new ArrayList<Tag>();
		/**
		 * 标签列表
		 */
		@SerializedName("tag_group") public List<TagGroup> pTagGroup = new ArrayList<TagGroup>();
		@SerializedName("section_list") public List<Section> pSectionList = new ArrayList<Section>();
		
		@SerializedName("special_list") public List<Tag> pTagList = new ArrayList<Tag>();
		
		public boolean isEnd(){
			if(status == -2){
				return true;
			} else{
				return false;
			}
		}
		
		public boolean isHasNext() {
			return (pNext != 0);
		}
		
		/**
		 * Resets the section list, the count and the next flag, so isHasNext becomes false; the
		 * tag lists and status are left untouched.
		 */
		public void clean() {
			pSectionList.clear();
			pNext = 0;
			pSectionCount = 0;
		}
		
		/**
		 * Counts the list directly. Right after parsing, this can differ from pSectionCount, which
		 * comes from section_count.
		 */
		public int getSectionCount() {
			return pSectionList.size();
		}
		
		/**
		 * more and more.body must be non-null. Example: 20 sections held plus a page of 10 gives
		 * pSectionCount 30, and pNext becomes that page's flag, so a final page with next 0 ends
		 * paging.
		 */
		public void append(SectionBean more) {
			pSectionList.addAll(more.body.getSection());
			pSectionCount = pSectionList.size();
			pNext = more.body.pNext;
		}
		
		public List<Section> getSection(){
			return pSectionList;
		}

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
