/*
 * Shows a welcome screen with a guide pager, three images and one dot per page, then leaves it
 * after STILL_TIME. DelayThread sleeps on a background thread and posts finishSelf to the UI
 * thread. On first install, finishSelf requests the server time and fades in the flash_guide view,
 * and the adapter's city click then opens the main screen. Otherwise it opens the main screen at
 * once, first requesting the server time if no install time is stored. Page callbacks keep the
 * dots and swiping in step with the current page.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.WelcomePagerAdapter;
import com.galrovia.main.customCom.CustomViewPager;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.retbean.TimeStampBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 欢迎页面，布局为 welcome_base.xml
 */
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/** 欢迎页停留时间 */
	private static final long STILL_TIME = 1000;

	public static final String WELCOME_SP = "welcome_sp";

	private CustomViewPager mViewPager;

	private WelcomePagerAdapter mAdapter;

	private LinearLayout mDivider;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later getIntent calls see the newest launch intent.
		setIntent(intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getLocationWatcher();
		setContentView(R.layout.welcome_base);

		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mDivider = (LinearLayout) findViewById(R.id.divider);

		int[] picList = new int[] {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};
		mAdapter = new WelcomePagerAdapter(this, picList, new CmInterface.onWelcomeListener() {
			@Override
			public void onWelcomeClick() {
				// A welcome click locks swiping on the pager.
				mViewPager.setScrollable(false);
			}

			@Override
			public void onCityClick() {
				letsrock();
			}
		});
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);

		// One dot is built per guide image, so the dot count matches the page count.
		reloadDividerDock(picList.length);

		new DelayThread().start();
	}

	/**
	 * 一秒后再完成该页面
	 * 
	 */
	private class DelayThread extends Thread {

		@Override
		public void run() {
			try {
				// The finally block posts finishSelf even if the sleep is interrupted, because
				// finally runs after the catch's return.
				Thread.sleep(STILL_TIME);
			} catch (Exception e) {
				return;
			} finally {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finishSelf();
					}
				});
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Swiping is locked while page index 3 is reported and unlocked on every other position.
		if (arg0 == 3) {
			mViewPager.setScrollable(false);
		} else {
			mViewPager.setScrollable(true);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		int currentPos = arg0;
		// At page index 3 the dots are hidden; on every other page they are shown.
		if (currentPos == 3) {
			mDivider.setVisibility(View.GONE);
		} else {
			mDivider.setVisibility(View.VISIBLE);
		}
		int dockNum = mDivider.getChildCount();
		for (int i = 0; i < dockNum; i++) {
			View v = mDivider.getChildAt(i);
			// Only the dot at the selected index gets the selected image; all others are reset to
			// normal.
			if (v != null && i != currentPos) {
				((ImageView) v).setImageResource(R.drawable.welcome_tag_divider_normal);
			} else if (v != null && i == currentPos) {
				((ImageView) v).setImageResource(R.drawable.welcome_tag_divider_select);
			}
		}
	}

	/**
	 * 根据当前Item个数来绘制divider部分div的个数
	 */
	private void reloadDividerDock(int num) {
		// Clearing first means repeated calls rebuild the dots instead of appending duplicates.
		mDivider.removeAllViews();
		for (int i = 0; i < num; i++) {
			ImageView image = new ImageView(this);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margins are raw pixels, 8 on each side.
			lp.setMargins(8, 0, 8, 0);
			if (i == mViewPager.getCurrentItem()) {
				image.setImageResource(R.drawable.welcome_tag_divider_select);
			} else {
				image.setImageResource(R.drawable.welcome_tag_divider_normal);
			}
			mDivider.addView(image, lp);
		}
	}

	private void finishSelf() {

		// On first install the main screen is not opened here; the guide must be used to continue.
		if (App.isFirstInstall()) {
			getCurServerTime();
			View v = findViewById(R.id.flash_guide);
			v.setVisibility(View.VISIBLE);
			v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

		} else {
			// An install time of 0 means none is stored, so it is fetched again.
			if (App.getInstallTime() == 0) {
				getCurServerTime();
			}
			letsrock();
		}
	}

	private void letsrock() {
		// Finishing before starting the main screen keeps the welcome screen out of the back
		// stack.
		finish();
		startActivity(new Intent(this, CmMainAct.class));
		overridePendingTransition(R.anim.flash_fade_in, R.anim.flash_fade_out);
	}

	/**
	 * 获取服务器时间并记为安装时间
	 */
	private void getCurServerTime() {
		GsonRequest<TimeStampBean> requst = new GsonRequest<TimeStampBean>("http://api.share-app.example/v2/misc/timestamp", API.getParams(initParams()), TimeStampBean.class, new Response.Listener<TimeStampBean>() {
			@Override
			public void onResponse(TimeStampBean bean) {
				// The server timestamp is stored as the install time. Errors are ignored, so a
				// failed request leaves 0 and is retried on a later launch.
				App.setInstallTime(bean.body.pTimeStamp);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {}
		});

		query(requst);
	}

	private Map<String, String> initParams() {
		// The request is sent with no extra parameters beyond what API.getParams adds.
		Map<String, String> params = new HashMap<String, String>();
		return params;
	}

}
