/*
 * Selectable gallery entry holding an image path; it reports view type 1 and starts unselected.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.utils.CmInterface;

public class GalleryItem implements CmInterface.IViewType {

	public boolean isSelected = false;
	public String sdcardPath;

	@Override
	public int getType() {
		return 1;
	}

}
