/*
 * Shows the detail screen for one article, identified by an integer id from the launching intent
 * or from push custom content. onCreate builds and wires the views and registers with App for like
 * changes; the first onResume calls loadData. A successful load stores the response in mBean and
 * calls updateUI, which fills the author header, the first comments, the linked section card, the
 * content list with its location and tag footer, and the like button. The like button in turn
 * requests the liker list and rebuilds the avatar row. Sharing, following, liking, reporting,
 * editing and deleting all run from the single onClick dispatcher and read the article from mBean.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.DiscussListAdapter;
import com.galrovia.main.adapter.ReviewAdapter;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.customCom.CusNoScrollListView;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.APIManager;
import com.galrovia.main.manager.DraftManager;
import com.galrovia.main.manager.ShareManager;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.Article;
import com.galrovia.main.pojo.ArticleContent;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Comment;
import com.galrovia.main.pojo.CreattingItem;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Poi;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.ArticleRetBean;
import com.galrovia.main.retbean.CommentBean;
import com.galrovia.main.retbean.NewNoResultBean;
import com.galrovia.main.retbean.NoRetBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every wired view and as the App-registered like-change listener.
 * It also receives Weibo share results through onResponse.
 */
public class ArticleActivity extends BaseActivity implements View.OnClickListener,
                                         CmInterface.OnUsrStateListener,
                                         CmInterface.onZanClickListener,IWeiboHandler.Response {


	private RelativeLayout mRefreshCon;
	private ImageView mIvLoading;
	private RelativeLayout mRightIcon;

	private ImageView mFramework;

	private LinearLayout mRefreshBtnLL;
	private TextView mRefreshBtn;

	private LinearLayout mLlRecommendNodata;
	private LinearLayout mLlArticleBottom;
	private ScrollView mSvDetail;

	private LinearLayout mLlArticleComment;
	private LinearLayout mLlArticleZaner;

	private CusCircleImageView mAuthorIcon;
	private ImageView mIvLiferFlag;
	private TextView mAuthorName;
	private TextView mDate;
	private TextView mFollow;
	private TextView mReport;
	private TextView mDeleteArticle;
	private CusNoScrollListView mArticleLV;
	private CusNoScrollListView mDiscussLV;
	private LinearLayout mAllDiscussLL;
	private TextView mRemainDiscussNum;
	private RelativeLayout mSectionRefCon;
	private TextView mSectionRefTitle;
	private TextView mSectionRefLoc;

	private LinearLayout mDiscuss;
	private LinearLayout mZan;
	private TextView mZanTx;
	private LinearLayout mZanerLL;

	private TextView mEditArticle;
	private ImageView mSectionRefPic;

	private TextView locTx;
	private LinearLayout mTagCon;
	private ImageView tagIcon;

	/**
	 * Right margin in raw pixels between tag chips. showRefTags also subtracts it from the
	 * remaining row width after each chip.
	 */
	final int itemMargins = 30;
	/**
	 * Top margin given to each wrapped tag row after the first.
	 */
	final int lineMargins = SizeFactory.dp2px(12.0f);

	private ReviewAdapter mArticleAdapter;
	private DiscussListAdapter mDiscussAdapter;

	/**
	 * Request code for the DiscussActivity launches; onActivityResult matches it to take back the
	 * updated comment list.
	 */
	public final static int COMMENT_REQUESTCODE = 0x44;
	/**
	 * Mirrors the server's pIsZan flag and is updated by onZanChanged. Zan sends it as the current
	 * state.
	 */
	private boolean isZaned = false;

	/**
	 * Defaults to 0 when the intent has no "article_id" extra. onResume may overwrite it from push
	 * custom content before the first load.
	 */
	private int mArticleId;
	/**
	 * Starts from pLikeCnt and moves by one in onZanChanged. When it is zero or less, updateZaners
	 * hides the liker row.
	 */
	private int mZanerCount;

	private ArrayList<CreattingItem> mList = new ArrayList<CreattingItem>();
	private Animation mRotateAnim;
	private Poi mPoi;

	private ArrayList<Tag> mTags = new ArrayList<Tag>();
	private boolean mIsFollow;

	/**
	 * Views for the liker row, refilled by updateZaners through createZaners and attached in order
	 * by build.
	 */
	private List<View> vList = new ArrayList<View>();

	/**
	 * onResume loads only while this or isDataInvalid is true, then clears both, so returning from
	 * another screen does not reload the article.
	 */
	private boolean isFirstIn = true;
	private IWeiboShareAPI mWeiboShareAPI;
	protected ArticleRetBean mBean;
	private Params.ArticleViewParam mParam;
	private boolean isDataInvalid = false;

	/**
	 * Created on the main thread, so a message sent from the Timer thread in updateCusFooter runs
	 * showRefTags on the UI thread.
	 */
	private Handler RefTagHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			showRefTags();
			return false;
		}
	});

	/**
	 * Receives the chosen share channel in msg.what and a picture object in msg.obj from
	 * ShareManager.share. It builds the title and description for that channel and hands them to
	 * ShareManager.shareRoute. For any what other than 1, 2 or 3, both title and desc stay empty.
	 */
	private Handler ShareHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			hideProgress();
			String title = "";
			String desc = "";

			// Channel 1 puts the whole description into the title. A 130-character title is cut to
			// its first 100 characters plus "...", giving 103.
			if (msg.what == 1){

				if ("".equals(mBean.body.pArticleInfo.getContent())){
					desc = getResources().getString(R.string.share_default_tx);
				}
				else {
					desc = mBean.body.pArticleInfo.getContent();
				}

				title = mBean.body.pArticleInfo.pAuthorInfo.pName + getResources().getString(R.string.article_share_tx) + ":" + desc;

				if (title.length() > 100) {
					title = title.substring(0, 100) + "...";
				}
			}
			else if (msg.what == 2){
				// Channel 2 keeps the title to the author name and share text, and sends the
				// description separately.
				title = mBean.body.pArticleInfo.pAuthorInfo.pName + getResources().getString(R.string.article_share_tx) + ":";

				if ("".equals(mBean.body.pArticleInfo.getContent())){
					desc = getResources().getString(R.string.share_default_tx);
				}
				else {
					desc = mBean.body.pArticleInfo.getContent();
				}

				shareCnt();
			}
			else if (msg.what == 3){
				// Channel 3 prefixes the description with the author name and a fixed literal.
				// Like channel 2, it reports the share to the server right away.
				if ("".equals(mBean.body.pArticleInfo.getContent())){
					desc = getResources().getString(R.string.share_default_tx);
				}
				else {
					desc = mBean.body.pArticleInfo.getContent();
				}
				title = mBean.body.pArticleInfo.pAuthorInfo.pName + "推荐:" + desc;

				shareCnt();
			}

			// Sent as share_way by getShareCntParams.
			mShareWay = msg.what;

			ShareManager.ShareContent content = new ShareManager.ShareContent();
			content.shareType = msg.what;
			content.title = title;
			// The link holds the article id encoded by ShareManager.getBase64Url. Locale.US keeps
			// the formatting independent of the device locale.
			content.url = String.format(Locale.US,"http://www.service.example/recommend/%s",ShareManager.getBase64Url(mArticleId));
			content.picObject = msg.obj;
			content.desc = desc;

			ShareManager.shareRoute(ArticleActivity.this,mWeiboShareAPI,content);
			return false;
		}
	});
	private int mShareWay;
	/**
	 * One parameter object reused by every share-count request; getShareCntParams overwrites its
	 * fields each time.
	 */
	private Params.SectionShareParam mShareParam;

	/**
	 * setContentView must come before initView, because initView looks up every view by id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.article_detail);
		App.registUsrStateListener(this);
		App.registZanStateListener(this);
		mRotateAnim = Helper.getAnimation(this);

		// 初始化微博SDK
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// 注册应用
		mWeiboShareAPI.registerApp();

		// 有新的Intent请求时需要调用此方法
		if (savedInstanceState != null) {
			// The Weibo response is handled from the intent only when the activity is being
			// recreated.
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		if (null != getIntent()) {
			// Only the id is read here. The network load waits for onResume so that a push click
			// can replace the id first.
			mArticleId = getIntent().getIntExtra("article_id", 0);
		}

		initView();
	}

	/**
	 * Reports the page to analytics, then checks whether the screen was opened by a push click.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		LogUtils.d("TPush", "onResumeXGPushClickedResult:" + click);
		if (click != null) {// 判断是否来自信鸽的打开方式
			// Push custom content is JSON that may carry article_id as a string, which is parsed
			// to an int. Malformed JSON is logged and leaves the id unchanged.
			JSONObject obj = null;
			String customContent = click.getCustomContent();
			if (customContent != null && customContent.length() != 0) {
				try {
					obj = new JSONObject(customContent);
					if (!obj.isNull("article_id")) {
						mArticleId = Integer.parseInt(obj.getString("article_id"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Loads on the first resume, or whenever isDataInvalid has been set.
		if (isFirstIn || isDataInvalid) {
			loadData();
			isFirstIn = false;
			isDataInvalid = false;
		}
	}

	/**
	 * The right menu opens the share dialog. It stays hidden until updateUI reveals it after a
	 * successful load.
	 */
	private void updateActionBar() {
		mRightIcon = (RelativeLayout) findViewById(R.id.title_bar_right_menu);
		mRightIcon.setOnClickListener(this);
		mRightIcon.setVisibility(View.GONE);

		RelativeLayout left = (RelativeLayout) findViewById(R.id.title_bar_left_menu);
		left.setOnClickListener(this);
	}

	// integrate all layout
	private void initView() {
		// Every view must be found before initData, which attaches adapters and listeners to them.
		mRefreshCon = (RelativeLayout) findViewById(R.id.rl_refresh);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		mFramework = (ImageView) findViewById(R.id.iv_framework_article);
		mRefreshBtnLL = (LinearLayout) findViewById(R.id.ll_refresh_btn_con);
		mRefreshBtn = (TextView) findViewById(R.id.tv_refresh_btn);
		mLlRecommendNodata = (LinearLayout) findViewById(R.id.ll_recommend_nodata);
		mLlArticleBottom = (LinearLayout) findViewById(R.id.ll_article_bottom);
		mSvDetail = (ScrollView) findViewById(R.id.sv_detail);

		mAuthorIcon = (CusCircleImageView) findViewById(R.id.cciv_author_icon);
		mAuthorName = (TextView) findViewById(R.id.tv_name);
		mDate = (TextView) findViewById(R.id.tv_date);
		mFollow = (TextView) findViewById(R.id.iv_concourse_authinfo);
		mReport = (TextView) findViewById(R.id.tv_report);
		mDeleteArticle = (TextView) findViewById(R.id.tv_delete_article);
		mAllDiscussLL = (LinearLayout) findViewById(R.id.ll_all_discuss_container);
		mRemainDiscussNum = (TextView) findViewById(R.id.tv_remain_discuss_count);
		mArticleLV = (CusNoScrollListView) findViewById(R.id.cnsl_article_content);
		mDiscussLV = (CusNoScrollListView) findViewById(R.id.cnsl_article_discuss);
		mSectionRefCon = (RelativeLayout) findViewById(R.id.rl_sectioin_rel);
		mSectionRefTitle = (TextView) findViewById(R.id.tv_article_title);
		mSectionRefLoc = (TextView) findViewById(R.id.tv_article_location);
		mDiscuss = (LinearLayout) findViewById(R.id.ll_discuss);
		mZan = (LinearLayout) findViewById(R.id.ll_zan);
		mZanTx = (TextView) findViewById(R.id.tv_zan);
		mZanerLL = (LinearLayout) findViewById(R.id.ll_zaner_list);

		mEditArticle = (TextView) findViewById(R.id.tv_article_modify);

		mSectionRefPic = (ImageView) findViewById(R.id.iv_article_item_bg);
		mLlArticleComment = (LinearLayout) findViewById(R.id.ll_article_comment);
		mLlArticleZaner = (LinearLayout) findViewById(R.id.ll_article_zaner);
		mIvLiferFlag = (ImageView) findViewById(R.id.iv_lifer);

		initData();
	}

	/**
	 * mBean starts as an empty bean until loadData replaces it.
	 */
	private void initData() {
		mBean = new ArticleRetBean();
		mShareParam = new Params.SectionShareParam();

		// The footer is added before setAdapter because older Android list views reject
		// addFooterView after an adapter is set.
		addCusFooter();


		mArticleAdapter = new ReviewAdapter(this);
		mDiscussAdapter = new DiscussListAdapter(this);
		// The adapter holds the full list but renders only two comments. updateDiscussList uses
		// the total count to offer the rest.
		mDiscussAdapter.setmIsShowTwoDiscuss(true);//只显示两条

		mArticleLV.setAdapter(mArticleAdapter);
		mDiscussLV.setAdapter(mDiscussAdapter);

		updateActionBar();
		setListener();
	}

	/**
	 * Every plain click goes to onClick. Only the comment list gets its own item and long-press
	 * handlers.
	 */
	private void setListener() {
		mRefreshBtn.setOnClickListener(this);
		mFollow.setOnClickListener(this);
		mAuthorIcon.setOnClickListener(this);
		mReport.setOnClickListener(this);
		mDeleteArticle.setOnClickListener(this);
		mAllDiscussLL.setOnClickListener(this);
		mDiscuss.setOnClickListener(this);
		mZan.setOnClickListener(this);
		mSectionRefCon.setOnClickListener(this);
		mEditArticle.setOnClickListener(this);
		mDiscussLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a comment opens DiscussActivity in reply mode (flag 2), but only for
				// comments written by other users; tapping your own does nothing.
				Comment item = (Comment)parent.getAdapter().getItem(position);
				if (item.pUID != App.getConfig().getUID()) {
					Intent intent = new Intent();
					intent.putExtra("discuss_flag", 2);
					intent.putExtra("replay_comment", item);
					intent.putExtra("comment_num", mCommentData.size());
					intent.setClass(ArticleActivity.this, DiscussActivity.class);
					startActivity(intent);
				}

			}
		});

		mDiscussLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is captured so a confirmed delete can remove that row from the
				// adapter.
				final Comment item = (Comment)parent.getAdapter().getItem(position);
				final int index = position;

				CmDialog mCmDialog = new CmDialog(ArticleActivity.this);
				mCmDialog.setDialogCallback(new CmDialog.Dialogcallback() {
					@Override
					public void dialogFeedback(int type) {
						if (type == 0) {
							Helper.copy(ArticleActivity.this, item.pContent);
						} else if (type == 1) {
							if (item.pUID != App.getConfig().getUID()) {
								Intent intent = new Intent();
								intent.putExtra("discuss_flag", 2);
								intent.putExtra("replay_comment", item);
								intent.setClass(ArticleActivity.this, DiscussActivity.class);
								startActivity(intent);
							}
						} else if (type == 2) {
							deleteCommentById(item.pCommentId, index);
						} else if (type == 3) {
							Intent intent = new Intent();
							intent.putExtra("reportId", item.pCommentId);
							intent.putExtra("reportType", 3);//1:文章 2:用户 3:评论
							intent.setClass(ArticleActivity.this, ReportActivity.class);
							startActivity(intent);
						}
					}
				});
				// The dialog builds its options from the comment's author id. Its callback codes
				// are 0 copy, 1 reply (other users only), 2 delete and 3 report as type 3.
				mCmDialog.recommendCopyDeleteReplay(ArticleActivity.this, item.pUID);
				return true;
				}
		});
	}

	/**
	 * Posts the comment id and token, then removes the adapter row at the given position once a
	 * response parses; its result is not read. Network errors leave the list unchanged, and
	 * mCommentData is not touched.
	 */
	public void deleteCommentById(int commentid, final int position) {
		query(new GsonRequest<CommentBean>(
				"https://apiv25.service.example/v2/comment/drop", API.getParamsV25(getDelDiscussParams(commentid)), CommentBean.class,
				new Response.Listener<CommentBean>() {
					@Override
					public void onResponse(CommentBean arg0) {
						mDiscussAdapter.remove(position);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}));

	}

	/**
	 * Gson turns the param object into JSON, which API.getParamsV25 then wraps for the request.
	 */
	public String getDelDiscussParams(int commentId) {
		Params.ParamDelDiscuss pd = new Params.ParamDelDiscuss();
		pd.comment_id = commentId;
		pd.access_token = App.getConfig().getUserToken();
		return new Gson().toJson(pd);
	}



	/**
	 * The footer carries the location text and the tag container. A click on the location text
	 * reaches onClick as R.id.tv_text.
	 */
	private void addCusFooter() {
		View v = LayoutInflater.from(this).inflate(R.layout.recommend_article_footer, null, false);
		locTx = (TextView) v.findViewById(R.id.tv_text);
		tagIcon = (ImageView) v.findViewById(R.id.iv_tag);
		mTagCon = (LinearLayout) v.findViewById(R.id.ll_tag_container);


        locTx.setOnClickListener(this);
        mArticleLV.addFooterView(v);
	}

	/**
	 * Called only after loadData receives a body. When the author's uid equals the signed-in uid,
	 * delete and edit are shown and report and follow are hidden; otherwise the reverse.
	 */
	protected void updateUI() {
		mRightIcon.setVisibility(View.VISIBLE);
		mLlArticleBottom.setVisibility(View.VISIBLE);
		mSvDetail.setVisibility(View.VISIBLE);
		if (mBean.body.pArticleInfo.pAuthorInfo.pUID == App.getConfig().getUID()) {

			mDeleteArticle.setVisibility(View.VISIBLE);
			mReport.setVisibility(View.GONE);
			mEditArticle.setVisibility(View.VISIBLE);
			mFollow.setVisibility(View.GONE);
		} else {
			mReport.setVisibility(View.VISIBLE);
			mDeleteArticle.setVisibility(View.GONE);
			mEditArticle.setVisibility(View.GONE);
			mFollow.setVisibility(View.VISIBLE);
		}

		CMUser user = mBean.body.pArticleInfo.pAuthorInfo;
		if (user != null) {
			UILManager.displayUnlogin39(user.getAvatar200(), mAuthorIcon);
			Helper.setLiferIcon(user, mIvLiferFlag, 0);
			mAuthorName.setText(user.pName);
		}
		// mCommentData becomes the source for the comment counts passed to DiscussActivity.
		mCommentData.clear();
		mCommentData.addAll(mBean.body.pDiscussList);
		mDate.setText(Helper.getShowTime(mBean.body.pArticleInfo.pCreateTime));
		// Only the value 1 counts as liked or followed; any other number means no.
		isZaned = mBean.body.pArticleInfo.pIsZan == 1 ? true : false;
		mIsFollow = mBean.body.pArticleInfo.pAuthorInfo.pIsRelation == 1 ? true : false;
		mZanerCount = mBean.body.pArticleInfo.pLikeCnt;
		setFollow(mIsFollow);
		// setZan also starts the liker-list request, so the liker row fills in after a second
		// round trip.
		setZan(isZaned);
		updateDiscussList();
		updateSectionInfo();
		updateArticle();
	}

	/**
	 * Turns each content entry into a list item: text (pCh) becomes type 0; failing that, a
	 * picture (pPic) becomes type 2. An entry with neither is still added with default fields. For
	 * example, entries [text, picture] give items of type 0 then 2.
	 */
	private void updateArticle() {

		// 解析出有效的规范化内容列表 <CreattingItem>
		List<ArticleContent> mitem = mBean.body.pArticleInfo.pNewContent;
		// Items are appended to mList, which is not cleared here.
		for (int i = 0; i < mitem.size(); i++) {
			CreattingItem localCreattingItem = new CreattingItem();
			if (mitem.get(i).pCh != null) {
				localCreattingItem.setType(0);
				localCreattingItem.setText(mitem.get(i).pCh);
			} else if (mitem.get(i).pPic != null) {
				localCreattingItem.setType(2);
				localCreattingItem.setImageHttpPath(mitem.get(i).pPic);
			}

			mList.add(localCreattingItem);
		}

		// 解析出有效的 标签  整体

		mPoi = mBean.body.pArticleInfo.pPoiInfo;

		// The footer reads mPoi and mTags, so both are set before updateCusFooter runs.
		mTags = mBean.body.pArticleInfo.pTagList;
		mArticleAdapter.setData(mList);
		updateCusFooter();
	}

	/**
	 * A section id of 0 means no linked section and hides the card. A non-zero id uses the first
	 * picture URL and the first POI name, so both lists need at least one entry.
	 */
	private void updateSectionInfo() {
		if (mBean.body.pSectionInfo.pSectionId != 0) {
			mSectionRefCon.setVisibility(View.VISIBLE);
			UILManager.displayImage(mBean.body.pSectionInfo.pPicUrl.get(0).toString(), mSectionRefPic);
			mSectionRefTitle.setText(mBean.body.pSectionInfo.pTitle);
			mSectionRefLoc.setText(mBean.body.pSectionInfo.pPoiList.get(0).pName);
		} else {
			mSectionRefCon.setVisibility(View.GONE);
		}
	}
	private ArrayList<Comment> mCommentData = new ArrayList<Comment>();
	/**
	 * Five comments show the block plus an "all comments" link whose count comes from
	 * Helper.num2String(5). One or two comments show the block without the link, and zero hides
	 * both.
	 */
	private void updateDiscussList() {

		int discussCount = mCommentData.size();
		// Clearing first stops a reload from stacking the same comments twice.
		mDiscussAdapter.clear();//  避免下拉时 数据重复刷新
		mDiscussAdapter.append(mCommentData);

		if (discussCount > 2) {
			// 如果超过两条显示   全部讨论多少条        默认显示两条评论
			String formatNum = Helper.num2String(discussCount);
			mAllDiscussLL.setVisibility(View.VISIBLE);
			mLlArticleComment.setVisibility(View.VISIBLE);
			mRemainDiscussNum.setText(formatNum);
		} else if (discussCount <= 0) {
			mLlArticleComment.setVisibility(View.GONE);
			mAllDiscussLL.setVisibility(View.GONE);
		} else {
			mLlArticleComment.setVisibility(View.VISIBLE);
			mAllDiscussLL.setVisibility(View.GONE);
		}
	}



	/**
	 * The location line appears only when the POI has a non-null name.
	 */
	private void updateCusFooter() {
		if (null != mPoi.pName) {
			locTx.setVisibility(View.VISIBLE);
			locTx.setText(mPoi.pName);
		} else {
			locTx.setVisibility(View.GONE);
		}

		// showRefTags needs the container's measured width, so the tag layout waits about 100 ms
		// for measuring. A one-shot Timer posts through RefTagHandler to get back on the UI
		// thread, then cancels itself to end its thread.
		if (mTags.size() > 0) {
			mTagCon.setVisibility(View.VISIBLE);
			tagIcon.setVisibility(View.VISIBLE);

			// 创建定时器
			final Timer timer = new Timer();
			// 创建定时任务
			TimerTask ttask = new TimerTask() {
				@Override
				public void run() {
					// 利用handler更新UI
					RefTagHandler.sendEmptyMessage(0);
					// Cancelling right after the single run stops the Timer's background thread.
					timer.cancel();

				}

			};
			// 100毫秒后执行一次定时任务
			timer.schedule(ttask, 100);

		} else {
			mTagCon.setVisibility(View.GONE);
			tagIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Lays the tags out as wrapping rows of horizontal LinearLayouts. Each chip's width is its
	 * measured text plus the compound padding. A chip goes on the current row while the remaining
	 * width is greater than that width; otherwise a new row starts. After each chip the remaining
	 * width drops by the rounded chip width plus itemMargins. With a 600 px container, chips of
	 * 200, 180 and 170 leave 370, then 160, and the third starts a new row that ends with 400
	 * left.
	 */
	public void showRefTags() {

		mTagCon.removeAllViews();

		int containerWidth = mTagCon.getMeasuredWidth() - mTagCon.getPaddingRight() - mTagCon.getPaddingLeft();

		LayoutInflater inflater = getLayoutInflater();
		Paint paint = new Paint();

		// This sample view is never added. It is inflated from the same layout as the real chips
		// only to read their padding and text size.
		TextView textView = (TextView) inflater.inflate(R.layout.item_textview_hotkey, null);
		// 单个item的padding距离
		int itemPadding = textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();

		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParams.setMargins(0, 0, itemMargins, 0);

		paint.setTextSize(textView.getTextSize());

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);

		mTagCon.addView(layout);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, lineMargins, 0, 0);

		String text = "";
		int remainWidth = containerWidth;
		for (int i = 0; i < mTags.size(); i++) {
			text = mTags.get(i).pTagName;
			float itemWidth = paint.measureText(text) + itemPadding;

			// The first chip of a new row is always placed, even when it is wider than the
			// container.
			if (remainWidth > itemWidth) {
			} else {

				// 重置当前行最后一个元素margin
				resetTextViewMarginsRight(layout);
				// 执行换行操作
				layout = new LinearLayout(this);
				// Every row after the first gets params, which carries the lineMargins top margin.
				layout.setLayoutParams(params);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				mTagCon.addView(layout);
				remainWidth = containerWidth;
			}
			addItemView(inflater, layout, tvParams, text, mTags.get(i));
			remainWidth = (int) (remainWidth - itemWidth + 0.5f) - itemMargins;
		}
		// 重置当前行最后一个元素margin
		resetTextViewMarginsRight(layout);
	}

	/**
	 * Storing the Tag in the view lets the shared click handler open TagActivity with that tag's
	 * id.
	 */
	private void addItemView(LayoutInflater inflater, ViewGroup viewGroup, LinearLayout.LayoutParams params, String text, Tag tag) {
		TextView tvItem = (TextView) inflater.inflate(R.layout.item_textview_hotkey, null);
		tvItem.setText(text);
		tvItem.setTag(tag);
		tvItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(ArticleActivity.this, "v25_article_tag");
				if (view != null) {
					Tag tag = (Tag) view.getTag();
					Intent in = new Intent(ArticleActivity.this, TagActivity.class);
					in.putExtra("tagId", tag.pTagId);
					startActivity(in);
				}

			}
		});
		viewGroup.addView(tvItem, params);
	}

	/**
	 * Replaces the last child's params with plain WRAP_CONTENT ones, which drops its right margin
	 * so a row has no trailing gap. An empty row returns null here and is skipped.
	 */
	private void resetTextViewMarginsRight(ViewGroup viewGroup) {
		TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup.getChildCount() - 1);
		if (null != tempTextView) {
			tempTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The current follow state is sent along, and the callback reports the resulting state, which
	 * repaints the follow button.
	 */
	protected void addFollow() {
		APIManager.followState(this, mBean.body.pArticleInfo.pAuthorInfo.pUID, mIsFollow, new CmInterface.onFollowStateListener() {
			@Override
			public void onFollowStateChanged(boolean isFollowed) {
				mIsFollow = isFollowed;
				setFollow(mIsFollow);
			}
		});
	}


	/**
	 * One Intent is created up front and filled by whichever case needs it.
	 */
	@Override
	public void onClick(View v) {
		if (null == v) {
			return;
		}
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.title_bar_right_menu:
			// Sharing requires a signed-in user. The dialog passes the chosen channel and the
			// article's first picture path to ShareManager.share, which answers through
			// ShareHandler; that handler also hides the progress shown here.
			if (App.isLogin()){

				mDialog.setDialogCallback(new CmDialog.Dialogcallback() {

					@Override
					public void dialogFeedback(int what) {
						MobclickAgent.onEvent(ArticleActivity.this, "v25_article_share");
						showProgress("");
						String path = mBean.body.pArticleInfo.getFirstPic();
						ShareManager.share(what, path,ShareHandler);
					}
				});
				mDialog.showShareDialog();

			}
			else {
				CmDialog.loginPop(this);
			}

			break;
		case R.id.ll_discuss:
			MobclickAgent.onEvent(this, "v25_article_comment");
			intent.putExtra("discuss_flag", 0);
			intent.putExtra("article_id", mArticleId);
			intent.putExtra("comment_num", mCommentData.size());
			intent.setClass(this, DiscussActivity.class);
			// Started for a result so onActivityResult can replace the comment list. Flag 0 opens
			// it for writing, and flag 1 below opens the full list.
			startActivityForResult(intent, COMMENT_REQUESTCODE);

			break;
		case R.id.ll_zan:
			MobclickAgent.onEvent(this, "v25_article_zan");

			Zan();

			break;
		case R.id.tv_report:
			reportAction();
			break;
		case R.id.tv_article_modify:
			// Draft state 2 blocks editing with a toast. Otherwise the whole loaded bean goes to
			// the editor as JSON.
			if (DraftManager.getInstance().getDraftState()==2) {
				CmNotification.showMyToast(R.drawable.article_publishing);
			}else {
				intent.setClass(this, ArticleEditActivity.class);
				intent.putExtra("article_object", new Gson().toJson(mBean));
				intent.putExtra("edit_from", true);
				startActivity(intent);
			}
			break;
		case R.id.tv_delete_article:
            CmDialog cmDialog = new CmDialog(this);
            cmDialog.setDialogCallback(new CmDialog.Dialogcallback()
            {

                @Override
                public void dialogFeedback(int what)
                {
                	// Only the first dialog button (0) deletes.
                	if (what == 0) {
						deleteArticle();
					}
                }
            });
            cmDialog.showDialog(R.string.delte_article_tip, R.string.delete, R.string.cancel);

			break;
		case R.id.ll_all_discuss_container:
			intent.putExtra("discuss_flag", 1);
			intent.putExtra("article_id", mArticleId);
			intent.putExtra("comment_num", mCommentData.size());
			intent.setClass(this, DiscussActivity.class);
			startActivityForResult(intent, COMMENT_REQUESTCODE);
			break;

		case R.id.rl_sectioin_rel:
			intent.setClass(this, DetailActivity.class);
			intent.putExtra("section_id", mBean.body.pSectionInfo.pSectionId);
			startActivity(intent);
			break;
		case R.id.cciv_author_icon:
			Helper.cmJumpUserCenter(this,null,mBean.body.pArticleInfo.pAuthorInfo.pUID);
			break;
		case R.id.iv_concourse_authinfo://关注
			MobclickAgent.onEvent(this, "v25_article_follow");
			addFollow();
			break;
		case R.id.tv_text:
			MobclickAgent.onEvent(this, "v25_article_poi");
			if (mPoi == null) {
				// Returns from onClick when there is no POI, and the analytics event above has
				// already been sent.
				return;
			}
			String address = mPoi.pAddress;
			String hour = mPoi.pPoiHour;
			ArrayList<String> tels = mPoi.pPoiTels;
			// The info dialog opens only if at least one of address, hours or phone numbers has
			// content.
			if ("".equals(address) && "".equals(hour) && tels.size() <= 0) {
			} else {
				CmDialog.recommendLocationInfo(this, mPoi);
			}
			break;
		case R.id.tv_refresh_btn://刷新
			loadData();
			break;
		}
	}

	/**
	 * Finishes the screen only when the response is successful and its body status is 0. Any other
	 * result, or an error, keeps the screen open.
	 */
	private void deleteArticle() {
		query(new GsonRequest<NewNoResultBean>(
				"https://apiv25.service.example/v2/article/delete", API.getParamsV25(getDeleteParams()), NewNoResultBean.class,
				new Response.Listener<NewNoResultBean>() {

					@Override
					public void onResponse(NewNoResultBean bean) {
						if (bean != null && bean.isSuccess())
						{
							if (bean.body.status == 0) {
								checkFinish();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}));
	}

	protected void checkFinish() {
		finish();
	}

	/**
	 * Unlike getRequestParams, this uses the article's own city id rather than the current city.
	 */
	private String getDeleteParams() {
		Params.ArticleViewParam param = new Params.ArticleViewParam();
		param.access_token = App.getConfig().getUserToken();
		param.city_id = mBean.body.pArticleInfo.pCityId;
		param.article_id = mArticleId;
		return new Gson().toJson(param);
	}

	private void reportAction() {
		Intent intent = new Intent();
		intent.putExtra("reportId", mArticleId);
		// Report type 1 marks an article, matching the type 3 used for comments.
		intent.putExtra("reportType", 1);//1:文章 2:用户 3:评论
		intent.setClass(this, ReportActivity.class);


		startActivity(intent);
	}

	/**
	 * Both branches resolve to the same color resource. Each call re-requests the liker list, so
	 * the row follows every like change.
	 */
	private void setZan(boolean isZaned) {
		int Zan_icon = isZaned ? R.drawable.recommend_zanguo : R.drawable.recommend_dianzan;
		String s = isZaned ? getResources().getString(R.string.article_enjoyed) : getResources().getString(
				R.string.article_detail_enjoy);
		int color = isZaned ? R.color.filter_count : R.color.filter_count;
		mZanTx.setCompoundDrawables(Helper.getTextViewIcon(this, Zan_icon), null, null, null);
		mZanTx.setText(s);
		mZanTx.setTextColor(getResources().getColor(color));
		loadZanList();
	}

	private void setFollow(boolean isRelation) {
		int follow_icon;
		String follow_tx;
		int color;
		if (isRelation) {
			follow_icon = R.drawable.article_followed;
		} else {
			follow_icon = R.drawable.article_detail_follow;
		}

		if(isRelation) {
			follow_tx = getResources().getString(R.string.followed_tx);
			color = R.color.filter_count;
		} else {
			follow_tx = getResources().getString(R.string.follow_tx);
			color = R.color.app_base;
		}
		// The icon is drawn above the text.
		mFollow.setCompoundDrawables(null, Helper.getTextViewIcon(this, follow_icon), null, null);
		mFollow.setText(follow_tx);
		mFollow.setTextColor(getResources().getColor(color));
	}

	/**
	 * A Weibo result with errCode 0 counts the share on the server; every other code is ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
			case 0://分享成功
				shareCnt();
				break;
			default:
				break;
		}
	}

	/**
	 * For COMMENT_REQUESTCODE, the "discuss_list" extra replaces mCommentData when a result intent
	 * arrives. Without one, the old list is redrawn unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case COMMENT_REQUESTCODE:
			if (data != null) {

				mCommentData.clear();
				mCommentData.addAll((ArrayList<Comment>) data.getSerializableExtra("discuss_list"));
			}

			if (mCommentData != null) {
				updateDiscussList();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Part of the user-state listener contract; nothing is done on a user state change.
	 */
	@Override
	public void onStateChanged() {
	}

	/**
	 * Sends the current like state with no callback. The screen learns the outcome through
	 * onZanChanged, for which onCreate registered it.
	 */
	private void Zan() {
		Article article = mBean.body.pArticleInfo;
		if (null != article) {
			APIManager.zanState(this, article.pArticleId, isZaned);
		}
	}

	/**
	 * Shows the loading overlay, then requests the article. Success stores the bean and the liker
	 * list and renders them through updateUI.
	 */
	private void loadData() {
		showLoading(true);
		query(new GsonRequest<ArticleRetBean>(
				"https://apiv25.service.example/v2/article/view", API.getParamsV25(getRequestParams()), ArticleRetBean.class,
				new Response.Listener<ArticleRetBean>() {

					@Override
					public void onResponse(ArticleRetBean bean) {
						showLoading(false);
						// Result code 2000020 shows the no-data panel instead of the article. Any
						// other failure, or a network error, shows the refresh button.
						if (bean.isSuccess() && bean != null) {
							if (bean.body != null) {
								mBean = bean;
								mZanList = mBean.body.pZanList;
								updateUI();
							}
						} else if(bean.code == 2000020){
							mLlRecommendNodata.setVisibility(View.VISIBLE);
							mLlArticleBottom.setVisibility(View.GONE);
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
		}));
	}


	/**
	 * Uses the device's current city and coordinates. The built object is also kept in mParam.
	 */
	public String getRequestParams() {
		mParam = new Params.ArticleViewParam();
		mParam.access_token = App.getConfig().getUserToken();
		mParam.city_id = App.getCurCityId();
		mParam.article_id = mArticleId;
		mParam.lat = App.getCurLat();
		mParam.lng = App.getCurLng();
		return new Gson().toJson(mParam);
	}

	/**
	 * Replaced both by loadData and by loadZanList. build indexes it by view id to open a liker's
	 * profile.
	 */
	protected ArrayList<CMUser> mZanList = new ArrayList<>();

	/**
	 * With 8 likers, indexes 0 to 4 get avatars, index 5 adds the "more" tile and the loop stops,
	 * giving six views. If the list is empty while the count is positive, the row is shown without
	 * being rebuilt.
	 */
	protected void updateZaners() {
		if (mZanerCount > 0) {
			vList.clear();
			int num = mZanList.size();
			if (num != 0) {
				for (int i = 0; i < num; i++) {
					CMUser tempInfo = mZanList.get(i);
					if (i >= 5) {
						createZaners(null);
						break;
					}
					createZaners(tempInfo);
				}
				build();
			}
			mLlArticleZaner.setVisibility(View.VISIBLE);

		} else {
			mLlArticleZaner.setVisibility(View.GONE);
		}
	}

	/**
	 * @param user: 用户信息, 如果用户信息为空表示ViewGroup为显示更多的按钮.
	 */
	public void createZaners(CMUser user) {

		// The gap after each avatar is the screen width minus the 32 dp side margins, five 38.5 dp
		// avatars and the 35 dp count tile, divided by 5 and rounded half-up. If these come to
		// 1080, 96, 116 and 105 px, that is (1080 − 96 − 580 − 105) / 5 = 59.8, which rounds to
		// 60. A null user builds the "more" tile instead, with a fixed width and the formatted
		// like count.
		int width = SizeFactory.getScreenWidth();
		int marginLeftRight = SizeFactory.dp2px(32.0f);
		int imageWidth = SizeFactory.dp2px(38.5f);
		int numWidth = SizeFactory.dp2px(35.0f);
		float remainWidth = width - marginLeftRight - imageWidth * 5 - numWidth;
		float marginRightF = remainWidth / 5;

		// Going through the float's string form lets BigDecimal round the printed value.
		String s = marginRightF + "";
		BigDecimal bd = new BigDecimal(s).setScale(0, BigDecimal.ROUND_HALF_UP);
		int marginRight = bd.intValue();

		LinearLayout ll_item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.colletor_item, null);

		LinearLayout.LayoutParams marginRightParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		marginRightParam.setMargins(0, 0, marginRight, 0);
		ll_item.setLayoutParams(marginRightParam);

		CusCircleImageView iv = (CusCircleImageView) ll_item.findViewById(R.id.cc_iv_collector_item);
		ImageView iv_lifer = (ImageView) ll_item.findViewById(R.id.iv_lifer);

		if (null != user) {
			UILManager.displayUnlogin35(user.getAvatar200(), iv);
			Helper.setLiferIcon(user, iv_lifer, 0);

			vList.add(ll_item);
		} else {
			FrameLayout ll_item1 = (FrameLayout) LayoutInflater.from(this)
					.inflate(R.layout.colletor_item_withtext, null);

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			param.width = numWidth;
			ll_item1.setLayoutParams(param);
			CusCircleImageView iv1 = (CusCircleImageView) ll_item1.findViewById(R.id.cc_iv_collector_item);
			iv1.setImageResource(R.drawable.zaner_more);
			TextView tv = (TextView) ll_item1.findViewById(R.id.tv_collector_count);
			String zanerCountS = Helper.num2String(mZanerCount);
			tv.setText(zanerCountS);
			vList.add(ll_item1);
		}

	}

	/**
	 * Attaches the views in order and sets each view's id to its position. The first five open the
	 * profile of mZanList at that index. When there is a sixth view, it is the "more" tile and
	 * opens the full liker list.
	 */
	public void build() {
		mZanerLL.removeAllViews();
		int index = 0;
		for (View v : vList) {
			v.setId(index++);
			mZanerLL.addView(v);
		}

		int num = 0;
		if (vList.size() > 5) {
			num = 5;
		} else {
			num = vList.size();
		}

		for (int i = 0; i < num; i++) {
			vList.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Helper.cmJumpUserCenter(ArticleActivity.this,null,mZanList.get(v.getId()).pUID);
				}
			});
		}

		if (vList.size() > 5) {
			vList.get(num).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("article_id", mArticleId);
					intent.setClass(ArticleActivity.this, ZanersListActivity.class);
					startActivity(intent);

				}
			});
		}
	}

	/**
	 * 分享统计参数
	 */
	private String getShareCntParams() {
		// Fills the shared mShareParam in place with the article, token and last recorded share
		// channel.
		Params.SectionShareParam ssp = mShareParam;
		ssp.article_id = mArticleId;
		ssp.access_token = App.getConfig().getUserToken();
		ssp.share_way = mShareWay;
		return new Gson().toJson(ssp);
	}

	/**
	 * Reports a share to the server; the response is ignored and errors are only logged.
	 */
	private void shareCnt() {
		query(new GsonRequest<NoRetBean>("https://apiv25.service.example/v2/article/article_share",
				API.getParamsV25(getShareCntParams()), NoRetBean.class,
				new Response.Listener<NoRetBean>() {
					@Override
					public void onResponse(NoRetBean bean) {
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}));
	}

	/**
	 * Shows the overlay with the refresh button and hides the spinner and placeholder image.
	 */
	protected void showRefresh() {
		mRefreshCon.setVisibility(View.VISIBLE);
		mIvLoading.setVisibility(View.GONE);
		mFramework.setVisibility(View.GONE);
		mRefreshBtnLL.setVisibility(View.VISIBLE);
	}

	/**
	 * The animation is cleared before restarting, so a repeated call restarts the spin instead of
	 * stacking.
	 */
	public void showLoading(boolean isShow) {
		if (isShow) {
			mRefreshCon.setVisibility(View.VISIBLE);
			mFramework.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.VISIBLE);
			mRefreshBtnLL.setVisibility(View.GONE);
			mIvLoading.clearAnimation();
			mIvLoading.startAnimation(mRotateAnim);
		} else {
			// 停止动画
			mIvLoading.clearAnimation();
			mRefreshCon.setVisibility(View.GONE);
			mFramework.setVisibility(View.GONE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With a count of 3, a like makes it 4 and an unlike makes it 2. setZan then repaints the
	 * button and refetches the likers.
	 */
	@Override
	public void onZanChanged(int articleId, boolean iszan) {
		// Only a like of this screen's article changes it.
		if (articleId != mArticleId) {
			return;
		}
		isZaned = iszan;
		if (isZaned) {
			mZanerCount = mZanerCount + 1;
		} else {
			mZanerCount = mZanerCount - 1;
		}
		setZan(isZaned);

	}
/**
 * 点赞人列表
 */
	private void loadZanList() {
		// Requests the first page of likers (20 per page). On success it replaces mZanList and
		// rebuilds the row; failures are ignored.
		query(new GsonRequest<ArticleRetBean>(
				"https://apiv25.service.example/v2/like/articlelikelist", API.getParamsV25(getFollowerFansParams()), ArticleRetBean.class,
				new Response.Listener<ArticleRetBean>() {

					@Override
					public void onResponse(ArticleRetBean retBeans) {
						if (retBeans.isSuccess()) {
							mZanList.clear();
							mZanList = retBeans.body.pZanList;
							updateZaners();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}));
	}

	/**
	 * Only page 1 is fetched, so at most 20 likers arrive, and the row uses at most six views.
	 */
	private Params.FollowerFansParam initFollowerFansParam() {
		Params.FollowerFansParam followerFansParam = new Params.FollowerFansParam();
		followerFansParam.access_token = App.getConfig().getUserToken();
		followerFansParam.curpage = 1;
		followerFansParam.perpage = 20;
		followerFansParam.article_id = mArticleId;
		return followerFansParam;
	}

	private String getFollowerFansParams() {
		return new Gson().toJson(initFollowerFansParam());
	}

}
