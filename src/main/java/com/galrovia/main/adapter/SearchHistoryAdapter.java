/*
 * Keeps keywords in its own list, filled by add and emptied by clear. Each row shows one keyword,
 * and its delete image hands that keyword to the listener, which does the removal.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.utils.CmInterface;

import java.util.ArrayList;

/**
 * 搜索历史列表，每行一个关键词；点删除时交给监听者删除该关键词。
 */
public class SearchHistoryAdapter extends BaseAdapter {

	/**
	 * Keywords are kept in insertion order; duplicates become separate rows.
	 */
	private ArrayList<String> mData = new ArrayList<String>();
	private LayoutInflater mInflater;
	private CmInterface.onSearchAdapterListener mListener;

	public SearchHistoryAdapter(Context ctx, CmInterface.onSearchAdapterListener listener) {
		mInflater = LayoutInflater.from(ctx);
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_history_item, null);
			holder = new ViewHolder();
			holder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_history_keyword);
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_history_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String keyword = mData.get(position);
		holder.tv_keyword.setText(keyword);
		// Set on every bind, because a recycled row may now show a different keyword. The listener
		// gets the keyword captured for this position.
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter itself removes nothing here.
				mListener.deleteItem(keyword);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_keyword;
		public ImageView iv_delete;
	}

	/**
	 * Neither add nor clear notifies the list, so the rows change only once notifyDataSetChanged
	 * is called.
	 */
	public void add(String keyword) {
		mData.add(keyword);
	}

	public void clear() {
		mData.clear();
	}
}
