/*
 * Gson target for a paged list of users who collected a section. Its body can also serve as one
 * process-wide accumulator. getInstance hands out a single shared Body and clean empties it.
 * append then adds each further page and takes over that page's next-page marker.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SectionCollectorBean extends StatusBean implements CmInterface.IViewType {

	@SerializedName("body")
	public Body body;

	public static class Body implements CmInterface.IViewType {

		public static Body mInstance;

		public static Body getInstance() {
			if (mInstance == null) {
				mInstance = new Body();
			}
			return mInstance;
		}

		@SerializedName("status")
		public int status;

		@SerializedName("collectlist")
		public List<CMUser> pCollectList = new ArrayList<CMUser>();

		@SerializedName("next_page")
		public int pNext;

		@SerializedName("fav_count")
		public long pFavCount;

		@Override
		public int getType() {
			return 1;
		}

		public boolean isHasNext() {
			return !(pNext == 0);
		}

		public void clean() {
			pCollectList.clear();
			pNext = 0;
		}

		/**
		 * Needs more.body to be non-null. With 10 users held, appending a page of 5 with next_page
		 * 0 leaves 15 users and isHasNext false.
		 */
		public void append(SectionCollectorBean more) {
			pCollectList.addAll(more.body.pCollectList);
			pNext = more.body.pNext;
		}
	}

	@Override
	public int getType() {
		return 1;
	}

}
