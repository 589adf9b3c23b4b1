/*
 * Gives subclasses a request pipeline tied to the fragment lifecycle, a lazily built progress
 * dialog and per-page analytics. query hands requests to the shared DataProvider tagged with this
 * fragment, and onStop cancels every request carrying that tag and dismisses the dialog. onCreate
 * must run before query, because that is where the provider is obtained. onResume and onPause
 * bracket each visible period with analytics page start and end events.
 */
package com.galrovia.main.frag;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.galrovia.main.R;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.DataProvider;
import com.galrovia.main.utils.IProgresser;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements IProgresser{

	private DataProvider mProvider;
	private Dialog dialog;
	

	public CmDialog mDialog;
	/**
	 * Requests are tagged with this fragment so that cancelAll in onStop can find them.
	 */
	public void query(Request<?> request){
        mProvider.addRequest(this, request);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialog = new CmDialog(getActivity());
		this.mProvider = DataProvider.getProvider(getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		this.mProvider.cancelAll(this);
		if(dialog != null){
			dialog.dismiss();
		}
	}

	@Override
	public void setProgressText(String text) {
		if(dialog != null){
		}
		
	}

	@Override
	public void setProgressText(int id) {
		setProgressText(getString(id));	
	}

	@Override
	public void showProgress(String text) {
		if(dialog==null){
			// Built on first use and reused after that; isShowing guards against calling show
			// twice.
			dialog = createProgressDialog();
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	@Override
	public void showProgress(int resId) {
		showProgress(getString(resId));
	}

	@Override
	public void hideProgress() {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/**
	 * The dialog cannot be dismissed by the user and does not dim the screen behind it.
	 */
	private Dialog createProgressDialog() {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.common_progress, null);
		Dialog dialog = new Dialog(getActivity(), R.style.loading_dialog_nobg);
		dialog.setCancelable(false);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_bg);
		dialog.getWindow().setDimAmount(0);
		return dialog;
	}
	
	
	/**
	 * Does nothing by default; subclasses that track an outer scroll override it.
	 */
	public void movePosition(int offset) {
		
	}
	
	 @Override
    public void onPause() {
        super.onPause();
        // The page name is the runtime class's simple name, so each subclass reports under its own
        // name.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
       
        
    }

}
