/*
 * Shows a list of CMUser rows with an avatar, the name and a badge chosen by user type, while the
 * follow control stays hidden. Data enters only through append and clear, and both call
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept in the view tag. mState is
 * only stored for callers.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrovia.main.R;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.CMUser;

import java.util.ArrayList;
import java.util.List;

public class FollowsFansLaudAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CMUser> mUsers = new ArrayList<CMUser>();
	
	/**
	 * Stored for callers. No method of the adapter reads it.
	 */
	private int mState = 0;
	
	private static class ViewHolder {
		public CusCircleImageView icon;
		public TextView name;
		public TextView follow;
		public ImageView lifer;
	}

	public FollowsFansLaudAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int index) {
		return mUsers.get(index);
	}

	@Override
	public long getItemId(int index) {
		// In-range indexes are their own id. Anything else gives -1, so index 3 in a 3-item list
		// gives -1.
		return index >= 0 && index < mUsers.size() ? index : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CMUser user = (CMUser) getItem(position);
		
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.follower_fans_list_item, null);
			holder = new ViewHolder();
			holder.icon = (CusCircleImageView) convertView.findViewById(R.id.iv_icon_corner);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.follow = (TextView) convertView.findViewById(R.id.tv_follow);
			holder.lifer = (ImageView) convertView.findViewById(R.id.iv_lifer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		UILManager.displayUnlogin35(user.getAvatar200(), holder.icon);
		// Stops any earlier badge image load on this recycled view before the badge is set for
		// this user.
		ImageLoader.getInstance().cancelDisplayTask(holder.lifer);
		// Type 0 hides the badge, types 1 and 2 use bundled icons, and other values load
		// pExpuserInfo.utitle_url.
		switch (user.user_type){
			case 0 : holder.lifer.setVisibility(View.INVISIBLE);
				break;
			case 1: holder.lifer.setImageResource(R.drawable.collectors_lifer_icon);holder.lifer.setVisibility(View.VISIBLE);
				break;
			case 2: holder.lifer.setImageResource(R.drawable.collectors_lifehome_icon); holder.lifer.setVisibility(View.VISIBLE);
				break;
			default : UILManager.displayNoLoad(user.pExpuserInfo.utitle_url, holder.lifer);holder.lifer.setVisibility(View.VISIBLE);
				break;
		}
		// Limits the name's width to 14 ems.
		holder.name.setMaxEms(14);
		// Concatenating with "" turns a null name into the text "null" rather than passing null.
		holder.name.setText(user.pName+"");
		// The follow control in this layout is always hidden for these rows.
		holder.follow.setVisibility(View.GONE);

		return convertView;
	}

	public void append(ArrayList<CMUser> list) {
		mUsers.addAll(list);
		notifyDataSetChanged();
	}
	
	public void clear(){
		mUsers.clear();
		notifyDataSetChanged();
	}

	public int getState() {
		return mState;
	}

	/**
	 * Does not call notifyDataSetChanged.
	 */
	public void setState(int mState) {
		this.mState = mState;
	}

}
