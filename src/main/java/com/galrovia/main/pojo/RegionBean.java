/*
 * Gson model of one region, with its name and the sub-regions listed under the sub key. Each Child
 * also has an isChecked flag with no SerializedName, which stays false unless set.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegionBean extends StatusBean implements CmInterface.IViewType {
	
	@SerializedName("name")
	public String parentName;
	
	@SerializedName("sub")
	public List<Child> child;

	public static class Child implements CmInterface.IViewType {
		
		@SerializedName("name")
		public String childName;
		
		@Override
		public int getType() {
			return 1;
		}
		
		public boolean isChecked;
	}

	@Override
	public int getType() {
		return 1;
	}
}
