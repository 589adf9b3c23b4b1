/*
 * Pages through the image URLs of one ShowImage, one page per URL. Each page is inflated when
 * needed, added to the container and removed again in destroyItem. The page view itself is the key
 * object, compared by identity in isViewFromObject. When hasText is set, every page shows the
 * section title and address. A tap on any page records an analytics event and opens DetailActivity
 * for that section.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.ShowImage;
import com.galrovia.main.ui.DetailActivity;
import com.umeng.analytics.MobclickAgent;

public class NearbyShowPicAdapter extends PagerAdapter {

	private ShowImage beans;

	private boolean hasText = false;

	private Context mContext;

	public NearbyShowPicAdapter(Context context, ShowImage bean,
			boolean hasText) {
		beans = bean;
		mContext = context;
		this.hasText = hasText;
	}

	@Override
	public int getCount() {
		return beans.urls.size();
	}

	@Override
	public boolean isViewFromObject(View p_arg0, Object p_arg1) {
		return p_arg0 == p_arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ShowImage bean = beans;
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.nearby_pic_pager, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_rec_item_bg);
		// Title and address come from the single shared bean, so they are the same on every page.
		if (hasText) {
			v.findViewById(R.id.tv_rec_title).setVisibility(View.VISIBLE);
			v.findViewById(R.id.tv_rec_location).setVisibility(View.VISIBLE);

			TextView tv = (TextView) v.findViewById(R.id.tv_rec_title);
			tv.setText(beans.sectionTitle);
			tv = (TextView) v.findViewById(R.id.tv_rec_location);
			tv.setText(beans.address);
		}
		UILManager.displayImage(bean.urls.get(position), iv);
		container.addView(v);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 友盟自定义事件统计
				MobclickAgent.onEvent(mContext, "map_sectionClick");
				Intent intent = new Intent(mContext, DetailActivity.class);

				// Only the section id is passed, under the key "section_id".
				intent.putExtra("section_id", bean.sectionId);
				notifyDataSetChanged();

				mContext.startActivity(intent);

			}

		});

		return v;
	}

}
