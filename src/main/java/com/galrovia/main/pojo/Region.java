/*
 * Holds a named region and its sub-entries as read from JSON; each Child also carries a checked
 * flag kept on the client, and both levels report view type 1.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.retbean.StatusBean;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Region extends StatusBean implements CmInterface.IViewType {

	// 父name
	@SerializedName("name")
	public String parentName;

	// 子对象
	@SerializedName("sub")
	public List<Child> child;

	/**
	 * isChecked has no annotation, so Gson reads and writes it under its own field name.
	 */
	public static class Child implements CmInterface.IViewType {

		// 子name
		@SerializedName("name")
		public String childName;

		// 记录子是否被选中
		public boolean isChecked;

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
