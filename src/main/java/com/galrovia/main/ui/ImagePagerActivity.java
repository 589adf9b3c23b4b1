/*
 * Shows a list of image URLs in a ViewPager, with a text indicator of the current page. Each page
 * is a new ImageView made when the pager asks for it and removed when the pager drops it. The
 * indicator is set once after the starting page is chosen, and again on each page change.
 */
package com.galrovia.main.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.manager.UILManager;

import java.util.ArrayList;

/**
 * Full-screen pictures: the URLs of extra "piclist", starting at extra "image_index"; a tap closes
 * it.
 */
public class ImagePagerActivity extends FragmentActivity {

	private ArrayList<String> mUrls;
	private TextView mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		// The adapter and the indicator both read mUrls, so the piclist extra has to be present;
		// if it is missing, mUrls is null and they throw.
		mUrls = getIntent().getStringArrayListExtra("piclist");
		mIndicator = (TextView) findViewById(R.id.tv_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page gets a fresh ImageView that UILManager fills from the URL; the view
				// itself is the page's key object, which is why isViewFromObject compares by
				// identity.
				ImageView iv = new ImageView(ImagePagerActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				UILManager.displayImage(mUrls.get(position), iv);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The view has to be added to the container here and removed in destroyItem,
				// because the pager only lays out the children it is given.
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		// Reading the index back from the pager gives the clamped page, so an index of 9 with 3
		// URLs shows 3/3; the explicit call also covers index 0, which is no page change and so
		// fires no onPageSelected.
		showIndex(pager.getCurrentItem());
	}

	private void showIndex(int position) {
		// Positions start at zero, so the first page reads 1/n.
		mIndicator.setText((position + 1) + "/" + mUrls.size());
	}
}
