/*
 * Lists search suggestions, each with its key and a recommendation count, highlighting the typed
 * word inside the key. clearAppend swaps in new suggestions together with the word that produced
 * them and redraws, so rows are matched against the query they came from.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.retbean.SearchSuggestBean.Body.Suggest;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestAdapter extends BaseAdapter {

	private ArrayList<Suggest> mData = new ArrayList<Suggest>();
	private LayoutInflater mInflater;
	private String mSuggestWord;

	public SearchSuggestAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the suggestion's key, not the Suggest itself.
		return mData.get(position).pKey;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_suggest_list, null);

			holder = new ViewHolder();

			holder.tv_item1 = (TextView) convertView
					.findViewById(R.id.search_text);
			holder.tv_item2 = (TextView) convertView.findViewById(R.id.tx_count);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mData != null) {
			String src = mData.get(position).pKey.toString();
			// Only the first occurrence is coloured: for key "coffee shop" and word "shop",
			// indexOf gives 7 and the span covers indices 7 up to 11.
			if (src.contains(mSuggestWord)) {
				int fstart = src.indexOf(mSuggestWord);
				int fend = fstart + mSuggestWord.length();
				SpannableStringBuilder style = new SpannableStringBuilder(src);
				// With EXCLUSIVE_INCLUSIVE, text inserted at the span's end would take the
				// highlight colour, while text inserted at its start would not.
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#00c6b4")), fstart, fend,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.tv_item1.setText(style);
			}else{
				holder.tv_item1.setText(src);
			}

			// The count is followed by a fixed text suffix.
			holder.tv_item2.setText(mData.get(position).pCount + "个推荐");
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_item1;
		public TextView tv_item2;
	}


	public void clearAppend(List<Suggest> data, String suggestWord) {
		this.mSuggestWord = suggestWord;
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();

	}

}
