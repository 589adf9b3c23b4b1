package com.galrovia.main.wheel.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * convertView may be a previously created view to reuse. It may also be null.
	 */
	View getItem(int index, View convertView, ViewGroup parent);


	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);


	/**
	 * Takes an observer earlier passed to registerDataSetObserver.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
