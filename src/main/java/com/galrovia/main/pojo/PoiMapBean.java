/*
 * Gson model of a map response. StatusBean supplies the header, and body nests Body, then MapInfo,
 * then PoiItem, then SectionInfo, so each PoiItem carries one place's coordinates, icon strings
 * and the sections listed for it. Every level implements IViewType and returns type 1. Lists start
 * as empty ArrayLists, so a JSON reply that omits a list key leaves an empty list rather than
 * null.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PoiMapBean extends StatusBean implements CmInterface.IViewType {

	@SerializedName("body") public Body body;
	@Override
	public int getType() {
		return 1;
	}
	
	public static class Body implements CmInterface.IViewType {
		@SerializedName("status") public int status;
		@SerializedName("section_count") public long pSecionCount; // 图集数量
		@SerializedName("map_info") public MapInfo pMapInfo; 
		
		@Override
		public int getType() {
			return 1;
		}
		
		/**
		 * True only when status is -2. Any other value means not ended, including the default 0
		 * when the status key is absent.
		 */
		public boolean isEnd(){
			if(status == -2){
				return true;
			} else{
				return false;
			}
		}
		
		public static class MapInfo implements CmInterface.IViewType {
			@SerializedName("map_list") public List<PoiItem> pMapList = new ArrayList<PoiMapBean.Body.MapInfo.PoiItem>();
			
			@Override
			public int getType() {
				return 1;
			}
			
			public static class PoiItem implements CmInterface.IViewType {
				@SerializedName("poi_id") public int pId; 
				@SerializedName("poi_name") public String pName;
				/**
				 * 地点地址
				 */
				@SerializedName("address") public String pAddress;
				@SerializedName("poi_lat") public String pLat; 
				@SerializedName("poi_lng") public String pLng;
				/**
				 * POI地点地图小icon
				 */
				@SerializedName("map_icon") public String pMapIcon;
				/**
				 * POI地点地图大icon
				 */
				@SerializedName("map_icon_big") public String pMapIconBig;
				@SerializedName("section_list") public List<SectionInfo> pSectionList = new ArrayList<PoiMapBean.Body.MapInfo.PoiItem.SectionInfo>();
				
				public static class SectionInfo implements CmInterface.IViewType {
					@SerializedName("section_id") public int pSectinoId; 
					@SerializedName("section_title") public String pSectionTitle; 
					@SerializedName("pic_list") public List<String> pPicList = new ArrayList<String>(); 
					@SerializedName("isoutofdate") public int pIsoutofdate;
					@Override
					public int getType() {
						return 1;
					}
				}
				
				/**
				 * This field has no SerializedName, so Gson matches it by its own name
				 * pClusterCount; when the JSON has no such key, it stays 0 until client code sets
				 * it.
				 */
				public int pClusterCount;// 本地自行添加的
				
				@Override
				public int getType() {
					return 1;
				}
			}
		}
	}
}
