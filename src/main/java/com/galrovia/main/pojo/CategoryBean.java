/*
 * Models the category response that Gson fills: a Body holds a list of categories and a list of
 * areas, and each category can hold child tags. Every class here reports view type 1. One static
 * Body is shared through getInstance, which creates an empty one on its first call. Body.init
 * swaps a parsed body into that slot, so later getInstance calls return it. Callers then reshape
 * its lists in place with the set and insert methods.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface.IViewType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoryBean extends StatusBean implements IViewType {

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

			@SerializedName("section_count")
			public int pSectionCount;

			@SerializedName("showpriority")
			public int pShowPriority;

			@SerializedName("selectpage")
			public String pSelectPage;

			/**
			 * This field has no initializer, so it stays null unless the JSON carries "childinfo".
			 * setCatChildData, insertInHead and getCount all dereference it and need it to be set.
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
			 * The list is cleared before the copy, so passing the list returned by
			 * getChildInfoList leaves it empty.
			 */
			public void setCatChildData(List<ChildInfo> catList){
				pChildInfoList.clear();
				pChildInfoList.addAll(catList);
			}
			/**
			 * Puts the child at index 0 and shifts the others down by one. It also raises a flag
			 * that no method here lowers again.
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
		 * Writes the outer static field, so the argument, not this object, becomes what
		 * getInstance returns from then on.
		 */
		public void init(Body bean){
			mInstance=bean;
		}
		
		public void clean(){
			pCatList.clear();
			pAreaList.clear();
		}
		
		/**
		 * A status of -2 is the only value treated as the end.
		 */
		public boolean isEnd(){
			return status==-2;
		}

		@SerializedName("status")
		public int status;
		
		@SerializedName("cat_list")
		public List<Cat> pCatList = new ArrayList<Cat>();
		
		/**
		 * The field is private, yet Gson still fills it by reflection from "area_list".
		 */
		@SerializedName("area_list")
		private List<Area> pAreaList = new ArrayList<Area>();
		
		public List<Area> getAreaList(){
			return pAreaList;
		}
		
		public int getAreaCount(){
			return pAreaList.size();
		}
		
		public List<Cat> getCatList(){
			return pCatList;
		}
		
		public int getCatCount(){
			return pCatList.size();
		}
		
		/**
		 * The list is cleared before the copy, so passing the list from getAreaList itself leaves
		 * the area list empty.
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
		 * Index 0 makes the inserted category the first entry, ahead of the parsed ones.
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
