/*
 * Gson model for an article detail response. The body carries the article, its section, the users
 * who liked it, one page of comments and a paging marker. Callers check isHasNext to decide
 * whether to request another comment page.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Article;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Comment;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticleRetBean extends StatusBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("body")
	public Body body;

	public static class Body implements CmInterface.IViewType{
		/**
		 * The lists start empty, so a response without these keys leaves an empty list, not null.
		 * An explicit JSON null still replaces the list with null.
		 */
		@SerializedName("like_user_list")
		public ArrayList<CMUser> pZanList = new ArrayList<CMUser>();

		@SerializedName("comment_list")
		public ArrayList<Comment> pDiscussList = new ArrayList<Comment>();

		@SerializedName("article_info")
		public Article pArticleInfo;

		@SerializedName("section_info")
		public Section pSectionInfo;

		/**
		 * Zero means there are no more pages. isHasNext tests only for non-zero, so any other
		 * value, negatives included, counts as more to load.
		 */
		@SerializedName("next_page")
		public int pNextPage;
		@SerializedName("status")
		public int status;

		public boolean isHasNext() {
			return pNextPage != 0;
		}
		@Override
		public int getType() {
			return 1;
		}

	}
}
