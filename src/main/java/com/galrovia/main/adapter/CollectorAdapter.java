/*
 * Lists users taken from a SectionCollectorBean.Body, showing each one's name, an avatar loaded
 * through Universal Image Loader, and a badge chosen by user_type. The adapter keeps the body
 * object it was given and reads its pCollectList on every call. clear and append change that same
 * object and then redraw. A separate int state with the UN_COLLECTED and COLLECTED values is kept
 * for callers, and setting it also redraws.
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
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.retbean.SectionCollectorBean;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CollectorAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private SectionCollectorBean.Body mData;

	public CollectorAdapter(Context cx, SectionCollectorBean.Body data) {
		mInflater = LayoutInflater.from(cx);
		mData = new SectionCollectorBean.Body();
		// The passed body itself is kept, not a copy, so the caller and this adapter see the same
		// list. It must be non-null for getCount to work.
		mData = data;
		
	}

	
	private static class ViewHolder {
		CusCircleImageView portrait;
		TextView name;
		ImageView lifer;
	}

	@Override
	public int getCount() {
		return mData.pCollectList.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.pCollectList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		// Entries of pCollectList are cast to CMUser here.
		CMUser user = (CMUser) getItem(position);

		if (null == view) {
			view = mInflater.inflate(R.layout.collector_adapter, null);
			vh = new ViewHolder();
			vh.name = (TextView) view.findViewById(R.id.tv_name);
			vh.portrait = (CusCircleImageView) view.findViewById(R.id.iv_icon);
			vh.lifer = (ImageView)view.findViewById(R.id.iv_lifer);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		vh.name.setText(user.pName);
		ImageLoader.getInstance().displayImage(user.getAvatar200(), vh.portrait,
				UILManager.getDefaultOptions(R.drawable.unlogin_39));
		int user_type = user.user_type;
		// INVISIBLE hides the badge but keeps its space in the layout, unlike GONE.
		if(user_type == 0){
			vh.lifer.setVisibility(View.INVISIBLE);
		}else {
			// Cancels any image load still pending for this recycled badge view. Without this, a
			// load started for an earlier row could finish later and replace the drawable set
			// below.
			ImageLoader.getInstance().cancelDisplayTask(vh.lifer);
			if(user_type == 1){
				vh.lifer.setImageResource(R.drawable.collectors_lifer_icon);
			}else if(user_type == 2){
				vh.lifer.setImageResource(R.drawable.collectors_lifehome_icon);
			}else {
				// Types other than 0, 1 and 2 load a title image from pExpuserInfo.utitle_url,
				// which must be present for those users.
				ImageLoader.getInstance().displayImage(user.pExpuserInfo.utitle_url, vh.lifer,
						UILManager.getDefaultNoLoadOptions(0));
			}
			// Set in every non-zero branch, because a recycled badge may have been left INVISIBLE
			// by a type-0 user.
			vh.lifer.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * Notifies the list so it redraws with no rows.
	 */
	public void clear() {
		mData.clean();
		this.notifyDataSetChanged();
	}

	public void append(SectionCollectorBean bean) {
		mData.append(bean);
		this.notifyDataSetChanged();
	}
	/**
	 * Starts as UN_COLLECTED. The state values 0 and 1 reuse the same numbers as the two VIEW_TYPE
	 * constants.
	 */
	private int state = UN_COLLECTED;
	public static final int UN_COLLECTED = 0;
	public static final int VIEW_TYPE_NORMAL = 0;
	public static final int VIEW_TYPE_FOOTER = 1;
	public static final int COLLECTED = 1;
	
	public int getState() {
		return state;
	}

	public void setState(int newState) {
		// Redraws so rows are rebound after the state changes.
		state = newState;
		this.notifyDataSetChanged();
	}
}
