/*
 * Supplies a welcome pager with four pages inflated from one layout: the first three show images
 * from the given resource array, and the fourth hides the image and shows a row of city choices.
 * Tapping the third page's image swaps it in place for the city row and calls onWelcomeClick.
 * Tapping a city stores its name in preferences and then calls onCityClick.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrovia.main.R;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.WAPreferences;

public class WelcomePagerAdapter extends PagerAdapter {

	private int[] mBeans;
	private Context mContext;
	private CmInterface.onWelcomeListener mListener;
	private String mCityName;
	
	public WelcomePagerAdapter(Context context,int[] beans,
			CmInterface.onWelcomeListener listener) {
		mBeans = beans;
		mContext = context ;
		mListener = listener ;
	}

	/**
	 * The count is fixed at four whatever the array length, so mBeans needs at least three entries
	 * for positions 0 to 2.
	 */
	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Each page is a fresh inflation and the view itself is the returned key, which is why
		// isViewFromObject compares by identity and destroyItem removes it directly.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.nearby_pic_pager, null);
		final ImageView iv_overlay = (ImageView) v.findViewById(R.id.iv_rec_overlay);
		final ImageView iv = (ImageView) v.findViewById(R.id.iv_rec_item_bg);
		final LinearLayout welcomeCity = (LinearLayout) v.findViewById(R.id.rl_welcome_city);
		iv_overlay.setVisibility(View.GONE);
		if (position < 3) {
			iv.setImageResource(mBeans[position]);
		} else {
			welcomeCity.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only the third page reacts; taps on the first two images do nothing, and on the
				// fourth page the image is already gone.
				if (position == 2) {
					welcomeCity.setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
					mListener.onWelcomeClick();
				}
			}
		});
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.city_beijing:
					mCityName = "北京";
					break;
				case R.id.city_shanghai:
					mCityName = "上海";
					break;
				case R.id.city_guangzhou:
					mCityName = "广州";
					break;
				case R.id.city_shenzhen:
					mCityName = "深圳";
					break;
				case R.id.city_xianggang:
					mCityName = "香港";
					break;
				}
				// The name is saved before the callback, so the listener can already read the new
				// choice.
				WAPreferences.writePreference(mContext, "com.galrovia.main.select_city", "select_city", mCityName );
				mListener.onCityClick();
			}
		};
		v.findViewById(R.id.city_beijing).setOnClickListener(l);
		v.findViewById(R.id.city_shanghai).setOnClickListener(l);
		v.findViewById(R.id.city_shenzhen).setOnClickListener(l);
		v.findViewById(R.id.city_guangzhou).setOnClickListener(l);
		v.findViewById(R.id.city_xianggang).setOnClickListener(l);
		
		container.addView(v);
		return v;
	}
	
}
