/*
 * Shows image file names from one directory as a grid of square cells, each with a dot that marks
 * whether it is selected. Selection is kept in mSelectedMap, keyed by the full path (the
 * directory, a slash, then the name). That map changes only through addSelectedMap, setSelectedMap
 * or setData. A click on a cell only redraws its dot and then passes the position to the
 * registered listener. setData swaps in a new list and drops every selection.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galrovia.main.R;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.SizeFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiGalleryGridAdapter extends BaseAdapter
{

	/**
	 * The directory prefix for the names in mData. It must be set through setDir before rows are
	 * drawn, because getDir calls equals on it.
	 */
	String imgdir;
	private ArrayList<String> mData = new ArrayList<String>();
	private LayoutInflater mInflater;

	private HashMap<String, Boolean> mSelectedMap = new HashMap<String, Boolean>();

	public OnUpdateActionbarListener mUpdateInterface;

	public MultiGalleryGridAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}

	public static class ViewHolder
	{
		ImageView imgQueue;
		ImageView imgQueueMultiSelected;
	}

	@Override
	public int getCount()
	{
		LogUtils.i("count", mData.size() + "");
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		LogUtils.i("item", mData.size() + "");
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LogUtils.i("view", mData.size() + "");
		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.multi_gallery_item, null);
			holder = new ViewHolder();
			holder.imgQueue = (ImageView) convertView.findViewById(R.id.iv_gallery_item);
			holder.imgQueueMultiSelected = (ImageView) convertView.findViewById(R.id.iv_gallery_item_selector);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imgQueue.setTag(position);

		final String absPath = getDir() + (String) getItem(position);
		UILManager.displayImage("file://" + absPath, holder.imgQueue);

		if (mSelectedMap.containsKey(absPath))
		{
			holder.imgQueueMultiSelected.setImageResource(R.drawable.multi_gallery_selected_dot);
		}
		else
		{
			holder.imgQueueMultiSelected.setImageResource(R.drawable.multi_gallery_unselected_dot);
		}

		// Each cell is a square one quarter of the screen width; a 1080 px wide screen gives 270 x
		// 270 cells.
		convertView.setLayoutParams(new AbsListView.LayoutParams(SizeFactory.getScreenWidth() / 4, SizeFactory.getScreenWidth() / 4));

		holder.imgQueue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// The dot is drawn as the opposite of the current map state, but the map itself is
				// left unchanged here.
				if (mSelectedMap.containsKey(absPath))
				{
					holder.imgQueueMultiSelected.setImageResource(R.drawable.multi_gallery_unselected_dot);
				}
				else
				{
					holder.imgQueueMultiSelected.setImageResource(R.drawable.multi_gallery_selected_dot);
				}

				mUpdateInterface.notify(position);

			}
		});

		return convertView;
	}

	public void setData(ArrayList<String> data)
	{
		// Selections are cleared along with the list. The new list is kept by reference, not
		// copied.
		mSelectedMap.clear();
		mData = data;
		notifyDataSetChanged();
	}

	public void setDir(String mdir)
	{
		imgdir = mdir;
	}

	public String getDir()
	{
		// With an empty directory, names are used as given and no slash is added in front.
		return imgdir.equals("") ? "" : imgdir + "/";
	}

	/**
	 * Toggles one path. A new path is added and true is returned; a path already present is
	 * removed and false is returned.
	 */
	public boolean addSelectedMap(String path)
	{
		boolean returnValue = true;

		if (!mSelectedMap.containsKey(path))
		{
			mSelectedMap.put(path, true);
		}
		else
		{
			mSelectedMap.remove(path);
			returnValue = false;
		}

		return returnValue;
	}

	public void setSelectedMap(HashMap<String, Boolean> mSelectedMap)
	{
		// Keeps a shallow copy, so later edits to the caller's map do not change the dots.
		// getSelectedMap, by contrast, returns the live map.
		this.mSelectedMap = (HashMap<String, Boolean>) mSelectedMap.clone();
	}

	public HashMap<String, Boolean> getSelectedMap()
	{
		return mSelectedMap;
	}

	public void setOnUpdateActionbarListener(OnUpdateActionbarListener listener)
	{
		this.mUpdateInterface = listener;
	}

	/**
	 * Callback that receives the position of each clicked cell.
	 */
	public interface OnUpdateActionbarListener
	{
		public void notify(int position);
	}
}
