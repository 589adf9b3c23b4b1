/*
 * Shows evaluation items as rows of the rec_detail_evaluate_list layout: author name and avatar, a
 * display time, an optional place name, optional text, and a smile or cry icon chosen by the item
 * type. Rows reuse views through a tagged ViewHolder, and tapping the avatar opens that user's
 * center by pUID. Callers grow the list with append, drop single rows with remove and empty it
 * with clear.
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
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.retbean.RemarkBean.Body.GotoItem;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecEvaluateListAdapter extends BaseAdapter {

	private List<GotoItem> mData = new ArrayList<GotoItem>();
	private LayoutInflater mInflater;
	private int state;

	public RecEvaluateListAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GotoItem item = (GotoItem) getItem(position);

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.rec_detail_evaluate_list,
					null);

			holder = new ViewHolder();

			holder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
			holder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
			holder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_item3);
			holder.tv_item4 = (TextView) convertView.findViewById(R.id.tv_item4);
			holder.iv1 = (CusCircleImageView) convertView.findViewById(R.id.iv_goto_profile_icon);
			holder.iv2 = (ImageView) convertView.findViewById(R.id.iv_smile_cry);
			holder.lifer = (ImageView) convertView.findViewById(R.id.iv_lifer);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_item1.setText(item.pUser.pName);
		LogUtils.d("evaluate"+item.pCreatedAt);
		holder.tv_item2.setText(Helper.getShowTime(item.pCreatedAt));

		// The place name goes INVISIBLE rather than GONE so the row keeps its space, while empty
		// content below is removed from the layout entirely.
		if (item.pPoiName.equals("")) {
			holder.tv_item3.setVisibility(View.INVISIBLE);
		} else {
			holder.tv_item3.setText(item.pPoiName);
			holder.tv_item3.setVisibility(View.VISIBLE);
		}

		holder.tv_item4.setText(item.pContent);

		if (item.pContent.equals("")) {
			holder.tv_item4.setVisibility(View.GONE);
		} else {
			holder.tv_item4.setVisibility(View.VISIBLE);
		}

		// pType 1 selects the smile icon; any other value, including 0, selects the cry icon.
		holder.iv2.setImageResource(item.pType == 1 ? R.drawable.goto_smile_icon
				: R.drawable.goto_cry_icon);

		UILManager.displayUnlogin39(item.pUser.getAvatar200(), holder.iv1);
		
		Helper.setLiferIcon(item.pUser,holder.lifer,0);
		
		// Reattached on every bind so a recycled row opens the profile of the item it currently
		// shows.
		holder.iv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Helper.cmJumpUserCenter(v.getContext(),null,item.pUser.pUID);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/**
	 * Doesn't notify the view, so the list isn't redrawn until a later append or remove; clear
	 * followed by append refreshes once with only the new rows.
	 */
	public void clear() {
		mData.clear();
	}

	public void append(List<GotoItem> list) {

		mData.addAll(list);
		notifyDataSetChanged();

	}

	public void remove(int index) {
		mData.remove(index);
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView tv_item1;
		TextView tv_item2;
		TextView tv_item3;
		TextView tv_item4;
		CusCircleImageView iv1;
		ImageView iv2,lifer;
	}

	public int getState() {
		return state;
	}

	/**
	 * Storing a new state triggers a redraw of all rows.
	 */
	public void setState(int state) {
		this.state = state;
		notifyDataSetChanged();
	}

}
