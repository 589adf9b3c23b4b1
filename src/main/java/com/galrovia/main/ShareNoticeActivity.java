package com.galrovia.main;

import android.os.Bundle;

/**
 * 发布须知：what a post needs and what it may not hold, opened from the share screen.
 */
public class ShareNoticeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_notice);
	}
}
