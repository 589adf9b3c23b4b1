package com.galrovia.main.customCom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.MapView;

/**
 * ViewPager with a map on one of its pages: a horizontal drag on the map moves the map, not the
 * pages.
 */
public class MapViewPager extends ViewPager {

	public MapViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		return v instanceof MapView || super.canScroll(v, checkV, dx, x, y);
	}
}
