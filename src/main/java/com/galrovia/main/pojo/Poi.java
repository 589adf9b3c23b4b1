/*
 * Describes one place as Gson reads it from JSON: its id, name, area and city, coordinates kept as
 * strings, a type code, a distance in metres set only for coordinate searches, and lists of
 * pictures, phone numbers and sections. Section in turn holds a list of Poi, so the two types nest
 * inside each other.
 */
package com.galrovia.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Poi implements Serializable {
	/**
	 * Sets a fixed serialVersionUID for Java serialization; the nested Section objects must be
	 * Serializable too, and they are.
	 */
	private static final long serialVersionUID = 1L;
	
	/** POI地点ID */
	@SerializedName("poi_id")
	public int pId;
	
	/** POI地点名称 */
	@SerializedName("poi_name")
	public String pName;
	
	/** POI地点区域 ***/
	@SerializedName("poi_area")
	public String pArea;

	/** 城市ID */
	@SerializedName("city_id")
	public int pCityId;

	/** POI地点纬度 */
	@SerializedName("poi_lat")
	public String pLat;

	/** POI地点经度 */
	@SerializedName("poi_lng")
	public String pLng;
	
	/** POI地点标志类型1：POI，2：公交站点，3：构筑物，4：地点，5：餐饮，6：丽人，7：住宿，8：旅游级  */
	@SerializedName("poi_type")
	public int pPoiType;

	/** 通过坐标搜索的时候会有这个变量，表示离搜索中心点的距离(单位M) */
	@SerializedName("distance")
	public long pDistance;

	/** POI 图片 */
	@SerializedName("pic_list")
	public List<String> pPicList = new ArrayList<String>();

	/** POI 地点电话号码 */
	@SerializedName("poi_tel")
	public ArrayList<String> pPoiTels = new ArrayList<String>();

	/** POI 地址 */
	@SerializedName("poi_address")
	public String pAddress;

	/** POI 营业时间 */
	@SerializedName("poi_hour")
	public String pPoiHour;

	/** 地图icon */
	@SerializedName("map_icon")
	public String pMapIcon;

	/** 地图大icon */
	@SerializedName("map_icon_big")
	public String pMapIconBig;
	
	/** Section List */
	@SerializedName("section_list")
	public List<Section> pSectionList = new ArrayList<Section>();
	
}
