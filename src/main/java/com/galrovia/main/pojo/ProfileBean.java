/*
 * Serializable holder of a user's profile: nickname, category, introduction, zone, sex, head
 * portrait and a collect count. It is reached only through plain getters and setters that store
 * values as given, with no validation and no JSON name mapping.
 */
package com.galrovia.main.pojo;

import java.io.Serializable;

public class ProfileBean  implements Serializable{
	/**
	 * The fixed serialVersionUID keeps already serialized instances readable after compatible
	 * field changes; change it only when old stored forms must be rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String nickName; 
	private int userCategory;
	private String introduce;
	private String zone;
	private String sexy;
	private String headPortrait;

	private long collectcout;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getUserCategory() {
		return userCategory;
	}

	public void setUserCategory(int userCategory) {
		this.userCategory = userCategory;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getSexy() {
		return sexy;
	}

	public void setSexy(String sexy) {
		this.sexy = sexy;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public long getCollectcout() {
		return collectcout;
	}

	public void setCollectcout(long collectcout) {
		this.collectcout = collectcout;
	}

}
