/*
 * Shows the layout with a version line, built as the prefix 版本 followed by the stored app version.
 * Tapping the back image closes the screen.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import unnamed.AppPrefs;

/** About the app: its name and version. */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity_layout);
		((TextView) findViewById(R.id.about_us_version_textview)).setText("版本 " + AppPrefs.getInstance().getAppVersion());
		findViewById(R.id.about_us_back_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				// Reports the click to the analytics agent before the screen finishes.
				VdsAgent.onClick(this, v);
				finish();
			}
		});
	}
}
