/*
 * Models a paged list of notices. The body keeps the items, and clean, remove and append edit that
 * list in place. Each item parses its color string once and caches the result.
 */
package com.galrovia.main.pojo;

import android.graphics.Color;

import com.galrovia.main.drivers.CmInterface.IViewType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NoticeBean extends StatusBean implements IViewType {

	public static class Body implements IViewType {

		public static class NoticeItem implements IViewType {
			@SerializedName("message_id")
			public int pMessageId;

			@SerializedName("message_type")
			public int pMessageType;
			
			@SerializedName("title")
			public String pTitle;
			
			@SerializedName("content")
			public String pContent;
			
			@SerializedName("user_id")
			public int pUserId;
			
			@SerializedName("tag_id")
			public long pTagId;
			
			@SerializedName("push_id")
			public int pPushId;

			@SerializedName("section_id")
			public int pSectionId;
			
			@SerializedName("add_time")
			public long pAddTime;
			
			@SerializedName("read_status")
			public int pReadStatus;

			@SerializedName("jump_url_type")
			public int pJumpUrlType;
			
			@SerializedName("color")
			public String pColor;

			@SerializedName("read_time")
			public int pReadTime;	
			
			private int icolor=-1;
			
			// pColor comes without the leading '#'
			public int getColor() {
				// pColor must be non-null here. An empty string is replaced by the default
				// "d3d3d3" before parsing.
				if(pColor.equals("")){
					pColor="d3d3d3";
				}
				// -1 marks "not parsed yet". A white color such as "ffffff" also parses to -1, so
				// it is parsed again on every call.
				if(icolor==-1){
					icolor = Color.parseColor("#" + pColor);
				}
				return icolor;
			}

			@Override
			public int getType() {
				return 1;
			}

		}
		public int getCount(){
			return itemList.size();
		}
		public List<NoticeItem> getItemList(){
			return itemList;
		}
		@SerializedName("status")
		private int status;
		
		@SerializedName("timestamp")
		private long pTimeStamp;

		@SerializedName("next")
		private int pNext;
		
		@SerializedName("message_list")
		private List<NoticeItem> itemList = new ArrayList<NoticeItem>();

		@Override
		public int getType() {
			return 1;
		}
		public void clean() {
			itemList.clear();			
		}
		/**
		 * The i-- rechecks the element shifted into slot i, which removes every notice with that
		 * id, duplicates included.
		 */
		public void remove(int id){
			for(int i=0;i<itemList.size();i++){
				if(id==itemList.get(i).pMessageId){
					itemList.remove(i--);
				}
			}
		}
		/**
		 * The passed bean's body must be non-null. Its notices go after the current ones.
		 */
		public void append(NoticeBean bean) {
			itemList.addAll(bean.body.getItemList());			
		}
	}
	
	@SerializedName("body")
	public Body body;

	@Override
	public int getType() {
		return 1;
	}
}
