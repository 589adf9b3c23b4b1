/*
 * Gson-mapped record for one point of interest, holding its city and POI ids, name, address, area,
 * and latitude, longitude and distance as strings; getType always reports view type 1.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

public class PoiInfo implements CmInterface.IViewType {
	
	@SerializedName("city_id") 
	public int pCityId; 
	
	@SerializedName("poi_id") 
	public int pId; 	
	
	@SerializedName("poi_name") 
	public String pName;

	@SerializedName("poi_address") 
	public String pAddress; 
	
	@SerializedName("poi_lat") 
	public String pLat; 
	
	@SerializedName("poi_lng") 
	public String pLng; 
	
	@SerializedName("distance") 
	public String pDistance; 
	
	@SerializedName("poi_area") 
	public String pArea; 
	
	@Override
	public int getType() {
		return 1;
	}

}
