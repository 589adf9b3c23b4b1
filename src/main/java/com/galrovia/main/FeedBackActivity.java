/*
 * Hosts the signed-in user's feedback web page inside a WebView. The page address carries the
 * login token. The WebView is set up for scripts, DOM storage, zoom and fit-to-width layout, and a
 * loading indicator stays up from the start of the load until the page finishes. Links followed
 * inside the page load in the same WebView, and the back image closes the activity.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import unnamed.LoadingManager;
import unnamed.LoginManager;

public class FeedBackActivity extends BaseActivity {

	private TextView titleView;
	private ImageView backButton;
	private WebView webView;
	/**
	 * Built when the activity object is created, before onCreate runs, so it holds whatever token
	 * the login manager returned at that moment.
	 */
	private String feedbackUrl = "http://m.sample-app.example/feedback/index/access_token/" + LoginManager.getInstance().getToken();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity_layout);

		titleView = (TextView) findViewById(R.id.ad_title_textview);
		backButton = (ImageView) findViewById(R.id.feedback_back_imageview);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.activity_detail_webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setUseWideViewPort(true);// 自适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		webSettings.setLoadWithOverviewMode(true);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The density in dpi picks the default zoom below: above 240 (for example 320 or 480) gets
		// FAR, 121 to 240 (such as 160 or 240) gets MEDIUM, and 120 or less gets CLOSE.
		int mDensity = metrics.densityDpi;

		webView.setVerticalScrollBarEnabled(false);// 垂直不显示
		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		if (mDensity > 240) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity > 120 && mDensity <= 240) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity <= 120) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.loadUrl(feedbackUrl);
		LoadingManager.getInstance().show();
		// Returning true after loading the URL keeps navigation inside this WebView, and
		// onPageFinished hides the loader that was shown just before this client was set.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LoadingManager.getInstance().dismiss();
			}

		});

	}
}
