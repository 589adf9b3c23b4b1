/*
 * Lists remarks from the goto_list layout, each row showing content, an optional place name, a
 * display time and a smile or cry icon. The time text works as a toggle: tapping it flips the
 * item's expanded mark and shows or hides a delete area, with an up or down arrow beside the text.
 * Tapping delete opens a confirmation dialog; on confirm the row folds and the delete listener
 * receives the position and item id, while taking the row out is left to remove(). Without a
 * listener the toggle is hidden, so rows can't be expanded.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmDialog.Dialogcallback;
import com.galrovia.main.retbean.RemarkBean.Body.GotoItem;
import com.galrovia.main.drivers.CmInterface.onListDeleteListener;
import com.galrovia.main.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class RemarkListAdapter extends BaseAdapter {

	private List<GotoItem> mData = new ArrayList<GotoItem>();
	private LayoutInflater mInflater;
	private int state;
	/**
	 * Optional; set only by the two-argument constructor and checked in getView and deleteAction.
	 */
	public onListDeleteListener mlistener;
	private Context mContext;
	
	public RemarkListAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
	}

	public RemarkListAdapter(Context ctx, onListDeleteListener listener) {
		mlistener = listener;
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GotoItem item = (GotoItem) getItem(position);
		final int index = position;
		final ViewHolder h;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.goto_list, null);

			final ViewHolder holder = new ViewHolder();

			holder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
			holder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_evaluate_person);
			holder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_show);

			holder.iv = (ImageView) convertView.findViewById(R.id.iv_goto_profile_icon);
			holder.ll_delete = (RelativeLayout)convertView.findViewById(R.id.ll_goto_delete);
			
			h = holder;
			
			convertView.setTag(holder);

		} else {
			h = (ViewHolder)convertView.getTag();
		}

		h.tv_item1.setText(item.pContent);

		if (item.pContent.equals("")) {
			h.tv_item1.setVisibility(View.GONE);
		} else {
			h.tv_item1.setVisibility(View.VISIBLE);
		}

		if (item.pPoiName.equals("")) {
			h.tv_item2.setVisibility(View.INVISIBLE);
		} else {
			h.tv_item2.setText(item.pPoiName);
			h.tv_item2.setVisibility(View.VISIBLE);
		}
		
		h.tv_item3.setText(Helper.getShowTime(item.pCreatedAt));

		h.iv.setImageResource(item.pType == 1 ? R.drawable.goto_smile_icon
				: R.drawable.goto_cry_icon);

		// The expanded flag lives on the data item, not on the view, so a recycled row is redrawn
		// in the state of the item it now shows.
		if (item.expanded) {
			h.expand(Helper.getTextViewIcon(mContext, R.drawable.edit_zone_uparrow));
		} else {
			h.fold(Helper.getTextViewIcon(mContext, R.drawable.edit_zone_downarrow));
		}

		if(mlistener == null){
			h.tv_item3.setVisibility(View.GONE);
		}else{
			h.tv_item3.setVisibility(View.VISIBLE);
		}
		
		h.tv_item3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The arrow after toggling points the other way from the current state: an
				// expanded row folds with a down arrow, a folded one expands with an up arrow.
				if(item.expanded){
					Drawable d = Helper.getTextViewIcon(mContext, R.drawable.edit_zone_downarrow);
					item.toggleExpandedMark();
		        	h.fold(d);
				}else{
					Drawable d = Helper.getTextViewIcon(mContext, R.drawable.edit_zone_uparrow);
					item.toggleExpandedMark();
		        	h.expand(d);
				}
			}
		});
		
		h.ll_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showConfirmDialog(mContext,index,h);
			}
		});
		return convertView;
	}

	/**
	 * Runs only after the user confirms; the delete area is visible only while the item is
	 * expanded, so toggling here clears the mark and fold hides the area before the listener is
	 * told.
	 */
	public void deleteAction(int position,ViewHolder h) {
		if(mlistener != null){
			Drawable d = Helper.getTextViewIcon(mContext, R.drawable.edit_zone_downarrow);
			((GotoItem) getItem(position)).toggleExpandedMark();
    		h.fold(d);
    		if(mlistener!=null){
				mlistener.delete(position,((GotoItem) getItem(position)).pId);
			}
		}
	}

	public void showConfirmDialog(Context context,final int position,final ViewHolder h) {
		CmDialog cmDialog = new CmDialog(context);
		cmDialog.setDialogCallback(new Dialogcallback() {
			
			
			@Override
			public void dialogFeedback(int button) {
				// 0 is the confirm button
				if(button == 0){
					deleteAction(position,h);
				}
			}
		});
		cmDialog.showDialog(R.string.confirm_delete_dlg, R.string.common_confirm, R.string.cancel);
	}

	/**
	 * Doesn't notify the view; it is redrawn on the next append or remove.
	 */
	public void clear() {
		mData.clear();
	}

	public void append(List<GotoItem> list) {

		mData.addAll(list);
		notifyDataSetChanged();

	}

	/**
	 * expand and fold differ only in the arrow drawable and in whether the delete area is shown.
	 */
	private static class ViewHolder {
		TextView tv_item1;
		TextView tv_item2;
		TextView tv_item3;
		ImageView iv;
		RelativeLayout ll_delete;
		public void expand(Drawable d){
			tv_item3.setCompoundDrawables(null, null, d, null);
			ll_delete.setVisibility(View.VISIBLE);
		}
		public void fold(Drawable d){
			tv_item3.setCompoundDrawables(null, null, d, null);
			ll_delete.setVisibility(View.GONE);
		}
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		notifyDataSetChanged();
	}

	public void remove(int index) {
		mData.remove(index);
		notifyDataSetChanged();
	}

}
