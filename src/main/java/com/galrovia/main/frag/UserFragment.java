/*
 * Shows the user's profile page: a header with avatar, counts and actions that slides up above a
 * four-page ViewPager of lists, or a login panel when signed out. onCreate builds the four child
 * fragments and the request params. onCreateView finds the views, then initData wires the action
 * bar, tabs, UI and listeners. Each child fragment reports its scroll offset, and showSusView uses
 * it to slide the header up until it pins, recoloring the action bar and tabs. User data is
 * refetched on every resume and login change, stored in the app config, then rendered by
 * updateUserUI.
 */
package com.galrovia.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.customCom.TextWithCountBar;
import com.galrovia.main.framework.CMActionBar;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.ShareManager;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.UserBean;
import com.galrovia.main.ui.FansActivity;
import com.galrovia.main.ui.FollowsActivity;
import com.galrovia.main.ui.ImagePagerActivity;
import com.galrovia.main.ui.LifersInfoActivity;
import com.galrovia.main.LoginActivity;
import com.galrovia.main.ui.OrderListActivity;
import com.galrovia.main.ui.SettingsAct;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registered as a user-state listener between onCreateView and onDestroyView; it also serves as
 * the click listener for every header view and tab, and as the Weibo response handler.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener
		, CmInterface.OnUsrStateListener,IWeiboHandler.Response {


	ViewPager mViewPager;//滑动的fragment容器
	ArticleListFragment ThreeFragment,FourFragment;
	SectionListFragment oneFragment;//专辑 fragment
	RemarkFragment twoFragment;
	List<BaseFragment> fragmentList;
	private IWeiboShareAPI mWeiboShareAPI;
	private CusCircleImageView mUserIcon;
	private TextView mName,mIntroduce,mFollowCountTx,mFansTCountTx,mLocation,mTvFans,mTvFollow,mFollowBtn;
	private LinearLayout mCon, mFollowLL;
	TextWithCountBar buttonOne, buttonTwo, buttonThree, buttonFour;
	private ImageView mLifer,mGender,mIndicator;//喜生图标 和 性别
	private LinearLayout mFollow ,mFans;
	/**
	 * True while the header is pinned at its highest position; the header's touch listener returns
	 * it, so touches on the header are consumed only while pinned.
	 */
	private boolean mIsPushed;
	private RelativeLayout mLeftSetMenu,mRlNologin, mRlTotal;
	private LinearLayout mLlWeiboLogin,mLlWeixinLogin;
	private View mParentView;
	private CMActionBar mActionbar;
	private final int PUSHED_H = SizeFactory.dp2px(88);
	/**
	 * How far the header can travel before it pins: the user_center_h dimension minus PUSHED_H.
	 * For example, a 600px header with a 264px PUSHED_H gives 336.
	 */
	private int DISTANCE;
	private final int INDICATORLENGTH = SizeFactory.dp2px(53);
	/**
	 * Updated in the adapter's finishUpdate to the pager's current item; it starts at -1 so the
	 * first update always records a tab.
	 */
	int currenttab = -1;
	private Params.UserParam mParam ;
	protected int mShareWay ;
	/**
	 * Half the width of one tab slot in pixels. Tab i is centred at center * (2i + 1).
	 */
	private int center;


	/**
	 * Last scroll offset reported by each of the four pages, kept so that switching pages restores
	 * that page's header position.
	 */
	protected  int mFragOffset1,mFragOffset2,mFragOffset3,mFragOffset4;
	List <TextWithCountBar> TabList;
	private int  mLabelColor ;
	private final int mTabNum = 4;
	/**
	 * Starts as an empty user so the header and tab code has an object to read before the first
	 * successful load.
	 */
	protected CMUser mUser;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(
				getActivity(), "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// Only on recreation is the activity's intent handed to the Weibo API, with this fragment
		// as the response callback.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);
		}
		mUser = new CMUser();
		// Needs getResources, so it is computed here rather than in the field initializer, where
		// PUSHED_H is already set.
		DISTANCE =(int)getResources().getDimension(R.dimen.user_center_h) - PUSHED_H ;
		mLabelColor = getResources().getColor(R.color.app_base);
		TabList = new ArrayList<TextWithCountBar>();
		fragmentList = new ArrayList<BaseFragment>();
		// These instances are used only if the child fragment manager holds no restored page for
		// the same position; see restoredOr.
		oneFragment = SectionListFragment.getItem(getSectionParam(),null);
		twoFragment = (RemarkFragment) RemarkFragment.getItem(0);
		ThreeFragment = (ArticleListFragment) ArticleListFragment.getItem(0,0,0);
		FourFragment = (ArticleListFragment) ArticleListFragment.getItem(0,2,0);
		mParam = new Params.UserParam();

	}

	/**
	 * Query for page 1 of the current user's favorite sections sorted by time, using the current
	 * location and the user token read when the fragment is created.
	 */
	private Params.SectionList getSectionParam(){
		Params.SectionList param = new Params.SectionList();
		param.access_token = App.getConfig().getUserToken();
		param.tag_id = "";
		param.curlat = App.getCurLat();
		param.curlng = App.getCurLng();
		param.curpage = 1;
		param.perpage = CmConstant.PERPAGE;
		param.sortway = "time";
		param.other_uid = 0;
		param.city_id = -1;
		param.cat_type = "favorite";
		return param;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.user_center_main, container, false);
		// Paired with the unregister in onDestroyView, so login changes reach onStateChanged only
		// while a view exists.
		App.registUsrStateListener(this);
		initView();
		return mParentView;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloads the profile on every resume, so counts changed elsewhere show up when returning
		// to this page.
		loadUserInfo();

	}



	private void initView(){
		mTvFans = (TextView)mParentView.findViewById(R.id.tv_fans);
		mTvFollow = (TextView)mParentView.findViewById(R.id.tv_follow);
		mLeftSetMenu = (RelativeLayout)mParentView.findViewById(R.id.rl_user_center_left_menu);
		mRlNologin = (RelativeLayout)mParentView.findViewById(R.id.rl_user_center_nologin);
		mRlTotal= (RelativeLayout)mParentView.findViewById(R.id.rl_total);
		mLlWeiboLogin = (LinearLayout)mParentView.findViewById(R.id.ll_weibo_login);
		mLlWeixinLogin = (LinearLayout)mParentView.findViewById(R.id.ll_weixin_login);
		mName = (TextView ) mParentView.findViewById(R.id.tv_uname);
		mIntroduce = (TextView ) mParentView.findViewById(R.id.tv_profile_introduce);
		mLocation = (TextView ) mParentView.findViewById(R.id.tv_profile_location);
		mLifer = (ImageView) mParentView.findViewById(R.id.iv_lifer);
		mFollowCountTx = (TextView) mParentView.findViewById(R.id.tv_follow_count);
		mFansTCountTx =(TextView ) mParentView.findViewById(R.id.tv_fans_count);
		mFollowBtn = (TextView)mParentView.findViewById(R.id.tv_add_follow);
		mFollowLL = (LinearLayout)mParentView.findViewById(R.id.ll_add_follow);
		mGender = (ImageView)mParentView.findViewById(R.id.iv_gender);
		mUserIcon = (CusCircleImageView) mParentView.findViewById(R.id.iv_label_icon);
		mCon = (LinearLayout) mParentView.findViewById(R.id.ll_header_con);
		buttonOne = (TextWithCountBar) mParentView.findViewById(R.id.cus_twcb1);
		buttonTwo = (TextWithCountBar) mParentView.findViewById(R.id.cus_twcb2);
		buttonThree = (TextWithCountBar) mParentView.findViewById(R.id.cus_twcb3);
		buttonFour = (TextWithCountBar) mParentView.findViewById(R.id.cus_twcb4);
		mViewPager = (ViewPager) mParentView.findViewById(R.id.viewpager);
		mIndicator = (ImageView)mParentView.findViewById(R.id.iv_indicator);
		mFollow = (LinearLayout)mParentView.findViewById(R.id.ll_follow);
		mFans = (LinearLayout)mParentView.findViewById(R.id.ll_fans);
		initData();
	}

	/**
	 * Renders mUser into the header only when logged in; the follow and fans rows become clickable
	 * only when their counts are above zero.
	 */
	private void updateUserInfo(){
		if(App.isLogin()){
			UILManager.displayUnlogin52(mUser.getAvatar200(), mUserIcon);
			Helper.setLiferIcon(mUser, mLifer, 57);
			mName.setText(mUser.pName);
			// Null is replaced by an empty string, so the equals check below cannot throw and an
			// empty signature shows the placeholder prompt in a muted color.
			if(mUser.pSignature == null){
				mUser.pSignature = "";
			}
			if(mUser.pSignature.equals("")){
				mIntroduce.setTextColor(getResources().getColor(R.color.filter_count));
				mIntroduce.setText(getResources().getString(R.string.self_introduce));
			}else{
				mIntroduce.setTextColor(getResources().getColor(R.color.find_item));
				mIntroduce.setText(mUser.pSignature);
			}
			mLocation.setText(mUser.pProvince + " " + mUser.pArea);
			// The follow button is restyled as an order-list entry; its click opens
			// OrderListActivity in onClick.
			mFollowBtn.setCompoundDrawablePadding(0);
			mFollowBtn.setCompoundDrawables(null, null, null,null);
			mFollowBtn.setText(getResources().getString(R.string.my_order_list));
			mFollowBtn.setTextColor(getResources().getColor(R.color.app_base));
			mFollowLL.setBackgroundResource(R.drawable.my_order_info);
			if(mUser.pFollowCount >0){
				mTvFollow.setTextColor(getResources().getColor(R.color.app_base));
				mFollowCountTx.setText(""+mUser.pFollowCount);
				mFollowCountTx.setVisibility(View.VISIBLE);
				mFollow.setClickable(true);
			}else{
				mTvFollow.setTextColor(getResources().getColor(R.color.find_item));
				mFollow.setClickable(false);
				mFollowCountTx.setVisibility(View.GONE);
			}
			if(mUser.pFansCount >0){
				mTvFans.setTextColor(getResources().getColor(R.color.app_base));
				mFansTCountTx.setText(""+mUser.pFansCount);
				mFansTCountTx.setVisibility(View.VISIBLE);
				mFans.setClickable(true);
			}else {
				mTvFans.setTextColor(getResources().getColor(R.color.find_item));
				mFans.setClickable(false);
				mFansTCountTx.setVisibility(View.GONE);
			}
			if(mUser.isMale()){
				mGender.setBackgroundResource(R.drawable.user_center_male);
			}else {
				mGender.setBackgroundResource(R.drawable.user_gender_female);
			}
		updateTabs();
		}
	}
	/**
	 * Rereads the user from the app config each time, so it shows whatever loadUserInfo last
	 * stored.
	 */
	private void updateUserUI(){
		if(App.isLogin()){
			mUser = App.getConfig().getUesr();
			mRlTotal.setVisibility(View.VISIBLE);
			mRlNologin.setVisibility(View.GONE);
			updateUserInfo();
		}else{
			mRlTotal.setVisibility(View.GONE);
			mRlNologin.setVisibility(View.VISIBLE);
		}

	}
	/**
	 *分类初始化 , 加载第一个tab
	 */
	private void initData() {
		// Both lists are cleared because initTabs appends to them and initView runs each time the
		// view is created.
		fragmentList.clear();
		TabList.clear();
		// The action bar and tabs must exist before updateUserUI and showSusView, which recolor
		// them and read TabList and the pager.
		initActionBar();
		initTabs();
		updateUserUI();
		// Resets the header to its unscrolled position and selects the style of the current tab.
		showSusView(0);
		setListener();
	}


	private void initTabs() {
		initIndicator();//初始化 指示器位置
		// Reused fragments are assigned back to the fields so that setListener, which runs later,
		// attaches scroll listeners to the pages actually shown.
		oneFragment = (SectionListFragment) restoredOr(0, oneFragment);
		twoFragment = (RemarkFragment) restoredOr(1, twoFragment);
		ThreeFragment = (ArticleListFragment) restoredOr(2, ThreeFragment);
		FourFragment = (ArticleListFragment) restoredOr(3, FourFragment);
			TabList.add(buttonOne);
			fragmentList.add(oneFragment);
			TabList.add(buttonTwo);
			fragmentList.add(twoFragment);
			TabList.add(buttonThree);
			fragmentList.add(ThreeFragment);
			TabList.add(buttonFour);
			fragmentList.add(FourFragment);
		// A limit of 3 keeps all four pages alive, so each keeps its scroll state and receives
		// movePosition calls from showSusView.
		mViewPager.setOffscreenPageLimit(mTabNum - 1);
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(getChildFragmentManager()));
	}

	/**
	 * FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position> and reuses a
	 * page it finds under that tag instead of calling getItem. Looking the tag up here returns
	 * that restored page, or the new one when none exists.
	 */
	private BaseFragment restoredOr(int position, BaseFragment created) {
		Fragment f = getChildFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.viewpager + ":" + position);
		return f instanceof BaseFragment ? (BaseFragment) f : created;
	}
	/**
	 * 初始化指示器移动位置
	 */
	private void initIndicator() {
		// With a 1080px screen and four tabs, center = 1080 / 8 = 135, and the indicator is placed
		// so its midpoint sits at 135, above the first tab.
		center = SizeFactory.getScreenWidth() / (mTabNum * 2);//center点设置
		mIndicator.setX(center - INDICATORLENGTH / 2);
	}

	private void initActionBar(){
		mActionbar = (CMActionBar) mParentView.findViewById(R.id.cm_actionbar);
		mActionbar.setLeftIcon(R.drawable.me_settings_black);
		mActionbar.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingsAct.class);
				startActivity(intent);
			}
		});
		mActionbar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(App.isLogin()){
					// Sharing needs a logged-in user; the dialog's chosen position is passed to
					// ShareManager, which reports back through ShareHandler, and that is where the
					// progress shown here is hidden.
					mDialog.setDialogCallback(new CmDialog.Dialogcallback() {
						@Override
						public void dialogFeedback(int position) {
							showProgress("");
							String path = mUser.pAvatar;
							ShareManager.share(position, path, ShareHandler);
						}
					});
					mDialog.showShareDialog();
				}else{
					CmDialog.loginPop(getActivity());
				}
			}

		});
	}

	/**
	 * Animates translationX from the indicator's current x to the given pixel position over 300
	 * ms; the name says scale, but the value is a position.
	 */
	private void indicatorAnim(int targetScaleX){
		ObjectAnimator.ofFloat(mIndicator, "translationX", mIndicator.getX(),
				targetScaleX).setDuration(300).start();
	}

	private void setListener() {
		mCon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mIsPushed;
			}
		});
		mLeftSetMenu.setOnClickListener(this);
		mLlWeixinLogin.setOnClickListener(this);
		mLlWeiboLogin.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
		mFollowLL.setOnClickListener(this);
		mFollow.setOnClickListener(this);
		mFans.setOnClickListener(this);
		buttonOne.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);
		buttonThree.setOnClickListener(this);
		buttonFour.setOnClickListener(this);
		// Selecting a page restores that page's saved offset into the header, moves the indicator
		// to the centre of the tab and logs an analytics event.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				int targetScaleX = 0;
				switch (index) {
					case 0:
						showSusView(mFragOffset1);
						targetScaleX = center - INDICATORLENGTH / 2;
						MobclickAgent.onEvent(getActivity(), "v25_user_slide2section");
						break;
					case 1:
						showSusView(mFragOffset2);
						// Tab 1 is centred at 3 * center. With center 135 that is 405, so the
						// indicator's left edge goes to 405 minus half its length.
						targetScaleX = center * 3 - INDICATORLENGTH / 2;
						MobclickAgent.onEvent(getActivity(), "v25_user_slide2remark");
						break;
					case 2:
						showSusView(mFragOffset3);
						targetScaleX = center * 5 - INDICATORLENGTH / 2;
						MobclickAgent.onEvent(getActivity(), "v25_user_slide2article");
						break;
					case 3:
						showSusView(mFragOffset4);
						targetScaleX = center * 7 - INDICATORLENGTH / 2;
						MobclickAgent.onEvent(getActivity(), "v25_user_slide2zan");
						break;

					default:
						break;
				}
				indicatorAnim(targetScaleX);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Each page reports its own scroll offset, but only the visible page's report is stored
		// and applied, so off-screen pages cannot move the header.
		oneFragment.setOnMyScrollListener(new CmInterface.onMyScrollListener() {

			@Override
			public void onMyScroll(int offset) {
				if (mViewPager.getCurrentItem() == 0) {
					mFragOffset1 = offset;
					showSusView(mFragOffset1);
				}
			}
		});
		twoFragment.setOnMyScrollListener(new CmInterface.onMyScrollListener() {

			@Override
			public void onMyScroll(int offset) {
				if (mViewPager.getCurrentItem() == 1) {
					mFragOffset2 = offset;
					showSusView(mFragOffset2);
				}
			}
		});
		ThreeFragment.setOnMyScrollListener(new CmInterface.onMyScrollListener() {

			@Override
			public void onMyScroll(int offset) {
				if (mViewPager.getCurrentItem() == 2) {
					mFragOffset3 = offset;
					showSusView(mFragOffset3);
				}
			}
		});
		FourFragment.setOnMyScrollListener(new CmInterface.onMyScrollListener() {

			@Override
			public void onMyScroll(int offset) {
				if (mViewPager.getCurrentItem() == 3) {
					mFragOffset4 = offset;
					showSusView(mFragOffset4);
				}
			}
		});

	}
	/**
	 * Runs only when logged in. On a successful response the user replaces mUser, is saved to the
	 * app config and is rendered; a null, failed or errored response leaves the screen unchanged.
	 */
	private void loadUserInfo(){
		if(App.isLogin()){
		// The parameters are the JSON from getParams wrapped by API.getParamsV25, and query sends
		// the request.
		query(
				new GsonRequest<UserBean>("https://apiv25.sample.example/v2/user/info",API.getParamsV25(getParams()),
						UserBean.class, new Response.Listener<UserBean>() {
					@Override
					public void onResponse(UserBean response) {
						if(response != null && response.isSuccess()){
							mUser = response.body.pUser;
							App.getConfig().setUesr(mUser);
							updateUserUI();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));
	}
	}
	/**
	 * Each tab shows its count badge only for a positive count; zero or negative hides it.
	 */
	private void updateTabs(){

		if(mUser.pFavCount > 0){
			buttonOne.setCountVisible(View.VISIBLE);
			buttonOne.setCount(mUser.pFavCount);
		}else{
			buttonOne.setCountVisible(View.GONE);

		}
		if(mUser.pRemarkCount > 0){
			buttonTwo.setCountVisible(View.VISIBLE);
			buttonTwo.setCount(mUser.pRemarkCount);
		}else{
			buttonTwo.setCountVisible(View.GONE);

		}
		if(mUser.pArticleCount > 0){
			buttonThree.setCountVisible(View.VISIBLE);
			buttonThree.setCount(mUser.pArticleCount);
		}else{
			buttonThree.setCountVisible(View.GONE);
		}
		if(mUser.pArticleLikeCount > 0){
			buttonFour.setCountVisible(View.VISIBLE);
			buttonFour.setCount(mUser.pArticleLikeCount);
		}else{
			buttonFour.setCountVisible(View.GONE);
		}
	}

	/**
	 * Receives the share target in msg.what and the prepared picture in msg.obj, then builds the
	 * share content and hands it to ShareManager.shareRoute together with the Weibo API.
	 */
	private Handler ShareHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			hideProgress();
			// As in updateUserInfo, a null signature is turned into an empty one so the
			// description can be built; an empty signature gets a fixed slogan after the name.
			if (mUser.pSignature == null) {
				mUser.pSignature = "";
			}
			String introduce;
			if (mUser.pSignature.equals("")) {
				introduce = mUser.pName + "来自示例 - 爱喜欢的人，找想要的生活";
			} else {
				introduce = mUser.pName + " - " + mUser.pSignature;
			}
			mShareWay = msg.what;
			ShareManager.ShareContent content = new ShareManager.ShareContent();
			content.shareType = msg.what;
			content.title = getResources().getString(R.string.share_user_title);
			// The shared url carries the user id as encoded by ShareManager.getBase64Url.
			content.url = String.format(Locale.US, "http://www.sample.example/er/%s", ShareManager.getBase64Url(mUser.pUID));
			content.picObject = msg.obj;
			content.desc = introduce;
			ShareManager.shareRoute(getActivity(), mWeiboShareAPI, content);
			// Returning false lets the Handler's own handleMessage also run after this callback.
			return false;
		}
	});



	/**
	 * Refreshes the token, uid and city in the reused mParam before each call, so every request is
	 * serialized with the current login state.
	 */
	public  String getParams() {
		mParam.access_token = App.getConfig().getUserToken();
		mParam.other_uid = App.getConfig().getUID();
		mParam.city_id = App.getCurCityId();

		return new Gson().toJson(mParam);
	}
	/**
	 * The argument is a scroll offset in pixels, not a tab index. Below DISTANCE, the header moves
	 * up by that amount and every page is shifted by the same amount. At or above it, the header
	 * is pinned at -DISTANCE, the user's name is shown as the title, and the pages are not moved.
	 */
	private void showSusView(int moveToTab){
		Log.i("height", moveToTab+"ss");
		int movetoPosition = moveToTab;
		// With DISTANCE 336, an offset of 120 moves the header to y = -120 with the light style;
		// an offset of 400 pins it at -336 with the colored style.
		if(movetoPosition < DISTANCE){
			mCon.setY(-movetoPosition);
			mCon.setBackgroundResource(R.color.white);
			mActionbar.setBgColor(0);
			mActionbar.setTitle("");
			mActionbar.setRightIcon(R.drawable.share_icon_black);
			mActionbar.setLeftIcon(R.drawable.me_settings_black);
			mIndicator.setBackgroundColor(mLabelColor);
			mIsPushed = false;
			setCurState(false);
			for(int i = 0; i<fragmentList.size(); i++){
				fragmentList.get(i).movePosition(-movetoPosition);
			}
		}else{
			mCon.setY(-DISTANCE);
			mCon.setBackgroundColor(mLabelColor);
			mActionbar.setBgColor(mLabelColor);
			mActionbar.setTitle(mName.getText().toString());
			mActionbar.setRightIcon(R.drawable.share_icon);
			mActionbar.setLeftIcon(R.drawable.me_settings_white);
			mIndicator.setBackgroundColor(getResources().getColor(R.color.white));
			mIsPushed = true;
			setCurState(true);
		}

	}
	/**
	 * Only the first page is told whether to show its pin bar. Each of the four tabs is styled as
	 * selected or not, in white when pinned and in the label color otherwise.
	 */
	private void setCurState(boolean isPushed){
		int index = mViewPager.getCurrentItem();
		if(index==0 && oneFragment !=null){
			oneFragment.isShowPinBar(isPushed);
		}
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
	/**
	 * Serves pages straight from fragmentList, so the list must be filled before the adapter is
	 * set.
	 */
	class MyFrageStatePagerAdapter extends FragmentPagerAdapter {
	public MyFrageStatePagerAdapter(FragmentManager fm) {
	super(fm);
	}

	@Override
	public Fragment getItem(int position) {
	return  fragmentList.get(position);
	}

	@Override
	public int getCount() {
	return fragmentList.size();
	}

	@Override
	public void finishUpdate(ViewGroup container) {
	super.finishUpdate(container);
	int currentItem = mViewPager.getCurrentItem();
	if(currentItem != currenttab)
	{
	// 更改刷新的标志
	currenttab = mViewPager.getCurrentItem();
	}

	}
	}
	@Override
	public void onClick(View v) {
		if (v != null) {
			Intent mIntent = new Intent();
			switch (v.getId()) {
				case R.id.iv_label_icon:
					// An avatar tap opens the profile info screen for a user with pIsExpUser of 1,
					// passing the user as JSON; otherwise it opens the image viewer with the
					// avatar as the only picture.
					if(mUser.pIsExpUser == 1){
						String from_user_json = new Gson().toJson(mUser);
						mIntent.putExtra("from_other", from_user_json);
						mIntent.setClass(getActivity(), LifersInfoActivity.class);
						startActivity(mIntent);
					}else{
						ArrayList<String> urls = new ArrayList<String>();
						urls.add(mUser.pAvatar);
						mIntent.setClass(getActivity(), ImagePagerActivity.class);
						mIntent.putStringArrayListExtra("piclist", urls);
						startActivity(mIntent);
					}

					break;
				case R.id.cus_twcb1://专辑
					changeView(0);
					break;
				case R.id.cus_twcb2://评测tab
					changeView(1);
					break;
				case R.id.rl_user_center_left_menu:
					mIntent.setClass(getActivity(), SettingsAct.class);
					startActivity(mIntent);
					break;
				case R.id.ll_weixin_login:
					// Sends a WeChat auth request with the snsapi_userinfo scope. No result is
					// handled in this class.
					IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
					api.registerApp("YOUR_WECHAT_APP_ID");
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_login";
					api.sendReq(req);
					break;
				case R.id.ll_weibo_login:
					mIntent.setClass(getActivity(), LoginActivity.class);
					getActivity().startActivity(mIntent);
					break;
				case R.id.ll_follow:
					// Both the follow and fans screens are opened for the current user's id; these
					// rows only respond when their counts are positive.
					mIntent.putExtra("user_id", mUser.pUID);
					mIntent.setClass(getActivity(), FollowsActivity.class);
					startActivity(mIntent);
					break;
				case R.id.ll_fans:
					mIntent.putExtra("user_id", mUser.pUID);
					mIntent.setClass(getActivity(), FansActivity.class);
					startActivity(mIntent);
					break;
				case R.id.ll_add_follow:
					mIntent.setClass(getActivity(),OrderListActivity.class);
					startActivity(mIntent);
					break;
				case R.id.cus_twcb3://文章
					changeView(2);
					break;
				case R.id.cus_twcb4://喜欢
					changeView(3);
					break;
				default:
					break;
			}

		}
	}
	private void changeView(int desTab){
		// A smooth scroll to the tab. A page change then also runs onPageSelected, which moves the
		// header and the indicator and logs the event.
		int before = mViewPager.getCurrentItem();
		mViewPager.setCurrentItem(desTab, true);
		// When the pager was already on the target tab, no page-change event fires, so the
		// analytics event is logged here instead.
		if (before != desTab) {
			return;
		}
		switch (desTab) {
			case 0:
				MobclickAgent.onEvent(getActivity(), "v25_user_slide2section");
				break;
			case 1:
				MobclickAgent.onEvent(getActivity(), "v25_user_slide2remark");
				break;
			case 2:
				MobclickAgent.onEvent(getActivity(), "v25_user_slide2article");
				break;
			case 3:
				MobclickAgent.onEvent(getActivity(), "v25_user_slide2zan");
				break;
		}
	}

	@Override
	public void onStateChanged() {
		// On login the pager gets a new adapter over the same fragment list, the indicator returns
		// to the first tab's position, and the profile is reloaded. On logout only the login panel
		// is shown.
		if (App.isLogin()) {
			mViewPager.removeAllViews();
			mViewPager.setAdapter(new MyFrageStatePagerAdapter(getChildFragmentManager()));
			initIndicator();
			loadUserInfo();

		} else {
			updateUserUI();

		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops login-state callbacks once the view is gone, since onStateChanged touches the
		// pager and other views.
		App.unregistUsrStateListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResponse(BaseResponse arg0) {

	}

}
