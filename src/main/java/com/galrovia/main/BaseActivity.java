/*
 * Base for the app's activities: it registers each activity with AppContext, pairs Umeng analytics
 * resume and pause calls, and refreshes login state whenever a screen returns to the foreground.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import unnamed.AppContext;
import com.umeng.analytics.MobclickAgent;
import unnamed.LoginManager;

/**
 * Activity的基类
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().register(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Registering again on resume makes the foreground activity the latest one AppContext saw,
		// even when returning to an existing screen.
		AppContext.getInstance().register(this);
		MobclickAgent.onResume(this);
		LoginManager.getInstance().refresh();
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
