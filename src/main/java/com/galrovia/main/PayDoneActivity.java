/*
 * Shows the payment-complete screen with two exits. The order button finishes it and opens
 * MyOrderListActivity tagged as coming from "paydone". The home button and the back key both
 * finish it and open HomeActivity.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PayDoneActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PayDoneActivity";
	private Button myGoodButton;

	private Button backMainButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paydone);
		
		TextView descTv = (TextView) findViewById(R.id.desc2);
		// The text is parsed as HTML so the font tag colors only the middle phrase.
		descTv.setText(Html.fromHtml("您可在个人中心<font color='#16cfd0'>我的商品</font>中查看"));
		
		myGoodButton = (Button) findViewById(R.id.my_good);
		myGoodButton.setOnClickListener(this);
		

		backMainButton = (Button) findViewById(R.id.back_main);
		backMainButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// After the default back handling, the screen is finished explicitly and HomeActivity is
		// started, the same as the home button.
		finish();
		startActivity(new Intent(this, HomeActivity.class));
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		Log.d(TAG, "onclick:" + view);
		if (view == myGoodButton) {
			finish();
			Intent intent = new Intent(PayDoneActivity.this,
					MyOrderListActivity.class);
			// The "from" extra tells MyOrderListActivity that it was opened from this screen.
			intent.putExtra("from", "paydone");
			startActivity(intent);
		} else if (view == backMainButton) {
			finish();
			startActivity(new Intent(this, HomeActivity.class));
		}
	}

}
