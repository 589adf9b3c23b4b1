/*
 * Holds one row of shop details as plain fields with unchecked getters and setters. type, one of
 * the five TYPE values, says which kind of row it is. Nothing here ties a field to a type, so any
 * field left unset stays null or zero.
 */
package com.galrovia.main.pojo;

/**
 * 地点详情中的一行店铺信息（地址、电话、营业时间等）。
 */
public class ShopInfo {
	public enum TYPE {
		LOCATION, TELEPHONE, TIME, NET_ICON, STR
	}

	private String title;
	private String address;
	private long distance;
	private String infoIcon;
	private TYPE type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public String getInfoIcon() {
		return infoIcon;
	}

	public void setInfoIcon(String infoIcon) {
		this.infoIcon = infoIcon;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}
}
