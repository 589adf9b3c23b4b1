/*
 * Gson maps the reply's body to a status code and a list of hot keywords. Both the reply and its
 * body report view type 1.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyBean extends StatusBean implements CmInterface.IViewType {

	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 1;
	}

	public static class Body implements CmInterface.IViewType {

		@SerializedName("status")
		public int status;
		@SerializedName("hotkeys")
		public List<String> pHotKeysList = new ArrayList<String>();

		/**
		 * Only a status of -2 counts as the end; the default 0 does not.
		 */
		public boolean isEnd() {
			return status == -2;
		}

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
	}
}
