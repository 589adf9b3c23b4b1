/*
 * Base fragment that sends network requests and shows a shared progress dialog. Requests go
 * through a DataProvider obtained in onCreate and tagged with this fragment, so onStop can cancel
 * all of them at once. The progress dialog is built on the first showProgress call and reused
 * after that. Page start and end are reported to analytics under the subclass's runtime class
 * name.
 */
package com.galrovia.main.frag;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.galrovia.main.R;
import com.galrovia.main.framework.DataProvider;
import com.galrovia.main.drivers.SharedNotification;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.IProgresser;
import com.galrovia.main.utils.SizeFactory;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment4Main extends Fragment implements IProgresser {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The provider is only set here, so query() must not be called before onCreate.
		mProvider = DataProvider.getProvider(getActivity());
	}

	public void query(Request<?> request) {
		// Being offline only shows a warning; the request is still queued.
		if (!Helper.isOnline(getActivity())) {
			SharedNotification.warnForNetworkDown(getActivity());
		}
		mProvider.addRequest(this, request);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels every request tagged with this fragment, so their callbacks do not run after the
		// fragment stops.
		mProvider.cancelAll(this);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void setProgressText(String msg) {
		// Does nothing before the first showProgress; a null message leaves the current text
		// unchanged.
		if (dialog != null) {
			TextView txt = (TextView) dialog
					.findViewById(R.id.common_progress_txt);
			if (txt != null && msg != null) {
				txt.setText(msg);
			}
		}
	}

	@Override
	public void setProgressText(int rid) {
		setProgressText(getString(rid));

	}

	@Override
	public void showProgress(String msg) {
		if (dialog == null) {
			dialog = createProgressDialog();
		}

		setProgressText(msg);

		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	@Override
	public void showProgress(int rid) {

		showProgress(getString(rid));
	}

	@Override
	public void hideProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	private Dialog createProgressDialog() {
		LayoutInflater inflater = LayoutInflater.from(getActivity()
				.getApplicationContext());
		View v = inflater.inflate(R.layout.common_progress, null);

		Dialog loadingDialog = new Dialog(getActivity(), R.style.loading_dialog);
		// The dialog cannot be cancelled by the user, so only hideProgress or onStop closes it.
		loadingDialog.setCancelable(false);
		// The content view is fixed at 200 by 100 dp, converted to pixels.
		loadingDialog.setContentView(v, new ViewGroup.LayoutParams(SizeFactory.dip2Px(200),SizeFactory.dip2Px(100)));

		return loadingDialog;
	}

	private DataProvider mProvider;
	private Dialog dialog;

	// 统计
	public void onPause() {
		super.onPause();
		// getClass() returns the subclass, so each subclass is tracked under its own name.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

}
