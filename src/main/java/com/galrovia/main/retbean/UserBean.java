/*
 * Gson target for a single user's profile reply. The body wraps one CMUser and is Serializable,
 * which requires CMUser to be serializable when the body is written.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.CMUser;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBean extends StatusBean {
	
	public static class Body implements Serializable{
		
		private static final long serialVersionUID = 1L;

		// 用户信息
		@SerializedName("user_info")
		public CMUser pUser;
	}
	
	@SerializedName("body")
	public Body body;
}
