/*
 * Gson target for the hot search keywords reply. The body keeps the keyword strings in a list that
 * starts empty, exposes its size, and can be emptied with clean for reuse.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchHotKeyBean extends StatusBean implements CmInterface.IViewType {

	public static class Body implements CmInterface.IViewType {
		
		@SerializedName("hotkeys")
		public List<String> pHotKeysList = new ArrayList<String>();
		
		// the server reports status -2 when there is no more data
		public boolean isEnd() {
			return (status == -2);
		}

		/**
		 * Empties only the keyword list; status is left as is, so isEnd keeps its last answer.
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

		public List<String> getHotKeysList() {
			return pHotKeysList;
		}

		@SerializedName("status")
		public int status;
	}

	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 1;
	}
}
