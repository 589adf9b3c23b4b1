/*
 * Shows one section's detail page: a picture pager with position dots, a title, collect and
 * evaluate actions, and three tab fragments switched by pinned bars or horizontal flings. The
 * section id comes from the launch intent, or from a push click for another section, which reopens
 * the page. Each resume fetches the section into a shared DetailBean.Body singleton until one load
 * succeeds, and updateUI then fills the views from it. MARK holds the selected tab index, which
 * both pinned bars and the fling handler read and write. Sharing runs from a dialog through
 * ShareManager into ShareHandler, and the share count is reported to the server afterwards.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.DetailShowPicAdapter;
import com.galrovia.main.customCom.CusFrameLayout;
import com.galrovia.main.customCom.DetailPinnedBar;
import com.galrovia.main.customCom.ReboundScrollView;
import com.galrovia.main.frag.DetailArticleFragment;
import com.galrovia.main.frag.DetailEvaluateFragment;
import com.galrovia.main.frag.DetailMapFragment;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.framework.WxWbTool;
import com.galrovia.main.manager.APIManager;
import com.galrovia.main.manager.ShareManager;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.ShowImage;
import com.galrovia.main.retbean.DetailBean;
import com.galrovia.main.retbean.NoRetBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.google.gson.Gson;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements View.OnClickListener,
		ReboundScrollView.OnScrollListener, ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener,
		IWeiboHandler.Response, CmInterface.OnUsrStateListener {
	private RelativeLayout mLayoutTop;
	/**
	 * Height of the top title bar, read in onWindowFocusChanged; zero until the window first gains
	 * focus.
	 */
	private int mTitleBarHeight;
	/**
	 * Top of the inline pinned bar within its parent, read with the title bar height; onScroll
	 * compares scroll offsets against their difference.
	 */
	private int mPinnedLayoutTop;
	private LinearLayout mGoto, mCollect;
	private TextView mCollectTxt;
	/**
	 * Points at the DetailBean.Body singleton once a load succeeds; stays null before that, so
	 * code that reads it runs only after updateUI.
	 */
	private DetailBean.Body mDetailBodyBean;
	private int mSectionId;
	private boolean isCollected;

	private ViewPager mShowPicViewPager;
	private DetailShowPicAdapter mShowPicAdapter;
	private ShowImage mShowImageBean;
	private LinearLayout mDivider;

	private TextView mTitleLoc;
	private DetailPinnedBar mPinedBar;
	public int MARK = 0; // 当前选中的页签，-1时点击不切换
	private CusFrameLayout mContainer;
	private ReboundScrollView mCusSV;
	public IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Index into pPoiList used for the location title and the share link's POI id; the shown code
	 * never changes it from 0.
	 */
	private int mChoosePoi = 0;

	/**
	 * isFirstIn and isDataInvalid together decide in onResume whether loadData runs.
	 */
	private boolean isFirstIn = true;
	private boolean isDataInvalid = false;
	private ArrayList<Fragment> mFragmentList;
	private DetailArticleFragment detailArticleFragment;
	private DetailMapFragment detailMapFragment;
	private DetailEvaluateFragment detailEvaluateFragment;
	private GestureDetector detector;
	private Params.ParamCommon mParams;
	private DetailPinnedBar mCusSusPinnedtBar;
	private LinearLayout mTestBarUnderLine;
	/**
	 * Minimum horizontal travel in pixels between fling start and end before onFling changes tab.
	 */
	final int DISTANT = 25;

 
	// current gesture down
	private float globalDownX;

 
	/**
	 * Static, so it keeps the last section name set by initTitle or the share handler, outside any
	 * one instance.
	 */
	public static String showTitle="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		// Registered first and removed in onDestroy, so onStateChanged can fire for the whole life
		// of the page.
		App.registUsrStateListener(this);
		if (getIntent() != null) {
			// A missing extra gives section id 0, which is still sent to the server as is.
			mSectionId = getIntent().getIntExtra("section_id", 0);
			isCollected = getIntent().getBooleanExtra("collect",
					false);
		}
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(DetailActivity.this,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// Weibo results in the creating intent are handled here when recreated from saved state; later ones arrive in onNewIntent.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		// Order matters: setListener uses the views from initView and the gesture detector from
		// initData, and initData must create mParams before onResume calls loadData.
		initView();
		initData();
		setListener();
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// When the page was opened from a push notification, the click result carries custom JSON
		// that may name a section_id.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		LogUtils.d("TPush", "onResumeXGPushClickedResult:" + click);
		if (click != null) {
			String custom = click.getCustomContent();
			if (custom != null && custom.length() != 0) {
				try {
					JSONObject obj = new JSONObject(custom);
					if (!obj.isNull("section_id")) {
						int pushedId = Integer.parseInt(obj.getString("section_id"));
						// Only a different section restarts the page; a push for the section
						// already shown just continues the resume.
						if (pushedId != mSectionId) {
							Intent intent = new Intent(this, DetailActivity.class);
							intent.putExtra("section_id", pushedId);
							startActivity(intent);
							finish();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Data loads only on the first resume or after it is marked invalid, so returning from
		// another screen does not refetch. A push click above for another section reopens this
		// page for it.
		if (isFirstIn || isDataInvalid) {
			loadData();
			isFirstIn = false;
			isDataInvalid = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Only the label text and the left icon differ between the two states; the background and text
	 * colour resolve to the same values either way.
	 */
	private void setCollected(boolean isCollected) {
		mCollectTxt.setText(isCollected ? R.string.has_collect
				: R.string.residemenu_collect);
		mCollect.setBackgroundResource(isCollected ? R.color.white
				: R.color.white);
		mCollectTxt.setTextColor(isCollected ? getResources().getColor(
				R.color.common_text) : getResources().getColor(
				R.color.common_text));
		mCollectTxt.setCompoundDrawables(
				Helper.getTextViewIcon(getApplicationContext(),
						isCollected ? R.drawable.profile_collected
								: R.drawable.profile_collect), null, null,
				null);
	}

	/**
	 * The request body is the JSON from getRequestParams wrapped by API.getParamsV25, and Gson
	 * parses the reply into DetailBean.
	 */
	private void loadData() {
		query(new GsonRequest<DetailBean>("https://api.example/v2/section/view",
				API.getParamsV25(getRequestParams()), DetailBean.class,
				new Response.Listener<DetailBean>() {
					@Override
					public void onResponse(DetailBean response) {
						// The reply is copied into the singleton, not held directly, so other code
						// calling DetailBean.Body.getInstance() sees the same data; onDestroy
						// clears it.
						DetailBean.Body.getInstance().init(response.body);
						mDetailBodyBean = DetailBean.Body.getInstance();
						updateUI();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						findViewById(R.id.common_loading_image).setVisibility(View.GONE);
						// Marking the data invalid makes the next onResume retry the load.
						isDataInvalid = true;
						CmNotification.warnForNetworkDown();
					}
				}));
	}

	protected void updateUI() {

		// The server reports the collect state as an int, with 1 meaning collected and any other
		// value meaning not collected.
		isCollected = mDetailBodyBean.pIsCollect == 1 ? true : false;
		mShowImageBean = new ShowImage();
		mShowImageBean.urls = mDetailBodyBean.getSectionInfo().pPicList;
		// A new adapter is built on each load, so a reload replaces the picture list and the pager
		// returns to the first picture.
		mShowPicAdapter = new DetailShowPicAdapter(this, mShowImageBean, false);
		mShowPicViewPager.setAdapter(mShowPicAdapter);
		mShowPicAdapter.notifyDataSetChanged();
		mShowPicViewPager.setCurrentItem(0);

		initTitle();
		setCollected(isCollected);
		// 默认显示第一个页签
		changeFragment(mFragmentList.get(0));
		// The dots are rebuilt after setCurrentItem(0), so reloadDividerDock highlights the first
		// dot.
		reloadDividerDock(mShowPicAdapter.getCount());

		findViewById(R.id.common_loading_image).setVisibility(View.GONE);
	}

	public int getSectionId() {
		return mSectionId;
	}

	/**
	 * Reuses one ParamCommon object and overwrites the token, current latitude and longitude, and
	 * section id before each serialisation.
	 */
	private String getRequestParams() {
		mParams.access_token = App.getConfig().getUserToken();
		mParams.curlat = App.getCurLat();
		mParams.curlng = App.getCurLng();
		mParams.section_id = mSectionId;
		return new Gson().toJson(mParams, Params.ParamCommon.class);
	}

	private void initView() {
		mCusSV = (ReboundScrollView) findViewById(R.id.sv_detail);
		mLayoutTop = (RelativeLayout) findViewById(R.id.layout_top_detail);
		// Returning true consumes every touch on the top bar, so touches there never reach the
		// views scrolling beneath it.
		mLayoutTop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		findViewById(R.id.title_bar_right_menu).setOnClickListener(this);
		mPinedBar = (DetailPinnedBar) findViewById(R.id.ll_pinedbar);
		mShowPicViewPager = (ViewPager) findViewById(R.id.pager);
		mDivider = (LinearLayout) this.findViewById(R.id.divider);
		mTitleLoc = (TextView) findViewById(R.id.tv_detail_title_loc);
		mContainer = (CusFrameLayout) findViewById(R.id.fl_container);
		mGoto = (LinearLayout) findViewById(R.id.ll_goto);
		mCollect = (LinearLayout) findViewById(R.id.ll_collect);
		mCollectTxt = (TextView) findViewById(R.id.tv_collect);
		mCusSusPinnedtBar = (DetailPinnedBar) findViewById(R.id.cus_susview_pinnedbar);
		mTestBarUnderLine = (LinearLayout) findViewById(R.id.pinned_underline);
	}

	// initial data
	private void initData() {
		mShareParam = new Params.SectionShareParam();
		mParams = new Params.ParamCommon();
		detector = new GestureDetector(this, this);
		mFragmentList = new ArrayList<Fragment>();
		// The list order fixes the tab indexes used everywhere: 0 article, 1 map, 2 evaluate,
		// matching the pinned bar click ids and MARK.
		detailArticleFragment = (DetailArticleFragment) DetailArticleFragment
				.getItem(mSectionId);
		detailMapFragment = (DetailMapFragment) DetailMapFragment
				.getItem(mSectionId);
		detailEvaluateFragment = (DetailEvaluateFragment) DetailEvaluateFragment
				.getItem(mSectionId);
		mFragmentList.add(detailArticleFragment);
		mFragmentList.add(detailMapFragment);
		mFragmentList.add(detailEvaluateFragment);
	}

	private void setListener() {
		mGoto.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		mShowPicViewPager.setOnPageChangeListener(this);
		mCusSV.setOnScrollListener(this);
		// The container reports the x of each down event here; onFling falls back to it when the
		// detector passes a null start event.
		mContainer.setDonwNullListener(new CusFrameLayout.OnDownNull() {

			@Override
			public void onGetX(float x) {
				globalDownX = x;
			}
		});
		mContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		mPinedBar.setListener(new CmInterface.onPinnedBarClick() {

			@Override
			public void pinnedBarCallBack(int clickId) {
				// A click on the tab already selected, or any click while MARK is -1, logs nothing
				// and keeps the current fragment, but MARK still takes the clicked id, so -1 lasts
				// for only one click.
				if (MARK != clickId && MARK != -1) {
					if (clickId == 0) {
						MobclickAgent
								.onEvent(DetailActivity.this,
										"detail_barRecClick");
					} else if (clickId == 1) {
						MobclickAgent.onEvent(DetailActivity.this,"detail_barInfoClick");
					} else if (clickId == 2) {
						MobclickAgent
								.onEvent(DetailActivity.this,
										"detail_barEvaluateClick");
					}
					changeFragment(mFragmentList.get(clickId));
				}
				MARK = clickId;
			}
		});
		// Same handling as the inline bar, for the floating copy shown while the page is scrolled
		// past the inline bar.
		mCusSusPinnedtBar.setListener(new CmInterface.onPinnedBarClick() {

			@Override
			public void pinnedBarCallBack(int clickId) {
				if (MARK != clickId && MARK != -1) {
					if (clickId == 0) {
						MobclickAgent
								.onEvent(DetailActivity.this,
										"detail_barRecClick");
					} else if (clickId == 1) {
						MobclickAgent.onEvent(DetailActivity.this,"detail_barInfoClick");
					} else if (clickId == 2) {
						MobclickAgent
								.onEvent(DetailActivity.this,
										"detail_barEvaluateClick");
					}
					changeFragment(mFragmentList.get(clickId));
				}
				MARK = clickId;
			}
		});
	}

	/**
	 * change fragment
	 * 
	 * @param fm fragment to show in the container
	 */
	public void changeFragment(Fragment fm) {
		// Arguments are set only on a fragment that has none, because the same three fragment
		// objects are shown again on later switches and keep their first arguments.
		Bundle args = new Bundle();
		args.putInt("section_id", mSectionId);
		if (fm.getArguments() == null)
			fm.setArguments(args);
		// replace removes whatever fragment the container holds, so only one tab fragment is ever
		// attached under the tag "fragment".
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_container, fm, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	/**
	 * One dot per picture, built only when there are at least two; with three pictures and current
	 * item 0 the first dot is selected and the other two are normal. With zero or one picture the
	 * dock stays empty.
	 */
	private void reloadDividerDock(int dividerNum) {
		mDivider.removeAllViews();
		if (dividerNum > 1) {
			for (int i = 0; i < dividerNum; i++) {
				ImageView divider = new ImageView(this);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are raw pixels, 8 on each side, not scaled by screen density.
				p.setMargins(8, 0, 8, 0);
				if (i == mShowPicViewPager.getCurrentItem()) {
					divider.setImageResource(R.drawable.view_pager_divider_select);
				} else {
					divider.setImageResource(R.drawable.view_pager_divider_normal);
				}
				mDivider.addView(divider, p);
			}
		}
	}

	private void initTitle() {
		((TextView) findViewById(R.id.tv_detail_title))
				.setText((mDetailBodyBean.getSectionInfo().pName));
		// Shared with the share handler and other screens through the static field.
		showTitle = mDetailBodyBean.getSectionInfo().pName;
		((TextView) findViewById(R.id.tv_detail_title_loc)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_detail_title_loc))
				.setText(mDetailBodyBean.getSectionInfo().pShortAddr);
		mTitleLoc.setCompoundDrawables(Helper.getTextViewIcon(this,
				R.drawable.home_location), null, null, null);
		// When the section has POIs, the chosen POI's name replaces the short address set just
		// above.
		if (mDetailBodyBean.pPoiList.size() > 0)
			((TextView) findViewById(R.id.tv_detail_title_loc))
					.setText(mDetailBodyBean.pPoiList.get(mChoosePoi).pName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.title_bar_right_menu:
			if (App.isLogin()) {
				// mShowImageBean is set only in updateUI, so sharing does nothing until the detail
				// has loaded.
				if (mShowImageBean == null)
					break;
				MobclickAgent.onEvent(this, "detail_shareClick");
				mDialog.setDialogCallback(new CmDialog.Dialogcallback() {
					@Override
					public void dialogFeedback(int shareWay) {
						showProgress("");
						// The first picture of the section, if any, is used for the share.
						String url = mShowImageBean.urls == null || mShowImageBean.urls.isEmpty() ? "" : mShowImageBean.urls.get(0);
						// ShareManager prepares the image for the chosen way and replies through
						// ShareHandler, which hides the progress shown here.
						ShareManager.share(shareWay, url, ShareHandler);
					}
				});

				mDialog.showShareDialog();
			} else {
				CmDialog.loginPop(this);
			}
			break;
		case R.id.ll_goto:

			MobclickAgent.onEvent(this, "detail_gotoClick");
			if (App.isLogin()) {
				Intent i = new Intent();
				// Only the first POI, when there is one, is passed to the evaluate screen; request
				// code 85 is matched in onActivityResult.
				if(mDetailBodyBean.pPoiList.size()!=0)
					i.putExtra("poi_id", mDetailBodyBean.pPoiList.get(0).pId);
				i.putExtra("section_id", mSectionId);
				i.setClass(this, EvaluateActivity.class);
				startActivityForResult(i, 85);
			} else {
				CmDialog.loginPop(this);
			}
			break;
		case R.id.ll_collect:
			MobclickAgent.onEvent(this, "detail_collectClick");
			if (App.isLogin()) {
				// The current state goes with the request, so the server call toggles it; the
				// listener then reports the previous state.
				APIManager.collectState(this, mSectionId, isCollected,
						new CmInterface.onLikeStateListener() {

							@Override
							public void onLikeStateChanged(int sectionId,
									boolean wasCollected) {
								// The stored state is the opposite of the reported wasCollected. The
								// result intent lets the calling screen update its own copy under
								// "sid" and "collected".
								isCollected = !wasCollected;
								setCollected(isCollected);

								App.updateCollectors();

								/** 回传收藏状态 */
								Intent in = new Intent();
								in.putExtra("sid", mSectionId);
								in.putExtra("collected", isCollected);
								setResult(RESULT_OK, in);
							}
						});

			} else {
				CmDialog.loginPop(this);
			}

		}
	}

	// 获得头部距离顶部位置
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Views have been laid out by the time the window gains focus, so these positions are
		// valid from here on.
		if (hasFocus) {
			mPinnedLayoutTop = (int) mPinedBar.getTop();
			mTitleBarHeight = mLayoutTop.getHeight();
		}
	}

	@Override
	public void onScroll(int buffer) {
		// Threshold is the pinned bar top minus the title bar height: with top 600 and height 120,
		// scrolling to 480 or more shows the floating bar. The visibility checks make each switch
		// happen once per crossing, not on every scroll event.
		if (buffer >= (mPinnedLayoutTop - mTitleBarHeight)) {
			if (mCusSusPinnedtBar.getVisibility() == View.GONE
					|| mCusSusPinnedtBar.getVisibility() == View.INVISIBLE) {
				mLayoutTop.setBackgroundResource(0);
				mTitleLoc.setVisibility(View.GONE);
				// Gives the title bar a solid background while the floating bar is shown;
				// removeSuspend's branch clears it again.
				mLayoutTop.setBackgroundResource(R.color.app_base);
				showSuspend();
			}
		} else if (buffer < mPinnedLayoutTop - mTitleBarHeight) {
			if (mCusSusPinnedtBar.getVisibility() == View.VISIBLE) {
				mTitleLoc.setVisibility(View.VISIBLE);
				mLayoutTop.setBackgroundResource(0);
				removeSuspend();
			}
		}
	}

	/**
	 * The bar being shown is refreshed from MARK, so it shows the tab picked on the other bar.
	 */
	private void showSuspend() {
		mCusSusPinnedtBar.setVisibility(View.VISIBLE);
		mTestBarUnderLine.setVisibility(View.VISIBLE);
		mCusSusPinnedtBar.refreshBarState(MARK);
	}

	private void removeSuspend() {
		mCusSusPinnedtBar.setVisibility(View.GONE);
		mTestBarUnderLine.setVisibility(View.GONE);
		mPinedBar.refreshBarState(MARK);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int selectedPage) {
		// With one picture or fewer the dock has no children and the loop does nothing.
		int dockNum = mDivider.getChildCount();
		for (int i = 0; i < dockNum; i++) {
			View v = mDivider.getChildAt(i);
			if (v != null && i != selectedPage)
				((ImageView) v)
						.setImageResource(R.drawable.view_pager_divider_normal);
			else if (v != null && i == selectedPage)
				((ImageView) v)
						.setImageResource(R.drawable.view_pager_divider_select);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down keeps the container receiving the rest of the gesture, which
		// onFling needs.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float firstX;

		if (null == e1) {
			firstX = globalDownX;
		} else {
			firstX = e1.getX();
		}

		float lastX = e2.getX();

		// Left swipes move to the next tab and right swipes to the previous one, clamped to 0..2.
		// Example: MARK 0, start x 300, end x 250; 300 > 250 + 25, so MARK becomes 1 and the map
		// fragment is shown. With MARK -1 no branch matches and the tab stays.
		if (MARK == 0) {
			if (firstX > e2.getX() + DISTANT) {
				MARK = 1;
				changeFragment(mFragmentList.get(MARK));
			}
		} else if (MARK >= 1 && MARK < 2) {
			if (firstX > lastX + DISTANT) {
				MARK = MARK + 1;
				changeFragment(mFragmentList.get(MARK));
			} else if (lastX > firstX + DISTANT) {
				MARK = MARK - 1;
				changeFragment(mFragmentList.get(MARK));
			}
		} else if (MARK == 2) {
			if (lastX > firstX + DISTANT) {
				MARK = 1;
				changeFragment(mFragmentList.get(MARK));
			}
		}
		// Both bars are synced after every fling, even when the tab did not change.
		mPinedBar.refreshBarState(MARK);
		if(mCusSusPinnedtBar.getVisibility() == View.VISIBLE)
			mCusSusPinnedtBar.refreshBarState(MARK);
		// Returning false leaves the fling unconsumed for the container's other touch handling.
		return false;
	}

	public CusFrameLayout getContainer() {

		return mContainer;
	}

	public void rightSlideOut(View v) {

		// The first value is used as the target translationX, so the view slides 100 pixels right
		// over 250 ms with deceleration.
		AnimatorSet scaleDown_activity = buildScaleDownAnimation(v, 100, 0);
		scaleDown_activity.start();

	}

	public void rightSlideIn(View v) {
		// Slides the view to translationX 100 and animates its scaleY to 0 together over 250 ms.
		AnimatorSet scaleUp_activity = buildScaleUpAnimation(v, 100, 0);
		scaleUp_activity.start();

	}

	private AnimatorSet buildScaleUpAnimation(View target, float targetScaleX,
			float targetScaleY) {
		AnimatorSet scaleUp = new AnimatorSet();
		scaleUp.playTogether(
				ObjectAnimator.ofFloat(target, "translationX", targetScaleX),
				ObjectAnimator.ofFloat(target, "scaleY", targetScaleY));
		scaleUp.setDuration(250);
		return scaleUp;
	}

	private AnimatorSet buildScaleDownAnimation(View target,
			float targetScaleX, float targetScaleY) {
		AnimatorSet translationDown = new AnimatorSet();
		translationDown.playTogether(ObjectAnimator.ofFloat(target,
				"translationX", targetScaleX));

		translationDown.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		translationDown.setDuration(250);
		return translationDown;
	}

	private void closeFragment() {

		if (getSupportFragmentManager().findFragmentById(R.id.fl_container) != null) {

			// commitAllowingStateLoss is used because this runs from onDestroy, after the activity
			// state may already have been saved.
			getSupportFragmentManager().beginTransaction()
					.remove(getSupportFragmentManager().findFragmentById(R.id.fl_container))
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onDestroy() {
		closeFragment();
		super.onDestroy();

		App.unregistUsrStateListener(this);
		// Clearing the singleton stops a later detail page from seeing this section's data before
		// its own load finishes.
		DetailBean.Body.getInstance().clear();
		removeSuspend();

	}

/** 分享 Start ****************************************************** */

	private Params.SectionShareParam mShareParam;
	private int mShareWay = 1;

	// msg.what: 1 微博, 2 微信好友, 3 朋友圈
	private Handler ShareHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the handler's thread once ShareManager has the image; msg.obj is a Bitmap
			// for way 1 and a byte array for ways 2 and 3.
			hideProgress();
			String shareTitle = mDetailBodyBean.getSectionInfo().pName;
			String defaultDesc = mDetailBodyBean.getSectionInfo().pWxsharetxt;
			// With no POIs the share link carries POI id 0; otherwise it carries the chosen POI's
			// id.
			int poiId = 0;
			if (mDetailBodyBean.pPoiList.size() == 0) {
				poiId = 0;
			} else {
				poiId = mDetailBodyBean.pPoiList.get(mChoosePoi).pId;
			}
			String defaultUrl = String.format(Locale.US,
					"http://share.example/thing/%s/%s", 
					ShareManager.getBase64Url(mSectionId),
					ShareManager.getBase64Url(poiId));
			// Saved so that getShareCntParams reports the way actually used.
			mShareWay = msg.what;
			showTitle = mDetailBodyBean.getSectionInfo().pName;
			switch (msg.what) {
			case 1:
				defaultDesc = "分享内容 @示例应用 ";
				WxWbTool.shareWb((Bitmap) msg.obj, DetailActivity.this,
						mWeiboShareAPI, defaultDesc, defaultUrl);
				break;

			case 2:
				// For the two WeChat ways the share count is reported when the share starts; for
				// Weibo it is reported in onResponse only after success.
				shareCnt();
				WxWbTool.shareWx((byte[]) msg.obj, DetailActivity.this, false,
						shareTitle, defaultDesc, defaultUrl);
				break;

			case 3:
				shareCnt();
				WxWbTool.shareWx((byte[]) msg.obj, DetailActivity.this, true,
						shareTitle, defaultDesc, defaultUrl);
				break;

			default:
				break;
			}
			return false;
		}
	});

	// 微博分享回调，成功时上报分享次数
	@Override
	public void onResponse(BaseResponse baseResp) {
		// An errCode of 0 is the only case treated as a completed share.
		switch (baseResp.errCode) {
		case 0:
			shareCnt();
			break;
		default:
			break;
		}
	}

/** 分享 end ****************************************************** */

/** user state listener start ****************************************************** */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 85:

			// The evaluate screen returns result code 100 when an evaluation was sent; any other
			// code shows nothing.
			if (resultCode == 100) {
				CmDialog.showEvaResult(this, R.drawable.send_ok);
			}
			break;
		}
	}

	@Override
	public void onStateChanged() {
		// On a login state change with a user logged in, the collect request is sent with the
		// current state and its result handled as in the collect click; otherwise the login prompt
		// opens.
		if (App.isLogin()) {
			APIManager.collectState(this, mSectionId, isCollected,
					new CmInterface.onLikeStateListener() {
						@Override
						public void onLikeStateChanged(int sectionId,
								boolean wasCollected) {
							isCollected = !wasCollected;
							setCollected(isCollected);
							App.updateCollectors();
							/** 回传收藏状态 */
							Intent in = new Intent();
							in.putExtra("sid", mSectionId);
							in.putExtra("collected", isCollected);
							setResult(RESULT_OK, in);
						}
					});
		} else {
			CmDialog.loginPop(this);
		}
	}

/** user state listener end ****************************************************** */

	@Override
	public void onScrollBottom() {
		// Loads more evaluations only while the evaluate tab is selected and the container
		// actually holds that fragment, so other tabs ignore reaching the bottom.
		if (MARK==2 && getSupportFragmentManager()
				.findFragmentById(R.id.fl_container) instanceof DetailEvaluateFragment){
			DetailEvaluateFragment fm = (DetailEvaluateFragment) getSupportFragmentManager()
			.findFragmentById(R.id.fl_container);
			fm.onLoadMore();
		}
	}

/** 分享data start ****************************************************** */

	/**
	 * get upload share cnt params
	 * 
	 * @return share count request params as json
	 */
	private String getShareCntParams() {
		// Reuses one SectionShareParam object, filled with the section id, user token and last
		// share way before each serialisation.
		mShareParam.section_id = mSectionId;
		mShareParam.access_token = App.getConfig().getUserToken();
		mShareParam.share_way = mShareWay;
		return new Gson().toJson(mShareParam);
	}

	/**
	 * upload share count
	 */
	private void shareCnt() {
		// The reply body is ignored, and a failure is only printed, so a failed count report never
		// reaches the user.
		query(new GsonRequest<NoRetBean>("https://api.example/v2/section/share",
				API.getParamsV25(getShareCntParams()), NoRetBean.class,
				new Response.Listener<NoRetBean>() {
					@Override
					public void onResponse(NoRetBean response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}));
	}

/** 分享data end ****************************************************** */
}
