/*
 * Gson target for search suggestions. Each suggestion pairs a key with a count read from the
 * result key. The body holds them in a list that starts empty, plus a status checked by isEnd and
 * a total search count.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestBean extends StatusBean implements CmInterface.IViewType {

	public static class Body implements CmInterface.IViewType {

		public static class Suggest implements CmInterface.IViewType {

			@SerializedName("key")
			public String pKey;

			/**
			 * The wire key is result, but the value lands in pCount as an int.
			 */
			@SerializedName("result")
			public int pCount;

			@Override
			public int getType() {
				return 1;
			}

		}

		@SerializedName("suggest_list")
		public List<Suggest> pSuggestList = new ArrayList<Suggest>();

		// the server reports status -2 when there is no more data
		public boolean isEnd() {
			return (status == -2);
		}

		/**
		 * Clears the suggestions only; status and pSearchCount keep their values.
		 */
		public void clean() {
			pSuggestList.clear();
		}

		public int getSuggestCount() {
			return pSuggestList.size();
		}

		@Override
		public int getType() {
			return 1;
		}

		public List<Suggest> getSuggestList() {
			return pSuggestList;
		}

		@SerializedName("status")
		public int status;

		@SerializedName("search_count")
		public int pSearchCount;
	}

	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 1;
	}
}
