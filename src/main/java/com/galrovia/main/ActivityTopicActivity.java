/*
 * Screen for one activity topic. The title and topic id come from the "topic_title" and "data_id"
 * intent extras. The title goes in the header, and an ActivityTopicFragment tagged
 * "activity_topic_fragment" shows the content.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.fragment.ActivityTopicFragment;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 活动专题
 */
public class ActivityTopicActivity extends BaseActivity {

	private RelativeLayout backLayout;
	private TextView titleTextView;
	private Fragment topicFragment;
	private int topicId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String title = getIntent().getStringExtra("topic_title");
		// Defaults to 0 when the extra is absent. It is read before initFragment so that a newly
		// created fragment gets it.
		topicId = getIntent().getIntExtra("data_id", 0);
		
		setContentView(R.layout.activity_topic_activity_layout);
		
		titleTextView = (TextView)findViewById(R.id.activity_topic_title_textview);
		titleTextView.setText(title);
		
		backLayout = (RelativeLayout)findViewById(R.id.activity_topic_back_imageview);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		
		initFragment();
	}
	
	private void initFragment(){
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A fragment the FragmentManager has already restored under this tag is only shown.
        // setTopicId is called only on a newly created fragment, so a restored one is not handed
        // the current extra.
        topicFragment = fm.findFragmentByTag("activity_topic_fragment");
        
        if(topicFragment == null){
        	topicFragment = new ActivityTopicFragment();
        	((ActivityTopicFragment)topicFragment).setTopicId(topicId);
        	transaction.add(R.id.activity_topic_framelayout, topicFragment, "activity_topic_fragment");
        }else{
        	transaction.show(topicFragment);
        }
        
        transaction.commit();
	}

}
