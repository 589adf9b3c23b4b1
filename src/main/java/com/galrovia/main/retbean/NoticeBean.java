/*
 * Gson model for a page of notification messages, with totals and unread counts for each message
 * category. The body is used as a growing list: append adds later pages, remove drops messages by
 * id, and clean empties the list. Each item holds a message's ids, its users, the related article
 * and a tag color that getColor turns into an int through Helper.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Article;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NoticeBean extends StatusBean implements CmInterface.IViewType{

	@SerializedName("body")
	public Body body;
	
	public static class Body implements CmInterface.IViewType{
		@SerializedName("message_list")
		public List<NoticeItem> itemList = new ArrayList<NoticeBean.Body.NoticeItem>();
		
		@SerializedName("timestamp")
		public long pTimeStamp;
		
		@SerializedName("next_page")
		public int pNext;
		
		@SerializedName("status")
		public int status;
		
		/**
		 * The counters come from the server. clean, remove and append leave them unchanged.
		 */
		@SerializedName("total_message_count")
		public int total_message_count;
		
		@SerializedName("comment_message_count")
		public int comment_message_count;
		
		@SerializedName("unread_comment_message_count")
		public int unread_comment_message_count;
		
		@SerializedName("like_message_count")
		public int like_message_count;
		
		@SerializedName("unread_like_message_count")
		public int unread_like_message_count;
		
		@SerializedName("follow_message_count")
		public int follow_message_count;
		
		@SerializedName("unread_follow_message_count")
		public int unread_follow_message_count;
		
		@SerializedName("unread_common_message_count")
		public int unread_common_message_count;
		
		public boolean isHasNext(){
			return pNext != 0;
		}
		
		public int getCount(){
			return itemList.size();
		}
		
		public List<NoticeItem> getItemList(){
			return itemList;
		}
		
		@Override
		public int getType() {
			return 1;
		}

		/**
		 * Empties only the message list. The counters, timestamp and pNext keep their values.
		 */
		public void clean() {
			itemList.clear();
		}

		/**
		 * Removes every message with this id, not just the first. After a removal, i-- makes the
		 * loop check the element that shifted into that slot. Example: ids [5,7,7,9] and
		 * remove(7): i=1 removes it, i drops to 0 then rises to 1, the second 7 is removed,
		 * leaving [5,9].
		 */
		public void remove(int id) {
			for (int i = 0; i < itemList.size(); i++) {
				if (id == itemList.get(i).pMessageId) {
					itemList.remove(i--);
				}
			}
		}

		/**
		 * Adds the other page's messages at the end without checking for duplicate message ids.
		 * more.body must be non-null.
		 */
		public void append(NoticeBean more) {
			itemList.addAll(more.body.getItemList());
		}
		
		public static class NoticeItem implements CmInterface.IViewType {
			@Override
			public int getType() {
				return 1;
			}
			@SerializedName("message_id")
			public int pMessageId;
			
			@SerializedName("message_type")
			public int pMessageType;
			
			@SerializedName("user_id")
			public int pUserId;
			
			@SerializedName("user")
			public CMUser pUser;
			
			@SerializedName("content")
			public String pContent;
			
			@SerializedName("title")
			public String pTitle;
			
			@SerializedName("comment_id")
			public int pCommentId;
			
			@SerializedName("article_id")
			public int pArticleId;
			
			@SerializedName("section_id")
			public int pSectionId;
			
			@SerializedName("tag_id")
			public int pTagId;
			
			@SerializedName("article")
			public Article pArticle;
			
			@SerializedName("read_status")
			public int pReadStatus;
			
			@SerializedName("add_time")
			public long pAddTime;
			
			@SerializedName("read_time")
			public int pReadTime;
			
			@SerializedName("tag_type")
			public int pTagType;
			
			@SerializedName("jump_url_type")
			public int pJumpUrlType;
			
			@SerializedName("old_comment_user_id")
			public int pOldCommentUserId;
			
			@SerializedName("old_comment_user")
			public CMUser pOldCommentUser;
			
			@SerializedName("tag_introduce")
			public String pTagIntroduce;
			
			/**
			 * Raw color text from the server; getColor converts it.
			 */
			@SerializedName("tag_color")
			public String pColor;
			
			@SerializedName("is_index")
			public int pIsIndex;
			
			@SerializedName("action_user_id")
			public int pActionUserId;
			
			/**
			 * Delegates to Helper.getColor with the raw tag_color text, which may be null if the
			 * key was absent.
			 */
			public int getColor(){
				return Helper.getColor(pColor);
			}
		}
	}
	@Override
	public int getType() {
		return 1;
	}

}
