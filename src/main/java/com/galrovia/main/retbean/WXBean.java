/*
 * Gson types for a token reply. Code2Token maps the access and refresh tokens, their lifetime,
 * openid, unionid and scope, plus errcode and errmsg for failures. The outer bean adds no field
 * beyond StatusBean's and does not hold a Code2Token.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

public class WXBean extends StatusBean implements CmInterface.IViewType {

	public static class Code2Token implements CmInterface.IViewType {
		@SerializedName("access_token")
		public String access_token;

		@SerializedName("expires_in")
		public long expires_in;

		@SerializedName("refresh_token")
		public String refresh_token;

		@SerializedName("openid")
		public String openid;

		@SerializedName("scope")
		public String scope;

		@SerializedName("unionid")
		public String unionid;

		@SerializedName("errcode")
		public String errcode;

		@SerializedName("errmsg")
		public String errmsg;

		@Override
		public int getType() {
			return 1;
		}
	}

	@Override
	public int getType() {
		return 1;
	}
}
