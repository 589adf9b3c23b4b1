/*
 * Shows one article in a WebView, with an author bar and controls to share, collect, like, follow
 * the author and open comments. onCreate first looks for a cached ArticleDetailBean in DataStore.
 * If the bean has a usable avatar URL, author info and state binding happen at once. Otherwise an
 * ArticleDetailLoader fetches the details and onDataLoaded does the same binding.
 * bindFollowAndCollectState asks FocusManager for the current follow, collect and like state and
 * attaches the action handlers. Those handlers check login and then keep the following, collected
 * and liked flags in step with FocusManager's callbacks.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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

import unnamed.ApiResponse;
import unnamed.ArticleDetailBean;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleDetailRequest;
import unnamed.ArticleDetailResponse;
import unnamed.ArticleRequest;
import unnamed.AppContext;
import unnamed.DataCallback;
import unnamed.DataStore;
import unnamed.FocusManager;
import unnamed.FocusManager.ActionCallback;
import unnamed.FocusManager.CollectCallback;
import unnamed.FocusManager.FocusCallback;
import unnamed.JsBridge;
import unnamed.LoadingManager;
import unnamed.LoginManager;
import unnamed.ToastManager;

/**
 * 文章详情页
 */
public class ArticleDetailActivity extends BaseActivity implements DataCallback, IWeiboHandler.Response {

	private static final String TAG = "ArticleDetailActivity";
	private ArticleRequest articleRequest;
	private ArticleDetailLoader articleLoader;
	/**
	 * Cached details from DataStore; null when the caller stored only an id and title, and then a
	 * network load runs instead.
	 */
	private ArticleDetailBean detailBean;
	private RoundImageViewByXfermode avatarImage;
	private TextView userNameText;
	private TextView titleText;
	private WebView webView;
	private String articleUrl;
	private ImageView backImage;
	private Button followButton;
	private RelativeLayout topBar,collectionLayout,commentLayout,zanLayout;
	private ImageView collectionImage,zanImage;
	/**
	 * Set from DataStore (0 when nothing was stored), from the cached bean or from the constructor
	 * path; used by every collect, like and comment call.
	 */
	private int articleId;
	/**
	 * Stays 0 until the cached bean or the loaded response supplies it, so an early avatar tap
	 * opens profile 0.
	 */
	private int userId;
	private String articleTitle;
	/**
	 * Mirror the server state; set only from FocusManager callbacks, and each click handler reads
	 * them to choose between the do and undo request.
	 */
	private boolean following,collected,liked;
	private TextView shareButton;
	
	private IWeiboShareAPI weiboShareApi = null;  
	
	@Override
	public void onResponse(BaseResponse baseResp) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ArticleDetailActivity onCreate");
		setContentView(R.layout.article_detail_activity_layout);
		// The share API is created and registered before any click can reach the share handler,
		// which passes it to AppContext.share.
		weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboShareApi.registerApp();
		// Weibo responses are handled only when the activity is being recreated, not on a fresh
		// launch.
		if (savedInstanceState != null) {
			weiboShareApi.handleWeiboResponse(getIntent(), this);
		}
		detailBean = (ArticleDetailBean) DataStore.getInstance().get("detailBean");
		// Without a cached bean the id and title come from separate DataStore keys; a missing id
		// becomes 0 rather than failing the Integer unboxing.
		if(detailBean == null){
			Object storedArticleId = DataStore.getInstance().get("articleDetailArticleId");
			articleId = storedArticleId != null ? (Integer) storedArticleId : 0;
			articleTitle = (String) DataStore.getInstance().get("articleDetailArticleTitle");
		}
		// The same url extra is loaded into the WebView and handed to the share call.
		articleUrl =getIntent().getStringExtra("url");
		avatarImage = (RoundImageViewByXfermode) findViewById(R.id.discovery_detail_user_imageview);
		userNameText = (TextView) findViewById(R.id.discovery_detail_user_name_textview);
		titleText = (TextView) findViewById(R.id.article_detail_title_textview);
		backImage = (ImageView) findViewById(R.id.activity_detail_back_imageview);
		collectionImage = (ImageView) findViewById(R.id.article_detail_collection_imageview);
		zanImage = (ImageView) findViewById(R.id.article_detail_zan_imageview);
		followButton = (Button) findViewById(R.id.article_detail_user_focus_button);
		shareButton = (TextView) findViewById(R.id.share_button);
		topBar = (RelativeLayout) findViewById(R.id.top_bar);
		collectionLayout = (RelativeLayout) findViewById(R.id.discovery_collection_layout);
		commentLayout = (RelativeLayout) findViewById(R.id.discovery_comment_layout);
		zanLayout = (RelativeLayout) findViewById(R.id.discovery_zan_layout);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				// Prefers the bean's title and falls back to the DataStore title, which may itself
				// be null.
				if(detailBean == null){
					AppContext.getInstance().share(articleUrl, articleTitle, articleTitle, weiboShareApi);
				}else{
					AppContext.getInstance().share(articleUrl, detailBean.getTitle(), detailBean.getTitle(), weiboShareApi);
				}
			}
		});
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				finish();
			}
		});
		// Taken only when the bean exists and its avatar URL is non-null and non-empty; a bean
		// with avatar "" falls to the else branch and is reloaded from the network.
		if(detailBean != null && detailBean.getAvatarUrl() != null && (detailBean.getAvatarUrl() == null || !detailBean.getAvatarUrl().equals(""))){
			userId = detailBean.getUserId();
			articleId = detailBean.getArticleId();
			titleText.setText(detailBean.getTitle());
			showUserInfo(detailBean.getAvatarUrl(), detailBean.getUserName());
			bindFollowAndCollectState();
		}else{
			// A cached bean without an avatar still supplies the article id and title for the
			// request.
			if(detailBean != null){
				articleId = detailBean.getArticleId();
				articleTitle = detailBean.getTitle();
			}
			titleText.setText(articleTitle);
			// The loader reports back through onDataLoaded, which shows the author and binds the
			// action handlers.
			articleRequest = new ArticleDetailRequest(articleId);
			articleLoader = new ArticleDetailLoader(this, articleRequest);
			articleLoader.load();
		}
		avatarImage.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				AppContext.getInstance().openUserProfile(userId);
			}
		});
		webView = (WebView) findViewById(R.id.activity_detail_webView);
		// JavaScript, DOM storage and file access are enabled because the page runs scripts and
		// talks to JsBridge.
		WebSettings webSettings = webView.getSettings();  
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);// 设置出入文件为true  
		webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮  	  
		webSettings.setSupportZoom(true);// 设置可以支持缩放  
		webSettings.setLoadWithOverviewMode(true);
		
		// Default zoom follows screen density: for example 320 dpi gives FAR, 160 dpi gives
		// MEDIUM, and 120 dpi or less gives CLOSE.
		final DisplayMetrics metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		final int mDensity = metrics.densityDpi;  
		webView.setVerticalScrollBarEnabled(false);//隐藏滚动条  
		webView.setHorizontalScrollBarEnabled(false); 
			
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
		webView.loadUrl(articleUrl);
		// The loading indicator shown here is dismissed in onPageFinished.
		LoadingManager.getInstance().show();
		webView.setWebViewClient(new WebViewClient() {  
		    // Returning true stops the WebView from navigating by itself, so every link goes
		    // through ActivityDetailActivity.followLink with the article URL as context.
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView webView, String s) {  
		    	Log.d(TAG,"url:" + s);
		        ActivityDetailActivity.followLink(webView, articleUrl, s);
		        return true;  
		    } 
			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
				LoadingManager.getInstance().dismiss();
			}
		}); 
		
		VdsAgent.setWebChromeClient(webView,new WebChromeClient());
		
		// Exposes a JsBridge instance to page scripts under the name "android".
		webView.addJavascriptInterface(new JsBridge(), "android");
	}
	
	/**
	 * Must run only after userId and articleId are known, because every query and handler uses
	 * those fields. It first sets the follow, collect and like indicators from the server and then
	 * installs the collect, like, follow and comment click handlers.
	 */
	private void bindFollowAndCollectState(){
		FocusManager.getInstance().queryFollowState(userId, new FocusCallback() {
			@Override
			public void onFollowed() {
				following = true;
				followButton.setText("已关注");
			}
			
			@Override
			public void onUnfollowed() {
				following = false;
				followButton.setText("关注TA");
			}
		});
		
		FocusManager.getInstance().queryCollectState(articleId, new CollectCallback() {
			@Override
			public void onCollected() {
				collected = true;
				collectionImage.setImageResource(R.drawable.star_red);
			}
			
			@Override
			public void onUncollected() {
				collected = false;
				collectionImage.setImageResource(R.drawable.star_gray);
			}
		});
		
		// A like-state success marks the article as liked with the selected heart; a failure is
		// treated as not liked.
		FocusManager.getInstance().observeZan(articleId, new ActionCallback() {
			@Override
			public void onSuccess() {
				zanImage.setImageResource(R.drawable.bar_heart_selected);
				liked = true;
			}
			
			@Override
			public void onFailure() {
				liked = false;
				zanImage.setImageResource(R.drawable.bar_heart_highlighted);
			}
		});
		bindZanClick();
		collectionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				// Logged-out users only get a toast, and no request is sent.
				if(LoginManager.getInstance().isLoggedIn()){
					if(!collected){
						LoadingManager.getInstance().show();
						// On failure each branch restores the previous state, so a failed collect
						// stays gray and a failed uncollect stays red.
						FocusManager.getInstance().collect(articleId, new ActionCallback() {
							@Override
							public void onSuccess() {
								LoadingManager.getInstance().dismiss();
								collected = true;
								collectionImage.setImageResource(R.drawable.star_red);
								ToastManager.getInstance().show("收藏成功");
							}
							
							@Override
							public void onFailure() {
								LoadingManager.getInstance().dismiss();
								collected = false;
								collectionImage.setImageResource(R.drawable.star_gray);
								ToastManager.getInstance().show("收藏失败");
							}
						});
					}else{
						LoadingManager.getInstance().show();
						FocusManager.getInstance().uncollect(articleId, new ActionCallback() {
							@Override
							public void onSuccess() {
								LoadingManager.getInstance().dismiss();
								collected = false;
								collectionImage.setImageResource(R.drawable.star_gray);
								ToastManager.getInstance().show("取消收藏成功");
							}
							
							@Override
							public void onFailure() {
								LoadingManager.getInstance().dismiss();
								collected = true;
								collectionImage.setImageResource(R.drawable.star_red);
								ToastManager.getInstance().show("取消收藏失败");
							}
						});
					}
				}else{
					ToastManager.getInstance().show("请您登陆");
				}
			}
		});
		
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				if(LoginManager.getInstance().isLoggedIn()){
					// Shown once before either branch, and dismissed by whichever callback fires.
					LoadingManager.getInstance().show();
					if(!following){
						FocusManager.getInstance().follow(userId, new ActionCallback() {
							@Override
							public void onSuccess() {
								LoadingManager.getInstance().dismiss();
								following = true;
								followButton.setText("已关注");
								ToastManager.getInstance().show("关注成功");
							}
							
							@Override
							public void onFailure() {
								LoadingManager.getInstance().dismiss();
								following = false;
								followButton.setText("关注TA");
								ToastManager.getInstance().show("关注失败");
							}
						});
					}else{
						// A failed unfollow sets the button back to the followed label.
						FocusManager.getInstance().unfollow(userId, new ActionCallback() {
							@Override
							public void onSuccess() {
								LoadingManager.getInstance().dismiss();
								following = false;
								followButton.setText("关注TA");
								ToastManager.getInstance().show("取消关注成功");
							}
							
							@Override
							public void onFailure() {
								LoadingManager.getInstance().dismiss();
								following = true;
								followButton.setText("已关注");
								ToastManager.getInstance().show("取消关注失败");
							}
						});
					}
				}else{
					ToastManager.getInstance().show("请您登陆");
				}
			}
		});
		
		commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				FocusManager.getInstance().openComments(articleId, 0);
			}
		});
	}
	
	/**
	 * Liking has no loading indicator. A failed request only shows a toast and leaves liked and
	 * the icon unchanged, while a success also adjusts the cached bean's like count if a bean
	 * exists.
	 */
	private void bindZanClick(){
		zanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				if(LoginManager.getInstance().isLoggedIn()){
					if(!liked){
						FocusManager.getInstance().like(articleId, new ActionCallback() {
							@Override
							public void onSuccess() {
								liked = true;
								ToastManager.getInstance().show("点赞成功");
								if(detailBean != null){
									detailBean.addLike();
								}
								zanImage.setImageResource(R.drawable.bar_heart_selected);
							}
							@Override
							public void onFailure() {
								ToastManager.getInstance().show("点赞失败");
							}
						});
					}else{
						FocusManager.getInstance().unlike(articleId, new ActionCallback() {
							
							@Override
							public void onSuccess() {
								liked = false;
								ToastManager.getInstance().show("取消点赞成功");
								if(detailBean != null){
									detailBean.removeLike();
								}
								zanImage.setImageResource(R.drawable.bar_heart_highlighted);
							}
							
							@Override
							public void onFailure() {
								ToastManager.getInstance().show("取消点赞失败");
							}
						});
					}
				}else{
					ToastManager.getInstance().show("请您登录");
				}
			}
		
		});
	}
	
	/**
	 * Makes the author bar visible; until this runs the author details are not filled in.
	 */
	private void showUserInfo(String avatarUrl,String userName){
		topBar.setVisibility(View.VISIBLE);
		AppContext.loadImage(avatarUrl, avatarImage);
		userNameText.setText(userName);
	}

	/**
	 * A null response or null data leaves the author bar unfilled and attaches no follow, collect,
	 * like or comment handlers.
	 */
	@Override
	public void onDataLoaded(ApiResponse apiResponse) {
		if(apiResponse != null){
			ArticleDetailResponse articleResponse = (ArticleDetailResponse) apiResponse;
			if(articleResponse.data != null){
	    		userId = articleResponse.data.userId;
	    		showUserInfo(articleResponse.data.avatarUrl, articleResponse.data.userName);
	    		bindFollowAndCollectState();
				topBar.setVisibility(View.VISIBLE);
				AppContext.loadImage(articleResponse.data.avatarUrl, avatarImage);
				userNameText.setText(articleResponse.data.userName);
			}
		}
	}
}
