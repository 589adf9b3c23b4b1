/*
 * Models a paged list of comment items. Each later page is merged into the current body with
 * append, and isHasNext reports whether another page follows. Each item also has an expanded flag
 * with no SerializedName. It starts false and is flipped by toggleExpandedMark.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface.IViewType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GotoBean extends StatusBean implements IViewType {

	public static class Body implements IViewType {

		public static class GotoItem implements IViewType {
			
			public boolean expanded = false;//记录当前是否展开
			/**
			 * 评论id
			 * */
			@SerializedName("comment_id")
			public int pId;

			@SerializedName("comment_type")
			public int pType;
			
			@SerializedName("share_type")
			public int pShareType;
			
			@SerializedName("content")
			public String pContent;
			
			@SerializedName("user_id")
			public int pUserId;
			
			@SerializedName("poi_id")
			public int pPoiId;
			
			@SerializedName("section_id")
			public int pSectionId;

			@SerializedName("user")
			public User pUser;
			
			@SerializedName("poi_name")
			public String pPoiName;
			
			@SerializedName("status")
			public int status;

			@SerializedName("created_at")
			public long pCreatedAt;
			
			@Override
			public int getType() {
				return 1;
			}

			public void toggleExpandedMark() {
				expanded=!expanded;
			}
		}
		public int getCount(){
			return itemList.size();
		}
		public List<GotoItem> getItemList(){
			return itemList;
		}
		@SerializedName("status")
		public int status;
		
		@SerializedName("count")
		public int pCount;

		@SerializedName("next")
		public int pNext;
		
		@SerializedName("comment_count")
		public int pCommentCount;
		
		@SerializedName("like_comment_count")
		public int pLikeCommentCount;
		
		@SerializedName("unlike_comment_count")
		public int pUnLikeCommentCount;
		
		@SerializedName("comment_list")
		private List<GotoItem> itemList = new ArrayList<GotoItem>();

		public void clean() {
			itemList.clear();			
		}
		/**
		 * Stepping i back after each removal rechecks the element that moved into slot i, so every
		 * match goes. For example, ids [5,5,7] with remove(5) leave [7].
		 */
		public void remove(int id){
			for(int i=0;i<itemList.size();i++){
				if(id==itemList.get(i).pId){
					itemList.remove(i--);
				}
			}
		}
		/**
		 * The given bean's body must be non-null. Its items are added after the existing ones in
		 * page order.
		 */
		public void append(GotoBean bean) {
			itemList.addAll(bean.body.getItemList());			
		}
		
		/**
		 * Any nonzero "next" value means another page exists.
		 */
		public boolean isHasNext(){
			return pNext!=0;
		}
		@Override
		public int getType() {
			return 1;
		}
	}
	
	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 1;
	}
}
