/*
 * Gson-mapped, Serializable article whose body is an ordered list of ArticleContent blocks, each
 * holding optional text and an optional picture. The helper methods walk that list, or the tag
 * list, to build display values: the joined text, a tag line, the first picture and all pictures.
 */
package com.galrovia.main.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Article implements Serializable{

	private static final long serialVersionUID = 1L;

	@SerializedName("article_id")
	public int pArticleId;
	@SerializedName("author_info")
	public CMUser pAuthorInfo;
	@SerializedName("comment_count")
	public int pDiscussCount;
	@SerializedName("created_at")
	public long pCreateTime;
	@SerializedName("is_show")
	public int pIsShow;
	@SerializedName("like_count")
	public int pLikeCnt;
	@SerializedName("newcontent")
	public List<ArticleContent> pNewContent = new ArrayList<ArticleContent>();
	@SerializedName("view_count")
	public int pNewViews;
	@SerializedName("city_id")
	public int pCityId;
	@SerializedName("art_title")
	public String pTitle;
	@SerializedName("is_like")
	public int pIsZan;
	@SerializedName("share_count")
	public int pShareN;
	@SerializedName("is_selected")
	public int pIsSelected;
	@SerializedName("poi_info")
	public Poi pPoiInfo;
	@SerializedName("tag_list")
	public ArrayList<Tag> pTagList = new ArrayList<Tag>();
	@SerializedName("user_id")
	public int pUID;

	/**
	 * A title of "0" is treated like a null or empty title, so all three count as no title.
	 */
	public boolean hasTitle(){
		return !TextUtils.isEmpty(pTitle) && !"0".equals(pTitle);
	}
	
	public String getContent() {
		String str = "";
		// Concatenates every non-null, non-empty text block in list order with no separator. For
		// example, blocks "Hi", null and "there" give "Hithere".
		for (int i = 0; i < pNewContent.size(); i++) {
			if(pNewContent.get(i).pCh != null){
				String tmp = pNewContent.get(i).pCh;
				if (!tmp.equals("")) {
					str += tmp;	
				}
			}
			
		}
	 return str;
	}
	
	public ArrayList<Tag> getTagList(){
		return pTagList;
	}
	
	public String getTagStr(){ 
		String str = "";
		// Joins tag names with " · ": tags A and B give "A · B", and no tags give an empty string.
		for (int i = 0; i < pTagList.size(); i++) {
			if(str.equals("")){
				str += pTagList.get(i).pTagName;
			}else{
				str += " · "+ pTagList.get(i).pTagName;	
			}
		}
	 return str;
}
	
	public String getFirstPic() {
		String str = "";
		// Returns the picture of the first block that has a non-null picture, or an empty string
		// when no block has one.
		for (int i = 0; i < pNewContent.size(); i++) {
			if(pNewContent.get(i).pPic != null){
				str = pNewContent.get(i).pPic;
				break;
			}
		}
	 return str;
	}

	public ArrayList<String> getPicArray() {
		ArrayList<String> temp = new ArrayList<String>();
		// Collects every non-null picture in block order; text-only blocks are skipped.
		for (int i = 0; i < pNewContent.size(); i++) {
			if (pNewContent.get(i).pPic != null) {
				temp.add(pNewContent.get(i).pPic);
			}
		}
		return temp;
	}

	public int getCount() {
		// Counts every block, text and picture alike.
		return pNewContent.size();
	}

}
