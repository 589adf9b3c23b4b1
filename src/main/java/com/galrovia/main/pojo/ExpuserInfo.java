/*
 * Gson-mapped extra profile details embedded in CMUser: title fields, an auth tag, and a list of
 * content blocks that the constructor creates empty.
 */
package com.galrovia.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExpuserInfo {
	
	@SerializedName("utitle_url")
	public String utitle_url;
	
	public ExpuserInfo() {
		pContent = new ArrayList<ArticleContent>(); 
	}
	
	@SerializedName("content")
	public List<ArticleContent> pContent;
	
	@SerializedName("user_auth")
	public String pExptag;
	
	@SerializedName("utitle")
	public String pUtitle;
}
