/*
 * Base screen for the app's activities: it locks portrait orientation, binds the shared
 * DataProvider and a CmDialog, and starts push handling in onCreate. Network requests go through
 * query, and onStop cancels this activity's requests and dismisses any progress dialog. The
 * IProgresser methods lazily build one non-cancelable loading dialog that is reused across show
 * and hide calls. onResume and onPause report page start and end to two analytics agents, named by
 * the runtime class.
 */
package com.galrovia.main.ui;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.galrovia.main.R;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.DataProvider;
import com.galrovia.main.utils.IProgresser;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class BaseActivity extends FragmentActivity implements IProgresser{
    /**
     * Static, so every activity shares one field, and each onCreate reassigns it.
     */
    static DataProvider mProvider;
    private Dialog dialog;
    public CmDialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// 屏幕方向保持为竖
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mProvider = DataProvider.getProvider(this);
		mDialog = new CmDialog(this);
		//在 Push 第三方消息接收插件包进行推送消息的接收处理之前需要调用本方法
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
    }

    public void query(Request<?> request) {
        mProvider.addRequest(this, request);
    }

    @Override
    protected void onStop() {
        // Cancels the provider's requests registered for this activity by query before the stop
        // completes.
        mProvider.cancelAll(this);
        super.onStop();
        if (dialog != null)
            dialog.dismiss();
    }

	@Override
	public void setProgressText(String txt) {
		if (dialog != null) {
		}
	}
	
	@Override
	public void setProgressText(int resId) {
		this.setProgressText(this.getString(resId));
	}

	@Override
	public void showProgress(String txt) {
		// The dialog is created on first use and then reused, so repeated calls never stack
		// dialogs.
		if (dialog == null)
			dialog = createProgressDialog();

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	@Override
	public void showProgress(int resId) {
		this.showProgress(this.getString(resId));
	}

	@Override
	public void hideProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Not cancelable, so the back key cannot close it; only hideProgress or onStop dismiss it. A
	 * dim amount of 0 leaves the screen behind undarkened.
	 */
	private Dialog createProgressDialog(){
		View view = LayoutInflater.from(this).inflate(R.layout.common_progress, null);
		Dialog loadingDialog = new Dialog(this, R.style.loading_dialog_nobg);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		loadingDialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_bg);
		loadingDialog.getWindow().setDimAmount(0f);
		return loadingDialog;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// getSimpleName gives each subclass its own page name, such as CollectorsActivity.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MiStatInterface.recordPageEnd();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MiStatInterface.recordPageStart(this, getClass().getSimpleName());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
