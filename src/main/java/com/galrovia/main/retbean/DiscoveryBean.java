/*
 * Gson model for a discovery feed page. It carries articles, hot tags, flash items and a next-page
 * marker read by isHasNext.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Article;
import com.galrovia.main.pojo.Goods;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.Tag;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DiscoveryBean extends StatusBean implements Serializable{

	private static final long serialVersionUID = 1L;
	@SerializedName("body")
	public Body body;
	
	public static class Body {
		
		@SerializedName("article_list")
		public ArrayList<Article> pArticleList = new ArrayList<Article>();

		@SerializedName("hot_tags")
		public ArrayList<Tag> pTagList = new ArrayList<Tag>();
		
		/**
		 * Each flash item is one entry of the feed's flash list and holds a picture and its
		 * targets.
		 */
		@SerializedName("flash")
		public ArrayList<FindFlash> pFlashList = new ArrayList<FindFlash>();
		
		/**
		 * Zero marks the last page. isHasNext returns true for any other value.
		 */
		@SerializedName("next_page")
		public int pNextPage;
		
		public boolean isHasNext() {
			return pNextPage != 0;
		}
		
		
		/**
		 * Holds several target ids and objects side by side: article, user, tag, goods and
		 * section, plus a url. Nothing here checks which are filled, so unset ints read 0 and
		 * unset objects read null. content_type is kept as sent.
		 */
		public static class FindFlash implements Serializable{
			private static final long serialVersionUID = 1L;
			@SerializedName("article_id")
			public int pArticeId;
			@SerializedName("user_id")
			public int pUserId;
			@SerializedName("content_type")
			public int pContentType;
			@SerializedName("tag_id")
			public int pTagId;
			@SerializedName("goods_id")
			public int pGoodsId; 
			@SerializedName("url")
			public String url; 
			@SerializedName("pic")
			public String pPicUrl;
			
			@SerializedName("section")
			public Section pSection;
			
			@SerializedName("goods")
			public Goods pGoods;
			
			@SerializedName("section_id")
			public int pSectionId;
		 }
	}
}
