/*
 * Runs a three-page swipeable home screen with follow, discover and nearby pages, plus a title bar
 * that picks a city, starts article editing and shows upload progress. onCreate registers the
 * upload broadcast receiver and the App upload and city listeners, which onDestroy removes, and
 * sets up the Weibo share API. onCreateView inflates the layout and then runs initView, initData
 * and setListener in that order. Every programmatic tab switch goes through changeView, and the
 * page-change listener slides the indicator under the selected tab. Upload broadcasts feed
 * updateProgress, and after a successful upload ShareHandler receives the share channel and
 * picture and builds the share content.
 */
package com.galrovia.main.frag;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.adapter.CityAdapter;
import com.galrovia.main.customCom.MapViewPager;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.manager.DraftManager;
import com.galrovia.main.manager.ShareManager;
import com.galrovia.main.manager.UploadManager;
import com.galrovia.main.pojo.Article;
import com.galrovia.main.ui.BaseActivity;
import com.galrovia.main.ui.CmMainAct;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.SizeFactory;
import com.galrovia.main.utils.WAPreferences;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IndexFragment extends BaseFragment implements View.OnClickListener, IWeiboHandler.Response, CmInterface.onUploadStateListener, CmInterface.onCityStateListener {
    public static final int REQUEST_FOR_DETAIL = 13;

    /**
     * Horizontal padding in pixels on each side of the tab strip; InitIndicator subtracts it twice
     * from the screen width before splitting the rest among the tabs.
     */
    private final int paddingleft = SizeFactory.dp2px(71);
    /**
     * Width of the indicator image in pixels; half of it is subtracted from a tab's center so the
     * indicator sits centered under that tab.
     */
    private final int INDICATORLENGTH = SizeFactory.dp2px(29);

    private MapViewPager mViewPager;
    private ImageView mIndicator;
    private LinearLayout mBarLeftMenu;
    private ImageView mReadDot;
    private TextView mTab1, mTab2, mTab3;
    private TextView mLeftTitleMenu;

    private View mParentView;
    /**
     * Half the width of one tab slot, set by InitIndicator; tab i is centered at center * (2i +
     * 1), which is why the code uses 1, 3 and 5 times this value.
     */
    private int center;
    private TextView mRightIcon;
    private Dialog mDialog;
    private CityAdapter mCityAdapter;
    private ListView mCityListView;
    private String mSelectCityName;
    /**
     * True only while changeView is inside setCurrentItem, so an onPageSelected run during that
     * call skips the analytics and unread handling that changeView has already done.
     */
    private boolean mIsChangingView;

    /**
     * City names from the residemenu_popname array minus "全部"; a row position in the city dialog
     * indexes straight into this list.
     */
    private List<String> mCityList;
    List<Fragment> fragmentList;
    List<TextView> tabList;
    /**
     * mTabNum - 1 is the nearby page and mTabNum - 2 the discover page, so with three tabs these
     * are pages 2 and 1.
     */
    private int mTabNum = 3;// 默认三个tab（关注，发现，附近）
    /**
     * Channel of the last share, copied from the message code in ShareHandler.
     */
    protected int mShareWay;
    /**
     * Article from the latest upload broadcast; ShareHandler reads its content and id, so it must
     * be set before a share message arrives.
     */
    protected Article mArticleInfo;
    /**
     * @see IWeiboShareAPI
     */
    private IWeiboShareAPI mWeiboShareAPI;

    // 上传成功后根据分享渠道进行分享
    private Handler ShareHandler = new Handler(new Handler.Callback() {

        // Handles messages for the handler that updateProgress passes to
        // UploadManager.upLoadSuccess: msg.what is the share channel and msg.obj the picture. The
        // progress view is hidden first. Channel 1 replaces the article text with the share title
        // as the description. The link embeds the article id as encoded by
        // ShareManager.getBase64Url, and shareRoute sends the content through the Weibo API
        // created in onCreate.
        @Override
        public boolean handleMessage(Message msg) {
            ((BaseActivity) getActivity()).hideProgress();
            String title = getResources().getString(R.string.share_article_title);
            String desc = mArticleInfo.getContent();
            if (msg.what == 1) {
                desc = getResources().getString(R.string.share_article_title);
            } else if (msg.what == 2) {

            } else if (msg.what == 3) {

            }
            mShareWay = msg.what;
            ShareManager.ShareContent content = new ShareManager.ShareContent();
            content.shareType = msg.what;
            content.title = title;
            content.url = String.format(Locale.US, "http://www.galrovia.com/recommend/%s", ShareManager.getBase64Url(mArticleInfo.pArticleId));
            content.picObject = msg.obj;
            content.desc = desc;
            ShareManager.shareRoute(getActivity(), mWeiboShareAPI, content);

            // Returning false lets Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These listeners and the receiver below are removed again in onDestroy, which ties them
        // to this fragment's lifetime.
        App.registUploadStateListener(this);
        App.registCityStateListener(this);
        // Only the app's own upload service sends this action, so the receiver is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("cm.broadcast.action.upload"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("cm.broadcast.action.upload"));
        }
        mDialog = new Dialog(getActivity(), R.style.loading_dialog_nobg);
        mCityList = new ArrayList<String>();
        String[] array = getResources().getStringArray(R.array.residemenu_popname);
        transferList(array, mCityList);
        // remove drops only the first matching entry and does nothing if the name is absent.
        mCityList.remove("全部");//除去全部

        fragmentList = new ArrayList<Fragment>();
        tabList = new ArrayList<TextView>();
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
        // The API is registered once here, before any share can be routed through it.
        mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

        if (savedInstanceState != null) {
            // 恢复时处理微博分享回调
            mWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.index_frag, container, false);
        // initView must run after inflation because it looks up every view inside mParentView.
        initView();
        return mParentView;
    }

    private void initView() {
        mReadDot = (ImageView) mParentView.findViewById(R.id.iv_item_redicon1);
        mViewPager = (MapViewPager) mParentView.findViewById(R.id.viewpager);
        mIndicator = (ImageView) mParentView.findViewById(R.id.iv_indicator);
        mTab1 = (TextView) mParentView.findViewById(R.id.tv_tab1);
        mTab2 = (TextView) mParentView.findViewById(R.id.tv_tab2);
        mTab3 = (TextView) mParentView.findViewById(R.id.tv_tab3);
        mBarLeftMenu = (LinearLayout) mParentView.findViewById(R.id.title_bar_left_menu);
        mLeftTitleMenu = (TextView) mParentView.findViewById(R.id.tv_left_icon);
        mRightIcon = (TextView) mParentView.findViewById(R.id.tv_right_icon);
        initData();
        setListener();
    }

    private void initData() {
        updateActionBar();
        FollowFragment oneFragment = (FollowFragment) FollowFragment.getItem();
        DiscoverFragment twoFragment = (DiscoverFragment) DiscoverFragment.getItem();
        NearbyFragment ThreeFragment = (NearbyFragment) NearbyFragment.getItem();
        // NearbyFragment reports a city choice: type 0 broadcasts the new city and opens the
        // nearby page, type 1 opens the discover page, and any other type does nothing.
        ThreeFragment.setCitySetListner(new CmInterface.onCitySetListener() {

            @Override
            public void onCitySetChanged(int cityCode, int type) {
                if (type == 0) {
                    App.notifyCityState(cityCode);//转入个人城市改变，发送通知广播
                    changeView(mTabNum - 1);//转入fragment3
                } else if (type == 1) {
                    changeView(mTabNum - 2);//转入fragment2
                }
            }
        });

        // Old pages and both lists are cleared before they are refilled, so running initData again
        // does not add duplicate tabs or fragments.
        mViewPager.removeAllViews();
        mViewPager.removeAllViewsInLayout();
        fragmentList.clear();
        tabList.clear();
        // tabList and fragmentList line up by index: 0 follow, 1 discover, 2 nearby.
        tabList.add(mTab1);//关注
        fragmentList.add(oneFragment);
        tabList.add(mTab2);//发现
        tabList.add(mTab3);//附近
        fragmentList.add(twoFragment);
        fragmentList.add(ThreeFragment);

        // The child fragment manager makes the page fragments children of this fragment rather
        // than of the activity.
        MyFrageStatePagerAdapter mVPAdapter = new MyFrageStatePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mVPAdapter);
        // A limit of mTabNum - 1 (2 for three tabs) keeps every page within range of whichever
        // page is selected, so swiping does not tear pages down.
        mViewPager.setOffscreenPageLimit(mTabNum - 1);
        // InitIndicator runs before setListener installs the page-change listener, so its first
        // changeView cannot trigger indicatorAnim; setX places the indicator instead.
        InitIndicator();
    }

    private void updateActionBar() {
        // The saved city name fills the title; onCityChanged writes the same preference key.
        mSelectCityName = WAPreferences.readPreference(getActivity(), "com.galrovia.main.select_city", "select_city");
        mLeftTitleMenu.setText(mSelectCityName);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_index_city, null);
        mDialog.setContentView(v);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Top-left gravity makes lp.x and lp.y offsets from the screen's top-left corner, which
        // places the dialog just below the city title.
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        dialogWindow.setBackgroundDrawableResource(R.drawable.index_selectcity_bg);
        lp.x = SizeFactory.dp2px(14); // 新位置X坐标
        lp.y = SizeFactory.dp2px(54); // 新位置Y坐标
        dialogWindow.setAttributes(lp);

        mCityListView = (ListView) v.findViewById(R.id.lv_city_list);
        mCityAdapter = new CityAdapter(getActivity(), false, mSelectCityName);
        mCityListView.setAdapter(mCityAdapter);
        mCityAdapter.append(mCityList);
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long position) {
                // A city whose code is 81 logs one extra analytics event before the common path.
                if (CityManager.reflectN2C(mCityList.get(index)) == 81) {
                    MobclickAgent.onEvent(getActivity(), "v25_index_hk_click");
                }
                // The row index works for mCityList because the adapter was filled from that same
                // list; the chosen code goes to the city listeners registered with App, and then
                // the discover page opens.
                App.notifyCityState(CityManager.reflectN2C(mCityList.get(index)));
                changeView(mTabNum - 2);//转入fragment2
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

        initRightIcon();//初始化右边图标请在右边按钮OnClick事件初始化前
    }

    private void initRightIcon() {
        // Draft state 0 shows the edit icon and 1 the failed-upload icon; any other state leaves
        // the background as it is.
        if (DraftManager.getInstance().getDraftState() == 0) {
            //设置正常
            mRightIcon.setBackgroundResource(R.drawable.index_edit);
        } else if (DraftManager.getInstance().getDraftState() == 1) {
            mRightIcon.setBackgroundResource(R.drawable.upload_failed);
        }
    }

    private void InitIndicator() {
        // Example: with a 1080 px screen and a paddingleft of 213 px, (1080 - 426) / 6 = 109, so
        // the tabs are centered at 109, 327 and 545; integer division drops any remainder.
        center = (SizeFactory.getScreenWidth() - paddingleft * 2) / (mTabNum * 2);
        if (mTabNum == 3) {
            // With three tabs the screen opens on discover; with two it opens on the first page.
            mIndicator.setX(center * 3 - INDICATORLENGTH / 2);//默认到第二个发现页面
            changeView(1);
        } else if (mTabNum == 2) {
            mIndicator.setX(center - INDICATORLENGTH / 2);// 两个tab时默认第一页
            changeView(0);
        }

    }

    private void setListener() {
        mBarLeftMenu.setOnClickListener(this);
        mParentView.findViewById(R.id.title_bar_right_menu).setOnClickListener(this);
        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        mTab3.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // An index outside 0..2 leaves desX at 0 and sends the indicator to the left edge.
                int desX = 0;
                switch (arg0) {
                    case 0:
                        // Only swipes reach this block, since changeView sets mIsChangingView and
                        // does the same logging and unread clearing itself.
                        if (!mIsChangingView) {
                            MobclickAgent.onEvent(getActivity(), "v25_index_slide2follow");
                            App.setIsHasUnreadFollow(false);//无论是左滑右滑都改状态
                            setNewFollowState();
                        }
                        desX = center - INDICATORLENGTH / 2;
                        break;
                    case 1:
                        if (!mIsChangingView) {
                            MobclickAgent.onEvent(getActivity(), "v25_index_slide2discovery");
                        }
                        desX = center * 3 - INDICATORLENGTH / 2;
                        break;
                    case 2:
                        if (!mIsChangingView) {
                            MobclickAgent.onEvent(getActivity(), "v25_index_slide2nearby");
                        }
                        desX = center * 5 - INDICATORLENGTH / 2;
                        break;

                }
                indicatorAnim(desX);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * @param desX 要到达的X轴坐标
     */
    private void indicatorAnim(int desX) {
        // Animates translationX from the indicator's current x to desX over 300 ms.
        ObjectAnimator.ofFloat(mIndicator, "translationX", mIndicator.getX(), desX).setDuration(300).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_bar_left_menu:
                // The check keeps show from being called on a dialog that is already on screen.
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                break;
            case R.id.title_bar_right_menu:
                MobclickAgent.onEvent(getActivity(), "v25_index_edit_click");
                // Editing needs a logged-in user; otherwise the login popup is shown.
                if (App.isLogin()) {
                    UploadManager.getInstance().EditArticleRoute(getActivity());
                } else {
                    CmDialog.loginPop(getActivity());
                }
                break;
            case R.id.tv_tab1:
                // Tapping the tab of the page already shown refreshes that page, and the switch
                // still runs afterwards.
                if (0 == mViewPager.getCurrentItem()) {
                    ((FollowFragment) fragmentList.get(0)).autoRefresh();
                }
                changeView(0);
                break;
            case R.id.tv_tab2:
                if (1 == mViewPager.getCurrentItem()) {
                    ((DiscoverFragment) fragmentList.get(1)).autoRefresh();
                }
                if (mTabNum == 3) {
                    changeView(1);
                } else if (mTabNum == 2) {
                    changeView(0);
                }
                break;
            case R.id.tv_tab3:
                if (2 == mViewPager.getCurrentItem()) {
                    ((NearbyFragment) fragmentList.get(2)).autoRefresh(false);
                }
                // If CityManager.cityCode equals App's current city, nearby opens; if it differs
                // and is nonzero, the user is asked to switch first; if it is 0, nearby opens
                // without asking.
                if (CityManager.cityCode == App.getCurCityId()) {
                    if (mTabNum == 3) {
                        changeView(2);
                    } else if (mTabNum == 2) {
                        changeView(1);
                    }
                } else {
                    if (CityManager.cityCode != 0) {
                        showChangeCityDialog();
                    } else {
                        if (mTabNum == 3) {
                            changeView(2);
                        } else if (mTabNum == 2) {
                            changeView(1);
                        }
                    }
                }
                break;

        }
    }

    /**
     * Offers a switch to the city named by CityManager.cityCode; feedback type 0 broadcasts that
     * city and opens the nearby page, and any other type does nothing.
     */
    public void showChangeCityDialog() {
        CmDialog cmDialog = new CmDialog(getActivity());
        cmDialog.setDialogCallback(new CmDialog.Dialogcallback() {

            @Override
            public void dialogFeedback(int type) {
                if (type == 0) {
                    App.notifyCityState(CityManager.cityCode);
                    changeView(mTabNum - 1);
                }
            }
        });
        cmDialog.showDialog(getResources().getString(R.string.common_to_changecity1, CityManager.reflectC2N(CityManager.cityCode)),
                R.string.gps_change_city, R.string.cancel);
    }

    /**
     * @param desTab 切换到目标TAB页
     */
    private void changeView(int desTab) {
        // Programmatic switches log their analytics event here; onPageSelected skips its own
        // logging while mIsChangingView is set.
        switch (desTab) {
            case 0:
                MobclickAgent.onEvent(getActivity(), "v25_index_slide2follow");
                break;
            case 1:
                MobclickAgent.onEvent(getActivity(), "v25_index_slide2discovery");
                break;
            case 2:
                MobclickAgent.onEvent(getActivity(), "v25_index_slide2nearby");
                break;
        }
        if (desTab == 0) {//无论是左滑右滑都改状态
            App.setIsHasUnreadFollow(false);
            setNewFollowState();
        }
        // The flag is raised only for the duration of setCurrentItem, so later swipes log
        // normally.
        mIsChangingView = true;
        mViewPager.setCurrentItem(desTab, true);
        mIsChangingView = false;
        return;
    }

    private void transferList(String[] array, List<String> list) {
        // Appends the elements in order; an empty array leaves the list unchanged.
        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver and listener registrations made in onCreate.
        getActivity().unregisterReceiver(broadcastReceiver);
        App.unregistUploadStateListener(this);
        App.unregistCityStateListener(this);
    }

    /**
     * 根据未读状态设置红点
     */
    public void setNewFollowStated() {
        // Sets the red dot from App's unread flag alone, without calling back into the activity as
        // setNewFollowState does.
        if (App.getIsHasUnreadFollw()) {
            mReadDot.setVisibility(View.VISIBLE);
        } else {
            mReadDot.setVisibility(View.GONE);
        }
    }

    /**
     * 根据未读状态设置红点并通知主界面
     */
    private void setNewFollowState() {
        // Besides the red dot, the host activity is told to update too; the cast requires the host
        // to be a CmMainAct.
        if (App.getIsHasUnreadFollw()) {
            mReadDot.setVisibility(View.VISIBLE);
        } else {
            mReadDot.setVisibility(View.GONE);
        }
        ((CmMainAct) getActivity()).setNewFollowStated();
    }

    /**
     * Any value first shows as a percentage on the progress background, e.g. 45 reads "45%". Then
     * 100 restores the edit icon and starts sharing, -1 marks a failed draft and calls
     * upLoadFailed, and -2 marks a failed draft while only restoring the icon.
     */
    public void updateProgress(int curProgress) {

        mRightIcon.setBackgroundResource(R.drawable.index_city_bg);
        mRightIcon.setText(curProgress + "%");
        if (curProgress == 100) {
            mRightIcon.setText("");
            mRightIcon.setBackgroundResource(R.drawable.index_edit);
            //上传成功进行分享
            UploadManager.getInstance().upLoadSuccess(getActivity(), mArticleInfo, ShareHandler);
        } else if (curProgress == -1) {//上传失败
            // Draft state 1 also makes a later initRightIcon call show the failed icon.
            DraftManager.getInstance().setDrafState(1);
            UploadManager.getInstance().upLoadFailed(getActivity());
            mRightIcon.setText("");
            mRightIcon.setBackgroundResource(R.drawable.upload_failed);
        } else if (curProgress == -2) {
            DraftManager.getInstance().setDrafState(1);
            //不再弹框，只恢复图标
            mRightIcon.setText("");
            mRightIcon.setBackgroundResource(R.drawable.upload_failed);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The article is stored before updateProgress because the success path hands it to
            // UploadManager; every broadcast, progress ones included, then switches to the follow
            // page.
            int curProgress = intent.getExtras().getInt("cur_progress");
            mArticleInfo = (Article) intent.getExtras().getSerializable("Article_info");
            updateProgress(curProgress);
            changeView(0);
        }
    };

    @Override
    public void onResponse(BaseResponse arg0) {

    }

    @Override
    public void onUploadStateChanged(int type) {
        //根据草稿状态刷新右侧图标
        initRightIcon();
    }

    @Override
    public void onCityChanged(int citycode) {
        mSelectCityName = CityManager.reflectC2N(citycode);
        // Work happens only when the name differs from the title, so repeated notifications for
        // the same city do not rewrite the preference or the current city id.
        if (!mLeftTitleMenu.getText().toString().equals(mSelectCityName)) {
            mLeftTitleMenu.setText(mSelectCityName);
            mCityAdapter.setCityName(mSelectCityName);
            WAPreferences.writePreference(getActivity(), "com.galrovia.main.select_city", "select_city", mSelectCityName);
            // The id stored in App comes from turning the name back into a code with reflectN2C.
            int city_code = CityManager.reflectN2C(mSelectCityName);
            App.setCurCityId(city_code);//当前切换城市ID更改，用于对比是否需要刷新
        }
    }

    class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from fragmentList by index, so getCount and getItem always
            // agree.
            return fragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so it removes and re-adds them all.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

    }
}
