/*
 * Gson model for one page of comments. It gives the comment list, the total comment count, a
 * status code and the next-page marker used by isHasNext.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Comment;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommentBean extends StatusBean implements CmInterface.IViewType{

	@SerializedName("body")
	public Body body;
	
	public static class Body implements CmInterface.IViewType{
		/**
		 * A value of zero means this is the last page. isHasNext returns true for any non-zero
		 * value.
		 */
		@SerializedName("next_page")
		public int pNext;
		@SerializedName("status")
		public int status;
		/**
		 * The total comes from the server and can be larger than the number of comments in
		 * pDiscussList for this page.
		 */
		@SerializedName("comment_count")
		public int pCommentCount;
		
		@SerializedName("comment_list")
		public ArrayList<Comment> pDiscussList = new ArrayList<Comment>();
		@Override
		public int getType() {
			return 1;
		}
		
		public boolean isHasNext() {
			return pNext != 0;
		}
	}
	@Override
	public int getType() {
		return 1;
	}
}
