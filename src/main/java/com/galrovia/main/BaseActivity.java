package com.galrovia.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import unnamed.AppContext;
import unnamed.Analytics;
import unnamed.LoginManager;

/**
 * Activity的基类
 */
public class BaseActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().register(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		AppContext.getInstance().register(this);
		Analytics.onResume(this);
		LoginManager.getInstance().refresh();
	}

	@Override
	public void onPause(){
		super.onPause();
		Analytics.onPause(this);
	}

}
