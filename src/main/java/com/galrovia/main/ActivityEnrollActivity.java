/*
 * Full-screen web page for enrolling. It loads the address passed in the "enroll_url" extra, shows
 * the shared loading indicator until a page finishes, and exposes JsBridge to page scripts as
 * "android". Link taps go through ActivityDetailActivity.followLink with the enroll address as the
 * page, so only links on that host stay in this view.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import unnamed.JsBridge;
import unnamed.LoadingManager;

public class ActivityEnrollActivity extends BaseActivity {
	
	private ImageView backImageView;
	private WebView webView;
	
	/**
	 * Overwritten by the "enroll_url" extra at the start of onCreate, before the view or link
	 * routing use it.
	 */
	private String enrollUrl = "http://test.appservice.example/activity/view/art_id/21459/access_token/YOUR_ACCESS_TOKEN";
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enrollUrl = getIntent().getStringExtra("enroll_url");
		
		setContentView(R.layout.enroll_activity_layout);
		
		backImageView = (ImageView)findViewById(R.id.enroll_back_imageview);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		
		webView = (WebView)findViewById(R.id.activity_enroll_webView);
		
		// JavaScript, DOM storage and file access are on, zoom is allowed with its controls
		// hidden, and the wide viewport is shown in overview mode.
		WebSettings ws = webView.getSettings();
	      ws.setJavaScriptCanOpenWindowsAutomatically(true);
	      ws.setUseWideViewPort(true);
	      ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	      ws.setDisplayZoomControls(false);
	      ws.setJavaScriptEnabled(true);
	      ws.setAllowFileAccess(true);
	      ws.setBuiltInZoomControls(true);
	      ws.setSupportZoom(true);
	      ws.setLoadWithOverviewMode(true);
	      //获取屏幕密度
	      DisplayMetrics metrics = new DisplayMetrics();
	      getWindowManager().getDefaultDisplay().getMetrics(metrics);
	      int density  =  metrics.densityDpi;
	          
	      //webview显示，去掉自带滚动条
	      webView.setVerticalScrollBarEnabled(false);
	      webView.setHorizontalScrollBarEnabled(false);
		
	      ws.setDomStorageEnabled(true);
	      ws.setAllowFileAccess(true);
		
		// Default zoom by density: for example, 320 dpi gives FAR, 160 gives MEDIUM and 100 gives
		// CLOSE.
		if (density  >  240)  {  
             
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);  
          }  
          else  if (density  >  120  &&  density <= 240)  {  
              
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);  
          }  
          else  if (density <= 120)  {    
              
            ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);  
          }  
		
		// Applied after SINGLE_COLUMN, so NARROW_COLUMNS is what takes effect.
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); 
		
		webView.loadUrl(enrollUrl);
		
		// Dismissed in onPageFinished below.
		LoadingManager.getInstance().show();
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the view from loading the link itself; followLink either
				// loads it here or hands it to another app.
				ActivityDetailActivity.followLink(view, enrollUrl, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LoadingManager.getInstance().dismiss();
			}
			
		});
		WebChromeClient chromeClient = new WebChromeClient();
		if (!(webView instanceof WebView)) {
			webView.setWebChromeClient(chromeClient);
		} else {
			VdsAgent.setWebChromeClient((WebView) webView, chromeClient);
		}
		webView.addJavascriptInterface(new JsBridge(), "android");
	}

}
