/*
 * Describes one section as read from JSON: its location ids, a collected flag, distance, favourite
 * count, title and name, new and expired flags, and lists of places and picture URLs. Distance is
 * a String here, whereas Poi holds it as a long. The class reports view type 1.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Section implements CmInterface.IViewType, Serializable {
	private static final long serialVersionUID = 1L;

	/** Section所在城市ID **/
	@SerializedName("city_id")
	public int pCityId;

	/** Section所属地点ID **/
	@SerializedName("section_id")
	public int pSectionId;

	/** 是否收藏过 0 没有 1 有 */
	@SerializedName("collected")
	public int pCollected;

	/** Section距离 **/
	@SerializedName("distance")
	public String distance;

	/** Section收藏数 **/
	@SerializedName("fav_count")
	public int pFavCount;

	/** Section主题名称 **/
	@SerializedName("section_title")
	public String pTitle;
	
	/**
	 * Maps to the plain key name, which is separate from pTitle's section_title.
	 */
	@SerializedName("name")
	public String pName;

	/** Section是否新推荐 0（否） 1（是） */
	@SerializedName("is_new")
	public int pIsNew;

	/** Section是否过期 0 未过期，1 过期 */
	@SerializedName("isoutofdate")
	public int pIsOutOfDate;

	/** POI List */
	@SerializedName("poi_list")
	public List<Poi> pPoiList = new ArrayList<Poi>();

	/** section pic_list */
	@SerializedName("pic_list")
	public List<String> pPicUrl = new ArrayList<String>();

	@Override
	public int getType() {
		return 1;
	}

	/**
	 * Returns the field itself, not a copy, so changes made through the result alter this Section;
	 * getPicUrl works the same way.
	 */
	public List<Poi> getPoiList() {
		return pPoiList;
	}

	public List<String> getPicUrl() {
		return pPicUrl;
	}
}
