/*
 * Gson-mapped comment on an article. It holds its author, and the user of the earlier comment,
 * both as embedded CMUser objects and as plain ids, along with the reply target id and a status.
 */
package com.galrovia.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable{

	private static final long serialVersionUID = 1L;

	@SerializedName("comment_id")
	public int pCommentId;
	@SerializedName("article_id")
	public int pArticleId;
	@SerializedName("user")
	public CMUser pUser;
	@SerializedName("old_comment_user")
	public CMUser pOldCommentUser;
	@SerializedName("user_id")
	public int pUID;
	@SerializedName("old_comment_user_id")
	public int pOldCommentUserId;
	@SerializedName("city_id")
	public int pCityId;
	@SerializedName("content")
	public String pContent;
	@SerializedName("create_time")
	public long pCreateTime;
	@SerializedName("reply_to_id")
	public int pReplyToId;
	@SerializedName("status")
	public int status;
	
}
