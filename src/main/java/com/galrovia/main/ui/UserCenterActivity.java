/*
 * Shows one user's profile page: a header with avatar, name, signature, location and follow and
 * fan counts, above a four-page ViewPager of that user's sections, remarks and two article lists.
 * onCreate reads the target user id and starting tab from the intent and builds the four
 * fragments. initView then binds the views, and initData wires the action bar, tabs, listeners and
 * first tab before loadUserInfo fetches the user for updateUserUI. Each page reports its scroll
 * offset, and showSusView slides the header up until it pins, restyling the action bar, tabs and
 * indicator. Sharing runs from the action bar dialog through ShareManager into ShareHandler, and
 * following runs through APIManager into setFollow.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.galrovia.main.frag.RemarkFragment;
import com.galrovia.main.frag.SectionListFragment;
import com.galrovia.main.framework.CMActionBar;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.DataProvider;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.APIManager;
import com.galrovia.main.manager.ShareManager;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.UserBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class UserCenterActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {
	private TextView mFansTCountTx,mFollowCountTx,mTvFans,mTvFollow;
	private TextView mFollowBtn;
	private ImageView mIndicator;
	private ImageView  mLifer,mUserIcon,mGender;
	
	private LinearLayout mFollowLL,mFollow,mFans;
	private LinearLayout mCon;
	private TextView mLocation,mName,mIntroduce;
	private CMActionBar mActionbar;
	private boolean mIsFollow;
	/**
	 * Height in pixels that the header keeps visible once pinned; onCreate subtracts it from the
	 * header dimension to get DISTANCE.
	 */
	private final int PUSHED_H = SizeFactory.dp2px(88);
	/**
	 * Scroll offset at which the header pins, set in onCreate as header height minus PUSHED_H; for
	 * example a 300 px header with PUSHED_H of 176 px gives 124.
	 */
	private int DISTANCE ;
	/**
	 * Indicator width in pixels; half of it is subtracted from a tab's center so the indicator
	 * sits centered under that tab.
	 */
	private final int INDICATORLENGTH = SizeFactory.dp2px(53);
	/**
	 * Share type of the last share, copied from msg.what in ShareHandler.
	 */
	protected int mShareWay;
	ArticleListFragment FourFragment;
	ArticleListFragment ThreeFragment;
	RemarkFragment twoFragment;
	SectionListFragment oneFragment;
	/**
	 * Last page recorded by the adapter's finishUpdate; it is -1 until the first update.
	 */
	int currenttab = -1;
	TextWithCountBar buttonOne,buttonTwo,buttonThree,buttonFour;
	List<TextWithCountBar> TabList;
	List<BaseFragment> fragmentList;
	ViewPager mViewPager ;
	static DataProvider mProvider;
	private int mIndex;
	private IWeiboShareAPI  mWeiboShareAPI;
	private Params.UserParam mParam;
	public int mOtherId;
	private int mLabelColor;
	/**
	 * Sets the indicator spacing, the pager's offscreen limit and the loop bound in setCurState,
	 * so it must match the four entries that initTabs adds.
	 */
	private int mTabNum = 4;
	/**偏移量*/
	protected int mFragOffset1;
	/**
	 * Each offset holds the last scroll position reported by one page while it was showing, so
	 * onPageSelected can restore the header position for that page.
	 */
	protected int mFragOffset2;
	protected int mFragOffset3;
	protected int mFragOffset4;
	protected CMUser mUser;
	/**
	 * Half the width of one tab in pixels; tab k is centered at center times (2k+1).
	 */
	private int center;
	/**
	 * Starts true so the first onResume calls loadUserInfo.
	 */
	private boolean isFirstIn = true;
	/**
	 * When true, the next onResume reloads the user; it is cleared after each reload.
	 */
	private boolean isDataInvalid = false;
	
	//分享的handler
	private Handler ShareHandler = new Handler(new Handler.Callback() {

		
		// msg.what carries the share type and msg.obj the picture for the share; the progress
		// shown by the dialog callback is closed first.
		@Override
		public boolean handleMessage(Message msg) {
			hideProgress();
			
			// A null signature becomes an empty string so the equals check below cannot fail on
			// it.
			if (mUser.pSignature==null) {
				mUser.pSignature = "";
			}
			
			String content;
			
			// With no signature the description is the name followed by a fixed tagline; otherwise
			// it is the name, a dash and the signature.
			if (mUser.pSignature.equals("")) {
				content = mUser.pName+"来自悦途 - 爱喜欢的人，找想要的生活";
			}else {
				content = mUser.pName+ " - " + mUser.pSignature;
			}
			
			mShareWay = msg.what;
			ShareManager.ShareContent shareContent = new ShareManager.ShareContent();
			shareContent.shareType = msg.what;
			shareContent.title = getResources().getString(R.string.share_user_title);
			// The shared link carries the user's uid in the Base64 form returned by
			// ShareManager.getBase64Url.
			shareContent.url = String.format(Locale.US, "http://www.yuetu.example/er/%s", ShareManager.getBase64Url(mUser.pUID));
			shareContent.picObject = msg.obj;
			shareContent.desc = content;
			ShareManager.shareRoute(UserCenterActivity.this, mWeiboShareAPI, shareContent);
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_main);
		// An empty CMUser is set first so the share and click handlers have an object before the
		// server response replaces it.
		mUser = new CMUser();
		if (getIntent()!= null) {
			// Both extras default to 0, so without them the first tab is shown and the request
			// asks for user id 0.
			mIndex = getIntent().getIntExtra("user_index", 0);
			mOtherId = getIntent().getIntExtra("user_id", 0);
		}
		DISTANCE = (int) getResources().getDimension(R.dimen.user_center_h)-PUSHED_H;
		// The share API is registered on every create, but a Weibo response in the intent is
		// handled only when the activity is recreated from saved state.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(UserCenterActivity.this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		if(savedInstanceState!= null){
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		mLabelColor = getResources().getColor(R.color.app_base);
		TabList = new ArrayList<TextWithCountBar>();
		fragmentList = new ArrayList<BaseFragment>();
		// The four pages are built with the id read from the intent above.
		oneFragment = SectionListFragment.getItem(getSectionParam(), null);
		twoFragment = (RemarkFragment) RemarkFragment.getItem(mOtherId);
		ThreeFragment = (ArticleListFragment) ArticleListFragment.getItem(0, 0, mOtherId);
		FourFragment = (ArticleListFragment) ArticleListFragment.getItem(0, 2, mOtherId);
		mParam = new Params.UserParam();
		// initView has to run after the fragments exist, because initTabs and setListener use
		// them.
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A push notification carrying another user_id reopens this page for that user.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		LogUtils.d("TPush", "onResumeXGPushClickedResult:" + click);
		if (click!= null) {
			String CustomContent = click.getCustomContent();
			if(CustomContent != null && CustomContent.length()!= 0){
				JSONObject obj;
				try {
					obj = new JSONObject(CustomContent);
					
					if (!obj.isNull("user_id")) {
						// Integer.parseInt is applied to the string value, so "user_id" must hold
						// a decimal integer.
						int pushedId = Integer.parseInt(obj.getString("user_id"));
						// The return skips the reload for this instance, which is finishing.
						if (pushedId != mOtherId) {
							Intent intent = new Intent(this, UserCenterActivity.class);
							intent.putExtra("user_id", pushedId);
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
		// Loads on the first resume or when the data was marked stale; resetting both flags makes
		// later resumes skip the request.
		if(isFirstIn || isDataInvalid){
			loadUserInfo();
			isFirstIn = false;
			isDataInvalid = false;
		}
	}
	
	
	

	
	/**
	 * 生成section请求参数
	 * @return 参数
	 */
	private Params.SectionList getSectionParam() {
		// Requests the first page of the user's favorites, sorted by time, with no tag filter and
		// city -1, at the current location.
		Params.SectionList param = new Params.SectionList();
		param.access_token = App.getConfig().getUserToken();
		param.tag_id = "";
		param.curlat = App.getCurLat();
		param.curlng = App.getCurLng();
		param.curpage = 1;
		param.perpage = CmConstant.PERPAGE;
		param.sortway = "time";
		param.other_uid = mOtherId;
		param.city_id = -1;
		param.cat_type = "favorite";
		return param;
	}
	

	
	private void initView() {
		mTvFans = (TextView) findViewById(R.id.tv_fans);
		mTvFollow= (TextView) findViewById(R.id.tv_follow);
		mName =  (TextView) findViewById(R.id.tv_uname);
		mIntroduce =  (TextView) findViewById(R.id.tv_profile_introduce);
		mLocation =  (TextView) findViewById(R.id.tv_profile_location);
		mLifer = (ImageView) findViewById(R.id.iv_lifer);
		mFollowCountTx = (TextView) findViewById(R.id.tv_follow_count);
		mFansTCountTx = (TextView) findViewById(R.id.tv_fans_count);
		mFollowBtn = (TextView) findViewById(R.id.tv_add_follow);
		mFollowLL = (LinearLayout) findViewById(R.id.ll_add_follow);
		mGender = (ImageView) findViewById(R.id.iv_gender);
		mUserIcon = (ImageView) findViewById(R.id.iv_label_icon);
		mCon = (LinearLayout) findViewById(R.id.ll_header_con);
		buttonOne = (TextWithCountBar) findViewById(R.id.cus_twcb1);
		buttonTwo = (TextWithCountBar) findViewById(R.id.cus_twcb2);
		buttonThree = (TextWithCountBar) findViewById(R.id.cus_twcb3);
		buttonFour = (TextWithCountBar) findViewById(R.id.cus_twcb4);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mIndicator = (ImageView) findViewById(R.id.iv_indicator);
		mFollow = (LinearLayout) findViewById(R.id.ll_follow);
		mFans = (LinearLayout) findViewById(R.id.ll_fans);
		// initData needs all these views, so it runs only after every lookup.
		initData();
	}
	
	/**
	 * 更新用户UI
	 */
	private void updateUserUI(){
		if (mUser != null) {
			ImageLoader.getInstance().displayImage(mUser.getAvatar200(), mUserIcon,
					UILManager.getDefaultOptions(R.drawable.unlogin_52));

			// user_type picks the badge image: 0 hides it, 1 and 2 use local drawables, and any
			// other value loads the image from utitle_url.
			int user_type = mUser.user_type;
			
			if(user_type == 0){
				mLifer.setVisibility(View.INVISIBLE);
			}else{
				if(user_type == 1){
					mLifer.setImageResource(R.drawable.collectors_lifer_icon57);
				}else if (user_type == 2) {
					mLifer.setImageResource(R.drawable.collectors_lifehome_icon57);
				}else {
					ImageLoader.getInstance().displayImage(mUser.pExpuserInfo.utitle_url, mLifer,
							UILManager.getDefaultNoLoadOptions(0));
				}
				mLifer.setVisibility(View.VISIBLE);
			}
			mName.setText(mUser.pName);
			if (mUser.pSignature==null) {
				mUser.pSignature = "";
			}
			if (mUser.pSignature.equals("")) {
				mIntroduce.setTextColor(getResources().getColor(R.color.filter_count));
				mIntroduce.setText(getResources().getString(R.string.self_introduce));
			}else {
				mIntroduce.setTextColor(getResources().getColor(R.color.find_item));
				mIntroduce.setText(mUser.pSignature);
			}
			mLocation.setText(mUser.pProvince+" " + mUser.pArea);
			
			// pIsExpUser sets the badge's final visibility, overriding whatever the user_type
			// branch above set.
			int isShow = mUser.pIsExpUser == 1 ? View.VISIBLE:View.GONE;
			mLifer.setVisibility(isShow);
			
			
			// pIsRelation of 1 means the current user already follows this one; the value seeds
			// mIsFollow, which addFollow sends to the server.
			mIsFollow = mUser.pIsRelation == 1 ? true : false;
			setFollow(mIsFollow);
			
			// A zero count hides the number, greys the label and makes the row unclickable.
			if (mUser.pFollowCount>0) {
				mFollowCountTx.setText(""+mUser.pFollowCount);
				mTvFollow.setTextColor(getResources().getColor(R.color.app_base));
				mFollowCountTx.setVisibility(View.VISIBLE);
			}else {
				mTvFollow.setTextColor(getResources().getColor(R.color.find_item));
				mFollowCountTx.setVisibility(View.GONE);
				mFollow.setClickable(false);
			}
			if (mUser.pFansCount>0) {
				mFansTCountTx.setText(""+mUser.pFansCount);
				mTvFans.setTextColor(getResources().getColor(R.color.app_base));
			}else {
				mTvFans.setTextColor(getResources().getColor(R.color.find_item));
				mFans.setClickable(false);
			}
			
			if(mUser.isMale()){
				mGender.setBackgroundResource(R.drawable.user_center_male);
			}else{
				mGender.setBackgroundResource(R.drawable.user_gender_female);
			}
			// The tab counts read the same mUser, so they refresh together with the header.
			updateTabs();
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The action bar and tabs must exist before showSusView restyles them, and setListener
		// must register onPageSelected before changeView so that a nonzero starting tab moves the
		// indicator and header.
		initActionBar();
		initTabs();
		showSusView(0);
		setListener();
		changeView(mIndex);
		loadUserInfo();
	}
	/**初始化tab */
	private void initTabs() {
		TabList.add(buttonOne);
		fragmentList.add(oneFragment);
		TabList.add(buttonTwo);
		fragmentList.add(twoFragment);
		TabList.add(buttonThree);
		fragmentList.add(ThreeFragment);
		TabList.add(buttonFour);
		fragmentList.add(FourFragment);
		initIndicator();
		
		// Set after both lists are filled, because the adapter reads fragmentList for its count
		// and pages.
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
		
		// With four tabs the limit is 3, which keeps all four pages instantiated while switching.
		mViewPager.setOffscreenPageLimit(mTabNum-1);
	}
	/**
	 * 初始化指示器
	 */
	private void initIndicator() {
		// For example a 1080 px screen gives 1080 / 8 = 135, and with a 106 px indicator the first
		// tab's x is 135 - 53 = 82.
		center = SizeFactory.getScreenWidth()/(mTabNum*2);
		mIndicator.setX(center-INDICATORLENGTH/2);
	}
	/**初始化actionbar */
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
				MobclickAgent.onEvent(UserCenterActivity.this, "v25_user_share");
				if(App.isLogin()){
					// The dialog reports the chosen share type, and ShareManager.share receives it
					// together with the avatar path and ShareHandler, which builds the share
					// content.
					mDialog.setDialogCallback(new CmDialog.Dialogcallback() {
						
						@Override
						public void dialogFeedback(int select) {
							showProgress("");
							String path = mUser.pAvatar;
							
							ShareManager.share(select, path, ShareHandler);
						}
					});
					mDialog.showShareDialog();
				}
				else{
					// A user who is not logged in gets the login prompt instead of the share
					// dialog.
					CmDialog.loginPop(UserCenterActivity.this);
				}
			}
		});
		mActionbar.setRight2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addFollow();
			}
		});
	}
	


	/**
	 * 关注/取消关注
	 */
	protected void addFollow() {
		MobclickAgent.onEvent(UserCenterActivity.this, "v25_user_follow");
		// The current state is sent so the call can toggle it; the listener's result becomes the
		// new state and redraws the button and the action bar icon.
		APIManager.followState(UserCenterActivity.this, mUser.pUID, mIsFollow, new CmInterface.onFollowStateListener() {
			@Override
			public void onFollowStateChanged(boolean isFollowed) {
				mIsFollow = isFollowed;
				setFollow(mIsFollow);
			}
		});
	}
	
	/**
	 * One flag selects four resources: the button icon, the button background, the button text and
	 * the action bar's second right icon, which is shown only while the header is pinned.
	 */
	protected void setFollow(boolean isRelation) {
		final int follow_icon = isRelation ? R.drawable.has_followed : R.drawable.add_follow;
		final int follow_ll = isRelation ? R.drawable.followd : R.drawable.follow_btn;
		final String follow_tx = isRelation ? getResources().getString(R.string.followed_tx) : getResources().getString(R.string.follow_tx);
		final int i = isRelation ? R.drawable.user_center_followed : R.drawable.user_center_add_follow;
		mFollowBtn.setCompoundDrawables(Helper.getTextViewIcon(UserCenterActivity.this, follow_icon), null, null, null);
		mFollowBtn.setText(follow_tx);
		mFollowBtn.setTextColor(getResources().getColor(R.color.white));
		mFollowLL.setBackgroundResource(follow_ll);
		mActionbar.setRightIcon2(i);
	}

	private void indicatorAnim(int targetScaleX)
	{
		// Animates translationX from the indicator's current x to the target over 300 ms;
		// targetScaleX holds a pixel position, not a scale.
		ObjectAnimator.ofFloat(mIndicator, "translationX", mIndicator.getX() ,  targetScaleX).setDuration(300).start();
	}

	private void setListener() {
		mUserIcon.setOnClickListener(this);
		mFollowLL.setOnClickListener(this);
		mFollow.setOnClickListener(this);
		mFans.setOnClickListener(this);
		buttonOne.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);
		buttonThree.setOnClickListener(this);
		buttonFour.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Each case moves the header to that page's saved offset and the indicator to
				// center*(2k+1) - INDICATORLENGTH/2; with center 135 and INDICATORLENGTH 106, page
				// 2 gives 675 - 53 = 622. An index outside 0..3 sends the indicator to 0.
				int targetScaleX = 0;
				switch (index) {
					case 0:
						MobclickAgent.onEvent(UserCenterActivity.this, "v25_user_slide2section");
						showSusView(mFragOffset1);
						targetScaleX = center - INDICATORLENGTH/2;
						break;
					case 1:
						MobclickAgent.onEvent(UserCenterActivity.this, "v25_user_slide2remark");
						showSusView(mFragOffset2);
						targetScaleX = center * 3 - INDICATORLENGTH/2;
						break;
					case 2:
						MobclickAgent.onEvent(UserCenterActivity.this, "v25_user_slide2article");
						showSusView(mFragOffset3);
						targetScaleX = center *5 - INDICATORLENGTH/2;
						break;
					case 3:
						MobclickAgent.onEvent(UserCenterActivity.this, "v25_user_slide2zan");
						showSusView(mFragOffset4);
						targetScaleX = center*7 - INDICATORLENGTH/2;
						break;
	
					default:
						break;
				}
				indicatorAnim(targetScaleX);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		oneFragment.setOnMyScrollListener(new CmInterface.onMyScrollListener() {
			@Override
			public void onMyScroll(int offset) {
				// Offsets from a page that is not showing are dropped without being stored, so
				// only the visible page moves the header.
				if(mViewPager.getCurrentItem()== 0){
					mFragOffset1 = offset;
					showSusView(mFragOffset1);
				}
			}
		});
		
		twoFragment.setOnMyScrollListener(new CmInterface.onMyScrollListener() {
			@Override
			public void onMyScroll(int offset) {
				if(mViewPager.getCurrentItem()== 1){
				mFragOffset2 = offset;
				showSusView(mFragOffset2);
				}
			}
		});
		
		ThreeFragment.setOnMyScrollListener(new CmInterface.onMyScrollListener() {
			@Override
			public void onMyScroll(int offset) {
				if(mViewPager.getCurrentItem()== 2){
				mFragOffset3 = offset;
				showSusView(mFragOffset3);
				}
			}
		});
		
		FourFragment.setOnMyScrollListener(new CmInterface.onMyScrollListener() {
			@Override
			public void onMyScroll(int offset) {
				if(mViewPager.getCurrentItem()== 3){
				mFragOffset4 = offset;
				showSusView(mFragOffset4);
				}
			}
		});
		
	}
	/**
	 * 载用户信息
	 */
	private void loadUserInfo() {
		query(new GsonRequest<UserBean>("http://apiv25.yuetu.example/v2/user/info",API.getParamsV25(getRequestParams()), UserBean.class, new Response.Listener<UserBean>() {
			@Override
			public void onResponse(UserBean bean) {
				// A null or failed response leaves mUser and the UI as they were, and network
				// errors are ignored below.
				if (null == bean || !bean.isSuccess()) {
					return;
				}
				// The whole mUser is replaced, so pSignature is normalized again by the next
				// updateUserUI or share.
				mUser = bean.body.pUser;
				updateUserUI();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}));
	}
	/**
	 * Serves the fragments already built in onCreate, in fragmentList order, rather than creating
	 * new ones.
	 */
	class MyFrageStatePagerAdapter extends FragmentPagerAdapter{


		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			return fragmentList.size();
		}
		
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// Once the pager finishes an update, the page it is showing is copied into currenttab.
			int currentItem = mViewPager.getCurrentItem();
			if(currentItem != currenttab){
				currenttab = mViewPager.getCurrentItem();
			}
		}
	}
	//更新按钮状态
	private void updateTabs() {
		// pFavCount feeds tab one; when tab one is showing, the section fragment's city view is
		// hidden for a zero count and shown otherwise.
		if (mUser.pFavCount>0) {
			buttonOne.setCountVisible(View.VISIBLE);
			buttonOne.setCount(mUser.pFavCount);
			int index = mViewPager.getCurrentItem();
			if(index == 0 && oneFragment != null){
				oneFragment.setCityGone(false);
			}
		}else {
			buttonOne.setCountVisible(View.GONE);
			int index = mViewPager.getCurrentItem();
			if(index == 0 && oneFragment != null){
				oneFragment.setCityGone(true);
			}
		}
		
		if (mUser.pRemarkCount>0) {
			buttonTwo.setCountVisible(View.VISIBLE);
			buttonTwo.setCount(mUser.pRemarkCount);
		}else {
			buttonTwo.setCountVisible(View.GONE);
		}
		// Tabs three and four use the article count and the article-like count, and a zero count
		// hides the number.
		if (mUser.pArticleCount>0) {
			buttonThree.setCountVisible(View.VISIBLE);
			buttonThree.setCount(mUser.pArticleCount);
		}else {
			buttonThree.setCountVisible(View.GONE);
		}
		if (mUser.pArticleLikeCount>0) {
			buttonFour.setCountVisible(View.VISIBLE);
			buttonFour.setCount(mUser.pArticleLikeCount);
		}else {
			buttonFour.setCountVisible(View.GONE);
		}
		
	};
    //附加参数
    public String getRequestParams() {
    	// Token, target id and city are refreshed on each call, so the request reflects the
    	// current mOtherId.
    	mParam.access_token  = App.getConfig().getUserToken();
    	mParam.other_uid = mOtherId;
    	mParam.city_id	= App.getCurCityId();
        // The param is serialized to JSON with Gson, and loadUserInfo passes the result through
        // API.getParamsV25.
        Gson mGson = new Gson();
        return mGson.toJson(mParam);
    }
	
	

	private void showSusView(int moveToTab) {
		Log.i("height", moveToTab+"ss");
	    int movetoPosition = moveToTab;
	    // Below DISTANCE the header follows the scroll and every page is shifted by the same
	    // amount; for example with DISTANCE 124, an offset of 50 sets the header's y to -50.
	    if (movetoPosition <DISTANCE) {
	    	mCon.setY(-movetoPosition);
	    	mCon.setBackgroundResource(R.color.white);
	    	mActionbar.setBgColor(0);
	    	mActionbar.setTitle("");
	    	mActionbar.setRightIcon(R.drawable.share_icon_black);
	    	mActionbar.setLeftIcon(R.drawable.back_icon_black);
	    	mActionbar.getRightIcon2().setVisibility(View.INVISIBLE);
	    	mIndicator.setBackgroundColor(mLabelColor);
			setCurState(false);
			
			for(int i = 0;i<fragmentList.size(); i++)
			fragmentList.get(i).movePosition(-movetoPosition);
		} else {
			// At or past DISTANCE the header stays at -DISTANCE, so an offset of 200 with DISTANCE
			// 124 still gives -124, and the pages are not moved further; the header fills with the
			// label color and the action bar shows the name with white icons.
			mCon.setY(-DISTANCE);
			mCon.setBackgroundColor(mLabelColor);
	    	mActionbar.setBgColor(mLabelColor);
	    	mActionbar.setTitle(mName.getText().toString());
			mActionbar.setRightIcon(R.drawable.share_icon);
			mActionbar.setLeftIcon(R.drawable.back_icon);
			mActionbar.getRightIcon2().setVisibility(View.VISIBLE);
			mIndicator.setBackgroundColor(getResources().getColor(R.color.white));
			setCurState(true);
		}
	}

	/**
	 * 设置当前状态
	 * @param isPushed 是否顶至上层
	 */
	private void setCurState(boolean isPushed) {
		 // Only the section fragment has a pin bar, and it is toggled only while that tab is
		 // showing.
		 int index = mViewPager.getCurrentItem();
         if(index == 0 && oneFragment != null){
				oneFragment.isShowPinBar(isPushed);
			}
		// When pinned, the selected tab is drawn white on the colored header; when not, it is
		// drawn in the label color, and every other tab is released.
		for (int i = 0; i < mTabNum; i++) {
			if (isPushed) {
				if (i == index) {
					TabList.get(i).setSelectedWhite();
				} else {
					TabList.get(i).releaseSelectedWhite();
				}
			} else {
				if (i == index) {
					TabList.get(i).setSelectedNormal(mLabelColor);
				} else {
					TabList.get(i).releaseSelected();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v== null) {
			return;
		}
		// One Intent is reused by every branch that opens another screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		// For a user with pIsExpUser 1 the avatar opens LifersInfoActivity; otherwise it opens a
		// full-screen viewer with the avatar as the only image.
		case R.id.iv_label_icon:
			if (mUser!= null) {
				if (mUser.pIsExpUser==1) {
						MobclickAgent.onEvent(this, "v25_user_lifer_click");
						intent.putExtra("user_id", mOtherId);
						intent.setClass(this, LifersInfoActivity.class);
						startActivity(intent);
				}else {
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(mUser.pAvatar);
					intent.setClass(this, ImagePagerActivity.class);
					intent.putStringArrayListExtra("piclist", urls);
					startActivity(intent);
				}
			}
			break;
			
		case R.id.cus_twcb1:		
			changeView(0);
			break;
		case R.id.cus_twcb2:
			changeView(1);
			break;
		case R.id.ll_follow:
			intent.putExtra("user_id", mOtherId);
			intent.setClass(this, FollowsActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_fans:
			intent.putExtra("user_id", mOtherId);
			intent.setClass(this, FansActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_add_follow:
			addFollow();
			break;
		case R.id.cus_twcb3:
			changeView(2);
			break;
		case R.id.cus_twcb4:
			changeView(3);
			break;

		default:
			break;
		}
	}
	
	
	
	
	private void changeView(int desTab) {
		// The pager animates to the tab, and onPageSelected then moves the header and indicator
		// and logs the event.
		int before = mViewPager.getCurrentItem();
		mViewPager.setCurrentItem(desTab,true);
		// For a tab that is already showing, the event is logged below; for any other tab the
		// return leaves the logging to onPageSelected.
		if (before != desTab) {
			return;
		}
		switch (desTab) {
		case 0:
			MobclickAgent.onEvent(this, "v25_user_slide2section");
			break;

		case 1:
			MobclickAgent.onEvent(this, "v25_user_slide2remark");
			break;

		case 2:
			MobclickAgent.onEvent(this, "v25_user_slide2article");
			break;

		case 3:
			MobclickAgent.onEvent(this, "v25_user_slide2zan");
			break;
		}
	}



	@Override
	public void onResponse(BaseResponse baseResp) {
		// Every error code falls to default, so the Weibo share result is received and ignored.
		switch (baseResp.errCode) {
		default:
			return;
		}
	}
}
