/*
 * Shows a goods detail screen: a product picture pager with dot markers, a header that slides up
 * as content scrolls, and one or two tabbed fragments (related articles and product info), plus
 * share and order buttons. On the first resume, or after a failed request, loadData posts the
 * goods id and its response fills mBean, after which updateUI builds the pictures, dots and tab
 * fragments. Both fragments report scrolling into the shared mFragOffset1, which showSusView turns
 * into header position, image fade and action bar style. Sharing goes from the action bar through
 * a dialog and ShareManager, and ShareHandler then builds the share content.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.DetailShowPicAdapter;
import com.galrovia.main.frag.BaseFragment;
import com.galrovia.main.frag.GoodsArticelFragment;
import com.galrovia.main.frag.GoodsInfoFragment;
import com.galrovia.main.framework.CMActionBar;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.ShareManager;
import com.galrovia.main.pojo.Article;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.ShowImage;
import com.galrovia.main.retbean.GoodsViewBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页
 */
public class GoodsActivity extends BaseActivity implements View.OnClickListener,IWeiboHandler.Response,ViewPager.OnPageChangeListener {
	/**
	 * Points at the most recently created instance; assigned in onCreate and cleared in
	 * onDestroy if still this instance.
	 */
	public static GoodsActivity Instance = null;

	private CMActionBar mActionbar;
	/**
	 * 整个头部View，包括标签切换区，头部图片，属性View
	 */
	private RelativeLayout mCon;
	private ImageView mAlphaIV;
	private FrameLayout mShadow;

	private ViewPager mShowPicViewPager;
	private LinearLayout mDivider;
	private LinearLayout mCreateOrder;
	private TextView mCreateOrderTx;
	private LinearLayout mTabs;
	private TextView mPrice;

	protected GoodsViewBean mBean;
	/**
	 * Last share type handled by ShareHandler, copied from the message's what value.
	 */
	protected int mShareWay;

	/**
	 * 商品图片数据
	 */
	private ShowImage mShowImageBean;
	private PagerAdapter mShowPicAdapter;

	private IWeiboShareAPI mWeiboShareAPI;

	List<BaseFragment> fragmentList;

	/**
	 * 下推的ViewPager，用于显示文章和属性的切换，有两个tab
	 */
	ViewPager mViewPager;
	LinearLayout buttonOne;
	LinearLayout buttonTwo;

	/**
	 * 文章部分的内容片段
	 */
	GoodsArticelFragment goodsArticleFragment;
	/**
	 * 属性过滤部分的内容片段
	 */
	GoodsInfoFragment goodsInfoFragment;

	/**
	 * 和菜单重合的距离
	 */
	public final int PUSHED_H = (int) SizeFactory.dp2px(96);
	/**
	 * 两个Tab指示器的长度
	 */
	private final int INDICATORLENGTH = (int) SizeFactory.dp2px(54);

	private int mTabNum = 2;

	/**
	 * 两个子Fragment中滑动得到的距离
	 */
	protected int mFragOffset1;
	private boolean isFirstIn = true;
	private boolean isDataInvalid = false;
	private int mGoodsId;
	/**
	 * Header travel before it pins: the goods_header_h dimension minus PUSHED_H, set in onCreate.
	 */
	public int DISTANCE;
	/**
	 * Full opacity for the fading header image; showSusView scales it down to between 0 and 255.
	 */
	int image_alpha = 255;

	private Handler ShareHandler = new Handler(new Handler.Callback() {
		@Override public boolean handleMessage(Message msg) {
			hideProgress();
			String title = "", desc = "分享内容";
			// Types 1, 2 and 3 all use the product title, and only type 2 swaps the description
			// for the shown price text; any other type keeps an empty title and the default
			// description.
			if (msg.what == 1) {
				title = mBean.body.pTitle;
			} else if (msg.what == 2) {
				title = mBean.body.pTitle;
				desc = mPrice.getText().toString();
			} else if (msg.what == 3) {
				title = mBean.body.pTitle;
			}
			mShareWay = msg.what;
			ShareManager.ShareContent share = new ShareManager.ShareContent();
			share.shareType = msg.what;
			share.title = title;
			share.url = String.format(Locale.US, "http://share.example/exp/%s", ShareManager.getBase64Url(mGoodsId));
			// The picture is whatever object the share callback attached to the message.
			share.picObject = msg.obj;
			share.desc = desc;
			ShareManager.shareRoute(GoodsActivity.this, mWeiboShareAPI, share);
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * Half the width of one tab slot, set by InitIndicator; tab i is centred at center * (2i + 1).
	 */
	private int center;

	private int offsetL;

	/**
	 * 商品关联的文章列表
	 */
	protected ArrayList<Article> mArticleList = new ArrayList<Article>();


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_main);
		Instance = this;
		if (this.getIntent() != null) {
			mGoodsId = this.getIntent().getIntExtra("goods_id", 0);
		}

		// The share API is registered here, before any share dialog can be shown.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// A Weibo response in the launching intent is only handled when the activity is being
		// restored.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
		}


		// For example, a header of 400 px with a PUSHED_H of 300 px gives DISTANCE = 100, so the
		// header moves up 100 px at most and the last 96 dp stay visible.
		DISTANCE = (int) getResources().getDimension(R.dimen.goods_header_h) - PUSHED_H;
		fragmentList = new ArrayList<BaseFragment>();
		mBean = new GoodsViewBean();
		initView();

	}

	@Override public void onResume() {
		super.onResume();
		View decorview = getWindow().getDecorView();
		decorview.destroyDrawingCache();
		// A notification click can carry a goods_id in its custom JSON; it overrides the intent
		// extra before the load below, so it decides which goods are requested.
		XGPushClickedResult click = XGPushManager.onActivityStarted(GoodsActivity.this);
		if (click != null) {
			String customJson = click.getCustomContent();
			if (customJson != null && customJson.length() != 0) {
				try {
					JSONObject json = new JSONObject(customJson);
					if (!json.isNull("goods_id")) {
						mGoodsId = Integer.parseInt((json.getString("goods_id")));
					}
				} catch (JSONException e) {
					// Only JSON errors are caught here; on one, the id from the intent stays in
					// use.
					e.printStackTrace();
				}
			}
		}

		// Data is fetched once on the first resume, and again only if the last request failed,
		// which sets isDataInvalid.
		if (isFirstIn || isDataInvalid) {
			loadData();
			isFirstIn = false;
			isDataInvalid = false;
		}

	}

	private void initView() {
		mCon = (RelativeLayout) findViewById(R.id.rl_header_con);
		mAlphaIV = (ImageView) findViewById(R.id.iv_alpha);
		mShadow = (FrameLayout) findViewById(R.id.ll_shadow);

		buttonOne = (LinearLayout) findViewById(R.id.ll_article_btn);
		buttonTwo = (LinearLayout) findViewById(R.id.ll_info_btn);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		mIndicator = (ImageView) findViewById(R.id.iv_indicator);
		mDivider = (LinearLayout) findViewById(R.id.divider);
		mCreateOrder = (LinearLayout) findViewById(R.id.ll_create_order);
		mCreateOrderTx = (TextView) findViewById(R.id.tv_create_order);
		mTabs = (LinearLayout) findViewById(R.id.ll_tabs);
		mPrice = (TextView) findViewById(R.id.tv_price);

		mShowPicViewPager = (ViewPager) findViewById(R.id.pager);
		initData();
	}

	/**
	 * 基础数据的控制于初始化
	 */
	private void initData() {
		initActionBar();
		// Lays the header out at scroll 0 before any data exists; at 0 the non-pinned branch runs
		// whenever DISTANCE is positive, so mBean.body is not read yet.
		showSusView(0);
		setListener();
		// Share button, indicator, order bar and tabs stay hidden until updateUI has data to back
		// them.
		mActionbar.setRightClickVisible(View.INVISIBLE);
		mIndicator.setVisibility(View.INVISIBLE);
		mCreateOrder.setVisibility(View.INVISIBLE);
		mTabs.setVisibility(View.INVISIBLE);
	}

	private void updateTabs() {
		goodsArticleFragment = (GoodsArticelFragment) GoodsArticelFragment.getItem(mArticleList);
		goodsInfoFragment = (GoodsInfoFragment) GoodsInfoFragment.getItem(mBean);

		//监听文章Fragment的滚动事件
		goodsArticleFragment.setOnMyScrollListener(new CmInterface.onMyScrollListener() {
			@Override public void onMyScroll(int scrollY) {
				mFragOffset1 = scrollY;
				showSusView(mFragOffset1);
			}
		});
		//监听属性Fragement的滚动事件
		goodsInfoFragment.setOnMyScrollListener(new CmInterface.onMyScrollListener() {
			@Override public void onMyScroll(int scrollY) {
				mFragOffset1 = scrollY;
				showSusView(mFragOffset1);
			}
		});
		// The article tab is only added when the goods have articles, so fragmentList holds the
		// info fragment alone or articles then info, and mTabNum becomes 1 or 2.
		if (mArticleList.size() > 0) {
			buttonOne.setVisibility(View.VISIBLE);
			fragmentList.add(goodsArticleFragment);
		}
		buttonTwo.setVisibility(View.VISIBLE);
		fragmentList.add(goodsInfoFragment);
		mTabNum = fragmentList.size();
		mViewPager.setOffscreenPageLimit(1);
		// The adapter reads fragmentList, so the list must be filled before it is set.
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
		// Runs after mTabNum is set, because the indicator position depends on the tab count.
		InitIndicator();
		changeView(0);
	}

	private String getRequestParams() {
		Params.GoodsViewParam mParams = new Params.GoodsViewParam();
		mParams.goods_id = String.valueOf(mGoodsId);
		// Sends the goods id as a string inside a JSON object.
		return new Gson().toJson(mParams, Params.GoodsViewParam.class);
	}

	private ImageView mIndicator;

	/**
	 * 初始化指示器位置
	 */
	private void InitIndicator() {
		// With one tab the indicator is hidden again, even though updateUI made it visible just
		// before calling updateTabs.
		if (mTabNum <= 1) {
			mIndicator.setVisibility(View.INVISIBLE);
		}
		if (mTabNum != 0) {
			// For example, a 1080 px screen with 2 tabs gives center = 1080 / 4 = 270, so the
			// first tab's indicator starts at 270 minus half its 54 dp length.
			center = (SizeFactory.getScreenWidth() / (2 * mTabNum));
		}
		offsetL = center - INDICATORLENGTH / 2;
		mIndicator.setX(offsetL);
	}

	/**
	 * 初始化标题栏及其点击事件
	 */

	private void initActionBar() {
		mActionbar = (CMActionBar) findViewById(R.id.cm_actionbar);
		// Consumes every touch on the action bar so it does not reach the views under it.
		mActionbar.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		mActionbar.setLeftClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				finish();
			}
		});
		mActionbar.setRightClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// Guests get the login prompt; logged-in users choose a share type in the dialog,
				// which arrives as cmd.
				if (App.isLogin()) {
					mDialog.setDialogCallback(new CmDialog.Dialogcallback() {
						@Override public void dialogFeedback(int cmd) {
							showProgress("");
							// Shares the first product picture, if there is one.
							String path = mShowImageBean.urls.isEmpty() ? "" : mShowImageBean.urls.get(0);
							ShareManager.share(cmd, path, ShareHandler);
						}
					});
					mDialog.showShareDialog();
				} else {
					CmDialog.loginPop(GoodsActivity.this);
				}
			}
		});
	}

	/**
	 * 根据商品数据更新界面
	 */
	private void updateUI() {
		// A purchase flag of 0 marks the goods as sold out on the order button; onClick only opens
		// an order when the flag is 1.
		if (mBean.body.pIsPurchase == 0) {
			mCreateOrderTx.setBackgroundResource(R.drawable.sell_over);
			mCreateOrderTx.setText("已售罄");
		}
		mPrice.setText(Helper.d2i(mBean.body.pPrice) + "元");
		mActionbar.setRightClickVisible(View.VISIBLE);
		mCreateOrder.setVisibility(View.VISIBLE);
		mIndicator.setVisibility(View.VISIBLE);
		mTabs.setVisibility(View.VISIBLE);
		// The action bar starts transparent over the pictures; showSusView gives it the base
		// colour once the header is pinned.
		mActionbar.setBgColor(Color.TRANSPARENT);
		mShowImageBean = new ShowImage();
		mShowImageBean.urls.addAll(mBean.body.pPicList);
		mShowPicAdapter = new DetailShowPicAdapter(this, mShowImageBean, false);
		mShowPicViewPager.setAdapter(mShowPicAdapter);
		mShowPicAdapter.notifyDataSetChanged();
		mShowPicViewPager.setCurrentItem(0);
		// Dots are rebuilt for the new picture count before the tab fragments are created.
		reloadDividerDock(mShowPicAdapter.getCount());
		updateTabs();
	}

	int alpha = 0;

	private void setListener() {
		// Consumes touches on the header container so they do not pass through to the content
		// beneath.
		mCon.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mCreateOrder.setOnClickListener(this);
		buttonOne.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				int toOffset = 0;
				switch (position) {
					case 0:
						//下推菜单到文章的动画移动效果
						//要重新设定下一滚动的上限
						if (mFragOffset1 <= DISTANCE) {
							goodsArticleFragment.scrollto(mFragOffset1);
						} else {
							goodsArticleFragment.scrollto(DISTANCE);
						}
						showSusView(mFragOffset1);
						toOffset = center - INDICATORLENGTH / 2;
						break;
					case 1:
						//下推菜单到属性的动画移动效果
						if (mFragOffset1 <= DISTANCE) {
							goodsInfoFragment.scrollto(mFragOffset1);

						} else {
							goodsInfoFragment.scrollto(DISTANCE);
						}
						showSusView(mFragOffset1);
						// The second tab's centre is three half-slots in, for example 3 * 270 =
						// 810 px on a 1080 px two-tab screen.
						toOffset = center * 3 - INDICATORLENGTH / 2;
						break;
				}
				indicatorAnim(toOffset);
			}

			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override public void onPageScrollStateChanged(int state) {

			}
		});

		mShowPicViewPager.setOnPageChangeListener(this);

	}

	private void indicatorAnim(int toOffset) {
		// Animates translationX from the indicator's current x to the target over 300 ms.
		ObjectAnimator.ofFloat(mIndicator, "translationX", mIndicator.getX(),
				toOffset).setDuration(300).start();
	}

	/**
	 * 根据滑动距离移动头部并调整标题栏
	 */
	private void showSusView(int moveToTab) {
		int movetoPosition = moveToTab;
		// Below DISTANCE the header moves up with the scroll and the image fades in over the last
		// 150 px; for example, with DISTANCE 400 and scroll 325 the gap is 75, so alpha = 75 * 255
		// / 150 = 127.
		if (movetoPosition < DISTANCE) {
			mCon.setY(-movetoPosition);
			if (DISTANCE - moveToTab < 150) {
				alpha = (150 - DISTANCE + moveToTab) * image_alpha / 150;
			} else {
				alpha = 0;
			}
			mAlphaIV.getBackground().setAlpha(alpha);
			// The shadow follows the header's bottom edge.
			mShadow.setY(mCon.getMeasuredHeight() - movetoPosition);
			mActionbar.setBgColor(Color.TRANSPARENT);
			mActionbar.setTitle("");
			setCurState(false);
			for (int i = 0; i < fragmentList.size(); i++) {
				// Every tab fragment is shifted by the same amount, keeping its content aligned
				// under the moving header.
				fragmentList.get(i).movePosition(-movetoPosition);
			}
		} else {
			// At or past DISTANCE the header is pinned and the action bar shows the base colour
			// and product title, which needs mBean.body to be loaded.
			mCon.setY(-DISTANCE);
			mShadow.setY(mCon.getMeasuredHeight() - DISTANCE);
			mActionbar.setBgColor(getResources().getColor(R.color.app_base));
			mActionbar.setTitle(mBean.body.pTitle);
			mActionbar.setRightIcon(R.drawable.share_icon);
			mActionbar.setLeftIcon(R.drawable.back_icon);
			setCurState(true);
		}
	}

	private void setCurState(boolean isPushed) {
		mViewPager.getCurrentItem();
		if (fragmentList.size() == 1 && buttonOne.getVisibility() != View.VISIBLE && buttonTwo.getVisibility() == View.VISIBLE) {
		}
	}

	/**
	 * 菜单及控件的点击事件
	 */
	@Override public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.ll_article_btn:
				changeView(0);
				break;
			case R.id.ll_info_btn:
				changeView(1);
				break;
			case R.id.ll_create_order:
				if (App.isLogin()) {
					if (mBean.body.pIsPurchase == 1) {
						Intent intent = new Intent();
						// The loaded goods body is passed to the order form as the goods_info
						// extra.
						intent.putExtra("goods_info", mBean.body);
						intent.setClass(this, OrderFillActivity.class);
						startActivity(intent);
					} else {
						return;
					}
				} else {
					CmDialog.loginPop(this);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 文章和属性选择的切换功能
	 */
	private void changeView(int desTab) {
		mViewPager.setCurrentItem(desTab, true);
	}

	/**
	 * 从网上获取得数据
	 */
	private void loadData() {

		String url = "http://api.example/v28/goods/view";

		GsonRequest<GoodsViewBean> myReq2 = new GsonRequest<GoodsViewBean>(
				url, API.getParamsV25(getRequestParams()), GoodsViewBean.class,
				new Response.Listener<GoodsViewBean>() {

					@Override
					public void onResponse(GoodsViewBean bean) {
						// The response replaces the empty bean from onCreate, and its articles are
						// appended before updateUI builds the tabs from them.
						mBean = bean;
						mArticleList.addAll(bean.body.pArticles);
						updateUI();
					}
				}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				// Marks the data for another load on the next onResume.
				isDataInvalid = true;
			}
		}
		);
		query(myReq2);
	}

	@Override public void onResponse(BaseResponse baseResponse) {

	}

	@Override public void onDestroy() {
		// Cleared only if no newer instance has replaced this one.
		if (Instance == this) {
			Instance = null;
		}
		super.onDestroy();
	}


	@Override public void onPageScrollStateChanged(int i) {

	}

	@Override public void onPageScrolled(int i, float v, int i2) {
	}

	/**
	 * Picture pager callback: the dot at the selected index gets the selected image and every
	 * other dot gets the normal one.
	 */
	@Override public void onPageSelected(int selectedPageNum) {
		int dockNum = mDivider.getChildCount();
		for (int i = 0; i < dockNum; i++) {
			View v = mDivider.getChildAt(i);
			if (v != null && i != selectedPageNum) {
				((ImageView) v).setImageResource(R.drawable.view_pager_divider_normal);
			} else if (v != null && i == selectedPageNum) {
				((ImageView) v).setImageResource(R.drawable.view_pager_divider_select);
			}
		}
	}

	/**
	 * 滑动组件的适配器主要用于商品文章和属性界面的切换
	 */
	class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override public Fragment getItem(int position) {
			// Returns the fragments built in updateTabs rather than creating new ones.
			return fragmentList.get(position);
		}

		@Override public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on a data change.
			return POSITION_NONE;
		}

		@Override public int getCount() {
			return fragmentList.size();
		}

		@Override public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	}

	private void reloadDividerDock(int num) {
		mDivider.removeAllViews();
		// Dots are only drawn for two or more pictures; with one or none the dock stays empty.
		if (num > 1) {
			for (int i = 0; i < num; i++) {
				ImageView image = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each dot gets 8 px of side margin, and the dot at the pager's current item
				// starts selected.
				lp.setMargins(8, 0, 8, 0);
				if (i == mShowPicViewPager.getCurrentItem()) {
					image.setImageResource(R.drawable.view_pager_divider_select);
				} else {
					image.setImageResource(R.drawable.view_pager_divider_normal);
				}
				mDivider.addView(image, lp);
			}
		}
	}
}
