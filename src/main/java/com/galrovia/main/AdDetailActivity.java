/*
 * Shows an advertisement page: the header title comes from the "adTitle" extra, and the web view
 * loads the "url" extra. Unlike the activity screens, every tapped link loads inside this same
 * view, and no JavaScript interface is added.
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

public class AdDetailActivity extends BaseActivity {
	
	private TextView titleTextView;
	private ImageView backImageView;
	private WebView webView;
	/**
	 * Replaced by the "url" intent extra before the page loads.
	 */
	private String url = "http://test.appservice.example/activity/view/art_id/21459/access_token/YOUR_ACCESS_TOKEN";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ad_detail_activity_layout);
		
		titleTextView = (TextView)findViewById(R.id.ad_title_textview);
		backImageView = (ImageView)findViewById(R.id.activity_back_imageview);
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		
		String adTitle = getIntent().getStringExtra("adTitle");
		titleTextView.setText(adTitle);
		
		url = getIntent().getStringExtra("url");
		webView = (WebView)findViewById(R.id.activity_detail_webView);
		
		// JavaScript, DOM storage and file access are enabled. Zoom is allowed with its on-screen
		// controls hidden, and wide-viewport overview mode zooms out to the page's full width.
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
		
		// Default zoom by screen density: above 240 dpi gives FAR, 121 to 240 gives MEDIUM, and
		// 120 or below gives CLOSE; for example, 480 gives FAR.
		if (density  >  240)  {  
             
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);  
          }  
          else  if (density  >  120  &&  density <= 240)  {  
              
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);  
          }  
          else  if (density <= 120)  {    
              
            ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);  
          }  
		
		// Overrides the SINGLE_COLUMN set earlier; NARROW_COLUMNS is the value in effect.
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); 
		
		webView.loadUrl(url);
		
		// Shown after loadUrl and dismissed in onPageFinished, which fires for each page that
		// finishes, including links followed in the view.
		LoadingManager.getInstance().show();
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link, whatever its host, is loaded here. Returning true cancels the view's
				// own handling, so the link is loaded once, by this call.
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
