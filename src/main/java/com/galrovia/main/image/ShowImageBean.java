package com.galrovia.main.image;

import java.util.ArrayList;

public class ShowImageBean {
	public String address;
	public Long sectionId;
	public String sectionTitle;
	/**
	 * Created empty in the constructor, so callers can add URLs without a null check.
	 */
	public ArrayList<String> urls;
	
	public ShowImageBean(){
		urls=new ArrayList<String>();
	}
}
