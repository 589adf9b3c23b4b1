/*
 * Holder for LoginBean, the Gson-mapped login reply carrying a result code, messages, a status and
 * the user profile.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

public class Login {
	public static class LoginBean implements CmInterface.IViewType {

		@SerializedName("code")
		public int code;
		@SerializedName("errormsg")
		public String errormsg;
		@SerializedName("msg")
		public String msg;
		@SerializedName("status")
		public int status;
		@SerializedName("uinfo")
		public CMUser pUser;
		/**
		 * A reply counts as logged in whenever it carries a user object, whatever its code.
		 */
		public boolean isLogin(){
			return pUser != null;
		}
		
		@Override
		public int getType() {
			return 1;
		}
		
		/**
		 * Only code 0 counts as success.
		 */
		public boolean isSuccess() {
			return code == 0;
		}
	}
}
