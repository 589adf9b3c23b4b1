/*
 * Shows one activity article. Header data comes from an ArticleDetailBean left in DataStore under
 * "detailBean", and the body is a web page loaded from the "url" intent extra. The author's follow
 * state and the article's collect state are queried at start and then toggled by taps. A detail
 * request fills in the author's avatar and name, and only once it returns is the enroll link
 * fetched; that link enables the enroll button, which opens ActivityEnrollActivity. A Weibo share
 * API is registered for the share button.
 */
package com.galrovia.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.widget.RoundImageViewByXfermode;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import unnamed.ApiParams;
import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleDetailBean;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleDetailRequest;
import unnamed.ArticleDetailResponse;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.DataStore;
import unnamed.EnrollResponse;
import unnamed.FocusManager;
import unnamed.JsBridge;
import unnamed.JsonRequest;
import unnamed.LoadingManager;
import unnamed.LoginManager;
import com.google.gson.GsonBuilder;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;
import unnamed.ToastManager;

/**
 * Implements DataCallback to receive the article detail result, and IWeiboHandler.Response for
 * Weibo share replies.
 */
public class ActivityDetailActivity extends BaseActivity implements DataCallback,IWeiboHandler.Response{
	
	private TextView titleTextView,enrollTextView,shareButton;
	private RelativeLayout backLayout,collectLayout;
	private Button focusButton;
	private ImageView collectImageView;
	private RoundImageViewByXfermode userAvatar;
	private TextView userNameTextView;
	private ArticleRequest requestLoader;
	private ArticleDetailLoader presenter;
	
	private String enrollUrl;
	/**
	 * Set by the query callbacks and by each follow or collect result. A failed action restores
	 * the value held before the tap, so the label and star keep matching it.
	 */
	private boolean focused,collected;
	
	/**
	 * Replaced by the "url" intent extra in onCreate before the page loads; the share button and
	 * link routing read this field later, so they see the extra's value.
	 */
	private String url = "http://test.appservice.example/activity/view/art_id/21459/access_token/YOUR_ACCESS_TOKEN";
	private WebView webView;
	private ArticleDetailBean detail;
	
	private IWeiboShareAPI weiboApi = null;//新浪微博分享
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();
		// The launch intent goes to handleWeiboResponse only when the screen is recreated
		// (non-null saved state), so a share reply that restarted the screen reaches onResponse.
		if (savedInstanceState != null) {
			weiboApi.handleWeiboResponse(getIntent(), this);
		}
		
		setContentView(R.layout.activity_detail_activity_layout);
		
		userAvatar = (RoundImageViewByXfermode)findViewById(R.id.activity_detail_user_imageview);
		userNameTextView = (TextView)findViewById(R.id.activity_detail_user_name_textview);
		titleTextView = (TextView)findViewById(R.id.acivity_detail_title);
		enrollTextView = (TextView)findViewById(R.id.activity_detail_baoming_textview);
		focusButton = (Button)findViewById(R.id.activity_detail_user_focus_button);
		collectImageView = (ImageView)findViewById(R.id.activity_detail_collection_imageview);
		backLayout = (RelativeLayout)findViewById(R.id.activity_back_imageview);
		collectLayout = (RelativeLayout)findViewById(R.id.activity_collection_layout);
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		
		shareButton = (TextView)findViewById(R.id.share_button);
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				AppContext.getInstance().share(url, detail.getTitle(), detail.getTitle(),weiboApi);
			}
		});
		
		userAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				AppContext.getInstance().openUserProfile(detail.getUserId());
			}
		});
		
		// Precondition: the caller stores the bean under this key before starting the screen. The
		// title, both state queries, the click handlers and the detail request all read it.
		detail = (ArticleDetailBean)DataStore.getInstance().get("detailBean");
		
		titleTextView.setText(detail.getTitle());
		
		// The label is set only from the query result, so until it arrives focused stays false and
		// a tap sends follow.
		FocusManager.getInstance().queryFollowState(detail.getUserId(), new FocusManager.FocusCallback(){

			@Override
			public void onFollowed() {
				focused = true;
				focusButton.setText("已关注");
			}

			@Override
			public void onUnfollowed() {
				focused = false;
				focusButton.setText("未关注");
			}
			
		});
		
		FocusManager.getInstance().queryCollectState(detail.getArticleId(), new FocusManager.CollectCallback(){

			@Override
			public void onCollected() {
				collected = true;
				collectImageView.setImageResource(R.drawable.star_red);
			}

			@Override
			public void onUncollected() {
				collected = false;
				collectImageView.setImageResource(R.drawable.star_gray);
			}
			
		});
		
		collectLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Collecting needs a login; without it the tap only shows a toast and sends
				// nothing. Otherwise the current collected flag picks collect or uncollect.
				if(LoginManager.getInstance().isLoggedIn()){
					if(!collected){
						LoadingManager.getInstance().show();
						FocusManager.getInstance().collect(detail.getArticleId(), new FocusManager.ActionCallback(){

							@Override
							public void onSuccess() {
								LoadingManager.getInstance().dismiss();
								collected = true;
								collectImageView.setImageResource(R.drawable.star_red);
								ToastManager.getInstance().show("收藏成功");
							}

							@Override
							public void onFailure() {
								LoadingManager.getInstance().dismiss();
								collected = false;
								collectImageView.setImageResource(R.drawable.star_gray);
								ToastManager.getInstance().show("收藏失败");
							}
							
						});
					}else{
						LoadingManager.getInstance().show();
						FocusManager.getInstance().uncollect(detail.getArticleId(), new FocusManager.ActionCallback(){

							@Override
							public void onSuccess() {
								LoadingManager.getInstance().dismiss();
								collected = false;
								collectImageView.setImageResource(R.drawable.star_gray);
								ToastManager.getInstance().show("取消收藏成功");
							}

							@Override
							public void onFailure() {
								LoadingManager.getInstance().dismiss();
								collected = true;
								collectImageView.setImageResource(R.drawable.star_red);
								ToastManager.getInstance().show("取消收藏失败");
							}
							
						});
					}
				}else{
					ToastManager.getInstance().show("请您登陆");
				}
			}
		});
		
		focusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The loading indicator is shown before branching, so each of the four callbacks
				// below dismisses it.
				LoadingManager.getInstance().show();
				if(!focused){
					FocusManager.getInstance().follow(detail.getUserId(), new FocusManager.ActionCallback(){

						@Override
						public void onSuccess() {
							LoadingManager.getInstance().dismiss();
							focused = true;
							focusButton.setText("已关注");
							ToastManager.getInstance().show("关注成功");
						}

						@Override
						public void onFailure() {
							LoadingManager.getInstance().dismiss();
							// On failure the flag and label return to their pre-tap values,
							// keeping them in line with the server.
							focused = false;
							focusButton.setText("未关注");
							ToastManager.getInstance().show("关注失败");
						}
						
					});
				}else{
					FocusManager.getInstance().unfollow(detail.getUserId(), new FocusManager.ActionCallback(){

						@Override
						public void onSuccess() {
							LoadingManager.getInstance().dismiss();
							focused = false;
							focusButton.setText("未关注");
							ToastManager.getInstance().show("取消关注成功");
						}

						@Override
						public void onFailure() {
							LoadingManager.getInstance().dismiss();
							focused = true;
							focusButton.setText("已关注");
							ToastManager.getInstance().show("取消关注失败");
						}
						
					});
				}
			}
		});
		
		enrollTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent();
				intent.putExtra("enroll_url", enrollUrl);
				intent.setClass(ActivityDetailActivity.this, ActivityEnrollActivity.class);
				startActivity(intent);
			}
		});
		
		// This activity is given to the loader as its DataCallback; the response arrives in
		// onDataLoaded, which then starts the enroll-link request.
		requestLoader = new ArticleDetailRequest(detail.getArticleId());
		presenter = new ArticleDetailLoader(this, requestLoader);
		presenter.load();
		
		url = getIntent().getStringExtra("url");
		webView = (WebView)findViewById(R.id.activity_detail_webView);
		
		// JavaScript and DOM storage are on, zoom is allowed with its on-screen controls hidden,
		// and wide-viewport overview mode zooms out to show the page's full width.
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
		
		// Picks the default zoom from screen density. For example, densityDpi 480 gives FAR, 240
		// gives MEDIUM (the > 120 and <= 240 branch), and 120 gives CLOSE; the three ranges cover
		// every value.
		if (density  >  240)  {  
             
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);  
          }  
          else  if (density  >  120  &&  density <= 240)  {  
              
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);  
          }  
          else  if (density <= 120)  {    
              
            ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);  
          }  
		
		// This is set after SINGLE_COLUMN above, so NARROW_COLUMNS is the layout algorithm that
		// takes effect.
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); 
		
		webView.loadUrl(url);
		
		// Dismissed in onPageFinished. It is the same LoadingManager instance that the follow and
		// collect actions use.
		LoadingManager.getInstance().show();
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Passes the field, not the parameter of the same name, as the page whose host may
				// stay in the view. Returning true stops the view from loading the link itself.
				followLink(view, ActivityDetailActivity.this.url, url);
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
		// Scripts on pages shown in this view reach the JsBridge object as window.android.
		webView.addJavascriptInterface(new JsBridge(), "android");
		
	}

	@Override
	public void onDataLoaded(ApiResponse response) {
		// A null response leaves the author header empty and skips the enroll request.
		if(response != null){
			ArticleDetailResponse data = (ArticleDetailResponse) response;
			if(data.author != null){
				AppContext.loadImage(data.author.avatarUrl,userAvatar);
				userNameTextView.setText(data.author.name);
			}
			// Uses the bean's id, not the response, so the enroll request is for the same article
			// the screen was opened with.
			loadEnrollUrl(detail.getArticleId());
		}
	}
	
	private void loadEnrollUrl(int id) {
		String url = "http://api.appservice.example/activity/act_apply_url";
		String body = buildRequestBody(id);

		// The reply's url sets the enroll button. An empty string disables it; any other value
		// enables it and gives it the oval background. A failed request is only logged and leaves
		// the button as the layout defined it.
		RequestQueue.getInstance().add(new JsonRequest(url, body, EnrollResponse.class, new Response.Listener<EnrollResponse>() {
			@Override
				public void onResponse(EnrollResponse response) {
					if(response != null){
						enrollUrl = response.url;
						if(enrollUrl.equals("")){
							enrollTextView.setEnabled(false);
						}else{
							enrollTextView.setEnabled(true);
							enrollTextView.setBackgroundResource(R.drawable.login_button_oval_shap);
						}
					}
				}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}));
    }
	
	/**
	 * Loads a link on the page's own host in the web view; any other link opens in the browser,
	 * away from the page's JS bridge.
	 */
	static void followLink(WebView view, String page, String target) {
		// A null page address yields no host, so the link goes to an external app.
		String host = page == null || target == null ? null : Uri.parse(page).getHost();
		// Hosts are compared case-insensitively, ignoring path. A target whose host differs from
		// the page's only in letter case loads in the view. A different host, or a target with no
		// host such as a mailto: link, goes to ACTION_VIEW.
		if (host != null && host.equalsIgnoreCase(Uri.parse(target).getHost())) {
			view.loadUrl(target);
		} else {
			// If no app can handle the link, the exception is only logged and the tap does
			// nothing.
			try {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String buildRequestBody(int activityId) {
		ApiParams.Params params = new ApiParams.Params();
		params.token = LoginManager.getInstance().getToken();
		params.activityId = activityId;
		return AppContext.getInstance().sign(new GsonBuilder().disableHtmlEscaping().create().toJson(params));
	}

	/**
	 * Weibo share replies routed by handleWeiboResponse arrive here and are not acted on.
	 */
	@Override
	public void onResponse(BaseResponse response) {
		
	}
}
