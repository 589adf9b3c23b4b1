/*
 * Lists CMUser rows with an avatar, a type badge, the name, a description and a follow icon. The
 * follow state for each user id is kept in mFollowCount. append seeds it from pIsRelation, and
 * updateFollow sets it when APIManager.followState reports a result, after which the icon is
 * redrawn from it. Tapping the icon logs an analytics event and sends the current state to
 * followState. Tapping the row opens the user centre.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrovia.main.R;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.manager.APIManager;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LiferAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<CMUser> mUsers;
	private int mState;
	/**
	 * Maps user id to followed. Ids that are not present read as false.
	 */
	private SparseBooleanArray mFollowCount = new SparseBooleanArray();

	public LiferAdapter(Context context) {
		mContext = context;
		mUsers = new ArrayList<CMUser>();
		mInflater = LayoutInflater.from(context);
	}

	private static class ViewHolder {
		ImageView popularIcon;
		CusCircleImageView icon;
		TextView introduce;
		TextView name;
		ImageView lifer;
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
		// In-range indexes are their own id. Anything else gives -1.
		return index >= 0 && index < mUsers.size() ? index : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CMUser user = (CMUser) getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lifer_list_item, null);
			holder = new ViewHolder();
			holder.icon = (CusCircleImageView) convertView.findViewById(R.id.iv_icon_corner);
			holder.popularIcon = (ImageView) convertView.findViewById(R.id.iv_popular_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_popular_life_name);
			holder.introduce = (TextView) convertView.findViewById(R.id.tv_popular_life_introduce);
			holder.lifer = (ImageView) convertView.findViewById(R.id.iv_lifer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UILManager.displayUnlogin39(user.getAvatar200(), holder.icon);
		// Stops any earlier badge load on this recycled view before the badge is set.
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
		// A user with no entry in the map reads false and gets the add-attention icon.
		if (mFollowCount.get(user.pUID)) {
			holder.popularIcon.setImageResource(R.drawable.popular_life_already_attention);
		} else {
			holder.popularIcon.setImageResource(R.drawable.popular_life_add_attention);
		}

		holder.name.setText(user.pName + "");
		holder.introduce.setText(user.pDescribe + "");
		// Listeners are replaced on each bind so they capture this row's user, not a recycled
		// row's earlier one.
		holder.popularIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Records an analytics event before the follow request.
				MobclickAgent.onEvent(mContext, "v25_lifer_list_follow");
				// Sends the state kept in mFollowCount. The result comes back through
				// updateFollow, which stores it and redraws.
				APIManager.followState(mContext, user.pUID, mFollowCount.get(user.pUID),
						new CmInterface.onFollowStateListener() {
							@Override
							public void onFollowStateChanged(boolean isFollowed) {
								updateFollow(user.pUID, isFollowed);
							}
						});
			}
		});
		// A tap anywhere else on the row opens the user centre for this row's user.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					Helper.cmJumpUserCenter(mContext, null, user.pUID);
				}
			}
		});
		return convertView;
	}

	public void updateFollow(int uid, boolean isFollowed) {
		// Redraws every row, though only this user's icon depends on the change.
		mFollowCount.put(uid, isFollowed);
		notifyDataSetChanged();
	}

	public void append(ArrayList<CMUser> list) {
		mUsers.addAll(list);
		// Walks every user held, not only the new list, so each existing entry is reset from
		// pIsRelation. Any value set by updateFollow for those ids is replaced.
		for (int j = 0; j < mUsers.size(); ++j) {
			mFollowCount.put(mUsers.get(j).pUID, (mUsers.get(j).pIsRelation != 0));
		}

		notifyDataSetChanged();
	}

	public int getmState() {
		return mState;
	}

	/**
	 * Does not call notifyDataSetChanged.
	 */
	public void setState(int mState) {
		this.mState = mState;
	}

	/**
	 * Leaves mFollowCount untouched. A later append seeds entries again for every user it then
	 * holds.
	 */
	public void clear() {
		mUsers.clear();
		notifyDataSetChanged();
	}
}
