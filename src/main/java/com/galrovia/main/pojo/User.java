/*
 * Gson-mapped user entry, used as UserBean's body and as the element type of the collector list.
 * It holds identity, role, gender, location, signature, comment and collect counts, and a time
 * value. Its helpers read gender code 1 as male and build avatar strings by appending ImageAdapter
 * size suffixes.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.utils.ImageAdapter;
import com.google.gson.annotations.SerializedName;

public class User implements CmInterface.IViewType {
	@SerializedName("userid") public long pUID;
	@SerializedName("is_exp_user") public int pIsExpUser;
	@SerializedName("uname") public String pUname;
	@SerializedName("role") public int pRole;
	@SerializedName("gender") public int pGender;
	@SerializedName("uavatar") public String pAvatar;
	@SerializedName("cityname") public String pArea;
	@SerializedName("provincename") public String pProvincename;
	@SerializedName("describe") public String pSignature;
	@SerializedName("comment_count") public int pCommentCount;
	@SerializedName("collect_count") public int pCollectionN;
	@SerializedName("timeat") public int pTime;

	@Override
	public int getType() {
		return 1;
	}
	
	public boolean isMale(){
		return pGender == 1 ? true : false;
	}
	
	/**
	 * Collector and liker avatars share SIZE_68, user lists use SIZE_80, and articles use
	 * SIZE_CM_130; each suffix is appended to pAvatar as text.
	 */
	public String getAvatarForCollector(){
		return pAvatar + ImageAdapter.SIZE_68;
	}
	public String getAvatarForLiker(){
		return pAvatar + ImageAdapter.SIZE_68;
	}
	public String getAvatarForUsrList(){
		return pAvatar + ImageAdapter.SIZE_80;
	}
	public String getAvatarForArticle(){
		return pAvatar + ImageAdapter.SIZE_CM_130;
	}
}
