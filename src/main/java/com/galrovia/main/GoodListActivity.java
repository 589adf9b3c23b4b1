/*
 * Shows a paged list of goods. onCreate sets up the list, and loadGoods posts a signed request for
 * the page held in nextPage. Each response appends its goods to the adapter and stores the
 * server's next page, where 0 means nothing more; that value decides whether pulling up from the
 * end is allowed. Pulling calls onRefresh, which loads the next page or, once nextPage is 0, only
 * shows a toast and ends the refresh after a delay. Tapping a row opens GoodDetailActivity with
 * that good's id.
 */
package com.galrovia.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.CityManager;
import unnamed.GoodListBean;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import unnamed.LoginManager;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;

public class GoodListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2
{
    private ImageView		backButton;
    
    private GoodListActivity.GoodListAdapter goodAdapter;
    private PullToRefreshListView goodListView;
    
    /**
     * Page to request next. It starts at 1, is replaced by each response, and becomes 0 after the
     * last page.
     */
    private int  	nextPage = 1;

    /**
     * Holds all loaded goods in order and renders them through cached holders. As an inner class
     * it takes the activity's layout inflater when constructed.
     */
    public class GoodListAdapter extends BaseAdapter
    {
    	public  class  GoodViewHolder
        { 
            public ImageView  image;
            public TextView   name;
            public TextView	  poiName;
            public TextView   price;
            public TextView   oldPrice;   
        }
    	
    	private LayoutInflater	inflater;
    	private ArrayList<GoodListBean.Item>	goods;
    	
    	public GoodListAdapter()
    	{
    		goods = new ArrayList<GoodListBean.Item>();
    		
    		inflater = getLayoutInflater();
    	}
    	
    	/**
    	 * Appends a page without clearing earlier ones.
    	 */
    	public void addGoods(ArrayList<GoodListBean.Item> goods)
    	{
    		this.goods.addAll(goods);
    	}

		@Override
		public int getCount() {
			return this.goods.size();
		}

		@Override
		public Object getItem(int pos) {
			return this.goods.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup adapter) 
		{
			GoodViewHolder holder = null;
			final GoodListBean.Item good = this.goods.get(pos);
			
			// Holder lookups and text styling run once per inflated row and are reused through the
			// tag.
			if (view == null)
			{
				view = inflater.inflate(R.layout.goodlist_item, null);
				
				holder = new GoodViewHolder();
				
				holder.image = (ImageView)view.findViewById(R.id.good_img);
				holder.name = (TextView)view.findViewById(R.id.good_name);
				holder.name.getPaint().setFakeBoldText(true);
				
				holder.poiName = (TextView)view.findViewById(R.id.poi_name);
				holder.poiName.setCompoundDrawablePadding(4);
				
				holder.price = (TextView)view.findViewById(R.id.price);
				holder.oldPrice = (TextView)view.findViewById(R.id.old_price);
				holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				
				view.setTag(holder);
			}
			else
			{
				holder = (GoodViewHolder) view.getTag();
			}	
			
			AppContext.loadImage(good.image, holder.image);
			
			holder.name.setText(good.name);
			holder.poiName.setText(good.poiName);
			// The unit text is appended directly after the price, with no separator.
			holder.price.setText(good.price+good.unit);
			holder.oldPrice.setText("¥"+good.oldPrice);
			
			// The listener is replaced on each bind, so a reused row opens the good it currently
			// shows.
			view.setOnClickListener(new View.OnClickListener(){

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					Intent intent = new Intent();
		            intent.setClass(GoodListActivity.this, GoodDetailActivity.class);  
		            intent.putExtra("good_id", good.id);
		            startActivity(intent);  
				}
				
			});
			
			return view;
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_goodlist);
        
        this.backButton = (ImageView) findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(this);
        
        this.goodListView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
        // Pulling stays off until a response reports another page or a request fails.
        this.goodListView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.goodListView.setOnRefreshListener(this);
        
        // The empty view shows while the list has no adapter or no rows.
        this.goodListView.setEmptyView(findViewById(R.id.empty));
        
        loadGoods();
    }
    
    /**
     * Same shape as the detail request but without a good id: user, city, nextPage and a page size
     * of 20, serialized with Gson and signed.
     */
    private String buildGoodListRequest()
    {
    	ApiParams.GoodListParams params = new ApiParams.GoodListParams();
    	params.userId = LoginManager.getInstance().getUserId();
    	params.cityId = CityManager.getInstance().getCityId();
        params.page = this.nextPage;
        params.pageSize = 20;
        
        Gson serializer = new Gson();
        String json = serializer.toJson(params);
        return AppContext.getInstance().sign(json);
    }
    
    private void loadGoods()
    {
    	String requestBody = buildGoodListRequest();
    	JsonRequest req = new JsonRequest("https://api.shop.example/good/list", requestBody, GoodListBean.class, new Response.Listener<GoodListBean>(){

			@Override
			public void onResponse(GoodListBean response) 
			{
				Log.d("GoodListActivity", "GoodListBean:"+response.title);
				Log.d("GoodListActivity", "next page:"+response.nextPage);
				// The adapter is created on the first response, so the list has none until then.
				if (goodAdapter == null)
				{
					goodAdapter = new GoodListAdapter();
					goodListView.setAdapter(goodAdapter);
				}
				
				goodAdapter.addGoods(response.goods);
				// nextPage must be stored before the mode is chosen below. For example, a response
				// with nextPage 3 keeps pulling on, and the next pull asks for page 3.
				nextPage = response.nextPage;
				
				goodListView.onRefreshComplete();
				
				if (nextPage == 0)
					goodListView.setMode(PullToRefreshBase.Mode.DISABLED);
				else
					goodListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				
				goodAdapter.notifyDataSetChanged();
			}
    		
    	}, new Response.ErrorListener(){

			// Ends any running refresh and re-enables pulling. nextPage is unchanged, so the next
			// pull asks for the same page again.
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("GoodListActivity", "onErrorResponse");
				error.printStackTrace();
				goodListView.onRefreshComplete();
				goodListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
    		
    	});
    	
    	RequestQueue.getInstance().add(req);
    }

    
    @Override
    @Instrumented
    public void onClick(View view) 
    {
    	VdsAgent.onClick(this, view);
    	Log.d("GoodListActivity", "onclick:"+view);
        if (view == this.backButton) 
        {
            finish();
        } 
    }

	@Override
	public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean flag) {
		
	}

	/**
	 * With nextPage 0 no request is made; after one second a toast is shown and the refresh is
	 * ended.
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (nextPage != 0)
        	loadGoods();
        else
        {
        	this.goodListView.postDelayed(new Runnable(){

				@Override
				public void run() {
					Toast toast = Toast.makeText(GoodListActivity.this, "已经全部加载完了", Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast))
						toast.show();
					else
						VdsAgent.showToast(toast);
					goodListView.onRefreshComplete();
				}
        	
        	}, 1000);
        }
	}
}
