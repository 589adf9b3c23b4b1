/*
 * Gson model pairing the StatusBean header with a single User as its body.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

public class UserBean extends StatusBean implements CmInterface.IViewType {

	@SerializedName("body") public User body;

	@Override
	public int getType() {
		return 1;
	}

}
