/*
 * Gson target for a paged section list, with section and tag lists, counts, a map flag, a
 * next-page marker and a status. The body is also Serializable, so it can go through Java
 * serialization. Writing it that way needs the Section and Tag elements to be serializable too.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SectionBean extends StatusBean implements CmInterface.IViewType {

	@Override
	public int getType() {
		return 1;
	}

	public static class Body implements CmInterface.IViewType, Serializable {

		private static final long serialVersionUID = 1L;
		
		@SerializedName("section_list")
		public ArrayList<Section> pSectionList = new ArrayList<Section>();

		@SerializedName("next_page")
		public int pNext;

		@SerializedName("section_count")
		public int pSectionCount;

		@SerializedName("can_show_map")
		public int pCanShowMap;

		@SerializedName("tag_info_list")
		public List<Tag> pTagList = new ArrayList<Tag>();

		@SerializedName("status")
		public int status;

		// the server reports status -2 when there is no more data
		public boolean isEnd() {
			return (status == -2);
		}

		public boolean isHasNext() {
			return !(pNext == 0);
		}

		/**
		 * Resets the sections and paging counters so the body can be refilled from page one;
		 * pTagList, pCanShowMap and status are kept.
		 */
		public void clean() {
			pSectionList.clear();
			pNext = 0;
			pSectionCount = 0;
		}

		@Override
		public int getType() {
			return 1;
		}

	}

	@SerializedName("body")
	public Body body;

}
