/*
 * Gson-mapped, Serializable user record carrying an access token, profile fields, and flags for
 * completeness, account binding and experience-user status. Its helpers derive display values: a
 * gender check, avatar strings with size suffixes appended, and nicknames that are never null.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.utils.ImageAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegUserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@SerializedName("uid") public long pUID;
	@SerializedName("access_token") public String pAccessToken;
	@SerializedName("gender") public int pGender;
	@SerializedName("uavatar") public String pAvatar;
	@SerializedName("uemail") public String pEmail;
	@SerializedName("uname") public String pName;
	@SerializedName("cityname") public String pArea;
	@SerializedName("provincename") public String pProvince;
	@SerializedName("iscomplete") public int pIsComplete;  // 1: 已完善用户信息;  0: 用户信息不完善.
	@SerializedName("describe") public String pSignature;
	@SerializedName("role") public int pRole; 
	
	@SerializedName("isbind") public int isBind;		// 1:已绑定	|  0：未绑定
	@SerializedName("wb_name") public  String wbName;			// 微博昵称
	@SerializedName("wx_name") public  String wxName;			// 微信昵称
	@SerializedName("isregister") public  int isRegister; 	// 1:已经完善用户信息	  0：未完善 
	@SerializedName("is_exp_user") public  int isExpUser; 		// 1 体验用户信息		0：非体验用户
	
	/**
	 * Only gender code 1 counts as male; 0, 2 or any other value gives false.
	 */
	public boolean isMale(){
		return pGender == 1 ? true : false;
	}

	/**
	 * Appends ImageAdapter.SIZE_56 to the stored avatar string, and getAvatarForMe does the same
	 * with SIZE_80. A null pAvatar yields the text null followed by the suffix.
	 */
	public String getAvatarForHome(){
		return pAvatar + ImageAdapter.SIZE_56;
	}
	public String getAvatarForMe(){
		return pAvatar + ImageAdapter.SIZE_80;
	}
	
	/**
	 * Returns an empty string when wb_name was absent or null, so callers can show or compare it
	 * without a null check; getWxName does the same for wx_name.
	 */
	public String getWbName() {
		if (wbName == null)
			return "";
		else
			return wbName;
	}
	public String getWxName() {
		if (wxName == null)
			return "";
		else
			return wxName;
	}
	
}
