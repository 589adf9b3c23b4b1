/*
 * Wraps the parsed login answer: the user info, status and messages. isLogin is true only when the
 * JSON included a non-null "uinfo".
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface.IViewType;
import com.google.gson.annotations.SerializedName;

public class LoginBeans {

	public static class LoginBean implements IViewType{

		@SerializedName("uinfo")
		public RegUserBean pUser;
		
		@SerializedName("status")
		public int status;
		@SerializedName("msg")
		public String msg;
		@SerializedName("errormsg")
		public String errormsg;
		
		public boolean isLogin() {
			return pUser != null;
		}

		@Override
		public int getType() {
			return 1;
		}

		
	}
	
}
