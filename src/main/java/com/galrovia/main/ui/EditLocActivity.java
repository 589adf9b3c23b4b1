/*
 * Offers a province and city choice. Region JSON from Helper.readFile is parsed with Gson into a
 * province-name list and a matching list of city lists, and both are shown in an expandable list.
 * Tapping a city records it and its province and redraws the list with it highlighted. Tapping the
 * header text instead picks the located values from CityManager. Submit returns "province" and
 * "area". initData must run before initView, because initView attaches the adapter that initData
 * creates.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.pojo.Region;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class EditLocActivity extends FragmentActivity implements View.OnClickListener {
	private TextView mModifyNickName;
	private ExpandableListView mZoneList;
	private List<List<Region.Child>> children;
	private List<String> parents;
	private MyExpandableListAdapter mAdapter;
	/**
	 * Default values returned if the user submits without choosing anything.
	 */
	private String chooseCity = "";
	private String choosePro = "其他";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modify_zone_frag);
		initData();
		initView();
		updateUI();

		mModifyNickName.setOnClickListener(this);
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		findViewById(R.id.title_bar_right_menu).setOnClickListener(this);
	}

	private void updateUI() {
		mModifyNickName.setText(CityManager.locProvince + " " + CityManager.locCity);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initData() {
		String regionStr = Helper.readFile(this);
		Gson gson = new Gson();
		List<Region> ps = gson.fromJson(regionStr, new TypeToken<List<Region>>() {
		}.getType());
		parents = new ArrayList<String>();
		children = new ArrayList<List<Region.Child>>();
		// Exceptions, including one from ps.size() when parsing yields null, are logged, and the
		// lists keep whatever was added before the failure.
		try {
			for (int i = 0; i < ps.size(); i++) {
				// Groups with an empty name are skipped. A children entry is added only together
				// with its parent, so index i matches in both lists.
				if (!ps.get(i).parentName.equals("")) {
					parents.add(ps.get(i).parentName);
					List<Region.Child> child = new ArrayList<Region.Child>();
					List<Region.Child> childs = ps.get(i).child;
					if (childs != null && childs.size() > 0) {
						for (int j = 0; j < childs.size(); j++) {
							Region.Child ch = childs.get(j);
							// Cities with an empty name are left out of the group.
							if (!ch.childName.equals(""))
								child.add(ch);
						}
					}
					children.add(child);
				}
			}
		} catch (Exception e) {
			LogUtils.d(e.toString());
		}
		mAdapter = new MyExpandableListAdapter();
	}

	private void initView() {
		mModifyNickName = ((TextView) findViewById(R.id.tv_nick_edit));
		mZoneList = (ExpandableListView) findViewById(R.id.ev_expand_zonelist);
		mZoneList.setGroupIndicator(null);
		mZoneList.setAdapter(mAdapter);
		mZoneList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {

				// Resets the header color, undoing the highlight set when the header was tapped.
				mModifyNickName.setTextColor(getResources().getColor(R.color.common_text));

				chooseCity = ((Region.Child) parent.getExpandableListAdapter().getChild(groupPosition, childPosition)).childName;
				// The province from the list keeps a trailing space, unlike the value taken from
				// CityManager.locProvince.
				choosePro = parent.getExpandableListAdapter().getGroup(groupPosition).toString() + " ";
				mAdapter.setItemChecked(groupPosition, childPosition);
				mAdapter.notifyDataSetChanged();
				// Returning true marks the click as handled.
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (R.id.title_bar_left_menu == v.getId()) {
			finish();
		} else if (R.id.title_bar_right_menu == v.getId()) {
			submit();
		} else if (R.id.tv_nick_edit == v.getId()) {
			// Selects the located province and city and highlights the header. The list selection
			// checkedGroup and checkedChild are left as they were.
			mModifyNickName.setTextColor(getResources().getColor(R.color.app_base));
			choosePro = CityManager.locProvince;
			chooseCity = CityManager.locCity;
		}
	}

	private void submit() {
		Intent it = new Intent();
		it.putExtra("province", choosePro);
		it.putExtra("area", chooseCity);
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Reads parents and children from the activity by group and child index and draws the checked
	 * city in the base color.
	 */
	class MyExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public Region.Child getChild(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}

		/**
		 * -1 matches no position, so nothing is highlighted until setItemChecked is called.
		 */
		public int checkedGroup = -1;
		public int checkedChild = -1;

		public void setItemChecked(int groupPosition, int childPosition) {
			checkedGroup = groupPosition;
			checkedChild = childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Id is group count times group plus child; with 5 groups, group 2 child 3 gives 13.
			return parents.size() * groupPosition + childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used. A one-pixel
			// separator is added above a text view built in code.
			View view = LayoutInflater.from(EditLocActivity.this).inflate(R.layout.child, null);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.child);
			TextView tv = new TextView(EditLocActivity.this);
			tv.setText(getChild(groupPosition, childPosition).childName);

			// A row is highlighted only when both indices match the last setItemChecked call.
			if (groupPosition == checkedGroup && childPosition == checkedChild) {
				tv.setTextColor(getResources().getColor(R.color.app_base));
			} else {
				tv.setTextColor(getResources().getColor(R.color.common_text));
			}
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setHeight(SizeFactory.sp2Px(34));
			TextView seperator = new TextView(EditLocActivity.this);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeFactory.dp2px(1));
			params.gravity = Gravity.TOP;
			seperator.setLayoutParams(params);
			seperator.setBackgroundResource(R.color.find_seperator);

			ll.addView(seperator);
			ll.addView(tv);
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return children.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parents.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return parents.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(EditLocActivity.this).inflate(R.layout.parent, null);
			TextView tv = (TextView) view.findViewById(R.id.parent);
			View seperator = view.findViewById(R.id.v_parent_seperator);
			ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
			tv.setText((String) getGroup(groupPosition));
			// The up arrow is set only when the group is expanded; a collapsed group keeps the
			// arrow from the layout.
			if (isExpanded) {
				arrow.setBackgroundResource(R.drawable.edit_zone_uparrow);
			}
			// The first group hides its top separator, so no line appears above the list.
			if (groupPosition == 0) {
				seperator.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
