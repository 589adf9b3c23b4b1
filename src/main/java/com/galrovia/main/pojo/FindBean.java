/*
 * Models the discovery response that Gson fills: a Body with a list of categories, which may have
 * child tags, a list of areas, and totals for sections, categories and areas. All classes report
 * view type 1. One static Body is shared: getInstance creates an empty one on first use, and init
 * replaces it with a parsed body. The set and insert methods then edit the shared lists in place.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface.IViewType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FindBean extends StatusBean implements IViewType {

	public static class Body implements IViewType {

		public static class Area implements IViewType {
			@SerializedName("tag_id")
			public int pAreaId;

			@SerializedName("areaname")
			public String pAreaName;

			@SerializedName("iconurl")
			public String pIconUrl;

			@SerializedName("priority")
			public int pPriority;
			@SerializedName("section_count")
			public int pSectionCount;

			@Override
			public int getType() {
				return 1;
			}
		}

		public static class Cat implements IViewType {
			@SerializedName("tag_id")
			public int pCatId;

			@SerializedName("catname")
			public String pCatName;

			@SerializedName("iconurl")
			public String pIconUrl;

			@SerializedName("map_icon")
			public String pMapIcon;
			
			@SerializedName("map_icon_big")
			public String pMapIconBig;
			
			@SerializedName("section_count")
			public int pSectionCount;

			@SerializedName("showpriority")
			public int pShowPriority;

			@SerializedName("selectpage")
			public String pSelectPage;

			/**
			 * This field has no initializer and stays null unless the JSON has "childinfo". The
			 * methods below that use it need it set.
			 */
			@SerializedName("childinfo")
			public List<ChildInfo> pChildInfoList;

			public static class ChildInfo implements IViewType {

				@SerializedName("tag_id")
				public int pTagId;

				@SerializedName("name")
				public String pName;

				@SerializedName("iconurl")
				public String pIconUrl;
				@SerializedName("section_count")
				public int pSectionCount;
				@Override
				public int getType() {
					return 1;
				}
			}
			
			@SerializedName("color")
			public String pColor;
			
			private int icolor=-1;

			private boolean isHasInsertHead=false;
			@Override
			public int getType() {
				return 1;
			}
			/**
			 * Clears first, so passing the list returned by getChildInfoList empties it.
			 */
			public void setCatChildData(List<ChildInfo> catList){
				pChildInfoList.clear();
				pChildInfoList.addAll(catList);
			}
			/**
			 * Inserts at index 0 and sets a flag that stays true for the life of this object.
			 */
			public void insertInHead(ChildInfo childInfo) {
				pChildInfoList.add(0,childInfo);
				isHasInsertHead=true;
			}
			public boolean isHasInsertHead(){
				return isHasInsertHead;
			}
			public List<ChildInfo> getChildInfoList(){
				return pChildInfoList;
			}
			public int getCount(){				
				return pChildInfoList.size();
			}
		}
		
		/**
		 * Stores the argument in the outer static field. After this call, getInstance returns that
		 * argument, not the receiver.
		 */
		public void init(Body bean){
			mInstance=bean;
		}
		
		public void clean(){
			pCatList.clear();
			pAreaList.clear();
		}
		
		/**
		 * End is signaled only by a status of -2.
		 */
		public boolean isEnd(){
			return status==-2;
		}

		@SerializedName("status")
		public int status;
		
		@SerializedName("cat_list")
		public List<Cat> pCatList = new ArrayList<Cat>();
		
		/**
		 * Gson fills this private field by reflection from "area_list".
		 */
		@SerializedName("area_list")
		private List<Area> pAreaList = new ArrayList<Area>();

		/**
		 * These totals come straight from the JSON. Nothing here keeps them in step with the sizes
		 * of the lists.
		 */
		@SerializedName("section_count")
		public int pSectionCount;
		
		@SerializedName("cat_count")
		public int pCatCount=0;
		
		@SerializedName("area_count")
		public int pAreaCount=0;
		
		public List<Area> getAreaList(){
			return pAreaList;
		}
		
		public List<Cat> getCatList(){
			return pCatList;
		}
		
		/**
		 * Passing the list from getAreaList empties it, because clear runs before addAll.
		 */
		public void setAreaData(List<Area> newAreas){
			pAreaList.clear();
			pAreaList.addAll(newAreas);
		}
		public void setCatData(List<Cat> catList){
			pCatList.clear();
			pCatList.addAll(catList);
		}
		/**
		 * Inserting at index 0 puts this category before all parsed ones.
		 */
		public void insertInHead(Cat cat) {
			pCatList.add(0,cat);
		}
		public void insertInHeadArea(Area area) {
			pAreaList.add(0,area);			
		}
		@Override
		public int getType() {
			return 1;
		}
	}
	
	private static Body mInstance;
	
	public static Body getInstance(){
		if(mInstance==null){
			mInstance=new Body();
		}
		return mInstance;
	}
	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 1;
	}
}
