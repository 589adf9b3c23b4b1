/*
 * Holds a Gson-mapped list of filter items and a total count. Pages are merged with append, and
 * clean resets both before reuse.
 */
package com.galrovia.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterBeans extends StatusBean {

	@SerializedName("sectionlist")
	public List<FilterItem> itemList = new ArrayList<FilterBeans.FilterItem>();
	@SerializedName("count")
	private int allCount = 0;
	/**
	 * This field is transient, so Gson skips it by default and the JSON "count" fills only
	 * allCount.
	 */
	@SerializedName("count")
	private transient int pCount;

	/**
	 * Counts the items held here, which can differ from allCount.
	 */
	public int getCount() {
		return itemList.size();
	}

	public int getAllCount() {
		return allCount;
	}

	/**
	 * Adds the page's items and overwrites the total: 20 held plus 10 appended gives getCount 30,
	 * while allCount takes the new bean's value.
	 */
	public void append(FilterBeans bean) {
		itemList.addAll(bean.itemList);
		allCount = bean.allCount;
		return;
	}

	public FilterItem get(int pos) {
		return itemList.get(pos);
	}

	public void clean() {
		itemList.clear();
		allCount = 0;
	}

	public void add(FilterItem item) {
		itemList.add(item);
	}

	public void remove(int num) {
		itemList.remove(num);
	}

	public static class FilterItem implements Serializable {
		private static final long serialVersionUID = 1L;
		@SerializedName("name")
		private String pName;
		@SerializedName("count")
		private String pCount;
		@SerializedName("iconurl")
		public String pIcon;

		public String getName() {
			return pName;
		}

		public String getCount() {
			return pCount;
		}

		public String getIcon() {
			return pIcon;
		}

	}

	public static enum FilterType {
		CATEGORY, HOT, SORT,UserFilter,FavFilter
	}

}
