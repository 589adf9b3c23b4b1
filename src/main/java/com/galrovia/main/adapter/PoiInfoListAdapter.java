/*
 * Binds a list of Poi records to rows built from the goods_info_list layout, each row having
 * location, phone and opening-hours sections that are shown or hidden per record. setData replaces
 * the rows and redraws them, and getView reuses row views through a tagged ViewHolder, rebinding
 * text, visibility and click handlers every time. Tapping the location section sends the Poi as
 * JSON to MainMapActivity, and tapping the phone section offers the parsed numbers in a dial
 * dialog.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.pojo.Poi;
import com.galrovia.main.ui.MainMapActivity;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PoiInfoListAdapter extends BaseAdapter {

	private List<Poi> mData = new ArrayList<Poi>();
	private LayoutInflater mInflater;

	public PoiInfoListAdapter(Context ctx) {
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
		// Every row reports id 0, so row ids can't tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Poi bean = (Poi) getItem(position);
		// A recycled view already carries its holder in its tag, so these lookups run only when a
		// row is inflated for the first time.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.goods_info_list, null);

			holder = new ViewHolder();

			holder.tv_item1_loc = (TextView) convertView
					.findViewById(R.id.tv_item1_loc);
			holder.tv_item2_loc = (TextView) convertView
					.findViewById(R.id.tv_item2_loc);
			holder.tv_item3_loc = (TextView) convertView
					.findViewById(R.id.tv_item3_loc);

			holder.tv_item1_time = (TextView) convertView
					.findViewById(R.id.tv_item1_time);

			holder.tv_item1_tel = (TextView) convertView
					.findViewById(R.id.tv_item1_tel);

			holder.rl_loc = (RelativeLayout) convertView
					.findViewById(R.id.rl_loc);
			holder.rl_tel = (RelativeLayout) convertView
					.findViewById(R.id.rl_tel);
			holder.rl_time = (RelativeLayout) convertView
					.findViewById(R.id.rl_time);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each section sets its visibility in both branches because a recycled row may still show
		// the previous record's section.
		if (!bean.pName.equals("")) {
			holder.rl_loc.setVisibility(View.VISIBLE);
			holder.tv_item1_loc.setText(bean.pName);
			holder.tv_item3_loc.setText(bean.pArea + bean.pAddress);
			holder.tv_item2_loc.setText(Helper.transDistance(bean.pDistance));
		} else {
			holder.rl_loc.setVisibility(View.GONE);
		}

		if (bean.pPoiTels.size() != 0) {
			holder.rl_tel.setVisibility(View.VISIBLE);
			// Joins the numbers with '#' between them: for three numbers A, B, C the loop adds
			// "A#B#" and the line after it appends "C", giving "A#B#C", while a single number
			// skips the loop.
			String str = "";
			for (int j = 0; j < bean.pPoiTels.size() - 1; j++) {
				str = str+bean.pPoiTels.get(j).toString()+"#";
			}
			str = str + bean.pPoiTels.get(bean.pPoiTels.size()-1).toString();
			holder.tv_item1_tel.setText(Helper.splitbysharp(str));
		} else {
			holder.rl_tel.setVisibility(View.GONE);
		}

		if (!bean.pPoiHour.equals("")) {
			holder.rl_time.setVisibility(View.VISIBLE);
			holder.tv_item1_time.setText(""+Helper.splitbysharp(bean.pPoiHour));
		} else {
			holder.rl_time.setVisibility(View.GONE);
		}
		
		// Listeners are set on every bind so a recycled row acts on the record it now shows, not
		// on the one it was built for.
		holder.rl_loc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Gson gson = new Gson();
				String mapinfo = gson.toJson(bean,Poi.class);
				Intent goMapIntent = new Intent();
				goMapIntent.putExtra("map_poi_info", mapinfo);
				goMapIntent.setClass(v.getContext(), MainMapActivity.class);
				v.getContext().startActivity(goMapIntent);
			}
		});
		
		holder.rl_tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String callphonestr = "";
				// Here the numbers are joined with no separator before Helper.parsePhoneNumber
				// splits them, and no dialog opens when it returns null.
				for (int j = 0; j < bean.pPoiTels.size(); j++) {
					callphonestr = callphonestr + bean.pPoiTels.get(j).toString();
				}
				String[] numbers = Helper.parsePhoneNumber(callphonestr);
				if(numbers!=null){
					CmDialog.startDialDialog(numbers,v.getContext());
				}
			}
		});

		return convertView;

	}

	public void setData(ArrayList<Poi> list) {

		// The adapter keeps its own list, so later changes to the passed list aren't shown until
		// setData is called again.
		mData.clear();
		mData.addAll(list);
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView tv_item1_loc;
		TextView tv_item2_loc;
		TextView tv_item3_loc;
		TextView tv_item1_time;
		TextView tv_item1_tel;
		RelativeLayout rl_loc;
		RelativeLayout rl_tel;
		RelativeLayout rl_time;
	}
}
