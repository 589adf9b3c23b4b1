/*
 * Shows one tag's header and up to two swipeable list tabs, loads the tag's details from the
 * server, and lets the user share the tag. onCreate wires the views and listeners around an empty
 * Tag. onResume calls loadData on first entry or after a failed request; a successful response
 * replaces mTag and runs updateLabelUI, which builds the tab fragments and places the indicator.
 * Scroll offsets reported by the fragments feed showSusView, which slides the header up by at most
 * DISTANCE and switches between a light look and a tag-coloured pushed look. A share tap prepares
 * the picture on a worker thread and hands it to ShareHandler.
 */
package com.galrovia.main.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.customCom.TextWithCountBar;
import com.galrovia.main.frag.ArticleListFragment;
import com.galrovia.main.frag.BaseFragment;
import com.galrovia.main.frag.SectionListFragment;
import com.galrovia.main.framework.BitmapTool;
import com.galrovia.main.framework.CMActionBar;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.manager.ShareManager;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.TagInfoBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TagActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

	private Tag mTag;

	private CMActionBar mActionbar;

	/**
	 * Colour of the loaded tag. It stays 0 (fully transparent) until the first successful load, so
	 * the first showSusView(0) paints the indicator transparent.
	 */
	private int mLabelColor;

	ViewPager mViewPager;

	/**
	 * Height the header keeps when fully pushed up; DISTANCE is the header height minus this
	 * value.
	 */
	private final int PUSHED_H = SizeFactory.dp2px(88);

	private int DISTANCE;// 控件推上去的距离

	private ImageView mIndicator;

	TextWithCountBar buttonOne;

	TextWithCountBar buttonTwo;

	private LinearLayout mCon;

	List<BaseFragment> fragmentList;

	private ImageView mLabelIcon;

	private TextView mLabelIntroduce;

	private TextView mLabelName;

	/**
	 * Last scroll offset reported by the section tab. It is replayed through showSusView when that
	 * page is selected, so the header matches the list being shown.
	 */
	protected int mFragOffset1;

	/**
	 * Last scroll offset reported by the article tab, replayed on selecting page 1.
	 */
	protected int mFragOffset2;

	private IWeiboShareAPI mWeiboShareAPI;

	// 用于计算指示器位置
	private final int paddingleft = SizeFactory.dp2px(40);;

	private final int INDICATORLENGTH = SizeFactory.dp2px(84);

	/**
	 * Half the width of one tab slot inside the padded area, set in InitIndicator; tab n's centre
	 * is paddingleft + center * (2n + 1).
	 */
	private int center;

	private int offsetL;

	/**
	 * Number of tabs actually added; it can be 0, 1 or 2 once updateTabs runs.
	 */
	private int mTabNum = 2;

	/**
	 * Pager item seen at the last adapter update, starting at -1 before any update.
	 */
	int currenttab = -1;

	int screenWidth;

	SectionListFragment oneFragment;

	ArticleListFragment twoFragment;

	private boolean isFirstIn = true;

	private int mTagId;

	/**
	 * Set when the tag request fails, so the next onResume retries loadData.
	 */
	private boolean isDataInvalid = false;

	/**
	 * Share type from the last message handled by ShareHandler.
	 */
	protected int mShareWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_main);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// A Weibo share response is only handled when the activity is being recreated from saved
		// state.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		// The header can move up by DISTANCE pixels, for example a 400 px header minus a 264 px
		// pushed height gives 136.
		DISTANCE = (int) getResources().getDimension(R.dimen.label_header_h) - PUSHED_H;
		fragmentList = new ArrayList<BaseFragment>();
		mTag = new Tag();

		if (getIntent() != null) {
			// Without a "tagId" extra the id stays 0 and the request is sent with tag id "0".
			mTagId = getIntent().getIntExtra("tagId", 0);
		}
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();

		View decorview = getWindow().getDecorView();
		decorview.destroyDrawingCache();
		// A non-null result means the activity was opened from a push click; its custom JSON
		// content may carry a tag_id that overrides the intent's id.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			String content = click.getCustomContent();
			if (content != null && content.length() != 0) {
				try {
					JSONObject obj = new JSONObject(content);
					// 推送内容中带有tag_id时打开对应标签
					if (!obj.isNull("tag_id")) {
						mTagId = Integer.parseInt(obj.getString("tag_id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The id from a push only takes effect when a load happens, that is on first entry or
		// after a failed request.
		if (isFirstIn || isDataInvalid) {
			loadData();
			isFirstIn = false;
			isDataInvalid = false;
		}
	}

	private void initView() {
		mLabelName = (TextView) findViewById(R.id.tv_lable_name);
		mLabelIntroduce = (TextView) findViewById(R.id.tv_label_introduce);
		mLabelIcon = (ImageView) findViewById(R.id.iv_label_icon);
		mCon = (LinearLayout) findViewById(R.id.ll_header_con);
		buttonOne = (TextWithCountBar) findViewById(R.id.cus_twcb1);
		buttonTwo = (TextWithCountBar) findViewById(R.id.cus_twcb2);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mIndicator = (ImageView) findViewById(R.id.iv_indicator);
		initData();
	}

	private void initData() {

		initActionBar();

		showSusView(0);
		setListener();
	}

	private void updateTabs() {
		// Both fragments are created on every call, but each is only added to fragmentList if its
		// count is positive. If there are no sections, page 0 is therefore the article list.
		oneFragment = SectionListFragment.getItem(getSectionParam(), mTag);
		twoFragment = (ArticleListFragment) ArticleListFragment.getItem(mTagId, 1, 0);
		oneFragment.setOnMyScrollListener(new CmInterface.onMyScrollListener() {
			@Override
			public void onMyScroll(int offset) {
				mFragOffset1 = offset;
				showSusView(mFragOffset1);

			}
		});
		twoFragment.setOnMyScrollListener(new CmInterface.onMyScrollListener() {
			@Override
			public void onMyScroll(int offset) {
				mFragOffset2 = offset;
				showSusView(mFragOffset2);
			}
		});
		if (mTag.pSectionCount > 0) {
			buttonOne.setVisibility(View.VISIBLE);
			buttonOne.setCount(mTag.pSectionCount);
			fragmentList.add(oneFragment);
		}
		if (mTag.pRecommendCount > 0) {
			buttonTwo.setVisibility(View.VISIBLE);
			buttonTwo.setCount(mTag.pRecommendCount);// 推荐
			fragmentList.add(twoFragment);
		}
		// The adapter and InitIndicator both depend on this count, so it must be set before either
		// runs.
		mTabNum = fragmentList.size();
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
		InitIndicator();
		changeView(0);
	}

	private Params.SectionList getSectionParam() {
		Params.SectionList param = new Params.SectionList();
		param.access_token = App.getConfig().getUserToken();
		param.tag_id = mTagId + "";
		param.curlat = App.getCurLat();
		param.curlng = App.getCurLng();
		param.curpage = 1;
		param.perpage = CmConstant.PERPAGE;
		param.sortway = "time";
		param.other_uid = 0;
		param.city_id = -1;
		param.cat_type = "tag";
		param.local_taglabel_id = mTagId;
		return param;
	}

	private Params.TagInfoParam getTagInfoParam() {
		Params.TagInfoParam param = new Params.TagInfoParam();
		param.access_token = App.getConfig().getUserToken();
		param.tag_id = mTagId + "";
		param.curlat = App.getCurLat();
		param.curlng = App.getCurLng();
		return param;
	}

	/**
	 * indicator
	 */
	private void InitIndicator() {
		if (mTabNum <= 1) {
			mIndicator.setVisibility(View.INVISIBLE);
		}
		if (mTabNum != 0) {
			// With 0 tabs center keeps its previous value, which is 0 at first. Example: screen
			// 1080, paddingleft 120, two tabs give (1080 - 240) / 4 = 210.
			center = (SizeFactory.getScreenWidth() - paddingleft * 2) / (mTabNum * 2);
		}
		// This centres the indicator under the first slot. Continuing the example with an
		// indicator length of 252: 120 + 210 - 126 = 204.
		offsetL = paddingleft + center - INDICATORLENGTH / 2;
		mIndicator.setX(offsetL);
	}

	private void initActionBar() {
		mActionbar = (CMActionBar) findViewById(R.id.cm_actionbar);
		mActionbar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mActionbar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(TagActivity.this, "v25_tag_share");
				if (App.isLogin()) {
					// mDialog comes from BaseActivity; the callback receives the share type the
					// user picked.
					mDialog.setDialogCallback(new CmDialog.Dialogcallback() {

						@Override
						public void dialogFeedback(final int type) {
							showProgress("");
							// Loading the screenshot or the image happens off the main thread. The
							// result travels back as msg.obj, with msg.what carrying the share
							// type.
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = new Message();
									msg.what = type;
									if (type == 1) {
										// Type 1 shares a screenshot of this activity. Other types
										// download the first section's image with "_wx150"
										// appended to its URL, and leave obj null when there is no
										// such URL.
										msg.obj = BitmapTool.snatScreen(TagActivity.this, false);
									} else {
										if (oneFragment != null && !oneFragment.getFirstSecUrl().equals("")) {
											String path = oneFragment.getFirstSecUrl() + "_wx150";
											msg.obj = BitmapTool.url2Byte(path);
										}
									}
									ShareHandler.sendMessage(msg);
								}

							}).start();

						}
					});
					mDialog.showShareDialog();
				} else {
					// Users who are not logged in get the login popup instead of the share dialog.
					CmDialog.loginPop(TagActivity.this);
					return;
				}

			};
		});
	}

	private void updateLabelUI() {
		updateTabs();
		mLabelColor = mTag.getColor();
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setShape(GradientDrawable.OVAL);
		gd.setColor(mLabelColor);
		mLabelIcon.setImageResource(R.drawable.label_shadow_circle);
		mLabelIcon.setBackground(gd);
		mActionbar.setBgColor(Color.TRANSPARENT);
		mLabelName.setText(mTag.pTagName);
		// A null introduction is normalised to "" so the equals checks below cannot throw.
		if (mTag.pTagIntroduce == null) {
			mTag.pTagIntroduce = "";
		}

		String tagDesc = "";
		// If the introduction is empty, the city name is shown with a fixed line. If the tag
		// belongs to a city other than the current one, the city name is prefixed. Otherwise the
		// introduction is shown alone.
		if (mTag.pTagIntroduce.equals("")) {
			tagDesc = CityManager.reflectC2N(mTag.tag_city) + " · " + "这里是一句话介绍";
		} else {
			if (mTag.tag_city != App.getCurCityId()) {
				tagDesc = CityManager.reflectC2N(mTag.tag_city) + " · " + mTag.pTagIntroduce;
			} else {
				tagDesc = mTag.pTagIntroduce;
			}

		}
		mLabelIntroduce.setText(tagDesc);

	}

	private void setListener() {
		// Returning true consumes every touch on the header, so touches on it do not reach the
		// views beneath.
		mCon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		buttonOne.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {

				int targetScaleX = 0;
				switch (index) {
				case 0:
					showSusView(mFragOffset1);
					// This is the first slot's centre offset, the same value InitIndicator
					// computes.
					targetScaleX = paddingleft + center - INDICATORLENGTH / 2;
					break;
				case 1:
					showSusView(mFragOffset2);
					// With the example numbers, the second slot gives 120 + 210 * 3 - 126 = 624.
					targetScaleX = paddingleft + center * 3 - INDICATORLENGTH / 2;
					break;

				default:
					break;
				}
				indicatorAnim(targetScaleX);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	private void indicatorAnim(int targetScaleX) {
		// The animation starts from the indicator's current getX, so a swipe interrupted halfway
		// continues from where the indicator is.
		ObjectAnimator.ofFloat(mIndicator, "translationX", mIndicator.getX(), targetScaleX).setDuration(300).start();
	}

	private void showSusView(int moveToTab) {
		int movetoPosition = moveToTab;
		// Below DISTANCE, the header follows the scroll and every fragment shifts by the same
		// amount. At or above it, the header is clamped and switches to the tag colour with the
		// tag name as title. For example, with DISTANCE 136, an offset of 50 gives y = -50 and an
		// offset of 200 gives -136.
		if (movetoPosition < DISTANCE) {
			mCon.setY(-movetoPosition);
			mCon.setBackgroundResource(R.color.white);
			mActionbar.setBgColor(0x00000000);
			mActionbar.setTitle("");
			mActionbar.setRightIcon(R.drawable.share_icon_black);
			mActionbar.setLeftIcon(R.drawable.back_icon_black);
			mIndicator.setBackgroundColor(mLabelColor);
			setCurState(false);
			for (int i = 0; i < fragmentList.size(); i++) {
				fragmentList.get(i).movePosition(-movetoPosition);
			}
		} else {
			mCon.setY(-DISTANCE);
			mCon.setBackgroundColor(mLabelColor);
			mActionbar.setBgColor(mLabelColor);
			mActionbar.setTitle(mLabelName.getText().toString());
			mActionbar.setRightIcon(R.drawable.share_icon);
			mActionbar.setLeftIcon(R.drawable.back_icon);
			mIndicator.setBackgroundColor(getResources().getColor(R.color.white));
			setCurState(true);
		}
	}

	private void setCurState(boolean isPushed) {
		int index = mViewPager.getCurrentItem();
		// The section list's pin bar follows the pushed state only while page 0 is showing.
		if (index == 0 && oneFragment != null) {
			oneFragment.isShowPinBar(isPushed);
		}
		// With a single tab, the index comes from whichever button is visible. This way an
		// article-only tag (page 0) still highlights buttonTwo.
		if (fragmentList.size() == 1) {
			if (buttonOne.getVisibility() == View.VISIBLE) {
				index = 0;
			} else if (buttonTwo.getVisibility() == View.VISIBLE) {
				index = 1;
			}
		}
		switch (index) {
		case 0:
			if (isPushed) {
				mIndicator.setBackgroundColor(getResources().getColor(R.color.white));
				buttonOne.setSelectedWhite();
				buttonTwo.releaseSelectedWhite();
			} else {
				mIndicator.setBackgroundColor(mLabelColor);
				buttonOne.setSelectedNormal(mLabelColor);
				buttonTwo.releaseSelected();
			}
			break;
		case 1:
			if (isPushed) {
				mIndicator.setBackgroundColor(getResources().getColor(R.color.white));
				buttonTwo.setSelectedWhite();
				buttonOne.releaseSelectedWhite();
			} else {
				buttonTwo.setSelectedNormal(mLabelColor);
				buttonOne.releaseSelected();
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Button one always maps to page 0 and button two to page 1.
		case R.id.cus_twcb1:
			changeView(0);
			break;
		case R.id.cus_twcb2:
			changeView(1);
			break;
		}

	}

	private void changeView(int desTab) {
		mViewPager.setCurrentItem(desTab, true);
	}

	private void loadData() {
		GsonRequest<TagInfoBean> requst = new GsonRequest<TagInfoBean>("http://api.share-app.example/v2/tag/view", API.getParamsV25(new Gson().toJson(getTagInfoParam())), TagInfoBean.class, new Response.Listener<TagInfoBean>() {
			@Override
			public void onResponse(TagInfoBean bean) {
				// Only a successful response replaces mTag and rebuilds the UI; a null or
				// unsuccessful bean leaves the current state untouched.
				if (bean != null && bean.isSuccess()) {
					mTag = bean.body.pTagInfo;
					updateLabelUI();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The flag makes the next onResume retry the request.
				isDataInvalid = true;
				CmNotification.warnForNetworkDown();
			}
		});

		query(requst);

	}

	/**
	 * The handler is created as a field while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch the UI.
	 */
	private android.os.Handler ShareHandler = new android.os.Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			hideProgress();
			String title = "";
			String desc = "分享内容";
			// Share types 1, 2 and 3 get the titles below; any other type keeps an empty title and
			// the default description.
			if (msg.what == 1) {

				title = "分享新发现【" + mTag.pTagName + "】" + mTag.pSectionCount + mTag.pDescrible;
			} else if (msg.what == 2) {
				title = "【" + mTag.pTagName + "】" + mTag.pSectionCount + mTag.pDescrible;
				desc = "DemoApp - 特色吃喝玩乐推荐";

			} else if (msg.what == 3) {
				title = "【" + mTag.pTagName + "】" + mTag.pSectionCount + mTag.pDescrible;
			}
			mShareWay = msg.what;
			ShareManager.ShareContent content = new ShareManager.ShareContent();
			content.shareType = msg.what;
			content.title = title;
			// The link embeds the tag id encoded by ShareManager.getBase64Url.
			content.url = String.format(Locale.US, "http://www.share-app.example/tag/%s", ShareManager.getBase64Url(mTag.pTagId));
			content.picObject = msg.obj;
			content.desc = desc;
			ShareManager.shareRoute(TagActivity.this, mWeiboShareAPI, content);
			return false;
		}
	});

	class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {
		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager that every existing page is stale, so pages are
			// recreated whenever the data set changes.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			int currentItem = mViewPager.getCurrentItem();

			// This records the pager's current item after each update pass.
			if (currentItem != currenttab) {
				currenttab = mViewPager.getCurrentItem();
			}
		}
	}

	@Override
	public void onResponse(BaseResponse arg0) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
