/*
 * Reuses AreaGridAdapter's tag list, setData and insertHead, and overrides only the row. The row
 * uses another layout showing the tag name and its recommend count.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.pojo.Tag;

/**
 * 搜到的标签列表，显示标签名和推荐数（数据与区域网格相同，只是行不同）。
 */
public class SearchTagAdapter extends AreaGridAdapter {

	public SearchTagAdapter(Context ctx) {
		super(ctx, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchSuggestAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_suggest_list, null);
			holder = new SearchSuggestAdapter.ViewHolder();
			holder.tv_item1 = (TextView) convertView.findViewById(R.id.search_text);
			holder.tv_item2 = (TextView) convertView.findViewById(R.id.tx_count);
			convertView.setTag(holder);
		} else {
			holder = (SearchSuggestAdapter.ViewHolder) convertView.getTag();
		}
		// getItem reads the parent's list, so positions match what setData and insertHead stored.
		Tag tag = (Tag) getItem(position);
		holder.tv_item1.setText(tag.pTagName);
		// For example, a count of 5 shows as 5个推荐.
		holder.tv_item2.setText(tag.pRecommendCount + "个推荐");
		return convertView;
	}
}
