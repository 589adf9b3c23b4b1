/*
 * Describes one tag as read from JSON: ids for city, group and tag, a name, description,
 * introduction, icon, colour string, counts and a list of sections. getSection returns the stored
 * list itself, and getColor converts the colour string into an int through Helper.getColor on
 * every call.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Tag implements CmInterface.IViewType, Serializable {
	private static final long serialVersionUID = 1L;
	
	/** 标签所属城市ID */
	@SerializedName("city_id")
	public int tag_city;

	/** 标签分组ID */
	@SerializedName("group_id")
	public int pGroupId;

	/** 标签ID */
	@SerializedName("tag_id")
	public int pTagId;

	/** 标签名称 */
	@SerializedName("tag_name")
	public String pTagName;

	/** 标签描述 */
	@SerializedName("tag_describe")
	public String pDescrible;

	/** 标签简介 */
	@SerializedName("tag_introduce")
	public String pTagIntroduce;

	/** 标签icon */
	@SerializedName("iconurl")
	public String pIconUrl;

	/** 标签颜色（五种） */
	@SerializedName("tag_color")
	public String pColor;

	/** 标签精选数量 */
	@SerializedName("article_count")
	public int pRecommendCount;

	/** 标签section数量 */
	@SerializedName("section_count")
	public int pSectionCount;

	/** Section List */
	@SerializedName("section_list")
	public List<Section> pSectionList = new ArrayList<Section>();

	/** 标签Section按推荐时间排序的Section列表  1：性格标签，2：目的地标签 **/
	@SerializedName("tag_type")
	public int pTagType;

	@Override
	public int getType() {
		return 1;
	}

	public List<Section> getSection() {
		return pSectionList;
	}
	/**
	 * Nothing is cached, so a changed pColor is picked up on the next call; what a null pColor
	 * yields depends on Helper.getColor.
	 */
	public int getColor() {
		return Helper.getColor(pColor);
	}
}
