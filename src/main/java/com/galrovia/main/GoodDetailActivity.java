/*
 * Shows one good's detail screen. onCreate reads the good id from the launching intent and builds
 * the views. loadGood then posts a signed JSON request, and its response fills fields such as
 * phone, map URI, share URL and favorite flag before bindGood pushes everything into the views.
 * bindGood fills the image banner, the text blocks, the store section and a fixed-height article
 * list, and it reuses the banner and article adapters once they exist. onClick acts on that stored
 * state: it opens the shop, a map, the order screen or the dialer, shares the good, or toggles the
 * favorite through FavoriteManager, while ArticleAdapter renders article rows that a logged-in
 * user can like or unlike.
 */
package com.galrovia.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrovia.widget.RingViewPager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.ApiParams;
import unnamed.CityManager;
import unnamed.FavoriteManager;
import unnamed.FocusManager;
import unnamed.GoodInfoBean;
import unnamed.GoodInfoBean.Article;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import unnamed.LoadingManager;
import unnamed.LoginManager;
import android.support.v4.view.PagerAdapter;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;
import unnamed.ToastManager;

public class GoodDetailActivity extends BaseActivity
	implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2, IWeiboHandler.Response
{
	/**
	 * Page number sent in the next good/info request. Each response overwrites it, and 0 is
	 * treated as no further page, which turns off pulling on the article list.
	 */
	private int nextPage = 1;
	private int goodId;
	private int category;
	/**
	 * Store id taken from the response and passed to ShopActivity when the store name row is
	 * tapped.
	 */
	private int secId = 0;
	
	/**
	 * Stays empty until a response carries both coordinates; while empty, tapping the address does
	 * nothing.
	 */
	private String mapUri = "";
	/**
	 * First of the good's phone numbers; when empty, bindGood hides the call button.
	 */
	private String phone = "";
	private String goodName;
	/**
	 * Share link from the response; sharing runs only when both this and the good name are
	 * non-empty.
	 */
	private String shareUrl = "";
	private String goodUnit;
	private float goodPrice;
	/**
	 * Mirrors the favorite state. It is set from the response flag and flipped only after
	 * FavoriteManager reports success, so it decides whether the next tap calls add or remove.
	 */
	private boolean faved = false;
	
	private IWeiboShareAPI weiboApi = null;
	
	private RingViewPager bannerPager;
	private CirclePageIndicator pageIndicator;
	private BannerPagerAdapter bannerAdapter;
	
	private TextView nameText;
	private TextView descText;
	private TextView priceText;
	private TextView unitText;
	private TextView oldPriceText;
	private TextView introText;
	private TextView poiNameText;
	private TextView poiAddrText;
	private TextView poiTitleText;
	private TextView tipsText;
	private Button	 buyButton;
	private Button	 callButton;
	
	private ImageView backButton;
	private ImageView shareButton;
	private ImageView favButton;
	
	private LinearLayout articleLayout;
	private PullToRefreshListView articleListView;
	private ArticleAdapter articleAdapter;
	
	private View	articleTitleView;
	private View	poiNameLayout;
	private View	poiAddrLayout;
	private ScrollView scrollLayout;
	
	/**
	 * Pages over a fixed list of image views, one per banner picture. Each page's view is also its
	 * key, so isViewFromObject is an identity check.
	 */
	public class BannerPagerAdapter extends PagerAdapter
	{
		private List<ImageView>	images;
		public BannerPagerAdapter(List<ImageView> images)
		{
			this.images = images;
		}

		@Override
		public int getCount() {
			return this.images.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
		
		 /**
		  * Adds the prebuilt image view at index 0 of the pager and returns it as the page key; no
		  * views are created here because the list already holds them.
		  */
		 @Override
	    public Object instantiateItem(View container, int position)
	    {
	        ((ViewPager)container).addView(this.images.get(position), 0);
	        return this.images.get(position);
	    }

	    /**
	     * Detaches the same prebuilt view so it can be added again when the page comes back.
	     */
	    @Override
	    public void destroyItem(View container, int position, Object object)
	    {
	        ((ViewPager)container).removeView(this.images.get(position));
	    }
	}
	
	/**
	 * Looks up every view in activity_good_detail and registers this activity as click listener
	 * for the back, share, favorite, store, address, buy and call controls. It must run after
	 * setContentView and before bindGood, which assumes these fields are set.
	 */
	private void initViews()
	{
		this.scrollLayout = (ScrollView)findViewById(R.id.scroll_layout);
		this.backButton = (ImageView)findViewById(R.id.btn_back);
		this.backButton.setOnClickListener(this);
		
		this.shareButton = (ImageView)findViewById(R.id.btn_share);
		this.shareButton.setOnClickListener(this);
		
		this.favButton = (ImageView)findViewById(R.id.good_fav);
		this.favButton.setOnClickListener(this);
		
		this.bannerPager = (RingViewPager)findViewById(R.id.banner_viewpager);
		this.pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		
		this.nameText = (TextView)findViewById(R.id.name);
		this.nameText.getPaint().setFakeBoldText(true);
		
		this.descText = (TextView)findViewById(R.id.desc);
		
		TextView title = (TextView)findViewById(R.id.intro_title);
		title.getPaint().setFakeBoldText(true);
		
		this.poiTitleText = (TextView)findViewById(R.id.poi_title);
		this.poiTitleText.getPaint().setFakeBoldText(true);
		
		title = (TextView)findViewById(R.id.tips_title);
		title.getPaint().setFakeBoldText(true);
		
		title = (TextView)findViewById(R.id.article_title);
		title.getPaint().setFakeBoldText(true);
		
		this.articleLayout = (LinearLayout)findViewById(R.id.article_ll);
		
		this.introText = (TextView)findViewById(R.id.intro_text);
		this.poiNameText = (TextView)findViewById(R.id.poi_name);
		this.poiNameText.setCompoundDrawablePadding(4);
		
		this.poiAddrText = (TextView)findViewById(R.id.poi_addr);
		this.poiAddrText.setCompoundDrawablePadding(4);
		
		this.tipsText = (TextView)findViewById(R.id.tips_text);
		
		this.priceText = (TextView)findViewById(R.id.price);
		this.unitText = (TextView)findViewById(R.id.unit);
		this.oldPriceText = (TextView)findViewById(R.id.raw_price);
		
		this.poiNameLayout = (View)findViewById(R.id.poi_name_ll);
		this.poiNameLayout.setOnClickListener(this);
		
		this.poiAddrLayout = (View)findViewById(R.id.poi_addr_ll);
		this.poiAddrLayout.setOnClickListener(this);
		
		// Draws the original price struck through.
		oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		this.buyButton = (Button)findViewById(R.id.good_buy);
		this.buyButton.setOnClickListener(this);
		
		this.callButton = (Button)findViewById(R.id.tips_call);
		this.callButton.setOnClickListener(this);
		
		this.articleTitleView = (View)findViewById(R.id.article_title);
		this.articleListView = (PullToRefreshListView)findViewById(R.id.pull_list_view);
		// Pulling starts off; bindGood switches it to PULL_FROM_END only on a later bind whose
		// nextPage is not 0.
		this.articleListView.setMode(PullToRefreshBase.Mode.DISABLED);
		this.articleListView.setOnRefreshListener(this);
		
		this.articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				Log.d("GoodDetailActivity", "article index:"+position);
				
				// The pull-to-refresh list counts its own header as row 0, so the adapter index is
				// one less than the clicked position.
				GoodInfoBean.Article article = (Article) articleAdapter.getItem(position-1);
				Log.d("GoodDetailActivity", "article url:"+article.url);
				AppContext.getInstance().openActivity(ArticleDetailActivity.class, article.url, article);
			}});
		
	}
	
	/**
	 * Returns a pixel height that fits count rows of 120 dp, 1 dp gaps between them, and 30 dp
	 * plus 20 dp of extra space. For count 3 that is 360 + 2 + 30 + 20 = 412 dp, with each part
	 * converted to pixels on its own. It is only called with a count of at least 1.
	 */
	private int calcArticleListHeight(int count)
	{
		return AppContext.dpToPx(this, 120)*count + AppContext.dpToPx(this, 1)*(count-1)
				+ AppContext.dpToPx(this, 30) + AppContext.dpToPx(this, 20);
	}
	
	/**
	 * Copies a good/info response into the views. It expects info.good, its images list and its
	 * poi to be non-null, and phone and faved must already be set from the response because the
	 * call button and the favorite icon read them here.
	 */
	private void bindGood(GoodInfoBean info)
	{
		ArrayList<String> imagesUrls = info.good.images;
		List<ImageView> images = new ArrayList<ImageView>();
		
		Log.d("GoodDetailActivity", "image size:"+imagesUrls.size());
		
		for (int i = 0; i < imagesUrls.size(); ++i)
		{
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			
			String url = imagesUrls.get(i);
			AppContext.loadImage(url, image);
			
			images.add(image);
		}
		
		// The banner is built only on the first bind; later binds still create image views and
		// load their pictures, but the pager keeps the first list.
		if (this.bannerAdapter == null)
		{
			this.bannerAdapter = new BannerPagerAdapter(images);
			this.bannerPager.setAdapter(this.bannerAdapter);
			
			// The dot indicator is attached only for two or more images; with one or none it is
			// made invisible but keeps its space.
			if (imagesUrls.size() > 1)
				this.pageIndicator.setViewPager(this.bannerPager);	
			else
				this.pageIndicator.setVisibility(View.INVISIBLE);
			
		}
		
		if (this.faved)
		{
			this.favButton.setImageResource(R.drawable.good_fav_select);
		}
		else
		{
			this.favButton.setImageResource(R.drawable.good_fav_green);
		}
		
		goodName = info.good.name;
		
		nameText.setText(info.good.name);
		descText.setText(info.good.desc);
		introText.setText(info.good.intro);
		
		// With no store name, the name, address and store title views are all hidden.
		if (!TextUtils.isEmpty(info.good.poi.name))
		{
			this.poiNameText.setText(info.good.poi.name);
			this.poiAddrText.setText(info.good.poi.address);
		}
		else 
		{
			this.poiNameText.setVisibility(View.GONE);
			this.poiAddrText.setVisibility(View.GONE);
			this.poiTitleText.setVisibility(View.GONE);
		}
		
		if (TextUtils.isEmpty(this.phone))
			this.callButton.setVisibility(View.GONE);
		else
			this.callButton.setVisibility(View.VISIBLE);
		
		// The article block gets a fixed height from calcArticleListHeight, so every row shows
		// inside the surrounding ScrollView.
		if (info.articles != null && info.articles.size() > 0)
		{
			this.articleLayout.setVisibility(View.VISIBLE);
			
			ViewGroup.LayoutParams params = this.articleLayout.getLayoutParams();
			
			int height = calcArticleListHeight(info.articles.size());
			Log.d("GoodDetailActivity", "height:"+height);
			params.height = height;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			
			this.articleLayout.setLayoutParams(params);
			// The adapter and its first articles are set once. Later binds only end the refresh,
			// set the pull mode and redraw.
			if (this.articleAdapter == null)
			{
				this.articleAdapter = new ArticleAdapter(this);
				this.articleAdapter.addArticles(info.articles);
				this.articleListView.setAdapter(this.articleAdapter);
			}
			else
			{
				this.articleListView.onRefreshComplete();
				if (this.nextPage == 0)
					this.articleListView.setMode(PullToRefreshBase.Mode.DISABLED);
				else
					this.articleListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				
				this.articleAdapter.notifyDataSetChanged();
			}
			
			// scroll back to the top once the article list has been laid out
			this.scrollLayout.postDelayed(new Runnable() {
		        public void run() {
		        	scrollLayout.scrollTo(0, 0);
		        }
		    }, 50);
		}
		else
		{
			this.articleLayout.setVisibility(View.GONE);
		}
		
		Log.d("GoodDetailActivity", "caption:"+info.good.caption);
		this.tipsText.setText(info.good.caption);
	
		this.goodUnit = info.good.unit;
		this.unitText.setText(info.good.unit);
		this.goodPrice = info.good.price;
		// The price shows as the float's default string, e.g. 12.5 gives "12.5" and 12 gives
		// "12.0".
		this.priceText.setText(""+this.goodPrice);
		this.oldPriceText.setText("¥"+info.good.rawPrice);
	}
	
	/**
	 * Shows the loading overlay, then queues a signed request built from goodId and the current
	 * nextPage; both callbacks dismiss the overlay. The success path stores fields first and calls
	 * bindGood last, because bindGood reads phone and faved.
	 */
	private void loadGood(int goodId)
	{
		String requestBody = buildGoodInfoRequest(goodId);
		LoadingManager.getInstance().show();
		
		JsonRequest req = new JsonRequest("https://api.shop.example/good/info", requestBody, GoodInfoBean.class, new Response.Listener<GoodInfoBean>(){

			@Override
			public void onResponse(GoodInfoBean response) {
				LoadingManager.getInstance().dismiss();
				
				// The parameter shadows the field, so the outer instance is named to store the id
				// from the response.
				nextPage = response.nextPage;
				GoodDetailActivity.this.goodId = response.good.id;
				category = response.good.category;
				secId = response.good.secId;
				shareUrl = response.good.shareUrl;
				
				// Only the first phone number is kept; a null or empty list leaves phone as it
				// was.
				if (response.good.phones != null && response.good.phones.size() >= 1)
				{
					phone = response.good.phones.get(0);
				}
				
				// A geo URI is built only when both coordinates are present, e.g. lat 31.2 and lng
				// 121.5 give geo:31.2,121.5, which ACTION_VIEW can open in a map app.
				if (!TextUtils.isEmpty(response.good.poi.lng) && !TextUtils.isEmpty(response.good.poi.lat))
				{
					mapUri = "geo:"+response.good.poi.lat+","+response.good.poi.lng;
				}
				// Any favFlag other than 1 counts as not favorited.
				faved = (response.good.favFlag == 1);
				bindGood(response);	
			}
		
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the overlay is dismissed and the views keep whatever they showed; no
				// retry is made.
				Log.d("GoodDetailActivity", "good/info data error");
				
				LoadingManager.getInstance().dismiss();
				
				error.printStackTrace();
			}
			
		});
		
		RequestQueue.getInstance().add(req);
	}
	
	/**
	 * Serializes the good id, the current user and city ids, the page from nextPage and a page
	 * size of 20 to JSON with Gson, then returns the string AppContext.sign makes of it, which
	 * becomes the request body.
	 */
	private String buildGoodInfoRequest(int goodId)
	{
		ApiParams.GoodInfoParams params = new ApiParams.GoodInfoParams();
		params.goodId = goodId;
		params.userId = LoginManager.getInstance().getUserId();
		params.cityId = CityManager.getInstance().getCityId();
		params.page = this.nextPage;
		params.pageSize = 20;
		
		Gson serializer = new Gson();
		String json = serializer.toJson(params);

		return AppContext.getInstance().sign(json);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The id arrives under the same key that GoodListActivity uses when a row is tapped.
		this.goodId = getIntent().getIntExtra("good_id", 10);
		
		setContentView(R.layout.activity_good_detail);
		initViews();
		
		loadGood(goodId);
		
		// The share API is created and registered here, before any share tap can pass it to
		// AppContext.share.
		this.weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        this.weiboApi.registerApp();	

        // On re-creation, the launching intent is handed to the share API with this activity as
        // callback; that callback's onResponse does nothing.
        if (savedInstanceState != null) {
            this.weiboApi.handleWeiboResponse(getIntent(), this);
        }
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean flag) {
		
	}
	
	/**
	 * Dispatches by comparing the clicked view with the stored controls. Each branch reads state
	 * filled by loadGood, so before the response arrives it sees the initial values.
	 */
	@Override
	@Instrumented
	public void onClick(View view) 
	{
		VdsAgent.onClick(this, view);
		Log.d("GoodDetailActivity", "onclick:"+view);
		if (view == this.backButton)
		{
			finish();
		}
		else if (this.shareButton == view)
		{
			if (!TextUtils.isEmpty(this.shareUrl) && !TextUtils.isEmpty(this.goodName))
			{
				 AppContext.getInstance().share(this.shareUrl, this.goodName, 
						 this.goodName, this.weiboApi);

			}
		}
		else if (view == this.poiNameLayout)
		{
			// Opens the store screen with the store id from the response, or 0 if none has arrived
			// yet.
			Intent intent = new Intent(this, ShopActivity.class);
            intent.putExtra("sec_id", this.secId);
            startActivity(intent);
		}
		else if (view == this.poiAddrLayout)
		{
			Log.d("GoodDetailActivity", "mLtg:"+this.mapUri);
			
			if (!TextUtils.isEmpty(this.mapUri))
			{
				Uri uri = Uri.parse(this.mapUri);
	            Intent mapint = new Intent(Intent.ACTION_VIEW, uri);  
	            startActivity(mapint);
			}
		}
		else if (view == this.buyButton)
		{
			// Passes the good's id, category, unit, name and price to the order screen under these
			// keys.
			Intent intent = new Intent(this, OrderActivity.class);
	        intent.putExtra("good_id", this.goodId);
	        intent.putExtra("category", this.category);
	        intent.putExtra("good_unit", this.goodUnit);
	        intent.putExtra("good_name", this.goodName);
	        intent.putExtra("good_price", this.goodPrice);
	        startActivity(intent);
		}
		else if (view == this.callButton)
		{
			// Places the call directly with ACTION_CALL to the stored number; the button is
			// visible only when phone is non-empty.
			startActivity(new Intent("android.intent.action.CALL",   
	                 Uri.parse("tel:" + this.phone) ));
		}
		else if (view == this.favButton)
		{
			Log.d("GoodDetailActivity", " mIsFaved:"+this.faved);
			// The icon and flag change only on success. On failure both stay as they were, so
			// another tap repeats the same action.
			if (this.faved)
			{
				FavoriteManager.remove(this.goodId, new FavoriteManager.Listener(){

					@Override
					public void onResult(boolean success) {
						Log.d("GoodDetailActivity", "del success:"+success);
						if (success)
						{
							GoodDetailActivity.this.favButton.setImageResource(R.drawable.good_fav_green);
							GoodDetailActivity.this.faved = false;
						}
					}
				
				});
			}
			else
			{
				FavoriteManager.add(this.goodId, new FavoriteManager.Listener(){

					@Override
					public void onResult(boolean success) {
						Log.d("GoodDetailActivity", "add success:"+success);
						if (success)
						{
							GoodDetailActivity.this.favButton.setImageResource(R.drawable.good_fav_select);
							GoodDetailActivity.this.faved = true;
						}
					}					
				});
			}
		}
	}
	
	/**
	 * Backs the article list with its own growing list and renders each row through a cached view
	 * holder. Like taps update the article object itself, so the row stays correct when it is
	 * redrawn.
	 */
	public class ArticleAdapter extends BaseAdapter
	{ 
	    public  class ArticleViewHolder
	    { 
	        public ImageView  image;
	        public ProgressBar  progressBar;
	        public TextView   title;
	        public TextView   location;
	        public TextView   favText;
	        
	        public ImageView  collectionIcon; 
	    }
		
        private ArrayList<Article>	articles;
        private Activity	activity;
        
        public ArticleAdapter(Activity activity)
        {
        	this.activity = activity;
        	this.articles = new ArrayList<Article>();
        }
        
        /**
         * Appends without clearing, so items from earlier calls stay in front.
         */
        public void addArticles(ArrayList<Article> articles)
        {
        	this.articles.addAll(articles);
        }
		@Override
		public int getCount() 
		{
			return this.articles.size();
		}

		@Override
		public Object getItem(int index) 
		{
			return this.articles.get(index);
		}

		@Override
		public long getItemId(int index) 
		{
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
	        ArticleViewHolder holder = null; 
	        // Rows are inflated once and reused, and the holder kept in the tag saves the view
	        // lookups on reuse. Every field is set below on each call, so a reused row shows no
	        // stale data.
	        if (convertView == null) 
	        { 
	        	convertView = this.activity.getLayoutInflater().inflate(R.layout.artilelist_item_layout, null); 
	            holder = new ArticleViewHolder();  
	            
	            holder.image = (ImageView) convertView.findViewById(R.id.article_imageview); 
	            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.article_imageview_precessbar);
	            holder.title = (TextView)  convertView.findViewById(R.id.article_title); 
	            holder.location = (TextView)  convertView.findViewById(R.id.article_locaton); 
	            holder.favText = (TextView)  convertView.findViewById(R.id.fav_text);
	            
	            holder.collectionIcon = (ImageView) convertView.findViewById(R.id.article_collection); 
	            
	            convertView.setTag(holder);
	        }
	        else
	        {
	            holder = (ArticleViewHolder) convertView.getTag(); 
	        }

	        final Article article = this.articles.get(position);

	        AppContext.loadImage(article.cover, holder.image, holder.progressBar);
	        // An empty title hides the title view; otherwise it is made visible again, since a
	        // reused row may have been hidden.
	        if (TextUtils.isEmpty(article.title))
	        	holder.title.setVisibility(View.GONE);
	        else
	        {
	        	holder.title.setVisibility(View.VISIBLE);
	        	holder.title.setText(article.title);
	        }
	        
	        // A missing location falls back to a fixed placeholder text.
	        if (TextUtils.isEmpty(article.location))
	        	holder.location.setText("未知");
	        else
	        	holder.location.setText(article.location);
	        
	        // The like count is followed by a fixed suffix; liked equal to 1 picks the filled
	        // heart and any other value the outline.
	        holder.favText.setText(article.likeCount+"人收藏");
	        if (article.liked == 1)
	            AppContext.setImageResource(R.drawable.bar_heart_selected, holder.collectionIcon);
	        else
	            AppContext.setImageResource(R.drawable.bar_heart_highlighted, holder.collectionIcon);
	        
	        // A final copy lets the callbacks below reach this row's views.
	        final ArticleViewHolder  holderRef = holder;
	        holder.collectionIcon.setOnClickListener(new View.OnClickListener(){

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// Only logged-in users can like; others get a toast. liked equal to 0 sends a
					// like and any other value an unlike.
					if (LoginManager.getInstance().isLoggedIn())
			        {
						if (article.liked == 0)
						{
							FocusManager.getInstance().like(article.id, new FocusManager.ActionCallback(){

								@Override
								public void onSuccess() {
									AppContext.setImageResource(R.drawable.bar_heart_selected, holderRef.collectionIcon);
						            // Count and flag change only after the server call succeeds,
						            // e.g. a count of 5 becomes 6 and liked becomes 1.
						            article.likeCount++;
						            article.liked = 1;
						            holderRef.favText.setText(article.likeCount+"人收藏");
								}

								@Override
								public void onFailure() {
									// On failure the outline heart is set again and the article
									// data is left untouched.
									ToastManager.getInstance().show("点赞失败");
									AppContext.setImageResource(R.drawable.bar_heart_highlighted, holderRef.collectionIcon);
								}
								
							});
						}
						else
						{
							FocusManager.getInstance().unlike(article.id, new FocusManager.ActionCallback(){

								@Override
								public void onSuccess() {
									AppContext.setImageResource(R.drawable.bar_heart_highlighted, holderRef.collectionIcon);
						            article.likeCount--;
						            article.liked = 0;
						            holderRef.favText.setText(article.likeCount+"人收藏");
								}

								@Override
								public void onFailure() {
									ToastManager.getInstance().show("取消点赞失败");
								}
				 
							});						
						}
			        }
			        else
			        	ToastManager.getInstance().show("请您登录");
					
				}
	        	
	        });
	       
	        return convertView; 
		}
	}
	/**
	 * Share result callback; results are ignored.
	 */
	@Override
	public void onResponse(BaseResponse response)
	{
		
	}

}
