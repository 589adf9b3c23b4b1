/*
 * Serializable snapshot of an unfinished article: its creation time, content items, city code,
 * place, tags, and an upload state that the upload flow reads.
 */
package com.galrovia.main.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class DraftItem implements Serializable,Cloneable{

	private static final long serialVersionUID = 1L;
	private long created;
	private ArrayList<CreattingItem> creattingList;
	private int mArticleCityCode;
	private Poi mPoi;
	private ArrayList<Tag> mTags;
	
	/**
	 * Starts with empty content and tag lists and state 0, so the list getters return non-null
	 * lists unless a setter passes null.
	 */
	public DraftItem() {
		creattingList = new ArrayList<CreattingItem>();
		mState = 0;
		mTags = new ArrayList<Tag>();
	}
	
	public long getCreated() {
		return created;
	}
	
	public ArrayList<CreattingItem> getCreattingList() {
		return creattingList;
	}
	
	public int getState() {
		return mState;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	/**
	 * Stores the caller's list itself, as setTags does too, so later changes to that list show up
	 * in the draft.
	 */
	public void setCreattingList(ArrayList<CreattingItem> creattingList) {
		this.creattingList = creattingList;
	}
	// 文章状态 : 1:出错  2:正在上传
	public void setState(int state) {
		mState = state;
	}

	private int mState;

	public void setPoi(Poi poi) {
		mPoi = poi;	
	}
	
	public Poi getPoi(){
		return mPoi;
	}

	public void setTags(ArrayList<Tag> tags) {
		mTags = tags;
	}
	
	public ArrayList<Tag> getTagsList(){
		return mTags;
	}
	
	public int getArticleCityCode() {
		return mArticleCityCode;
	}

	public void setArticleCityCode(int cityCode) {
		this.mArticleCityCode = cityCode;
	}
}
