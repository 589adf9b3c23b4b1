/*
 * Gson model of a hot-keyword response, whose body holds a list of keyword strings and a status.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchHotKeyBean extends StatusBean implements CmInterface.IViewType {

	@SerializedName("body") public Body body;
	
	public static class Body implements CmInterface.IViewType{
		
		@SerializedName("hotkeys") public List<String> pHotKeysList = new ArrayList<String>();
		@SerializedName("status") public int status;
		public Body() { }
		
		/**
		 * Ends only on status -2.
		 */
		public boolean isEnd(){
			if(status == -2){
				return true;
			} else{
				return false;
			}
		}
		
		/**
		 * Clears the keyword list in place, so a list obtained earlier from getHotKeysList is
		 * emptied too; status is left as it was.
		 */
		public void clean() {
			pHotKeysList.clear();
		}
		
		public int getHotKeysCount() {
			return pHotKeysList.size();
		}
		@Override
		public int getType() {
			return 1;
		}
		
		/**
		 * Returns the live list, not a copy, so changes made through it alter this body.
		 */
		public List<String> getHotKeysList(){
			return pHotKeysList;
		}
	}
	@Override
	public int getType() {
		return 1;
	}
}
