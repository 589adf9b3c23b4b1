/*
 * Drives the "mine" page, switching between a logged-in and a logged-out layout according to
 * LoginManager. Each time loadData, onRetry or onResume finds a logged-in user, it does four
 * things: it builds a fresh MineRequest, starts an ArticleDetailLoader that hands a UserProfile to
 * onDataLoaded, binds six tab buttons to the pages they open, and asks fetchProfile separately for
 * the share, fans and focus counts. All three methods read view fields that onCreateView fills,
 * without null checks. Only onResume clears the tab listeners when the user is logged out.
 */
package com.galrovia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.LoginActivity;
import com.galrovia.main.MineOtherActivity;
import com.galrovia.main.MyOrderListActivity;
import com.galrovia.main.PerfectPersonalInformationActivity;
import com.galrovia.main.R;
import com.galrovia.widget.RoundImageViewByXfermode;
import com.galrovia.widget.UDTabButton;
import com.galrovia.widget.UDTabButton.OnSwitchListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import com.umeng.analytics.MobclickAgent;
import unnamed.ArticleRequest;
import unnamed.ArticleRequest.DataSourceCallback;
import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.DataCallback;
import unnamed.ArticleDetailLoader;
import unnamed.DataStore;
import unnamed.LoginManager;
import unnamed.MineRequest;
import unnamed.MineStatsResponse;
import unnamed.UserProfile;

/**
 * Fragment for the "mine" page. It shows either the logged-in or the logged-out layout, and as
 * DataCallback it receives the UserProfile that its ArticleDetailLoader fetches.
 */
public class MineFragment extends BaseFragment implements DataCallback{

    /**
     * Inflated in onCreateView; every other view field is looked up from it.
     */
    private View rootView;

    //登陆显示的整个布局
    private LinearLayout loginLayout;
    //未登陆显示的布局
    private LinearLayout unloginLayout;

    //点击分享、关注、粉丝三个布局
    private LinearLayout recommendLayout;
    /**
     * Get click listeners only in onDataLoaded, once a profile and its userId are known.
     */
    private LinearLayout fansLayout;
    private LinearLayout focusLayout;

    //个人信息接口
    private ArticleRequest dataPresenter;
    /**
     * Replaced, together with dataPresenter, on every logged-in load. It reports to this
     * fragment's onDataLoaded, because it is built with this.
     */
    private ArticleDetailLoader requestHelper;

    //前半部分的几个
    private UDTabButton myRecommendTab;      //我的推荐
    private UDTabButton messageTab;         //我的消息
    private UDTabButton collectionTab;      //我的收藏。
    private UDTabButton personInfoTab;     //个人信息
    private UDTabButton goodTab;            //我的商品
    private UDTabButton settingTab;         //设置

    //后半部分的几个
    private RoundImageViewByXfermode userImage;
    private TextView userNameText;
    private TextView descriptionText;
    private TextView shareCountText;
    private TextView fansCountText;
    private TextView focusCountText;

    /**
     * Overwritten by each bindTabListener call, so after the six calls it refers to the listener
     * for tab 6. Each button is handed its own listener through setOnSwitchListener.
     */
    private OnSwitchListener tabListener;


    @Override
    protected void loadData() {

        // Every call builds a new MineRequest and ArticleDetailLoader, so each call sends new requests. The
        // three counts can be set twice, by onDataLoaded from the UserProfile and by the
        // fetchProfile callback; whichever returns last wins.
        if (LoginManager.getInstance().isLoggedIn()){

            // INVISIBLE rather than GONE, so the hidden layout still keeps its space in the
            // parent.
            unloginLayout.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            dataPresenter = new MineRequest();
            requestHelper = new ArticleDetailLoader(this, dataPresenter);
            requestHelper.load();
            // The second argument picks the page. bindTabListener sends 4 and 5 to their own
            // activities, and sends 1, 2, 3 and 6 to MineOtherActivity.
            bindTabListener(myRecommendTab, 1);
            bindTabListener(messageTab,2);
            bindTabListener(collectionTab,3);
            bindTabListener(personInfoTab,4);
            bindTabListener(goodTab,5);
            bindTabListener(settingTab,6);
            ((MineRequest)dataPresenter).fetchProfile(new DataSourceCallback() {
                @Override
                public void onDataLoaded(ApiResponse response) {
                    if (response != null) {
                        MineStatsResponse mineStatsResponse = (MineStatsResponse)response;
                        // Concatenating with "" turns the int into text. Passing the int alone
                        // would select TextView.setText(int), which treats it as a string resource
                        // id. For example, a shareCount of 12 shows as "12".
                        shareCountText.setText("" + mineStatsResponse.data.profile.shareCount);
                        fansCountText.setText("" + mineStatsResponse.data.profile.fansCount);
                        focusCountText.setText("" +mineStatsResponse.data.profile.focusCount);
                    }
                }
            });
        }else{
            // Tab listeners bound by an earlier logged-in call are left as they are on this path.
            unloginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.INVISIBLE);
            return;
        }
    }
    /**
     * Same steps as loadData: a new request on every call, tabs rebound, and the counts
     * filled from whichever response arrives last.
     */
    @Override
    protected void onRetry() {

        if (LoginManager.getInstance().isLoggedIn()){

            unloginLayout.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            dataPresenter = new MineRequest();
            requestHelper = new ArticleDetailLoader(this, dataPresenter);
            requestHelper.load();
            bindTabListener(myRecommendTab, 1);
            bindTabListener(messageTab,2);
            bindTabListener(collectionTab,3);
            bindTabListener(personInfoTab,4);
            bindTabListener(goodTab,5);
            bindTabListener(settingTab,6);
            ((MineRequest)dataPresenter).fetchProfile(new DataSourceCallback() {
                @Override
                public void onDataLoaded(ApiResponse response) {
                    if (response != null) {
                        MineStatsResponse mineStatsResponse = (MineStatsResponse)response;
                        shareCountText.setText("" + mineStatsResponse.data.profile.shareCount);
                        fansCountText.setText("" + mineStatsResponse.data.profile.fansCount);
                        focusCountText.setText("" + mineStatsResponse.data.profile.focusCount);
                    }
                }
            });
        }else{
            // Logged out: only the layouts are swapped, as in loadData.
            unloginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.INVISIBLE);
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so the fragment machinery adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.mine_activity_login_layout, container, false);

        // These lookups fill the fields that loadData, onRetry, onResume and onDataLoaded use
        // directly.
        loginLayout = (LinearLayout)rootView.findViewById(R.id.login_layout);
        unloginLayout = (LinearLayout)rootView.findViewById(R.id.unlogin_layout);

        recommendLayout = (LinearLayout)rootView.findViewById(R.id.mine_recommend_layout);
        fansLayout = (LinearLayout)rootView.findViewById(R.id.mine_fans_layout);
        focusLayout = (LinearLayout)rootView.findViewById(R.id.mine_focus_layout);

        myRecommendTab = (UDTabButton)rootView.findViewById(R.id.mine_my_recommend_tab);
        messageTab = (UDTabButton)rootView.findViewById(R.id.mine_message_tab);
        collectionTab = (UDTabButton)rootView.findViewById(R.id.mine_collection_tab);
        personInfoTab = (UDTabButton)rootView.findViewById(R.id.mine_person_info_tab);
        goodTab = (UDTabButton)rootView.findViewById(R.id.mine_good);
        settingTab= (UDTabButton)rootView.findViewById(R.id.mine_setting_textview);

        userImage = (RoundImageViewByXfermode)rootView.findViewById(R.id.mine_user_imageview);
        userNameText = (TextView)rootView.findViewById(R.id.mine_user_name_textview);
        shareCountText = (TextView)rootView.findViewById(R.id.mine_user_share_textview);
        fansCountText = (TextView)rootView.findViewById(R.id.mine_user_fans_count_textview);
        focusCountText = (TextView)rootView.findViewById(R.id.mine_user_focus_textview);
        descriptionText = (TextView)rootView.findViewById(R.id.mine_user_description_textview);


        Button loginButton = (Button)rootView.findViewById(R.id.mine_unlogin_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the GrowingIO agent before the handler does its own work.
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(getActivity(),LoginActivity.class);
                // Started through the host activity, so the result for request code 3027 goes to
                // that activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 3027);
            }
        });

        // Sets only the look of the six tabs. Their switch listeners are bound later, and only
        // while the user is logged in.
        initTabs();

        return rootView;
    }

    private void initTabs()
    {

        // The value 30 goes through pxToSp here. setupTab then runs dpToPx and pxToSp on it again,
        // so the final text size depends on both AppContext conversions and on the screen density.
        int textSizeLarge = AppContext.pxToSp(AppContext.getInstance().getContext(), 30.0F);


        //图片尺寸
        int imageSize = AppContext.dpToPx(AppContext.getInstance().getContext(), 40.0F);

        // Every tab passes #333333 and a single drawable for both the pressed and the normal
        // state.
        setupTab(myRecommendTab, "我的推荐",textSizeLarge,
                Color.parseColor("#333333"),Color.parseColor("#333333"), R.drawable.mine_paper,
                R.drawable.mine_paper,imageSize,imageSize);
        setupTab(messageTab, "我的消息",textSizeLarge,
                Color.parseColor("#333333"),Color.parseColor("#333333"), R.drawable.mine_message,
                R.drawable.mine_message,imageSize,imageSize);
        setupTab(collectionTab, "我的收藏",textSizeLarge,
                Color.parseColor("#333333"),Color.parseColor("#333333"), R.drawable.mine_star,
                R.drawable.mine_star,imageSize,imageSize);
        setupTab(personInfoTab, "个人信息",textSizeLarge,
                Color.parseColor("#333333"),Color.parseColor("#333333"), R.drawable.mine_person,
                R.drawable.mine_person,imageSize,imageSize);
        setupTab(goodTab,"我的商品",textSizeLarge,
                Color.parseColor("#333333"),Color.parseColor("#333333"),R.drawable.good,
                R.drawable.good,imageSize,imageSize);
        setupTab(settingTab,"设置",textSizeLarge,
                Color.parseColor("#333333"),Color.parseColor("#333333"),R.drawable.mine_settings,
                R.drawable.mine_settings,imageSize,imageSize);

    }


    /**
     * Builds a listener whose action depends only on tabId. onSelected and onDeselected open the
     * same page, so a switch in either direction navigates. Example: tabId 2 logs, stores 2 under
     * "mineOther" and opens MineOtherActivity, while tabId 5 opens MyOrderListActivity.
     */
    private void bindTabListener(UDTabButton tabButton, final int tabId)
    {
        tabListener = new OnSwitchListener() {
            @Override
            public void onSelected() {

                if( tabId == 4)
                {
                    Intent intent = new Intent();
                    intent.setClass(AppContext.getInstance().getContext(),PerfectPersonalInformationActivity.class);
                    AppContext.getInstance().getContext().startActivity(intent);
                }else if(tabId == 5)        //我的商品
                {
                    // This is the only branch started through the fragment's own startActivity
                    // rather than the AppContext context.
                    Intent intent = new Intent(getActivity(),MyOrderListActivity.class);
                    startActivity(intent);
                }
                else{
                    Log.d("MineFragment","onpress type:"+ tabId);
                    Intent intent = new Intent();
                    intent.setClass(AppContext.getInstance().getContext(), MineOtherActivity.class);
                    // The tab id is put in DataStore before the activity is started, so it is
                    // already stored when MineOtherActivity launches.
                    DataStore.getInstance().put("mineOther", tabId);
                    AppContext.getInstance().getContext().startActivity(intent);
                }
            }

            @Override
            public void onDeselected() {

                // Same branches as onSelected, minus the log line.
                if( tabId == 4)
                {
                    Intent intent = new Intent();
                    intent.setClass(AppContext.getInstance().getContext(), PerfectPersonalInformationActivity.class);
                    AppContext.getInstance().getContext().startActivity(intent);
                }
                else if(tabId == 5)        //我的商品
                {
                    Intent intent = new Intent(getActivity(),MyOrderListActivity.class);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent();
                    intent.setClass(AppContext.getInstance().getContext(), MineOtherActivity.class);
                    DataStore.getInstance().put("mineOther", tabId);
                    AppContext.getInstance().getContext().startActivity(intent);
                }
            }
        };
        tabButton.setOnSwitchListener(tabListener);
    }

    private void unbindTabListener(UDTabButton tabButton)
    {
        // A null listener leaves the button with no switch handling. onResume does this for all
        // six tabs when logged out.
        tabButton.setOnSwitchListener(null);
    }

    /**
     * Applies the label, text size, colours, icons and a 12 dp margin to one tab. fontSize goes
     * through dpToPx and then pxToSp before reaching TextView.setTextSize(float), which reads its
     * argument as sp.
     */
    private void setupTab(UDTabButton tabButton, String name, int fontSize, int selectedFontColor, int deselectedFontColor,
                          int selectedImageId, int deselectedImageId, int widthIcon, int heightIcon) {
        tabButton.setText(name);

        int sizeDip = AppContext.dpToPx((Context) AppContext.getInstance().getContext(), (float) fontSize);
        int actualFontSize = AppContext.pxToSp(AppContext.getInstance().getContext(), sizeDip);
        tabButton.getTextView().setTextSize(actualFontSize);

        tabButton.setPressedTextColor(selectedFontColor);
        tabButton.setNormalTextColor(deselectedFontColor);

        tabButton.setNormalImageId(deselectedImageId);
        tabButton.setPressedImageId(selectedImageId);

        // The width and height arrive from initTabs as pixels, converted from 40 dp.
        tabButton.setImageWidthandHeight(widthIcon,heightIcon);

        // The margin is given as 12 dp and converted to pixels before it is passed on.
        tabButton.setMargin(AppContext.dpToPx(AppContext.getInstance().getContext(), 12.0F));
    }



    /**
     * Callback of the ArticleDetailLoader built in the login branches; a non-null response must be a
     * UserProfile or the cast throws.
     */
    @Override
    public void onDataLoaded(ApiResponse response) {
        // A null response leaves all profile views and click listeners as they were.
        if (response != null)
        {
            // Declared final so the two click listeners below can capture it and later read its
            // userId.
            final UserProfile profile = (UserProfile)response;
            AppContext.loadImage(profile.avatarUrl, userImage);

            userNameText.setText(profile.nickname);
            descriptionText.setText(profile.description);
            // The fetchProfile callback in the login branches writes these same three views.
            // Whichever response arrives last decides the text shown.
            shareCountText.setText("" + profile.shareCount);
            fansCountText.setText("" + profile.fansCount);
            focusCountText.setText("" + profile.focusCount);

            // The listeners are set here rather than in onCreateView, so these layouts react to
            // taps only after a profile has loaded. Each new profile replaces them.
            focusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The title flag is stored before openFocusList is called, so it is already in
                    // DataStore when the list opens.
                    DataStore.getInstance().put("mine_focus_title","1");
                    AppContext.getInstance().openFocusList(profile.userId);
                }
            });

            fansLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);

                    // Both fans flags are stored before openFocusList's counterpart, openFansList,
                    // is called.
                    DataStore.getInstance().put("mine_fans",false);
                    DataStore.getInstance().put("mine_fans_title","1");
                    AppContext.getInstance().openFansList(profile.userId);

                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ends the Umeng page span that onResume starts. Both calls use the name "Mine", which is
        // how they pair up.
        MobclickAgent.onPageEnd("Mine");
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("Mine");

        // Same logged-in steps as loadData, so every resume sends new profile and count requests.
        if (LoginManager.getInstance().isLoggedIn()){

            unloginLayout.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            dataPresenter = new MineRequest();
            requestHelper = new ArticleDetailLoader(this, dataPresenter);
            requestHelper.load();
            bindTabListener(myRecommendTab, 1);
            bindTabListener(messageTab,2);
            bindTabListener(collectionTab,3);
            bindTabListener(personInfoTab,4);
            bindTabListener(goodTab,5);
            bindTabListener(settingTab,6);
            ((MineRequest)dataPresenter).fetchProfile(new DataSourceCallback() {
                @Override
                public void onDataLoaded(ApiResponse response) {
                    if (response != null) {
                        MineStatsResponse mineStatsResponse = (MineStatsResponse)response;
                        shareCountText.setText("" + mineStatsResponse.data.profile.shareCount);
                        fansCountText.setText("" + mineStatsResponse.data.profile.fansCount);
                        focusCountText.setText("" +mineStatsResponse.data.profile.focusCount);
                    }
                }
            });
        }else{
            // Logged out: all six tab listeners are cleared, so tapping a tab opens nothing.
            unbindTabListener(myRecommendTab);
            unbindTabListener(messageTab);
            unbindTabListener(collectionTab);
            unbindTabListener(personInfoTab);
            unbindTabListener(goodTab);
            unbindTabListener(settingTab);
            unloginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.INVISIBLE);
            return;
        }

    }
}
