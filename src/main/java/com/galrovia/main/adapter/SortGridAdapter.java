/*
 * Shows three sort options from a list of Recommend entries as grid cells, each with a name and a
 * local icon. On each bind it reads the saved sort position from the nearby_adapter preferences
 * and highlights the matching cell. A tap reports the tapped position to the onRefreshByFilter
 * listener.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.frag.NearBySortFragment;
import com.galrovia.main.utils.WAPreferences;

import java.util.List;

public class SortGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Must hold at least three entries, since getCount is fixed at 3 and getView reads entries 0
	 * to 2.
	 */
	private List<NearBySortFragment.Recommend> mRmds;
	public CmInterface.onRefreshByFilter mlistener;
	private Context mContext;
	
	//经典的ViewHolder模式, 便于回收
	private static class ViewHolder {
		LinearLayout bg;
		TextView tv;
		TextView count;
		ImageView iv;
		
		/**
		 * A null entry leaves text and icon untouched, so a recycled view would keep the previous
		 * option's content.
		 */
		public void bindData(NearBySortFragment.Recommend r){
			if(r !=null){
				tv.setText(r.pName);
				iv.setBackgroundResource(r.pIcon);
			}
		}
	}
	
	private String lastPosition = "";

	/**
	 * Sets no listener or context, so taps on cells made by this adapter report nothing.
	 */
	public SortGridAdapter(Context ctx, List<NearBySortFragment.Recommend> rmds) {
		mInflater = LayoutInflater.from(ctx);
		mRmds = rmds;
	}
	
	/**
	 * Only this constructor stores the context used to read the saved sort selection and the
	 * listener that receives taps.
	 */
	public SortGridAdapter(Context ctx, List<NearBySortFragment.Recommend> rmds,CmInterface.onRefreshByFilter listener) {
		mInflater = LayoutInflater.from(ctx);
		mRmds = rmds;
		mlistener = listener;
		mContext = ctx;
	}

	@Override
	public int getCount() {
		// The count does not follow the list size; a longer list shows only its first three
		// entries.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return mRmds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Read on every bind so a selection saved by the listener shows after the next redraw.
		lastPosition = WAPreferences.readPreference(mContext, "com.galrovia.main.nearby_adapter", "nearbySortSelected");
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.nearby_grid_item, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.count = (TextView) convertView.findViewById(R.id.tv_item_count);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			holder.bg = (LinearLayout) convertView.findViewById(R.id.ll_item_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Matches the saved position as text, for example "1" highlights the second cell; the else
		// branch clears highlights left on recycled views.
		if (!lastPosition.isEmpty() && String.valueOf(position).equals(lastPosition)) {
			holder.bg .setBackgroundResource(R.drawable.category_item_selected_sub);
		} else {
			holder.bg.setBackgroundResource(0);
		}
		
		final int index = position;
		// Binding after the highlight step is fine, since bindData touches only the text and icon.
		holder.bindData(mRmds.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mlistener != null) {
					mlistener.refresh(index);
				}

			}
		});

		return convertView;
	}

}
