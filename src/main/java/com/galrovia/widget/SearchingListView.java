/*
 * Plain ListView subclass adding no behaviour, with constructors for code and for XML layout
 * inflation.
 */
package com.galrovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SearchingListView extends ListView {

	public SearchingListView(Context context) {
		super(context);
	}
	
	public SearchingListView(Context context,AttributeSet attr ) {
		super(context,attr);
	}
}
