/*
 * Gson model of a paged list of User entries from collectlist, together with a favourite count, a
 * next flag and a status. append and clean manage paging within one Body, and getInstance hands
 * out a shared, lazily created Body.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SectionCollectorBean extends StatusBean implements CmInterface.IViewType {

	@SerializedName("body") public Body body;
	@Override
	public int getType() {
		return 1;
	}
	
	public static class Body implements CmInterface.IViewType {
		/**
		 * 收藏图集收藏 的数量
		 */
		@SerializedName("fav_count") public long pFavCount;
		/**
		 * 0:没有下一页，1：有下一页
		 */
		@SerializedName("next") public int pNext; 
		@SerializedName("status") public int status;
		@SerializedName("collectlist") public List<User> pCollectList = new ArrayList<User>();
		
		/**
		 * Set by getInstance on its first call. Bodies that Gson parses are separate objects
		 * unless some code assigns one here.
		 */
		public static Body mInstance;
		@Override
		public int getType() {
			return 1;
		}
		
		public static Body getInstance() {
			if (mInstance == null)
				mInstance = new Body();
			return mInstance;
		}

		public boolean isHasNext() {
			return (pNext != 0);
		}
		
		public void clean() {
			pCollectList.clear();
			pNext = 0;
		}
		
		/**
		 * Adds the next page's users and takes its next flag; pFavCount keeps its old value.
		 * more.body must be non-null.
		 */
		public void append(SectionCollectorBean more) {
			pCollectList.addAll(more.body.pCollectList);
			pNext = more.body.pNext;
		}
	}
}
