/*
 * Gson model for a paged collection list. The body holds sections along with nearby tags, tag
 * groups and special tags. append merges later pages into one body: it grows the section list and
 * takes over the newer paging marker. clean resets the sections so paging can start again.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.pojo.TagGroup;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CollectListBean extends StatusBean implements CmInterface.IViewType{

	@SerializedName("body")
	public Body body;
	
	public static class Body implements CmInterface.IViewType{
		/**
		 * End of list is signalled by status -2. This check does not look at pNext, so isEnd and
		 * isHasNext can disagree.
		 */
		public boolean isEnd(){
			return status == -2;
		};
		
		@SerializedName("status")
		public int status;
		
		@SerializedName("can_show_map")
		public int pCanShowMap;
		
		@SerializedName("nearby_tag_list")
		public List<Tag> pNearByTagList = new ArrayList<Tag>();
		
		@SerializedName("tag_group")
		public List<TagGroup> pTagGroup = new ArrayList<TagGroup>();
		
		@SerializedName("section_list")
		public List<Section> pSectionList = new ArrayList<Section>();
		
		@SerializedName("special_list")
		public List<Tag> pTagList = new ArrayList<Tag>();
		
		@SerializedName("next_page")
		public int pNext;
		
		@SerializedName("section_count")
		public int pSectionCount;
		
		@SerializedName("nearby_tag_count")
		public int pNearbyTagCount;
		
		@SerializedName("group_id")
		public int pGroupId;

		@Override
		public int getType() {
			return 1;
		}
		public boolean isHasNext() {
			return pNext != 0;
		}

		/**
		 * Resets only the sections and the paging state. The nearby tags, tag groups, special
		 * list, status and group id keep their contents.
		 */
		public void clean() {
			pSectionList.clear();
			pNext = 0;
			pSectionCount = 0;
		}

		/**
		 * Counts the sections actually held, which can differ from the server's pSectionCount
		 * until append recomputes that count.
		 */
		public int getSectionCount() {
			return pSectionList.size();
		}

		/**
		 * Adds the sections of another page after the current ones. It recounts from the list size
		 * and takes the newer page's marker. Example: holding 20, receiving 10 with next_page 3
		 * gives 30 sections, pSectionCount 30, pNext 3. more.body must be non-null.
		 */
		public void append(CollectListBean more) {
			pSectionList.addAll(more.body.getSection());
			pSectionCount = pSectionList.size();
			pNext = more.body.pNext;
		}

		public List<Section> getSection() {
			return pSectionList;
		}
		
		
	}
	@Override
	public int getType() {
		return 1;
	}
}
