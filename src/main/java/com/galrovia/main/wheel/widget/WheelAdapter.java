/*
 * Deprecated contract giving a wheel its item count, string items and a maximum length.
 */
package com.galrovia.main.wheel.widget;

@Deprecated
public interface WheelAdapter {
	
	
	int getItemsCount();

	
	String getItem(int index);

	
	int getMaximumLength();
}
