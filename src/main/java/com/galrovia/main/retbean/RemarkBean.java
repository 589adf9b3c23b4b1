/*
 * Gson target for a page of remarks with like, unlike and total counts and a next-page marker. The
 * list is private and reached through getItemList and getCount. remove edits that list in place by
 * remark id. Each item also carries a local expanded flag, false by default, that
 * toggleExpandedMark flips.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RemarkBean extends StatusBean implements CmInterface.IViewType {

	public static class Body implements CmInterface.IViewType {

		@SerializedName("status")
		public int status;

		@SerializedName("remark_list")
		private List<GotoItem> itemList = new ArrayList<GotoItem>();

		@SerializedName("like_remark_count")
		public int pLikeCommentCount;

		@SerializedName("unlike_remark_count")
		public int pUnLikeCommentCount;

		@SerializedName("remark_count")
		public int pCommentCount;

		@SerializedName("next_page")
		public int pNext;

		public int getCount() {
			return itemList.size();
		}
		
		/**
		 * Drops every item whose pId equals remarkId, not only the first; the i-- after a removal
		 * makes the loop recheck the index the next item slid into. With ids [5,5,7], remove(5)
		 * leaves [7].
		 */
		public void remove(int remarkId){
			for(int i = 0; i < itemList.size(); i++){
				if(remarkId == itemList.get(i).pId){
					itemList.remove(i--);
				}
			}
		}

		@Override
		public int getType() {
			return 1;
		}

		public boolean isHasNext() {
			return !(pNext == 0);
		}

		public List<GotoItem> getItemList() {
			return itemList;
		}

		public static class GotoItem implements CmInterface.IViewType {

			// 点评内容
			@SerializedName("content")
			public String pContent;

			// 用户id
			@SerializedName("user_id")
			public int pUserId;

			// 用户信息
			@SerializedName("user")
			public CMUser pUser;

			// 时间
			@SerializedName("created_at")
			public long pCreatedAt;

			@SerializedName("poi_name")
			public String pPoiName;

			@SerializedName("poi_id")
			public int pPoiId;

			@SerializedName("remark_id")
			public int pId;

			@SerializedName("remark_type")
			public int pType;

			@SerializedName("share_type")
			public int pShareType;

			@SerializedName("section_id")
			public int pSectionId;

			/**
			 * status
			 * 点赞信息
			 */
			@SerializedName("status")
			public int status;
			
			/**
			 * Has no SerializedName, so Gson maps it only from a key literally named expanded;
			 * items otherwise start collapsed.
			 */
			public boolean expanded = false;
			
			public void toggleExpandedMark(){
				this.expanded = !expanded;
			}

			@Override
			public int getType() {
				return 1;
			}
		}
	}

	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 1;
	}
}
