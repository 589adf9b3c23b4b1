/*
 * One Gson-mapped article block, holding an optional text segment and an optional picture.
 */
package com.galrovia.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ArticleContent implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@SerializedName("ch")
	public String pCh;
	@SerializedName("pic")
	public String pPic;

}
