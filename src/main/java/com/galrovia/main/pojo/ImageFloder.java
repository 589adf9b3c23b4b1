/*
 * Holds one album folder's path, the name derived from that path, its cover image and image count,
 * and the picked image paths, which are kept as map keys.
 */
package com.galrovia.main.pojo;

import java.util.HashMap;

/**
 * 相册中的一个图片文件夹，带本文件夹的选中记录（按完整路径）。
 */
public class ImageFloder {
	private String dir;
	private String firstImagePath;
	/** 文件夹名，以 / 开头 */
	private String name;
	private int count;
	private HashMap<String, Boolean> selectedMap = new HashMap<String, Boolean>();

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
		// dir has to contain a slash, because the name starts at the last one: a dir of
		// /sdcard/DCIM gives /DCIM, while with no slash lastIndexOf gives -1 and substring throws.
		this.name = dir.substring(dir.lastIndexOf('/'));
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isHasExist(String path) {
		return selectedMap.containsKey(path);
	}

	/** 未选中的选中，已选中的取消 */
	public void addSelectedMap(String path) {
		// Only the keys carry meaning, since every stored value is true, so the keys of
		// getSelectedMap are exactly the paths currently picked.
		if (selectedMap.containsKey(path)) {
			selectedMap.remove(path);
		} else {
			selectedMap.put(path, true);
		}
	}

	public HashMap<String, Boolean> getSelectedMap() {
		return selectedMap;
	}
}
