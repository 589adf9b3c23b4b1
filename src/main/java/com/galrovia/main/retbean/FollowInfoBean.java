/*
 * Gson model for a page of follow activity. It holds follow entries that each wrap an article, a
 * timestamp, a user record and the next-page marker.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Article;
import com.galrovia.main.pojo.CMUser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FollowInfoBean extends StatusBean {

	@SerializedName("body")
	public Body body;

	public static class Body  {

		@SerializedName("next_page")
		public int pNextPage;
		/**
		 * Despite the field name, each element is a FollowInfo entry holding a type and an
		 * article, not a bare article.
		 */
		@SerializedName("follow_info_list")
		public List<FollowInfo> pArticleList = new ArrayList<Body.FollowInfo>();
		@SerializedName("timestamp")
		public long   pTimeStamp;
		@SerializedName("life_user_info")
		public CMUser pLifer;
		/**
		 * A pNextPage of zero means there are no more entries to load.
		 */
		public boolean isHasNext(){
			return pNextPage != 0;
		}
		public static class FollowInfo{
			@SerializedName("type")
			public int type;
			@SerializedName("article_info")
			public Article pArticle;
		}
	}
}
