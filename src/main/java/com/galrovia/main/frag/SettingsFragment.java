/*
 * Builds the settings screen and handles its actions: the push toggle, account rows for the wb and
 * wx logins, logout, cache clearing, feedback, store rating and update checks. Login state, the
 * push flag, the unread flag and the isBind flag all live in App, and this fragment reads or
 * writes them there. onCreateView registers with App for user-state and message changes, then
 * fills the fields before the other setup steps use them. Later login changes rerun initData, and
 * message changes toggle the red dot, until onDestroy unregisters both listeners.
 */
package com.galrovia.main.frag;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.ResideMenu.ResideMenu;
import com.galrovia.main.customCom.SwitchButton;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.framework.GsonRequest4Normal;
import com.galrovia.main.pojo.NoResultBean;
import com.galrovia.main.pojo.RegUserBean;
import com.galrovia.main.LoginActivity;
import com.galrovia.main.ui.MainActivity;
import com.galrovia.main.ui.WebViewActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class SettingsFragment extends BaseFragment implements View.OnClickListener,
		CmInterface.OnUsrStateListener, CmInterface.onCheckNewMessageListener {
	private View mParentView;
	private SwitchButton mSwitch;
	private ResideMenu mResideMenu;
	private TextView mVersionCode;

	private MainActivity mAct;
	private TextView mLogOut;
	/**
	 * Set only by initData when a user is logged in, so it can hold an old user after logout;
	 * onClick checks App.isLogin before reading it.
	 */
	private RegUserBean loginUser;
	private TextView mBtnWx;
	private TextView mBtnWb;
	private TextView mArrowWx;
	private TextView mArrowWb;
	/**
	 * Red dot shown while App reports unread messages; onMessageStateChanged updates it later.
	 */
	private ImageView mReadDot;

	// 微信 APP_ID
	private final String APP_ID = "YOUR_WX_APP_ID";
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	/**
	 * Order matters: initView fills the fields that updateTop, initData and setListener use, and
	 * mLogOut must exist before initData sets its visibility.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		App.registUsrStateListener(this);
		App.registMessageListener(this);
		mParentView = inflater.inflate(R.layout.settings, container, false);
		initView();
		updateTop();
		initData();
		setListener();
		return mParentView;
	}

	/**
	 * Sets the title and shows the unread dot if App already has unread messages; the dot is never
	 * hidden here, so its default visibility comes from the layout.
	 */
	private void updateTop() {

		TextView title = (TextView) mParentView.findViewById(R.id.tv_middle_title);
		title.setText(getResources().getString(R.string.settings_title_name));
		mReadDot = (ImageView) mParentView.findViewById(R.id.iv_item_redicon);
		if(App.getIsHasUnreadMessage()) mReadDot.setVisibility(View.VISIBLE);
	}


	/**
	 * Wires the rows whose handling does not depend on login state; the two account rows get their
	 * listeners in initData instead.
	 */
	private void setListener() {
		mParentView.findViewById(R.id.title_bar_left_menu).setOnClickListener(
				this);
		mParentView.findViewById(R.id.ll_clearcache).setOnClickListener(this);
		mParentView.findViewById(R.id.ll_feedback).setOnClickListener(this);
		mParentView.findViewById(R.id.tv_evaluate).setOnClickListener(this);
		mParentView.findViewById(R.id.tv_versioncheck).setOnClickListener(this);

		mLogOut.setOnClickListener(this);
	}

	/**
	 * Besides finding views, this shows the version label and links the push switch to App's
	 * stored flag.
	 */
	private void initView() {
		mAct = (MainActivity) getActivity();
		mResideMenu = mAct.getResideMenu();
		mVersionCode = (TextView) mParentView.findViewById(R.id.tv_versioncheck);
		mVersionCode.setText(getVersion());
		mBtnWx = (TextView) mParentView.findViewById(R.id.tv_wx_login);
		mBtnWb = (TextView) mParentView.findViewById(R.id.tv_wb_login);
		mArrowWx = (TextView) mParentView.findViewById(R.id.tv_wx_arrow);
		mArrowWb = (TextView) mParentView.findViewById(R.id.tv_wb_arrow);
		mSwitch = (SwitchButton) mParentView.findViewById(R.id.slideSwitch3);
		// Each toggle saves the new state in App first, because pushSwitch reads it back from
		// there.
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				App.setPushOpen(arg1);
				pushSwitch();
			}
		});
		// The listener is attached before this call, so if setting the saved state fires it, it
		// just stores the same value and applies pushSwitch again.
		mSwitch.setChecked(App.isPushOpen());
		mResideMenu.addIgnoredView(mSwitch);
		
		mLogOut = (TextView)mParentView.findViewById(R.id.setting_logout);
	}
	/**
	 * Uses the application context, so push registration is not tied to this activity's lifetime.
	 */
	public void pushSwitch(){
		if(App.isPushOpen()){
			XGPushManager.registerPush(getActivity().getApplicationContext());
		}else{
			XGPushManager.unregisterPush(getActivity().getApplicationContext());
		}
	}

	/**
	 * Picks one of five layouts: logged out; logged in with both names, only wb, only wx, or
	 * neither. A row gets a click listener only while its account is unbound. Listeners are never
	 * removed, which is why onClick checks the names again. Both names must be non-null, with an
	 * empty string meaning unbound.
	 */
	private void initData() {
		if (!App.isLogin()) {
			mParentView.findViewById(R.id.ll_wb_login).setOnClickListener(this);
			mParentView.findViewById(R.id.ll_wx_login).setOnClickListener(this);
			mArrowWb.setCompoundDrawables(null, null, Helper.getTextViewIcon(getActivity(),
							R.drawable.collector_list_rightarrow), null);
			mArrowWx.setCompoundDrawables(null, null, Helper.getTextViewIcon(getActivity(),
							R.drawable.collector_list_rightarrow), null);
			mArrowWb.setText("");
			mArrowWx.setText("");
			mBtnWb.setTextColor(getResources().getColor(R.color.app_base));
			mBtnWx.setTextColor(getResources().getColor(R.color.app_base));
			mBtnWb.setText(getResources().getString(R.string.settings_wblogin));
			mBtnWx.setText(getResources().getString(R.string.settings_wxlogin));
			mBtnWb.setCompoundDrawables(
					Helper.getTextViewIcon(getActivity(), R.drawable.settings_wb_login),
					null, null, null);
			mBtnWx.setCompoundDrawables(
					Helper.getTextViewIcon(getActivity(), R.drawable.settings_wx_login),
					null, null, null);
			// A logged-out user has nothing to log out of, so the button is hidden.
			mLogOut.setVisibility(View.GONE);
		} else {
			mLogOut.setVisibility(View.VISIBLE);
			loginUser = App.getConfig().getRegUsr();
			LogUtils.d(loginUser.getWbName() + "__" + loginUser.getWxName());
			// Both accounts bound: the arrows are replaced by the account names and neither row
			// gets a listener.
			if (!loginUser.getWbName().equals("") && !loginUser.getWxName().equals("")) {
				mArrowWb.setCompoundDrawables(null, null, null, null);
				mArrowWx.setCompoundDrawables(null, null, null, null);
				mArrowWb.setText(loginUser.getWbName());
				mArrowWx.setText(loginUser.getWxName());
				mBtnWb.setTextColor(getResources().getColor(R.color.common_text));
				mBtnWx.setTextColor(getResources().getColor(R.color.common_text));
				mBtnWb.setText(getResources().getString(R.string.settings_wblogined));
				mBtnWx.setText(getResources().getString(R.string.settings_wxlogined));
				mBtnWb.setCompoundDrawables(
						Helper.getTextViewIcon(getActivity(), R.drawable.settings_wb_unlogin),
						null, null, null);
				mBtnWx.setCompoundDrawables(
						Helper.getTextViewIcon(getActivity(), R.drawable.settings_wx_unlogin),
						null, null, null);
			} else if (!loginUser.getWbName().equals("")) {
				mParentView.findViewById(R.id.ll_wx_login).setOnClickListener(this);
				mArrowWb.setCompoundDrawables(null, null, null, null);
				mArrowWx.setCompoundDrawables(null, null, Helper.getTextViewIcon(getActivity(),
								R.drawable.collector_list_rightarrow), null);
				mArrowWb.setText(loginUser.getWbName());
				mArrowWx.setText("");
				mBtnWb.setTextColor(getResources().getColor(R.color.common_text));
				mBtnWx.setTextColor(getResources().getColor(R.color.app_base));
				mBtnWb.setText(getResources().getString(R.string.settings_wblogined));
				mBtnWx.setText(getResources().getString(R.string.settings_wxlogin));
				mBtnWb.setCompoundDrawables(
						Helper.getTextViewIcon(getActivity(), R.drawable.settings_wb_unlogin),
						null, null, null);
				mBtnWx.setCompoundDrawables(
						Helper.getTextViewIcon(getActivity(), R.drawable.settings_wx_login),
						null, null, null);
			} else if (!loginUser.getWxName().equals("")) {
				mParentView.findViewById(R.id.ll_wb_login).setOnClickListener(this);
				mArrowWb.setCompoundDrawables(null, null, Helper.getTextViewIcon(getActivity(),
								R.drawable.collector_list_rightarrow), null);
				mArrowWx.setCompoundDrawables(null, null, null, null);
				mArrowWb.setText("");
				mArrowWx.setText(loginUser.getWxName());
				mBtnWb.setTextColor(getResources().getColor(R.color.app_base));
				mBtnWx.setTextColor(getResources().getColor(R.color.common_text));
				mBtnWb.setText(getResources().getString(R.string.settings_wblogin));
				mBtnWx.setText(getResources().getString(R.string.settings_wxlogined));
				mBtnWb.setCompoundDrawables(
						Helper.getTextViewIcon(getActivity(), R.drawable.settings_wb_login),
						null, null, null);
				mBtnWx.setCompoundDrawables(
						Helper.getTextViewIcon(getActivity(), R.drawable.settings_wx_unlogin),
						null, null, null);

			} else {
				mParentView.findViewById(R.id.ll_wb_login).setOnClickListener(this);
				mParentView.findViewById(R.id.ll_wx_login).setOnClickListener(this);
			}
		}

	}

	/**
	 * The account rows do nothing once their name is filled. For example, with a logged-in user
	 * whose wx name is "", tapping ll_wx_login sets App.isBind and starts the wx request, while a
	 * non-empty name falls through with no action.
	 */
	@Override
	public void onClick(View v) {
		if (R.id.title_bar_left_menu == v.getId()) {
			mResideMenu.openMenu(0);
		} else if (R.id.ll_wb_login == v.getId()) {
			if (!App.isLogin()) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else if (loginUser.getWbName().equals("")) {
				// The flag goes into the shared App state before LoginActivity starts; the
				// logged-out path above leaves it unchanged.
				App.isBind = true;
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		} else if (R.id.ll_wx_login == v.getId()) {
			if (!App.isLogin()) {
				regToWx();
			} else if (loginUser.getWxName().equals("")) {
				App.isBind = true;
				regToWx();
			}
		} else if (R.id.ll_clearcache == v.getId()) {
			clearCache();
			// The toast appears right after clearCache returns, with no check that anything was
			// removed.
			Toast.makeText(getActivity(), R.string.setting_clean_ok, Toast.LENGTH_SHORT).show();
		} else if (R.id.ll_feedback == v.getId()) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("setting", true);
			startActivity(intent);
		} else if (R.id.tv_evaluate == v.getId()) {
			// Opens the store listing for this app's own package name through a market: URI.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id="
					+ getActivity().getPackageName()));
			startActivity(intent);
		} else if (R.id.tv_versioncheck == v.getId()) {
			checkVersion();
		} else if (R.id.setting_logout == v.getId()) {
			logout();
		}
	}

	/**
	 * Registers APP_ID with the WeChat SDK, then sends a SendAuth request asking for the user-info
	 * scope with a fixed state string; nothing in this method waits for the reply.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
		api.registerApp(APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_login";
		api.sendReq(req);
	}

	/**
	 * Clears the image loader's disk cache, then its memory cache, then deletes the app cache
	 * directory; deleteQuietly returns without throwing if removal fails.
	 */
	private void clearCache() {
		ImageLoader ul = ImageLoader.getInstance();
		ul.clearDiscCache();
		ul.clearMemoryCache();
		FileUtils.deleteQuietly(getActivity().getCacheDir());
	}

	private void checkVersion() {
		// Passing false allows the check over mobile data as well as wifi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(getActivity());
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int arg0, UpdateResponse arg1) {
				// A null response counts the same as "no update", so the user always gets a toast
				// or a dialog; the status code in arg0 is not read.
				if (arg1 == null || !arg1.hasUpdate) {
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.setting_noupdate, Toast.LENGTH_SHORT)
							.show();
				} else {
					UmengUpdateAgent.showUpdateDialog(getActivity(), arg1);
				}
			}
		});
	}

	/**
	 * Returns the label plus the version name, e.g. versionName "2.1" gives the label followed by
	 * " 2.1"; if the package lookup throws, the label alone is returned.
	 */
	public String getVersion() {
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			String version = info.versionName;
			return getString(R.string.settings_versioncheck) + " " + version;
		} catch (Exception e) {
			e.printStackTrace();
			return getString(R.string.settings_versioncheck);
		}
	}
	
	/**
	 * pushTokenQuit must run first: getPushParams reads the user token while the request is being
	 * built, and clear() would wipe it. Notifying afterward lets state listeners such as
	 * onStateChanged redraw the logged-out rows.
	 */
	private void logout(){
		pushTokenQuit();
		App.getConfig().clear();
		App.notifyUsrState();
	}
	private Map<String, String> getPushParams(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", App.getConfig().getUserToken());
		params.put("device_token", XGPushConfig.getToken(getActivity().getApplicationContext()));
		// Turns the value reflectCityCode gives for the current city into a string through
		// StringBuilder, so whatever that value is, it is sent as text.
		params.put("city_id", new StringBuilder().append(App.reflectCityCode(App.getCurrentCity())).toString());
		return params;
	}
	
	/**
	 * The request is sent without waiting: both the success and error callbacks are empty, so
	 * logout continues whatever the server answers.
	 */
	private void pushTokenQuit(){
		query(new GsonRequest4Normal<NoResultBean>("https://user.service.example/android_quitlogin", getPushParams(), NoResultBean.class, new Response.Listener<NoResultBean>() {

			@Override
			public void onResponse(NoResultBean arg0) {
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}));
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		default:
				return;
		}
	}

	
	@Override
	public void onStateChanged(boolean isLogin) {
		initData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		App.unregistUsrStateListener(this);
		App.unregistMessageListener(this);
	}

	/**
	 * isHas goes straight to setVisibility, so callers must pass a View visibility constant such
	 * as View.VISIBLE or View.GONE, not a count.
	 */
	@Override
	public void onMessageStateChanged(int isHas) {
		mReadDot.setVisibility(isHas);
	}
	
}
