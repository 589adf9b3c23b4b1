/*
 * Screen that shows the activity list: a back control closes it, and onCreate installs one
 * ActivityListFragment into the activity_framelayout container, tagged so it can be found again.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.galrovia.fragment.ActivityListFragment;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 显示活动列表
 */
public class ActivityActivity extends BaseActivity {

	private ImageView backImageView;
	private Fragment listFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_activity_layout);
		
		backImageView = (ImageView)findViewById(R.id.activity_back_imageview);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		
		initFragment();
	}
	
	/**
	 * Looks up the fragment by tag first so that, when the system has already restored it after
	 * recreation, it is shown rather than added a second time over the same container.
	 */
	private void initFragment(){
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        listFragment = fm.findFragmentByTag("activity_list_fragment");
        
        if(listFragment == null){
        	listFragment = new ActivityListFragment();
        	transaction.add(R.id.activity_framelayout, listFragment, "activity_list_fragment");
        }else{
        	transaction.show(listFragment);
        }
        
        // The commit is scheduled, not run at once, so the fragment attaches after onCreate
        // returns.
        transaction.commit();
	}

}
