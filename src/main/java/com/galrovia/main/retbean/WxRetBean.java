/*
 * Gson target for a user profile reply with nickname, sex, location, avatar URL, privilege
 * strings, openid and unionid, or errcode and errormsg on failure. It does not extend StatusBean,
 * so it has no header, code or isOk.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WxRetBean implements CmInterface.IViewType {

	@SerializedName("openid")
	public String pOpenId;

	@SerializedName("nickname")
	public String nickname;

	@SerializedName("sex")
	public int sex;

	@SerializedName("province")
	public String province;

	@SerializedName("city")
	public String city;

	@SerializedName("country")
	public String country;

	@SerializedName("headimgurl")
	public String headimgurl;

	/**
	 * Starts empty, so a reply without privilege still yields an empty list.
	 */
	@SerializedName("privilege")
	public List<String> privilege = new ArrayList<String>();

	@SerializedName("unionid")
	public String unionid;

	@SerializedName("errcode")
	public long errcode;

	@SerializedName("errormsg")
	public String errormsg;

	@Override
	public int getType() {
		return 1;
	}
}
