/*
 * Gson model for a page of articles. It includes a total like count, plus helpers that report
 * whether another page exists and whether this page is empty.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Article;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConcourseRetBean extends StatusBean {

	@SerializedName("body")
	public Body body;

	public static class Body {

		@SerializedName("article_list")
		public ArrayList<Article> pArticleList = new ArrayList<Article>();

		@SerializedName("total_like_count")
		public int pTotalLikeCount;

		@SerializedName("next_page")
		public int pNextPage;

		public boolean isHasNext() {
			return pNextPage != 0;
		}

		/**
		 * True only when the list is empty. If the response set article_list to an explicit null,
		 * this call throws instead.
		 */
		public boolean isEmpty() {
			return pArticleList.size() == 0;
		}
	}
}
