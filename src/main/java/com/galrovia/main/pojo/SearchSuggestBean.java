/*
 * Gson model of a search-suggestion response. Its body holds a search count, a status, and a list
 * of Suggest entries, each pairing a keyword with the count taken from the result key.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestBean extends StatusBean implements CmInterface.IViewType {

	@SerializedName("body") public Body body;
	
	public static class Body implements CmInterface.IViewType{
		
		/**
		 * 搜索备注（跟结果无关）
		 */
		@SerializedName("search_count") public int pSearchCount;
		@SerializedName("suggest_list") public List<Suggest> pSuggestList = new ArrayList<Suggest>();
		@SerializedName("status") public int status;
		public Body() { }
		
		/**
		 * True only for status -2, the same end marker the hot-key and section bodies use.
		 */
		public boolean isEnd(){
			if(status == -2){
				return true;
			} else{
				return false;
			}
		}
		
		/**
		 * Empties the suggestion list in place. pSearchCount and status are kept, so
		 * getSuggestCount drops to 0 while pSearchCount does not.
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
		
		/**
		 * Hands back the live list, so edits to it change this body.
		 */
		public List<Suggest> getSuggestList(){
			return pSuggestList;
		}
		
		public static class Suggest implements CmInterface.IViewType {
			@SerializedName("result") public int pCount;
			/**
			 * 搜索关键字
			 */
			@SerializedName("key") public String pKey;
			@Override
			public int getType() {
				return 1;
			}
		}
	}
	@Override
	public int getType() {
		return 1;
	}
}
