package com.galrovia.main.image;

import com.galrovia.main.pojo.ShowImage;

/**
 * The pictures of one map point (address, section, urls), shared by A-old's map fragments.
 */
public class ShowImageBean extends ShowImage {
	private static ShowImageBean sInstance;

	public static synchronized ShowImageBean getInstance() {
		if (sInstance == null) {
			sInstance = new ShowImageBean();
		}
		return sInstance;
	}

	public void clearUrls() {
		urls.clear();
	}

	/** Clears what the last point set besides its pictures. */
	public void clearPointInfo() {
		address = null;
		sectionTitle = null;
		sectionId = 0;
	}
}
