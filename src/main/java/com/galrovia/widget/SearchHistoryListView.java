/*
 * A ListView with no added behaviour, offering the constructors used from code and from XML
 * inflation.
 */
package com.galrovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SearchHistoryListView extends ListView {

	public SearchHistoryListView(Context context) {
		super(context);
	}
	
	public SearchHistoryListView(Context context,AttributeSet attr ) {
		super(context,attr);
	}
}
