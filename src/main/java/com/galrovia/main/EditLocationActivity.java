/*
 * Activity whose only code beyond BaseActivity is a click handler that reports each click to
 * VdsAgent and does nothing else.
 */
package com.galrovia.main;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class EditLocationActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
	}
}
