/*
 * Settings screen that shows which wx and wb accounts are bound, toggles push, clears the cache,
 * opens feedback, rating and update checks, and logs out. The account rows are laid out by
 * initData. It runs once from initView and again from onStateChanged, the callback this activity
 * registers with App in onCreate and removes in onDestroy. The push switch stores its state
 * through App.setPushOpen, then registers or unregisters push to match. Logging out first sends
 * the push token to the server, then ends the login through LoginManager and calls
 * App.notifyUsrState.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.LoginActivity;
import com.galrovia.main.R;
import com.galrovia.main.customCom.SwitchButton;
import com.galrovia.main.framework.GsonRequest4Normal;
import com.galrovia.main.framework.WxWbTool;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.retbean.NoRetBean;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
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

import unnamed.LoginManager;

public class SettingsAct extends BaseActivity implements View.OnClickListener,
		CmInterface.OnUsrStateListener {

	/**
	 * Also the click target for the update check; its text is the label built by getVersion.
	 */
	private TextView mVersionCode;
	private TextView mBtnWx;
	private TextView mBtnWb;
	private TextView mArrowWx;
	private TextView mArrowWb;
	/**
	 * Bound account names, read in initData only on the logged-in path; onClick reads them only
	 * when logged in too.
	 */
	private String mWbName;
	private String mWxName;
	private TextView mLogOut;
	/**
	 * Created anew on every regToWx call.
	 */
	private IWXAPI api;
	private SwitchButton mSwitch;
	private LinearLayout mModifyInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Registered before initView, so a user-state change while this screen exists rebuilds the
		// rows; onDestroy removes it.
		App.registUsrStateListener(this);
		initView();
	}

	private void setListener() {
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		findViewById(R.id.ll_clearcache).setOnClickListener(this);
		findViewById(R.id.ll_feedback).setOnClickListener(this);
		findViewById(R.id.tv_evaluate).setOnClickListener(this);
		findViewById(R.id.tv_versioncheck).setOnClickListener(this);
		mModifyInfo.setOnClickListener(this);
		mLogOut.setOnClickListener(this);
	}

	private void initView() {
		mModifyInfo = (LinearLayout) findViewById(R.id.ll_modify_info);
		mVersionCode = (TextView) findViewById(R.id.tv_versioncheck);
		mVersionCode.setText(getVersion());
		mBtnWx = (TextView) findViewById(R.id.tv_wx_login);
		mBtnWb = (TextView) findViewById(R.id.tv_wb_login);
		mArrowWx = (TextView) findViewById(R.id.tv_wx_arrow);
		mArrowWb = (TextView) findViewById(R.id.tv_wb_arrow);
		
		mSwitch = (SwitchButton) findViewById(R.id.slideSwitch3);

		// The listener is attached before the setChecked call below, so a change made by that call
		// also passes through App.setPushOpen and pushSwitch.
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				App.setPushOpen(isChecked);
				pushSwitch();
			}
		});

		// The switch opens in the state App.isPushOpen held before.
		mSwitch.setChecked(App.isPushOpen());
	

		mLogOut = (TextView) findViewById(R.id.setting_logout);

		 final TextView title = (TextView) findViewById(R.id.tv_middle_title);
		 title.setText(getResources().getString(R.string.settings_title_name));
		
		// initData ends by calling setListener, which uses mModifyInfo and mLogOut, so both must
		// be found before this call.
		initData();
	}

	public void pushSwitch() {
		// Registration follows the stored flag, so App.setPushOpen must run before this method, as
		// the switch listener does.
		if (App.isPushOpen()) {
			XGPushManager.registerPush(getApplicationContext());
		} else {
			XGPushManager.unregisterPush(getApplicationContext());
		}
	}

	private void initData() {
		// Four layouts: logged out, both accounts bound, only wb bound, or only wx bound. A bound
		// account shows its name in place of the arrow icon. When logged in with neither name set,
		// only the row listeners are set and the rows keep their previous look.
		if (!App.isLogin()) {
			findViewById(R.id.ll_wb_login).setOnClickListener(this);
			findViewById(R.id.ll_wx_login).setOnClickListener(this);
			mArrowWb.setCompoundDrawables(null, null,
					Helper.getTextViewIcon(SettingsAct.this,
							R.drawable.create_right_icon), null);
			mArrowWx.setCompoundDrawables(null, null,
					Helper.getTextViewIcon(SettingsAct.this,
							R.drawable.create_right_icon), null);
			mArrowWb.setText("");
			mArrowWx.setText("");
			mBtnWb.setTextColor(getResources().getColor(R.color.app_base));
			mBtnWx.setTextColor(getResources().getColor(R.color.app_base));
			mBtnWb.setText(getResources().getString(R.string.settings_wblogin));
			mBtnWx.setText(getResources().getString(R.string.settings_wxlogin));
			mBtnWb.setCompoundDrawables(Helper.getTextViewIcon(
					this, R.drawable.settings_wb_login), null, null, null);
			mBtnWx.setCompoundDrawables(Helper.getTextViewIcon(
					this, R.drawable.settings_wx_login), null, null, null);
			mLogOut.setVisibility(View.GONE);
			mModifyInfo.setVisibility(View.GONE);
		} else {
			mLogOut.setVisibility(View.VISIBLE);
			mModifyInfo.setVisibility(View.VISIBLE);
			// An empty name means that account is not bound; the branches below pick a layout from
			// the two names.
			mWbName = App.getConfig().getWbName();
			mWxName = App.getConfig().getWxName();
			if (!mWbName.equals("") && !mWxName.equals("")) {
				mArrowWb.setCompoundDrawables(null, null, null, null);
				mArrowWx.setCompoundDrawables(null, null, null, null);
				mArrowWb.setText(mWbName);
				mArrowWx.setText(mWxName);
				mBtnWb.setTextColor(getResources()
						.getColor(R.color.common_text));
				mBtnWx.setTextColor(getResources()
						.getColor(R.color.common_text));
				mBtnWb.setText(getResources().getString(
						R.string.settings_wblogined));
				mBtnWx.setText(getResources().getString(
						R.string.settings_wxlogined));
				mBtnWb.setCompoundDrawables(Helper.getTextViewIcon(
						this, R.drawable.settings_wb_unlogin), null, null, null);
				mBtnWx.setCompoundDrawables(Helper.getTextViewIcon(
						this, R.drawable.settings_wx_unlogin), null, null, null);
			} else if (!mWbName.equals("") && mWxName.equals("")) {
				// Only the unbound row gets a click listener here. A listener set by an earlier
				// call stays, and onClick then ignores taps on a bound row.
				findViewById(R.id.ll_wx_login).setOnClickListener(this);
				mArrowWb.setCompoundDrawables(null, null, null, null);
				mArrowWx.setCompoundDrawables(null, null,
						Helper.getTextViewIcon(SettingsAct.this,
								R.drawable.create_right_icon), null);
				mArrowWb.setText(mWbName);
				mArrowWx.setText("");
				mBtnWb.setTextColor(getResources()
						.getColor(R.color.common_text));
				mBtnWx.setTextColor(getResources().getColor(R.color.app_base));
				mBtnWb.setText(getResources().getString(
						R.string.settings_wblogined));
				mBtnWx.setText(getResources().getString(
						R.string.settings_wxlogin));
				mBtnWb.setCompoundDrawables(Helper.getTextViewIcon(
						this, R.drawable.settings_wb_unlogin), null, null, null);
				mBtnWx.setCompoundDrawables(Helper.getTextViewIcon(
						this, R.drawable.settings_wx_login), null, null, null);
				
			} else if (mWbName.equals("") && !mWxName.equals("")) {
				 findViewById(R.id.ll_wb_login).setOnClickListener(this);
				 mArrowWb.setCompoundDrawables(null, null,
						 Helper.getTextViewIcon(SettingsAct.this,
						 R.drawable.create_right_icon), null);
				 mArrowWx.setCompoundDrawables(null, null, null, null);
				 mArrowWb.setText("");
				 mArrowWx.setText(mWxName);
				 mBtnWb
				 .setTextColor(getResources().getColor(R.color.app_base));
				 mBtnWx.setTextColor(getResources().getColor(
				 R.color.common_text));
				 mBtnWb.setText(getResources().getString(
						 R.string.settings_wblogin));
				 mBtnWx.setText(getResources().getString(
						 R.string.settings_wxlogined));
				 mBtnWb.setCompoundDrawables(Helper.getTextViewIcon(
				 this, R.drawable.settings_wb_login), null, null, null);
				 mBtnWx.setCompoundDrawables(Helper.getTextViewIcon(
				 this, R.drawable.settings_wx_unlogin), null, null, null);
				} else {
					findViewById(R.id.ll_wb_login).setOnClickListener(this);
					findViewById(R.id.ll_wx_login).setOnClickListener(this);
				}
		}
		// The fixed rows get their listeners on every call, so repeated runs just set the same
		// target again.
		setListener();
	}

	@Override
	public void onClick(View v) {
		if (R.id.title_bar_left_menu == v.getId()) {
			finish();
		}else if (R.id.ll_wb_login == v.getId()) {
			// Logged out, the wb row opens LoginActivity to log in. Logged in with no wb name, it
			// first sets App.isBind so the same screen binds the account. With a name set, the tap
			// does nothing.
			if (!App.isLogin()) {
				final Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				if (mWbName.equals("")) {
					App.isBind = true;
					final Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
			}
		}else if (R.id.ll_wx_login == v.getId()) {
			// Same rule for the wx row, except both the login and the bind go through regToWx.
			if (!App.isLogin()) {
				regToWx();
			} else {
				if (mWxName.equals("")) {
					App.isBind = true;
					regToWx();
				}

			}

		}else if (R.id.ll_clearcache == v.getId()) {
			// The toast shows whatever happened, since deleteQuietly ignores its own failures.
			clearCache();
			Toast.makeText(this, R.string.setting_clean_ok, Toast.LENGTH_SHORT)
					.show();

		}
		else if (R.id.ll_feedback == v.getId()) {
			Intent it = new Intent(this, WebViewActivity.class);
			it.putExtra("setting", true);
			startActivity(it);
		}
		else if (R.id.tv_evaluate == v.getId()) {
			Intent intent = new Intent("android.intent.action.VIEW");
			// Opens the store page for this app's own package through a market: URI.
			intent.setData(Uri.parse("market://details?id="
					+ getPackageName())); // 客户端的包名
			startActivity(intent);
		}
		else if (R.id.tv_versioncheck == v.getId()) {
			checkVersion();

		}
		else if (R.id.setting_logout == v.getId()) {
			logout();

		}
		else if (R.id.ll_modify_info == v.getId()) {
			final Intent intent = new Intent();
			intent.setClass(this, EditProfileActivity.class);
			startActivity(intent);
		}
	}

	private void regToWx() {
		// When this check fails, nothing happens: no request is sent and no message is shown.
		if (WxWbTool.isWXAppInstalledAndSupported(this)) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_login";
			api.sendReq(req);
		}
	}

	private void clearCache() {
		UILManager.clear();
		// deleteQuietly removes the cache directory with its contents and ignores any failure.
		FileUtils.deleteQuietly(this.getCacheDir());
	}

	private void checkVersion() {
		// Allows the check over any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(SettingsAct.this);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// A null reply and a reply without an update both end in the no-update toast.
				if (updateInfo != null && updateInfo.hasUpdate) {
					UmengUpdateAgent.showUpdateDialog(SettingsAct.this,
							updateInfo);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_noupdate, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	public String getVersion() {
		try {
			final PackageManager manager = this.getPackageManager();
			final PackageInfo info = manager.getPackageInfo(
					this.getPackageName(), 0);
			final String version = info.versionName;
			// Returns the label, a space and versionName; if the package lookup throws, it returns
			// only the label.
			return this.getString(R.string.settings_versioncheck) + " "
					+ version;
		} catch (Exception e) {
			e.printStackTrace();
			return this.getString(R.string.settings_versioncheck);
		}
	}

	private void logout() {
		// pushTokenQuit builds its parameters at once, so the user token is read before
		// LoginManager logs out; the request then runs with those captured values.
		pushTokenQuit();
		// Ends version B's login too, and clears the config.
		LoginManager.getInstance().logout();
		App.notifyUsrState();
	}

	private Map<String, String> getPushParams() {
		final Map<String, String> params = new HashMap<String, String>();
		// Quit request parameters: the current user token, the push device token, and the city id
		// as a decimal string.
		params.put("access_token", App.getConfig().getUserToken());
		params.put("device_token",
				XGPushConfig.getToken(getApplicationContext()));
		params.put("city_id", App.getCurCityId() + "");
		return params;
	}

	private void pushTokenQuit() {
		// Both callbacks are empty, so the logout goes ahead whether or not the server accepts
		// this request.
		final GsonRequest4Normal<NoRetBean> req = new GsonRequest4Normal<NoRetBean>(
				"https://user.appservice.example/android_quitlogin",
				getPushParams(), NoRetBean.class,
				new Response.Listener<NoRetBean>() {

					@Override
					public void onResponse(NoRetBean response) {

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		query(req);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No request codes are handled; results only reach the base class.
		switch (requestCode) {
		}
	}

	@Override
	public void onStateChanged() {
		// Rebuilds the account rows and their listeners whenever App reports a user-state change.
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listener added in onCreate.
		App.unregistUsrStateListener(this);
	}

}
