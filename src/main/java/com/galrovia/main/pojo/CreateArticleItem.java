/*
 * Process-wide singleton holding the article being composed: its city code, place, tags, ordered
 * content items and edit state. Callers read and change the same lists through the getters.
 * getUploadTags turns the tag list into a comma-separated id string.
 */
package com.galrovia.main.pojo;

import java.util.ArrayList;

public class CreateArticleItem{
	private static CreateArticleItem instance = null;

	public int mCurCityCode;
	private Poi mPoi;
	private ArrayList<Tag> mTags = new ArrayList<Tag>();

	private ArrayList<CreattingItem> mList = new ArrayList<CreattingItem>();
	
	public boolean isModify;
	public int mState;
	public int mArticleId;
	
	public static CreateArticleItem getInstance(){
		if(instance == null){
			instance = new CreateArticleItem();
		}
		return instance ;
	}
	
	public ArrayList<CreattingItem> getList(){
		return mList;
	}

	/**
	 * Copies into the existing list instead of replacing it, so a list obtained earlier from
	 * getList stays current.
	 */
	public void setList(ArrayList<CreattingItem> data){
		mList.clear();
		mList.addAll(data);
	}
	
	public Poi getPoi(){
		// Creates an empty Poi on first access, so this getter never returns null.
		if(mPoi == null){
			mPoi = new Poi();
		}
		return mPoi;
	}
	
	public void setPoi(Poi poi){
		mPoi = poi;
	}
	
	public ArrayList<Tag> getTags(){
		return mTags;
	}
	
	public void setTags(ArrayList<Tag> mTags) {
		this.mTags = mTags;
	}
	
	public String getUploadTags(){
		String localTags = "";
		
		// Tag ids 3 and 7 give "3,7"; an empty tag list gives an empty string.
		if(mTags.size() > 0){
			localTags += mTags.get(0).pTagId;
			for(int i = 1; i < mTags.size() ; i++){
				localTags += "," + mTags.get(i).pTagId; 
			}
		}
		return localTags;
	}
	
}
