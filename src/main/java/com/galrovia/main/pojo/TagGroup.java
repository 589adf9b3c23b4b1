/*
 * Holds one tag group read from JSON, with its id, name, a tag count and the tags themselves, and
 * reports view type 1.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TagGroup implements CmInterface.IViewType,Serializable {
	private static final long serialVersionUID = 1L;

	/** 分组ID */
	@SerializedName("group_id")
	public int pGroupId;

	/** 分组名称 */
	@SerializedName("group_name")
	public String pGroupName;
	
	/** 标签个数 */
	@SerializedName("tag_count")
	public int pTagCount;
	
	/** 标签列表 */
	@SerializedName("tag_list")
	public List<Tag> pTagList = new ArrayList<Tag>();
	

	@Override
	public int getType() {
		return 1;
	}

	public List<Tag> getTagList() {
		return pTagList;
	}
	/**
	 * 获取性格标签的数量.<br>
	 */
	public int getCharacterTagCount(){
		// Counts the tags actually present in pTagList rather than reading the tag_count field, so
		// the two can differ when the JSON's count and its list length disagree.
		return pTagList.size();
	}
}
