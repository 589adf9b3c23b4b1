/*
 * Opens a page in a WebView under a title bar whose left button closes the screen. The page and
 * title come from the intent, or, when the setting flag is set, the page is the feedback address
 * with the user's token appended.
 */
package com.galrovia.main.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.utils.App;

/**
 * In-app browser: extra "url" titled with extra "title"; with extra "setting" (from the settings)
 * the feedback page of the signed-in user.
 */
public class WebViewActivity extends FragmentActivity {

	private static final String FEEDBACK_URL = "http://m.sample-app.example/feedback/index/access_token/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// The setting flag overrides both extras, so any url and title passed along with it are
		// ignored.
		if (getIntent().getBooleanExtra("setting", false)) {
			url = FEEDBACK_URL + App.getConfig().getUserToken();
			title = getString(R.string.feedback_title);
		}
		((TextView) findViewById(R.id.tv_middle_title)).setText(title);
		findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps the links the page follows inside this WebView instead of
		// passing them to another app.
		webView.setWebViewClient(new WebViewClient());
		// Without a url the WebView stays blank, but the title is still shown.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
