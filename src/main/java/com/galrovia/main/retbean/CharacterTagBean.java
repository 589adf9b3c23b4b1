/*
 * Gson model for a tag listing response. The body holds two plain tag lists, a list of tag groups,
 * and a section count and a tag count as sent by the server.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Tag;
import com.galrovia.main.pojo.TagGroup;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CharacterTagBean extends StatusBean implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("body")
	public Body body;

	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("tag_list")
		public ArrayList<Tag> pTagList = new ArrayList<Tag>();

		@SerializedName("area_list")
		public ArrayList<Tag> pAreaList = new ArrayList<Tag>();

		/**
		 * Unlike the two lists above, special_list maps to groups of tags rather than single tags.
		 */
		@SerializedName("special_list")
		public ArrayList<TagGroup> pTagGroupList = new ArrayList<TagGroup>();

		/**
		 * Both counts are taken from the server as they arrive. Nothing here keeps them in step
		 * with the sizes of the lists.
		 */
		@SerializedName("section_count")
		public int pSectionCount;

		@SerializedName("tag_count")
		public int pTagCount;

	}
}
