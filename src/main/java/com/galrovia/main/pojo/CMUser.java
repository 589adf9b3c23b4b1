/*
 * Gson-mapped, Serializable user profile holding a login token, social account names, an avatar
 * and follow and content counters. Article, Comment and Login all embed it. The helper methods
 * derive avatar variants and return names that are never null.
 */
package com.galrovia.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CMUser implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("access_token")
	public String pAccessToken;
	@SerializedName("gender")
	public int pGender;
	@SerializedName("isregister")
	public int isRegister;
	@SerializedName("isbind")
	public int isBind;
	@SerializedName("wx_name")
	public String wxName;
	@SerializedName("wb_name")
	public String wbName;
	@SerializedName("user_type")
	public int user_type;
	/**
	 * Only gender value 1 counts as male; every other value returns false.
	 */
	public boolean isMale() {
		return pGender == 1;
	}
	@SerializedName("uavatar")
	public String pAvatar;
	/**
	 * Appends a fixed suffix to the avatar, so "a.jpg" becomes "a.jpg_wx150". A null avatar stays
	 * null.
	 */
	public String getAvatar150() {
		return pAvatar == null ? pAvatar  : pAvatar + "_wx150" ;
	}
	public String getAvatar200() {
		return pAvatar == null ? pAvatar  : pAvatar + "_mpwx200200" ;
	}
	/**
	 * Both name getters return an empty string instead of null, so callers can display the result
	 * without a check.
	 */
	public String getWbName() {
		return wbName == null? "" : wbName;
	}
	public String getWxName() {
		return wxName == null? "" : wxName;
	}
	@SerializedName("uemail")
	public String pEmail;
	@SerializedName("uname")
	public String pName;
	@SerializedName("provincename")
	public String pProvince;
	@SerializedName("cityname")
	public String pArea;
	@SerializedName("timeat")
	public int pTime;
	@SerializedName("follow")
	public int pFollow;
	@SerializedName("article_like_count")
	public long pArticleLikeCount;
	@SerializedName("follow_count")
	public long pFollowCount;
	@SerializedName("fans_count")
	public long pFansCount;
	@SerializedName("remark_count")
	public long pRemarkCount;
	/**
	 * uid and user_id are separate JSON keys mapped to separate fields, so filling one never fills
	 * the other.
	 */
	@SerializedName("uid")
	public int pUIDLogin;
	@SerializedName("user_id")
	public int pUID;
	@SerializedName("is_relation")
	public int pIsRelation;
	@SerializedName("describe")
	public String pSignature;
	@SerializedName("udescribe")
	public String pDescribe;
	@SerializedName("favorite_count")
	public long pFavCount;
	@SerializedName("article_count")
	public long pArticleCount;
	@SerializedName("collect_count")
	public int pCollectionN;
	@SerializedName("comment_count")
	public int pCommentCount;
	@SerializedName("role")
	public int pRole;
	@SerializedName("is_exp_user")
	public int pIsExpUser;
	@SerializedName("expuser_info")
	public ExpuserInfo pExpuserInfo;
	
}
