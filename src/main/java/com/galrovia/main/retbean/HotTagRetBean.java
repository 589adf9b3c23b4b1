/*
 * Gson model for a hot-tag list. The outer class also holds a shared Body that getInstance creates
 * lazily and Body.init replaces.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Tag;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HotTagRetBean extends StatusBean implements CmInterface.IViewType {

	/**
	 * Static, so one hot-tag body is shared by every caller of getInstance.
	 */
	private static Body mInstance;

	/**
	 * Creates an empty body on first use, so callers always get a non-null instance.
	 */
	public static Body getInstance() {
		if (mInstance == null)
			mInstance = new Body();
		return mInstance;
	}

	@SerializedName("body")
	public Body body;

	public static class Body implements CmInterface.IViewType {
		@SerializedName("tag_list")
		public ArrayList<Tag> pTagList = new ArrayList<Tag>();

		/**
		 * Makes bean the shared instance by reference, whichever body it is called on. The
		 * previous shared body is neither cleared nor merged.
		 */
		public void init(Body bean) {
			mInstance = bean;
		}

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
