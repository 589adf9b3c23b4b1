/*
 * Gson target for a paged user list; any nonzero next_page makes isHasNextPage true.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserListBean extends StatusBean implements CmInterface.IViewType {

	public static class Body implements CmInterface.IViewType {

		@SerializedName("next_page")
		public int next_page;

		@SerializedName("user_list")
		public ArrayList<CMUser> users;
		

		public boolean isHasNextPage() {
			return next_page != 0;
		}

		@Override
		public int getType() {
			return 0;
		}

	}

	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 0;
	}

}
