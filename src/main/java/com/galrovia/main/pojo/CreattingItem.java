/*
 * One entry of an article being written: an id, a type, a text segment and an image. The image is
 * stored either as a local file URI or as an http address.
 */
package com.galrovia.main.pojo;

import java.io.Serializable;

/**
 * 用于放置一个写文章的item 图片地址以及一段文字
 */
public class CreattingItem implements Serializable{
	
	public CreattingItem() {
		
	}
	
	private static final long serialVersionUID = 1L;
	
	private long id;
	private String _text;
	private int _type;
	
	private String imagePath;
	
	private boolean isHttpUrl;
	
	public long getId() {
		return id;
	}
	
	public boolean getIsHttpUrl(){
		return isHttpUrl;
	}
	
	public int getType() {
		return _type;
	}
	
	public void setType(int _type) {
		this._type = _type;
	}
	
	public String getText() {
		return _text;
	}
	
	public void setText(String _text) {
		// Null text is stored as an empty string, so getText only returns null when the setter was
		// never called.
		this._text = _text == null?"": _text;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * Returns the URI of the image for this item.
	 */
	public String getUri() {
		return imagePath;
	}
	
	public String getImagePath() {
		return imagePath.substring(6);
	}
	
	public void setImagePath(String imagePath) {
		this.imagePath = "file:/" + imagePath;
		isHttpUrl = false;
	}
	
	public void setImageHttpPath(String imageHttpPath){
		// Stores the address unchanged and flags it as remote, so getUri returns it exactly as
		// given.
		this.imagePath = imageHttpPath;
		isHttpUrl = true;
	}
	

}
