/*
 * Builds the main screen from one content container and a bar of five tabs: four text-and-icon
 * UDTabButtons and one image-only ImageTabButton for the share page. initViews creates all five
 * fragments once and wires each tab. Each tab's onSelected callback replaces the container's
 * fragment and resets the other four tabs, so only the chosen tab keeps its selected look.
 * onCreate must run initViews before showing the home fragment and selecting the home tab, because
 * switchFragment and the listeners read the fragment and tab fields that initViews fills.
 */
package com.galrovia.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.galrovia.fragment.DiscoveryListFrament;
import com.galrovia.fragment.HomePageFragment;
import com.galrovia.fragment.MineFragment;
import com.galrovia.fragment.ShareFragment;
import com.galrovia.fragment.SubjectFragment;
import com.galrovia.widget.ImageTabButton;
import com.galrovia.widget.UDTabButton;

import com.umeng.analytics.MobclickAgent;
import unnamed.AppContext;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import com.umeng.message.PushAgent;

public class HomeActivity extends BaseActivity {

	private Fragment homeFragment;// 首页Fragment
	private Fragment discoveryFragment;// 发现的Fragment
	private Fragment subjectFragment;// 专题Fragment
	private Fragment shareFragment;// 拍照的Fragment
	private Fragment mineFragment;// 我的Fragment
	private UDTabButton recommendTab;// 推荐tab按钮
	private UDTabButton subjectTab;// 专题tab按钮
	private UDTabButton discoveryTab;// 发现tab按钮
	private UDTabButton personTab;// 个人tab按钮
	private ImageTabButton shareTab;// 分享tab按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation of this activity, including recreation after a configuration
		// change.
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.home_activity_layout);
		initViews();
		// Home content goes in first; recommendTab is then marked selected so the bar matches what
		// is shown.
		switchFragment(homeFragment);
		recommendTab.setSelected();
	}

	// 切换Fragment
	private void switchFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes whatever fragment currently sits in cotent_layout before adding this
		// one. No back stack entry is added, so Back does not return to the previous tab.
		transaction.replace(R.id.cotent_layout, fragment);
		// commit is applied asynchronously on the main thread and throws IllegalStateException if
		// called after the activity has saved its state.
		transaction.commit();
	}

	// 初始化界面
	private void initViews() {

		// Each fragment instance is created once per activity and reused on every switch, so
		// member fields of a fragment survive tab changes.
		homeFragment = new HomePageFragment();
		subjectFragment = new SubjectFragment();
		shareFragment = new ShareFragment();
		discoveryFragment = new DiscoveryListFrament();
		mineFragment = new MineFragment();

		// 28sp is turned into pixels here; setupTab converts the value back to sp before applying
		// it.
		int textSize = AppContext.spToPx(this, 28.0F);
		recommendTab = (UDTabButton) findViewById(R.id.recommend_tab);
		setupTab(recommendTab, "首页", textSize,
				Color.parseColor("#999999"),
				Color.parseColor("#333333"),
				R.drawable.tab_bar_home_h, R.drawable.tab_bar_home,
				AppContext.dpToPx(this, 20.0F),
				AppContext.dpToPx(this, 20.0F));
		// These listeners read subjectTab and the other tab fields only when they fire, not when
		// created. The tabs assigned later in initViews therefore only need to be set before the
		// first selection.
		recommendTab.setOnSwitchListener(new UDTabButton.OnSwitchListener() {
			@Override
			public void onSelected() {
				Log.d("HomeActivity", "home onpressed");
				MobclickAgent.onEvent(HomeActivity.this, "Homepage_ChangeToHome");
				switchFragment(homeFragment);
				subjectTab.setNormal();
				discoveryTab.setNormal();
				personTab.setNormal();
				shareTab.showNormal();
			}

			@Override
			public void onDeselected() {
			}
		});

		subjectTab = (UDTabButton) findViewById(R.id.subject_tab);
		setupTab(subjectTab, "专题", textSize,
				Color.parseColor("#999999"),
				Color.parseColor("#333333"),
				R.drawable.subject_icon, R.drawable.subject_icon_normal,
				AppContext.dpToPx(this, 20.0F),
				AppContext.dpToPx(this, 20.0F));
		subjectTab.setOnSwitchListener(new UDTabButton.OnSwitchListener() {

			@Override
			public void onSelected() {
				MobclickAgent.onEvent(HomeActivity.this, "Homepage_ChangeToNearby");
				switchFragment(subjectFragment);
				recommendTab.setNormal();
				discoveryTab.setNormal();
				personTab.setNormal();
				shareTab.showNormal();
			}

			@Override
			public void onDeselected() {
			}
		});

		// The share tab has no label and a larger 43dp icon. It is reset with showNormal and has
		// its own listener type with onReset instead of onDeselected.
		shareTab = (ImageTabButton) findViewById(R.id.share_tab);
		shareTab.init(R.drawable.tab_bar_camera_h, R.drawable.tab_bar_camera,
				AppContext.dpToPx(this, 43.0F),
				AppContext.dpToPx(this, 43.0F));
		// This listener resets the four text tabs. Every other listener clears this tab through
		// showNormal.
		shareTab.setOnSwitchListener(new ImageTabButton.SwitchListener() {

			@Override
			public void onSelected() {
				// 切换Fragment
				MobclickAgent.onEvent(HomeActivity.this, "Homepage_ChangeToShare");
				switchFragment(shareFragment);
				recommendTab.setNormal();
				subjectTab.setNormal();
				discoveryTab.setNormal();
				personTab.setNormal();
			}

			@Override
			public void onReset() {
			}
		});

		discoveryTab = (UDTabButton) findViewById(R.id.discovery_tab);
		setupTab(discoveryTab, "发现", textSize,
				Color.parseColor("#999999"),
				Color.parseColor("#333333"),
				R.drawable.tab_bar_find_h, R.drawable.tab_bar_find,
				AppContext.dpToPx(this, 20.0F),
				AppContext.dpToPx(this, 20.0F));
		discoveryTab.setOnSwitchListener(new UDTabButton.OnSwitchListener() {

			@Override
			public void onSelected() {
				MobclickAgent.onEvent(HomeActivity.this, "Homepage_ChangeToDiscover");
				switchFragment(discoveryFragment);
				subjectTab.setNormal();
				recommendTab.setNormal();
				personTab.setNormal();
				shareTab.showNormal();
			}

			@Override
			public void onDeselected() {

			}
		});

		personTab = (UDTabButton) findViewById(R.id.preson_tab);
		setupTab(personTab, "我的", textSize,
				Color.parseColor("#999999"),
				Color.parseColor("#333333"),
				R.drawable.tab_bar_mine_h, R.drawable.tab_bar_mine,
				AppContext.dpToPx(this, 20.0F),
				AppContext.dpToPx(this, 20.0F));
		personTab.setOnSwitchListener(new UDTabButton.OnSwitchListener() {

			@Override
			public void onSelected() {
				MobclickAgent.onEvent(HomeActivity.this, "Homepage_ChangeToMyInfo");
				switchFragment(mineFragment);
				subjectTab.setNormal();
				discoveryTab.setNormal();
				recommendTab.setNormal();
				shareTab.showNormal();
			}

			@Override
			public void onDeselected() {
			}
		});

	}

	/**
	 * 设置图标文字的属性
	 * 
	 * @param tab
	 *            图片文字控件
	 * @param text
	 *            文字
	 * @param sp
	 *            文字大小
	 * @param pressedtextColor
	 *            按下时的颜色
	 * @param nomarltextColor
	 *            未按下时的颜色
	 * @param pressedImgid
	 *            按下时的图片
	 * @param normalImgid
	 *            未按下时的图片
	 * @param wpx
	 *            图片宽度
	 * @param hpx
	 *            图片高度
	 */
	private void setupTab(UDTabButton tab, String text, int sp,
			int pressedtextColor, int nomarltextColor, int pressedImgid,
			int normalImgid, int wpx, int hpx) {
		tab.setText(text);
		// A fixed 3dp gap, passed to setMargin for every tab.
		int imgMargin = AppContext.dpToPx(this, 3.0F);
		// sp actually holds a pixel value here, because initViews passes spToPx(28). pxToSp
		// converts it back, since TextView.setTextSize(float) reads its argument as sp, and the
		// int result drops any fraction.
		int px = sp;
		int textSize = AppContext.pxToSp(AppContext.getInstance().getContext(),
				px);
		tab.getTextView().setTextSize(textSize);
		// Both colour arguments come straight from initViews. There the first is #999999 and the
		// second is #333333 for all four text tabs.
		tab.setPressedTextColor(pressedtextColor);
		tab.setNormalTextColor(nomarltextColor);
		tab.setNormalImageId(normalImgid);
		tab.setPressedImageId(pressedImgid);
		// The icon size is in pixels, already converted from 20dp by the caller.
		tab.setImageWidthandHeight(wpx, hpx);
		tab.setMargin(imgMargin);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
