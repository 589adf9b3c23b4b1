/*
 * Shows the profile menu in one of two layouts, chosen by LoginManager's login state when the
 * activity is created. The logged-out layout adds a button that opens
 * PerfectPersonalInformationActivity. Both branches look up the same menu tabs by layout-specific
 * ids. initTabs then gives each tab its label, one dark text colour and a 40dp icon.
 */
package com.galrovia.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galrovia.widget.UDTabButton;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import unnamed.AppContext;
import unnamed.LoginManager;

public class MineActivity extends BaseActivity {

	// 我的推荐
	private UDTabButton myRecommendTab;

	// 消息
	private UDTabButton messageTab;

	// 收藏
	private UDTabButton collectionTab;

	// 消费记录
	private UDTabButton consumeRecordTab;

	// 个人信息
	private UDTabButton personInfoTab;

	// 设置
	private UDTabButton settingTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The login state is read only here, so the layout reflects the state at creation time.
		if (LoginManager.getInstance().isLoggedIn()) {
			setContentView(R.layout.mine_activity_login_layout);

			myRecommendTab = (UDTabButton) findViewById(R.id.mine_my_recommend_tab);
			messageTab = (UDTabButton) findViewById(R.id.mine_message_tab);
			collectionTab = (UDTabButton) findViewById(R.id.mine_collection_tab);
			personInfoTab = (UDTabButton) findViewById(R.id.mine_person_info_tab);
			// consumeRecordTab is not looked up in either branch, so it stays null and setupTab
			// skips it.
			settingTab = (UDTabButton) findViewById(R.id.mine_setting_textview);
		} else {
			setContentView(R.layout.mine_activity_unlogin_layout);

			Button loginButton = (Button) findViewById(R.id.mine_unlogin_login_button);
			// The button only starts the next activity; this one stays on the stack.
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					final Intent intent = new Intent();
					intent.setClass(MineActivity.this,
							PerfectPersonalInformationActivity.class);
					startActivity(intent);
				}
			});

			myRecommendTab = (UDTabButton) findViewById(R.id.mine_unlogin_my_recommend_tab);
			messageTab = (UDTabButton) findViewById(R.id.mine_unlogin_message_tab);
			collectionTab = (UDTabButton) findViewById(R.id.mine_unlogin_collection_tab);
			personInfoTab = (UDTabButton) findViewById(R.id.mine_unlogin_person_info_tab);
			settingTab = (UDTabButton) findViewById(R.id.mine_unlogin_setting_textview);
		}

		initTabs();
	}

	private void initTabs() {
		// Passed straight to setTextSize, which reads it as sp, with no pixel round trip.
		int textSize = 28;
		int iconSize = AppContext.dpToPx(this, 40.0F);
		// The same colour and the same drawable are used for the pressed and normal states, so a
		// tab looks the same when pressed.
		int mineColor = Color.parseColor("#333333");

		setupTab(myRecommendTab, "我的推荐", textSize, mineColor, mineColor,
				R.drawable.mine_paper, R.drawable.mine_paper, iconSize,
				iconSize);
		setupTab(messageTab, "消息", textSize, mineColor, mineColor,
				R.drawable.mine_message, R.drawable.mine_message, iconSize,
				iconSize);
		setupTab(collectionTab, "收藏", textSize, mineColor, mineColor,
				R.drawable.mine_star, R.drawable.mine_star, iconSize, iconSize);
		setupTab(consumeRecordTab, "消费记录", textSize, mineColor, mineColor,
				R.drawable.mine_package, R.drawable.mine_package, iconSize,
				iconSize);
		setupTab(personInfoTab, "个人信息", textSize, mineColor, mineColor,
				R.drawable.mine_person, R.drawable.mine_person, iconSize,
				iconSize);
		setupTab(settingTab, "设置", textSize, mineColor, mineColor,
				R.drawable.mine_settings, R.drawable.mine_settings, iconSize,
				iconSize);
	}

	private void setupTab(UDTabButton tab, String text, int sp,
			int pressedtextColor, int nomarltextColor, int pressedImgid,
			int normalImgid, int wpx, int hpx) {
		// 布局中没有的tab不设置
		if (tab == null) {
			return;
		}
		tab.setText(text);
		tab.getTextView().setTextSize(sp);
		tab.setPressedTextColor(pressedtextColor);
		tab.setNormalTextColor(nomarltextColor);
		tab.setNormalImageId(normalImgid);
		tab.setPressedImageId(pressedImgid);
		tab.setImageWidthandHeight(wpx, hpx);
	}
}
