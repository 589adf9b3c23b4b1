/*
 * Main screen of the app, built around a slide-out ResideMenu that switches the single content
 * fragment and holds a drop-down for picking a city. onCreate loads the saved city order, builds
 * the menu, registers the device push token and shows the index fragment. Menu clicks all arrive
 * at onClick, which updates item highlighting and replaces the fragment. City changes rotate the
 * shared mPopCityName array, store it in preferences and re-send the push token. Login-state and
 * city callbacks from App re-run the same menu and city logic.
 */
package com.galrovia.main.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.LoginActivity;
import com.galrovia.main.R;
import com.galrovia.main.ResideMenu.ResideMenu;
import com.galrovia.main.ResideMenu.ResideMenuItem;
import com.galrovia.main.ResideMenu.ResideMenuItem4Notice;
import com.galrovia.main.ResideMenu.ResideMenuItemBase;
import com.galrovia.main.ResideMenu.ResideMenuItemBtn;
import com.galrovia.main.ResideMenu.ResideMenuItemPop;
import com.galrovia.main.ResideMenu.ResideMenuItemSeperator;
import com.galrovia.main.utils.API;
import com.galrovia.main.drivers.CityChange;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.framework.GsonRequest4Normal;
import com.galrovia.main.frag.CollectFragment;
import com.galrovia.main.frag.FindFragment;
import com.galrovia.main.frag.GotoFragment;
import com.galrovia.main.frag.IndexFragment;
import com.galrovia.main.frag.NearbyFragment;
import com.galrovia.main.frag.NoticeFragment;
import com.galrovia.main.frag.ProfileFragment;
import com.galrovia.main.frag.SettingsFragment;
import com.galrovia.main.retbean.CheckNewBean;
import com.galrovia.main.pojo.NoResultBean;
import com.galrovia.main.pojo.RegUserBean;
import com.galrovia.main.utils.App;
import com.galrovia.main.framework.LocationWatcher;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.WAPreferences;
import com.google.gson.Gson;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.multiwindow.SMultiWindow;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		CmInterface.OnUsrStateListener, CmInterface.onCityStateListener {
	private ResideMenu mResideMenu;
	private ResideMenuItemPop mItemPopCity;
	private ResideMenuItem mItemHome;
	private ResideMenuItem mItemFind;
	private ResideMenuItem4Notice mItemNotice;
	private ResideMenuItem mItemSettings;
	private ResideMenuItem mItemCollect;
	private ResideMenuItem mItemGoto;
	private ResideMenuItemBtn mItemWxLogin;
	private ResideMenuItemBtn mItemWbLogin;
	private ResideMenuItem mItemProfile;
	private PopupWindow mPopupWindow;
	private View mPopupWindowView;
	private TextView mMenu1, mMenu2, mMenu3;

	/**
	 * Every menu entry, kept in display order; setUpMenu hands them to the ResideMenu in this
	 * order.
	 */
	private ArrayList<ResideMenuItemBase> mMenuItems;
	private LocationWatcher mWatcher;

	/**
	 * City names in menu order: index 0 is the current city shown in the header item, and indexes
	 * 1 to 3 fill the three drop-down rows. Code here reads indexes 0 to 3, so the array needs at
	 * least four entries. It is saved as one underscore-joined string.
	 */
	private String[] mPopCityName;
	private IWXAPI mWxAPI;
	/** The menu listener. */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {

		@Override
		public void openMenu() {

		}

		@Override
		public void closeMenu() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order of the steps below matters: setUpMenu reads mPopCityName and mWxAPI, and it
		// sets App's current city, which pushToken then reads through getPushParams.
		setContentView(R.layout.main);

		if (App.isFirstInstall()) {
			App.setFirstInstall();
			// The GPS dialog appears only on the first launch after install, because the flag is
			// set before the dialog is shown.
			CityChange.showGpsDialog(this);
		}

		UmengUpdateAgent.update(this);
		App.registUsrStateListener(this);
		App.setCityListener(this);
		mWxAPI = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		mPopCityName = getResources().getStringArray(R.array.residemenu_popname);
		String groutCityArray = WAPreferences.readPreference(this,
				"com.galrovia.main.current_city", "cityarray");
		// When nothing is stored yet, the order from the string resource is used. Otherwise the
		// saved order, which swapCityName or changeCity wrote, replaces it.
		if (!groutCityArray.equals("")) {
			mPopCityName = groutCityArray.split("_");
		}
		mWatcher = App.getLocationWatcher();
		SMultiWindow mMultiWindow = new SMultiWindow();
		// Devices without multi-window support throw here. The exception is swallowed so startup
		// carries on.
		try {
			mMultiWindow.initialize(this);
		} catch (SsdkUnsupportedException e) {
			// No Multi window support
		}
		setUpMenu();
		pushToken();
		CityChange.checkCity(this, mWatcher.getLocation());
		// When the activity is recreated, the fragment manager restores the last fragment, so a
		// new index fragment is added only on a first start.
		if (savedInstanceState == null)
			changeFragment(new IndexFragment());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the reside menu instead of super, so whether the activity's own
		// views get an event depends on the menu's dispatch.
		return mResideMenu.dispatchTouchEvent(ev);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so the unread-notice dot is refreshed after
		// returning from other screens.
		checkNewMessage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled. An open menu is closed; otherwise a HOME intent
		// sends the user to the launcher and this activity is not finished.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mResideMenu.isOpened()) {
				mResideMenu.closeMenu();
			} else {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Sends the access token, push device token and current city id to the server. Both response
	 * handlers are empty, so the result is not used.
	 */
	private void pushToken() {
		GsonRequest4Normal<NoResultBean> mNr = new GsonRequest4Normal<NoResultBean>(
				"https://user.cityguide.example/android_updatetoken", getPushParams(), NoResultBean.class,
				new Response.Listener<NoResultBean>() {
					@Override
					public void onResponse(NoResultBean bean) {

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		query(mNr);
	};

	private Map<String, String> getPushParams() {
		LogUtils.d("yyyyy" + XGPushConfig.getToken(getApplicationContext()));
		Map<String, String> p = new HashMap<String, String>();
		p.put("access_token", App.getConfig().getUserToken());
		p.put("device_token", XGPushConfig.getToken(getApplicationContext()));
		// The city id comes from App's current city. Callers set that city before calling
		// pushToken, so the server gets the new city.
		p.put("city_id",
				"" + App.reflectCityCode(App.getCurrentCity()));
		return p;
	}

	@Override
	public void onClick(View view) {
		if (view == mItemPopCity) {
			mItemPopCity.setFrameBg(R.drawable.shape_pop_corner_top);
			mItemPopCity.setIcon(R.drawable.residemenu_pop_arrow_up);
			mItemPopCity.setTextColor(getResources().getColor(
					R.color.app_base));

			popUpCityMenu();
		} else if (view == mMenu1) {
			MobclickAgent.onEvent(this, "reside_popCityClick");
			swapCityName(1);
		} else if (view == mMenu2) {
			MobclickAgent.onEvent(this, "reside_popCityClick");
			swapCityName(2);
		} else if (view == mMenu3) {
			MobclickAgent.onEvent(this, "reside_popCityClick");
			swapCityName(3);
		} else if (view == mItemHome) {
			MobclickAgent.onEvent(this, "reside_homeItemClick");
			clearMenuColor();
			mItemHome.setIcon(R.drawable.residemenu_item_home_selected);
			mItemHome.setTextColor(getResources().getColor(R.color.app_base));
			changeFragment(new IndexFragment());
			mResideMenu.closeMenu();
		} else if (view == mItemFind) {
			MobclickAgent.onEvent(this, "reside_findItemClick");
			clearMenuColor();
			mItemFind.setIcon(R.drawable.residemenu_item_find_selected);
			mItemFind.setTextColor(getResources().getColor(R.color.app_base));
			changeFragment(new FindFragment());
			mResideMenu.closeMenu();
		} else if (view == mItemProfile) {
			// The profile page opens only for a logged-in user. The menu closes in both cases.
			if (App.isLogin()) {
				MobclickAgent.onEvent(this, "reside_loginedPortraitClick");
				clearMenuColor();
				mItemProfile.setTextColor(getResources().getColor(
						R.color.app_base));
				changeFragment(new ProfileFragment());
				mResideMenu.closeMenu();
			}
			mResideMenu.closeMenu();
		} else if (view == mItemCollect) {
			MobclickAgent.onEvent(this, "reside_collectItemClick");
			clearMenuColor();
			mItemCollect
					.setIcon(R.drawable.residemenu_item_collect_selected);
			mItemCollect.setTextColor(getResources().getColor(
					R.color.app_base));
			changeFragment(new CollectFragment());
			mResideMenu.closeMenu();
		} else if (view == mItemGoto) {
			MobclickAgent.onEvent(this, "reside_gotoItemClick");
			clearMenuColor();
			mItemGoto.setIcon(R.drawable.residemenu_item_goto_selected);
			mItemGoto
					.setTextColor(getResources().getColor(R.color.app_base));
			changeFragment(new GotoFragment());
			mResideMenu.closeMenu();
		} else if (view == mItemNotice) {
			MobclickAgent.onEvent(this, "reside_noticeItemClick");
			updateNoticeDot(false);
			clearMenuColor();
			mItemNotice.setIcon(R.drawable.residemenu_item_notify_selected);
			mItemNotice.setTextColor(getResources().getColor(
					R.color.app_base));
			changeFragment(new NoticeFragment());
			mResideMenu.closeMenu();
		} else if (view == mItemSettings) {
			MobclickAgent.onEvent(this, "reside_settingItemClick");
			clearMenuColor();
			mItemSettings.setIcon(R.drawable.residemenu_item_settings_selected);
			mItemSettings.setTextColor(getResources().getColor(
					R.color.app_base));
			changeFragment(new SettingsFragment());
			mResideMenu.closeMenu();
		} else if (view == mItemWbLogin) {
			// This button opens the separate login screen instead of starting a third-party auth
			// flow.
			Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			startActivity(i);

		} else if (view == mItemWxLogin) {
			// The WeChat auth request is sent only when the app is installed and supports the API;
			// otherwise the helper shows a toast and nothing else happens.
			if (isWXAppInstalledAndSupported(this, mWxAPI)) {
				regToWx();
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mWatcher.onPause();
	}

	/**
	 * Resets items to their normal icon and white text before the caller highlights the one
	 * chosen. Profile, collect and goto are reset only when logged in, because checkLoginState
	 * hides collect and goto otherwise.
	 */
	private void clearMenuColor() {
		mItemHome.setIcon(R.drawable.residemenu_item_home_normal);
		mItemHome.setTextColor(getResources().getColor(R.color.white));
		mItemFind.setIcon(R.drawable.residemenu_item_find_normal);
		mItemFind.setTextColor(getResources().getColor(R.color.white));

		if (App.isLogin()) {
			mItemProfile.setIcon(R.drawable.reside_unlogin_icon);
			mItemProfile.setTextColor(getResources().getColor(R.color.white));
			mItemCollect
					.setIcon(R.drawable.residemenu_item_collect_normal);
			mItemCollect.setTextColor(getResources().getColor(R.color.white));
			mItemGoto.setIcon(R.drawable.residemenu_item_goto_normal);
			mItemGoto.setTextColor(getResources().getColor(R.color.white));
		}

		mItemNotice.setIcon(R.drawable.residemenu_item_notify_normal);
		mItemNotice.setTextColor(getResources().getColor(R.color.white));
		mItemSettings.setIcon(R.drawable.residemenu_item_settings_normal);
		mItemSettings.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Makes entry i the current city by swapping it with index 0. Example: with [A, B, C, D] and i
	 * = 2, the array becomes [C, B, A, D], the header shows C, and "C_B_A_D" is saved. With i =
	 * -1, the city from location is looked up among indexes 1 to 3, and the last match wins.
	 */
	public void swapCityName(int i) {
		boolean isLocate = false;
		if (i == -1) {
			isLocate = true;
			for (int ii = 1; ii < 4; ii++) {
				if (App.reflectCity(App.realCity).equals(mPopCityName[ii])) {
					i = ii;
				}
			}
			// With no match, i becomes 0 and the swap changes nothing, so the current city stays
			// as it is.
			if (i == -1)
				i = 0; // 定位城市是当前最新的就保持定位城市
		}
		String temp = mPopCityName[0];
		mPopCityName[0] = mPopCityName[i];
		mPopCityName[i] = temp;
		mItemPopCity.setText(mPopCityName[0]);

		// The current city is set from the header text just written, so App and the menu always
		// agree.
		App.setCurrentCity(App.reflectCityName(mItemPopCity.getText()));
		pushToken();
		StringBuilder mSb = new StringBuilder();
		// Joins the names with underscores, matching the split("_") in onCreate. The last name is
		// appended separately so no trailing separator is written.
		for (int ii = 0; ii < mPopCityName.length - 1; ii++) {
			mSb.append(mPopCityName[ii] + '_');
		}
		mSb.append(mPopCityName[mPopCityName.length - 1]);
		WAPreferences.writePreference(this, "com.galrovia.main.current_city",
				"cityarray", mSb.toString());
		popCityDismiss();
		mResideMenu.closeMenu();
		clearMenuColor();
		mItemHome.setIcon(R.drawable.residemenu_item_home_selected);
		mItemHome.setTextColor(getResources().getColor(R.color.app_base));
		// A change driven by location opens the nearby page, while a pick from the menu returns to
		// the index page. Either way, home is highlighted.
		if (isLocate) {
			changeFragment(new NearbyFragment());
		} else {
			changeFragment(new IndexFragment());
		}
	}

	/**
	 * Follows the same location lookup, swap, push-token and save steps as swapCityName(-1), but
	 * leaves the popup, the menu and the current fragment untouched.
	 */
	public void changeCity() {
		int i = -1;
		for (int ii = 1; ii < 4; ii++) {
			if (App.reflectCity(App.realCity).equals(mPopCityName[ii])) {
				i = ii;
			}
		}
		if (i == -1)
			i = 0; // 定位城市是当前最新的就保持定位城市
		String temp = mPopCityName[0];
		mPopCityName[0] = mPopCityName[i];
		mPopCityName[i] = temp;
		mItemPopCity.setText(mPopCityName[0]);

		App.setCurrentCity(App.reflectCityName(mItemPopCity.getText()));
		pushToken();
		StringBuilder mSb = new StringBuilder();
		for (int ii = 0; ii < mPopCityName.length - 1; ii++) {
			mSb.append(mPopCityName[ii] + '_');
		}
		mSb.append(mPopCityName[mPopCityName.length - 1]);
		WAPreferences.writePreference(this, "com.galrovia.main.current_city",
				"cityarray", mSb.toString());
	}

	private void popCityDismiss() {
		// Restores the collapsed look of the city item. The null check covers calls made before
		// any popup was created.
		mItemPopCity.setFrameBg(R.drawable.shape_pop_corner);
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
		mItemPopCity.setIcon(R.drawable.residemenu_pop_arrow_down);
	}

	/**
	 * Each call inflates new rows and builds a new PopupWindow as wide as the city item, dropped
	 * down right below it.
	 */
	private void popUpCityMenu() {
		initMenuView();
		mPopupWindow = new PopupWindow(mPopupWindowView,
				mItemPopCity.getWidth(), LayoutParams.WRAP_CONTENT);
		// A background drawable plus outside-touchable lets a tap outside the popup dismiss it,
		// and the dismiss listener then restores the arrow and frame.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popCityDismiss();
			}
		});
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(mItemPopCity, 0, 0);
		} else {
			popCityDismiss();
		}

	}

	private void initMenuView() {
		// Rows are re-inflated and re-labelled on every open, so they show the array's current
		// order after earlier swaps.
		mPopupWindowView = LayoutInflater.from(this).inflate(
				R.layout.popupwindowmenu, null);
		mMenu1 = (TextView) mPopupWindowView.findViewById(R.id.menu_item1);
		mMenu1.setText(mPopCityName[1]);
		mMenu1.setOnClickListener(this);
		mMenu2 = (TextView) mPopupWindowView.findViewById(R.id.menu_item2);
		mMenu2.setOnClickListener(this);
		mMenu2.setText(mPopCityName[2]);
		mMenu3 = (TextView) mPopupWindowView.findViewById(R.id.menu_item3);
		mMenu3.setOnClickListener(this);
		mMenu3.setText(mPopCityName[3]);
	}

	public void changeFragment(Fragment targetFragment) {
		// Replaces whatever sits in the main container with a fresh instance under the tag
		// "fragment", using a fade. No back-stack entry is added, so Back never returns to the
		// earlier page.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_fragment, targetFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	/**
	 * Gets the reside menu.
	 * 
	 * @return the reside menu
	 */
	public ResideMenu getResideMenu() {
		return mResideMenu;
	}

	private void setUpMenu() {
		// Creates the menu, attaches it to this activity and builds every item. The trailing
		// integers are passed to the item constructors as given.
		mMenuItems = new ArrayList<ResideMenuItemBase>();
		mResideMenu = new ResideMenu(this);
		mResideMenu.attachToActivity(this);
		mResideMenu.setShadowVisible(true);
		mResideMenu.setMenuListener(menuListener);

		mItemPopCity = new ResideMenuItemPop(this,
				R.drawable.residemenu_pop_arrow_down, mPopCityName[0],
				1);
		// The first city in the loaded order becomes App's current city before any request reads
		// it.
		App.setCurrentCity(App.reflectCityName(mPopCityName[0]));

		mItemHome = new ResideMenuItem(this,
				R.drawable.residemenu_item_home_selected,
				R.string.residemenu_home, 2);
		mItemHome.setTextColor(getResources().getColor(R.color.app_base));
		mItemFind = new ResideMenuItem(this,
				R.drawable.residemenu_item_find_normal,
				R.string.residemenu_find, 3);
		mItemProfile = new ResideMenuItem(this, R.drawable.reside_unlogin_icon,
				R.string.residemenu_profile, 5);

		mItemNotice = new ResideMenuItem4Notice(this,
				R.drawable.residemenu_item_notify_normal,
				R.string.residemenu_notice, 9);
		// Shows the unread dot left over from an earlier check, so it survives the activity being
		// recreated.
		if (App.getIsHasUnreadMessage()) {
			mItemNotice.showReadDot(true);
		}
		mItemSettings = new ResideMenuItem(this,
				R.drawable.residemenu_item_settings_normal,
				R.string.residemenu_settings, 10);

		mItemCollect = new ResideMenuItem(this,
				R.drawable.residemenu_item_collect_normal,
				R.string.residemenu_collect, 6);
		mItemGoto = new ResideMenuItem(this,
				R.drawable.residemenu_item_goto_normal,
				R.string.residemenu_goto, 7);
		mItemWbLogin = new ResideMenuItemBtn(this, R.drawable.reside_wb_icon,
				R.string.residemenu_wblogin, 9);
		mItemWbLogin.setBg(R.drawable.shape_btn_corner_wb);
		mItemWxLogin = new ResideMenuItemBtn(this, R.drawable.reside_wx_icon,
				R.string.residemenu_wxlogin, 8);
		// Checks the same condition as isWXAppInstalledAndSupported, but without a toast, to show
		// the WeChat button as enabled or greyed out.
		if (mWxAPI.isWXAppInstalled() && mWxAPI.isWXAppSupportAPI()) {
			mItemWxLogin.setBg(R.drawable.shape_btn_corner_wx);
		} else {
			mItemWxLogin.setBg(R.drawable.shape_btn_corner_wx_noclick);
		}

		mMenuItems.add(mItemPopCity);
		mMenuItems.add(mItemHome);
		mMenuItems.add(mItemFind);
		mMenuItems.add(new ResideMenuItemSeperator(this, 4));
		mMenuItems.add(mItemProfile);
		mMenuItems.add(mItemCollect);
		mMenuItems.add(mItemGoto);
		mMenuItems.add(mItemWxLogin);
		mMenuItems.add(mItemWbLogin);
		mMenuItems.add(new ResideMenuItemSeperator(this, 10));
		mMenuItems.add(mItemNotice);
		mMenuItems.add(mItemSettings);

		// Visibility and profile text are set before the items are added to the menu, so the first
		// display already matches the login state.
		checkLoginState();

		for (ResideMenuItemBase mi : mMenuItems) {
			mi.setOnClickListener(this);
			mResideMenu.addMenuItem(mi);
		}
	}

	private static boolean isWXAppInstalledAndSupported(Context ctx,
			IWXAPI mWxApi) {
		// Shows a toast when the check fails, so callers only need to act on a true result.
		boolean sIsWXAppInstalledAndSupported = mWxApi.isWXAppInstalled()
				&& mWxApi.isWXAppSupportAPI();

		if (!sIsWXAppInstalledAndSupported) {
			Toast.makeText(ctx, "请安装微信", Toast.LENGTH_SHORT).show();
		}

		return sIsWXAppInstalledAndSupported;
	}

	private void checkLoginState() {
		// Logged in: the profile item shows the stored avatar and name, collect and goto are
		// shown, and both login buttons are hidden. Logged out: the reverse, with the default icon
		// and title.
		if (App.isLogin()) {
			RegUserBean mUsr = App.getConfig().getRegUsr();
			Gson mG = new Gson();
			String t = mG.toJson(mUsr, RegUserBean.class);
			LogUtils.d(t + "__" + mUsr.pName);
			mItemProfile.setIconCorner(mUsr.pAvatar);
			mItemProfile.setText(mUsr.pName);
			mItemCollect.setVisibility(View.VISIBLE);
			mItemGoto.setVisibility(View.VISIBLE);
			mItemWbLogin.setVisibility(View.GONE);
			mItemWxLogin.setVisibility(View.GONE);
		} else {
			mItemProfile.setIconCorner(R.drawable.reside_unlogin_icon);
			mItemProfile.setTitle(R.string.residemenu_profile);
			mItemProfile.setTextColor(getResources().getColor(
					R.color.goto_bar_normal));
			mItemCollect.setVisibility(View.GONE);
			mItemGoto.setVisibility(View.GONE);
			mItemWbLogin.setVisibility(View.VISIBLE);
			mItemWxLogin.setVisibility(View.VISIBLE);
		}
	}

	private void regToWx() {
		// Registers the app id with the API client and sends an auth request for the user-info
		// scope; the state string goes out with the request.
		mWxAPI.registerApp("WX_APP_ID_PLACEHOLDER");
		SendAuth.Req mReq = new SendAuth.Req();
		mReq.scope = "snsapi_userinfo";
		mReq.state = "wechat_login";
		mWxAPI.sendReq(mReq);
	}

	@Override
	public void onStateChanged(boolean isLogin) {
		// Reads the state again from App instead of using the isLogin argument.
		checkLoginState();
	}

	@Override
	public void onCityChanged() {
		// Passing -1 takes the location path in swapCityName, which also closes the menu and opens
		// the nearby page.
		swapCityName(-1);
	}

	@Override
	public void onCityChanged4Push() {
		// A city change from push updates only the data and the header, without navigating.
		changeCity();
	}

	private void updateNoticeDot(boolean isVisible) {
		// Keeps the menu dot, App's stored flag and App's listeners in step; tapping the notice
		// item clears all three.
		mItemNotice.showReadDot(isVisible);
		App.setIsHasUnreadMessage(isVisible);
		if (isVisible) {
			App.notifyMessageState(View.VISIBLE);
		} else {
			App.notifyMessageState(View.GONE);
		}
	}

	private void checkNewMessage() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", App.getConfig().getUserToken());
		// since_at is the server timestamp saved after the last successful check, so each request
		// covers only messages after it.
		params.put("since_at", "" + App.getLastCheckMessage());
		params.put("city", App.getCurrentCity());

		GsonRequest<CheckNewBean> checkNewRequest = new GsonRequest<CheckNewBean>(
				"https://api.cityguide.example/v2/message/checknew", API.getParams(params),
				CheckNewBean.class, new Response.Listener<CheckNewBean>() {
					@Override
					public void onResponse(CheckNewBean bean) {
						// A null bean leaves the dot and the timestamp unchanged. This check never
						// hides the dot: it only shows it when the unread count is above zero.
						if (bean != null) {
							if (bean.body.pUnreadCount > 0) {
								updateNoticeDot(true);
							}
							// The timestamp moves forward even when the count is zero, so the next
							// check starts from this response.
							App.setLastCheckMessage(bean.body.timeStamp);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		query(checkNewRequest);
	}
}
