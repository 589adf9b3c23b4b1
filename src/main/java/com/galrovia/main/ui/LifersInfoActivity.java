/*
 * Shows one lifer's profile page: header counts, a type badge and the profile's content blocks,
 * with sharing from the action bar. The user id comes from the launching intent's "user_id" extra,
 * and a push-notification click seen in onResume can replace it with the payload's section_id. The
 * first onResume, or a later one with isDataInvalid set, calls loadUserInfo; success replaces
 * mUser and runs updateUI, which ends in updateArticle, while failure swaps the loading overlay
 * for a retry button. Sharing opens a dialog whose choice goes to ShareManager.share, which
 * reports back through ShareHandler to build the shared title, link and description.
 */
package com.galrovia.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.ReviewAdapter;
import com.galrovia.main.customCom.CusNoScrollListView;
import com.galrovia.main.framework.CMActionBar;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.ShareManager;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.ArticleContent;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.CreattingItem;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.UserBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.google.gson.Gson;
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

/**
 * The Homepage of lifer
 */
public class LifersInfoActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

	/**
	 * Created and registered in onCreate, then passed to ShareManager.shareRoute so Weibo shares
	 * go through this activity's registered API.
	 */
	private IWeiboShareAPI mWeiboShareAPI;

    private CMActionBar mActionbar;
    private ReviewAdapter mArticleAdapter;
    private CusNoScrollListView mArticleLV;
    private TextView mLiferName;
    private TextView mLiferIntroduce;
    private TextView mLiferRecommendNum;
    private TextView mLiferLaudNum;
    private TextView mLiferFansNum;
    private TextView mLiferType;
    private ImageView mLiferLitile;
    private RelativeLayout mRefreshCon;
    private ImageView mIvLoading;
    private ScrollView mSVCon;
    private TextView mMiddleTitle;
    private LinearLayout mRefreshBtnLL;
    private TextView mRefreshBtn;
    /**
     * Starts as an empty user and is replaced whole by each successful load; updateUI,
     * updateArticle and the share handler all read it.
     */
    private CMUser mUser;
    private ImageView mFramework;
    private Animation mRotateAnim;
    /**
     * Last share type handed to ShareHandler, recorded from msg.what.
     */
    protected int mShareWay;
    /**
     * Content rows handed to the article adapter; updateArticle adds one row per content block.
     */
    private ArrayList<CreattingItem> mList = new ArrayList<CreattingItem>();
    /**
     * Id of the profile to show; 0 when the intent has no "user_id" extra.
     */
    private int mOtherId;
    private Params.UserParam mParam;
    /**
     * Together with isDataInvalid, limits loading to the first resume or a resume after that flag
     * is set; both flags are cleared after each load starts.
     */
    private boolean isFirstIn = true;
    private boolean isDataInvalid = false;
    private ImageView mTopIcon;
    /**
     * Created during construction on the main thread, so its messages run there. msg.what carries
     * the share type and msg.obj the picture. The description is the name alone when the title is
     * empty, else name X with title Y gives "X - Y". A null title is first replaced with "" in
     * mUser so the equals call has a non-null receiver.
     */
    private Handler ShareHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            hideProgress();
            String desc = "";
            if (mUser.pExpuserInfo != null) {
                if (mUser.pExpuserInfo.pUtitle == null) {
                    mUser.pExpuserInfo.pUtitle = "";
                }
                if (mUser.pExpuserInfo.pUtitle.equals("")) {
                    desc = mUser.pName;
                } else {
                    desc = mUser.pName + " - " + mUser.pExpuserInfo.pUtitle;
                }

            }
            mShareWay = msg.what;
            ShareManager.ShareContent shareContent = new ShareManager.ShareContent();
            shareContent.shareType = msg.what;
            shareContent.title = getResources().getString(R.string.share_lifer_title);
            // The link embeds the user's pUID as encoded by ShareManager.getBase64Url into the
            // /er/.../exp path.
            shareContent.url = String.format(Locale.US, "http://www.appserver.example/er/%s/exp", ShareManager.getBase64Url(mUser.pUID));
            shareContent.picObject = msg.obj;
            shareContent.desc = desc;
            ShareManager.shareRoute(LifersInfoActivity.this, mWeiboShareAPI, shareContent);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lifer_info);
        mUser = new CMUser();
        mParam = new Params.UserParam();
        mRotateAnim = Helper.getAnimation(this);
        if (getIntent() != null) {
        	mOtherId = getIntent().getIntExtra("user_id", 0);
        }

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// Only on recreation is the launching intent checked for a pending share result, which is
		// delivered to this activity's onResponse.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Non-null when the activity was opened by tapping a push notification; its custom content
        // is expected to be a JSON string.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        LogUtils.d("TPush", "onResumeXGPushClickedResult:" + click);
        if (click != null) { // 判断是否来自信鸽的打开方式
            String customContents = click.getCustomContent();
            if (customContents != null && customContents.length() != 0) {
                try {
                    JSONObject customJson = new JSONObject(customContents);
                    // A missing or JSON-null section_id keeps the id from the intent; malformed
                    // JSON is printed and the intent's id is kept too.
                    if (!customJson.isNull("section_id")) {
                        mOtherId = Integer.parseInt(customJson.getString("section_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A changed mOtherId only leads to a request here, so it takes effect on the first resume
        // or when isDataInvalid is set.
        if (isFirstIn || isDataInvalid) {
            loadUserInfo();
            isFirstIn = false;
            isDataInvalid = false;
        }
    }

    private void initView() {
        mSVCon = (ScrollView) findViewById(R.id.sv_con);
        mRefreshCon = (RelativeLayout) findViewById(R.id.rl_refresh);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mFramework = (ImageView) findViewById(R.id.iv_framework_lifer);
        mFramework.setImageResource(R.drawable.lifer_framework);
        mRefreshBtnLL = (LinearLayout) findViewById(R.id.ll_refresh_btn_con);
        mRefreshBtn = (TextView) findViewById(R.id.tv_refresh_btn);
        mArticleLV = (CusNoScrollListView) findViewById(R.id.cnsl_article_content);
        mTopIcon = (ImageView) findViewById(R.id.iv_lifer_profile_icon);
        mMiddleTitle = (TextView) findViewById(R.id.tv_middle_title);
        mLiferName = (TextView) findViewById(R.id.tv_lifer_name);
        mLiferIntroduce = (TextView) findViewById(R.id.tv_lifer_introduce);
        mLiferRecommendNum = (TextView) findViewById(R.id.tv_recommend_num);
        mLiferLaudNum = (TextView) findViewById(R.id.tv_won_praise_num);
        mLiferFansNum = (TextView) findViewById(R.id.tv_fans_num);
        mLiferType = (TextView) findViewById(R.id.tv_lifer_type);
        mLiferLitile = (ImageView) findViewById(R.id.iv_lifer_litile_icon);
        // initData runs from here so the adapter, action bar and listeners are set up only after
        // every view lookup.
        initData();
    }

    private void initData() {
        initActionBar();
        addCusFooter();
        mArticleAdapter = new ReviewAdapter(this);
        mArticleLV.setAdapter(mArticleAdapter);
        setListener();
    }

    private void addCusFooter() {
        View footer = LayoutInflater.from(this).inflate(R.layout.lifer_info_footer, null, false);
        mArticleLV.addFooterView(footer);
    }

    private void initActionBar() {
        mActionbar = (CMActionBar) findViewById(R.id.cm_actionbar);
        // The share button stays hidden until updateUI shows it, so sharing always has a loaded
        // mUser to read.
        mActionbar.setRightClickVisible(View.GONE);
        mActionbar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionbar.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-out users get the login popup instead of the share dialog.
                if (App.isLogin()) {
                    mDialog.setDialogCallback(new CmDialog.Dialogcallback() {

                        @Override
                        public void dialogFeedback(int type) {
                            // The progress indicator stays up until ShareHandler calls
                            // hideProgress; the avatar URL is what ShareManager.share gets as the
                            // picture source.
                            showProgress("");
                            String url = mUser.pAvatar;
                            ShareManager.share(type, url, ShareHandler);
                        }
                    });
                    mDialog.showShareDialog();
                } else {
                    CmDialog.loginPop(LifersInfoActivity.this);
                }
            }
        });
    }

    private void setListener() {
        findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
        this.mRefreshBtn.setOnClickListener(this);
    }

    /**
     * Expects mUser.pExpuserInfo and its pExptag and pContent to be non-null; appending "" turns
     * the counts, and a null name, into text.
     */
    public void updateUI() {
        mActionbar.setRightClickVisible(View.VISIBLE);
        mMiddleTitle.setText(mUser.pName + "");
        UILManager.displayImage(mUser.pAvatar, mTopIcon);
        mLiferName.setText(mUser.pName + "");
        mLiferIntroduce.setText(mUser.pExpuserInfo.pExptag.toString());
        mLiferRecommendNum.setText(mUser.pArticleCount + "");
        mLiferLaudNum.setText(mUser.pArticleLikeCount + "");
        mLiferFansNum.setText(mUser.pFansCount + "");

        int userType = mUser.user_type;
        // Type 0 hides the badge but keeps its space (INVISIBLE); 1 and 2 use bundled icons and
        // fixed labels; any other value loads the badge from utitle_url and uses the title as the
        // label.
        if (userType == 0) {
            mLiferLitile.setVisibility(View.INVISIBLE);
        } else {
            if (userType == 1) {
                mLiferLitile.setImageResource(R.drawable.collectors_lifer_icon120);
                mLiferType.setTextColor(getResources().getColor(R.color.app_base));
                mLiferType.setText("生活体验师");
            } else if (userType == 2) {
                mLiferLitile.setImageResource(R.drawable.collectors_lifehome_icon120);
                mLiferType.setTextColor(getResources().getColor(R.color.popular_life_experience_division));
                mLiferType.setText("生活家");
            } else {
                UILManager.displayNoLoad(mUser.pExpuserInfo.utitle_url, mLiferLitile);
                mLiferType.setTextColor(getResources().getColor(R.color.app_base));
                mLiferType.setText(mUser.pExpuserInfo.pUtitle);
            }

            mLiferLitile.setVisibility(View.VISIBLE);
        }
        // Content rows are built after the header, so the scroll reset in updateArticle runs last.
        updateArticle();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.title_bar_left_menu:// 返回按钮
                    finish();
                    break;
                // Same share flow as the action bar's right button, with an analytics event logged
                // before the dialog.
                case R.id.title_bar_right_menu: // 分享
                    if (App.isLogin()) {
                        MobclickAgent.onEvent(LifersInfoActivity.this, "v25_lifer_share");
                        mDialog.setDialogCallback(new CmDialog.Dialogcallback() {

                            @Override
                            public void dialogFeedback(int type) {
                                showProgress("");
                                String url = mUser.pAvatar;
                                ShareManager.share(type, url, ShareHandler);
                            }
                        });
                        mDialog.showShareDialog();
                    } else {
                        CmDialog.loginPop(LifersInfoActivity.this);
                    }
                    break;
                // Retry reloads the same profile id with the current token and city.
                case R.id.tv_refresh_btn:
                    loadUserInfo();
                    break;
                default:
                    break;
            }
        }
    }

    private void updateArticle() {
        List<ArticleContent> mitem = mUser.pExpuserInfo.pContent;
        // Each block becomes one row: type 0 text when pCh is set, else type 2 image when pPic is
        // set; a block with neither is still added with the item's default type.
        for (int i = 0; i < mitem.size(); i++) {
            CreattingItem localCreattingItem = new CreattingItem();
            // 0 为文字，2 为图片
            if (mitem.get(i).pCh != null) {
                localCreattingItem.setType(0);
                localCreattingItem.setText(mitem.get(i).pCh);
            } else if (mitem.get(i).pPic != null) {
                localCreattingItem.setType(2);
                localCreattingItem.setImageHttpPath(mitem.get(i).pPic);
            }
            mList.add(localCreattingItem);
        }
        // set content
        mArticleAdapter.setData(mList);
        // Returns the scroll to the top so the page opens at the header after the content height
        // changes.
        mSVCon.scrollTo(0, 0);
    }

    /**
     * 显示刷新按钮
     */
    protected void showRefresh() {
        // Hides the placeholder frame as well as the spinner, leaving only the retry button in the
        // overlay.
        mRefreshCon.setVisibility(View.VISIBLE);
        mIvLoading.setVisibility(View.GONE);
        mFramework.setVisibility(View.GONE);
        mRefreshBtnLL.setVisibility(View.VISIBLE);
    }

    /**
     * 显示刷新loading
     *
     * @param isShow true显示，false隐藏
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            mIvLoading.clearAnimation();
            mIvLoading.startAnimation(mRotateAnim);
            mRefreshCon.setVisibility(View.VISIBLE);
            // The framework image is shown behind the spinner only while loading.
            mFramework.setVisibility(View.VISIBLE);
            mIvLoading.setVisibility(View.VISIBLE);
            mRefreshBtnLL.setVisibility(View.GONE);
        } else {
            mIvLoading.clearAnimation();
            mRefreshCon.setVisibility(View.GONE);
            mFramework.setVisibility(View.GONE);
            mIvLoading.setVisibility(View.GONE);
            mRefreshBtnLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载用户数据
     */
    private void loadUserInfo() {
        // The overlay is raised before the request and lowered in both callbacks before anything
        // else runs.
        showLoading(true);
        GsonRequest<UserBean> requestParams = new GsonRequest<UserBean>("http://apiv25.appserver.example/v2/expuser/info",
                API.getParamsV25(getRequestParams()), UserBean.class,
                new Response.Listener<UserBean>() {

                    @Override
                    public void onResponse(UserBean response) {
                        showLoading(false);
                        // On a null or unsuccessful response, the overlay is hidden and only
                        // the retry button is shown.
                        if ((response != null) && response.isSuccess()) {
                            mUser = response.body.pUser;
                            updateUI();
                        } else {
                            showRefresh();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);
                        showRefresh();
                    }

                });
        query(requestParams);
    }

    /**
     * @return json串
     */
    public String getRequestParams() {
        // All three fields are refreshed on each call, so a retry or reload sends the current
        // token, city and mOtherId.
        mParam.access_token = App.getConfig().getUserToken();
        mParam.other_uid = mOtherId;
        mParam.city_id = App.getCurCityId();
        return new Gson().toJson(mParam);
    }

	@Override
	public void onResponse(BaseResponse baseResp) {
	}
}
