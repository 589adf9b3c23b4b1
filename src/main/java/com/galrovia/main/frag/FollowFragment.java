/*
 * Shows the signed-in user's feed of articles from followed users in a pull-to-refresh list, whose
 * header holds a suggested-user card with a follow button and a strip for the current draft
 * upload. lazyLoad and autoRefresh lead to loadData, which sends mParam as JSON and either
 * replaces or appends the adapter's items before updateUI redraws the header and the empty view.
 * Paging state lives in mParam.curpage and before_at, which refresh, onLoadMore and the error
 * handler all change. Upload progress arrives through a broadcast receiver and App listener
 * callbacks, all registered in onCreateView and removed in onDestroyView. initData has to build
 * mParam and the header before the first request goes out.
 */
package com.galrovia.main.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.ArticleListAdapter;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.APIManager;
import com.galrovia.main.manager.DraftManager;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.manager.UploadManager;
import com.galrovia.main.pojo.Article;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.FollowInfoBean;
import com.galrovia.main.ui.ArticleEditActivity;
import com.galrovia.main.ui.LifersActivity;
import com.galrovia.main.LoginActivity;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class FollowFragment extends BaseFragment implements View.OnClickListener,
		IWeiboHandler.Response, CmInterface.onZanClickListener, CmInterface.OnUsrStateListener,
		CmInterface.onUploadStateListener {

	protected boolean isVisible;
	private View mParentView;
	private RelativeLayout mRefreshCon;// 刷新布局
	private ImageView mIvLoading;// loading图片
	private LinearLayout mRefreshBtnLL;// 刷新按钮布局
	private PullToRefreshListView mList;// 关注cell列表
	private TextView mRefreshBtn;// 刷新按钮
	private TextView mTvImFollow;// 无关注实例
	private RelativeLayout mRlNoFollow;// 空页面布局
	private FrameLayout mHotLiferRL;// 热力信息布局
	private LinearLayout mHotLifer;// 热力信息布局
	private ArticleListAdapter mAdapter;
	private RelativeLayout mNoLogin;// 未登录状态

	// 微博
	private IWeiboShareAPI mWeiboShareAPI;
	protected int mShareWay = 1;
	private LinearLayout mLlWeiboLogin;// 登录容器
	private LinearLayout mLlWeixinLogin;// 登录容器

	/**
	 * True when the signed-in user follows mHotUser. It is set from pIsRelation on each fresh load
	 * and from the follow callback, and it picks the follow button's style and the direction of
	 * the next follow toggle.
	 */
	protected boolean mIsFollow;
	private RelativeLayout mNoLoginSetting;

	public static Fragment getItem() {
		FollowFragment f = new FollowFragment();

		return f;
	}

	/**
	 * 缓存信息
	 */
	private CMUser mHotUser;
	/**
	 * 请求接口参数
	 */
	private Params.FollowParam mParam;
	/**
	 * 动画
	 */
	private Animation mRotateAnim;

	private TextView mName;
	private TextView mIntroduce;

	private TextView mMoreBtn;

	private TextView mFollow;
	private CusCircleImageView mUserIcon;
	private CusCircleImageView mUploadIcon;
	private ProgressBar mProgressBar;

	private DraftManager mDraftManager;
	private RelativeLayout mUploadCon;

	private ImageView mUploadFailDel;

	private ImageView mUploadFailEdit;

	private ImageView mUploadFailReupload;

	private LinearLayout mUploadingCon;

	private RelativeLayout mUploadFailCon;

	private Article mArticleInfo;

	private ImageView mIvLiferListFlag;

	private ImageView mIvLiferFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built once here and reused by every showLoading(true) call.
		mRotateAnim = Helper.getAnimation(getActivity());
		mDraftManager = DraftManager.getInstance();

		// 微博sdk
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity()
				.getApplicationContext(), "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// The activity's intent goes to the Weibo SDK only when the fragment is being recreated
		// from saved state. The result reaches onResponse, which ignores every code.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.follow_frag, container, false);

		initView();

		// These three registrations and the receiver below are undone in onDestroyView, so each
		// created view registers once.
		App.registZanStateListener(this);
		App.registUsrStateListener(this);
		App.registUploadStateListener(this);
		// Only the app's own upload service sends this action, so the receiver is not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			this.getActivity().registerReceiver(broadcastReceiver,
					new IntentFilter("cm.broadcast.action.upload"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.getActivity().registerReceiver(broadcastReceiver,
					new IntentFilter("cm.broadcast.action.upload"));
		}

		return mParentView;
	}

	/**
	 * 初始化页面组件
	 */
	private void initView() {
		mRefreshCon = (RelativeLayout) mParentView.findViewById(R.id.rl_refresh);
		mIvLoading = (ImageView) mParentView.findViewById(R.id.iv_loading);
		mRefreshBtnLL = (LinearLayout) mParentView
				.findViewById(R.id.ll_refresh_btn_con);
		mRefreshBtn = (TextView) mParentView.findViewById(R.id.tv_refresh_btn);

		mList = (PullToRefreshListView) mParentView.findViewById(R.id.list);

		mTvImFollow = (TextView) mParentView.findViewById(R.id.tv_im_follow);
		mRlNoFollow = (RelativeLayout) mParentView.findViewById(R.id.fl_no_data);

		// 微博/微信登录
		mLlWeiboLogin = (LinearLayout) mParentView.findViewById(R.id.ll_weibo_login);
		mLlWeixinLogin = (LinearLayout) mParentView
				.findViewById(R.id.ll_weixin_login);

		// 未登录状态
		mNoLogin = (RelativeLayout) mParentView
				.findViewById(R.id.rl_user_center_nologin);

		// 未登录遮罩吞掉所有触摸事件
		mNoLogin.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mNoLoginSetting = (RelativeLayout) mParentView
				.findViewById(R.id.rl_user_center_left_menu);
		mNoLoginSetting.setVisibility(View.GONE);

		// 初始化数据
		initData();
	}

	private void initData() {
		// mParam must exist before lazyLoad can start a request. addCusHeader must run before
		// setAdapter and before displayUnlogin39, because it looks up mUploadIcon.
		intiParams();

		mHotUser = new CMUser();

		mAdapter = new ArticleListAdapter(getActivity(), 2);

		addCusHeader();
		mList.setAdapter(mAdapter);

		setListener();

		String url = "";

		if (App.isLogin()) {
			url = App.getConfig().getUesr().getAvatar150();
			mNoLogin.setVisibility(View.GONE);
		} else {
			mNoLogin.setVisibility(View.VISIBLE);
		}

		UILManager.displayUnlogin39(url, mUploadIcon);

		// This still uses the blank CMUser made above, because no feed response has arrived yet.
		Helper.setLiferIcon(mHotUser,mIvLiferListFlag, 0);

		// Starts the first fetch only when logged in; otherwise it just shows the login overlay.
		lazyLoad();

	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		mLlWeiboLogin.setOnClickListener(this);
		mLlWeixinLogin.setOnClickListener(this);
		mTvImFollow.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// 只有空闲状态才加载更多
				if (mAdapter.getState() != 0) {
					return;
				}

				// An empty list has no bottom to get close to, so it never pages.
				if (totalItemCount == 0) {
					return;
				}
				// Starts paging when fewer than 3 rows remain below the visible ones. For example,
				// with 25 total, first 20 and 3 visible, 25-20-3 = 2, so it loads more.
				boolean loadmore = totalItemCount - firstVisibleItem
						- visibleItemCount < 3;
				// totalItemCount also counts the header, so the adapter's own count is checked.
				// With no articles yet there is no first page to follow, so it does not page.
				boolean follow = mAdapter.getCount() == 0;

				if (loadmore && !follow) {
					// Setting state 1 before the request makes later scroll callbacks return early
					// until loadData's response or error puts it back to 0.
					mAdapter.setState(1);
					onLoadMore();
				}
			}
		});

		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullbeforeRefresh(
					PullToRefreshBase<ListView> refreshView, boolean isPullUp) {

			}

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;

		int id = v.getId();

		Intent i = new Intent();

		switch (id) {

		case R.id.tv_im_follow:
			i.setClass(getActivity(), LifersActivity.class);
			getActivity().startActivity(i);
			break;

		case R.id.tv_refresh_btn: // 刷新

			autoRefresh();
			break;

		case R.id.ll_weixin_login:

			// Sends a WeChat OAuth request for the user-info scope. The SDK returns the state
			// value with the result.
			final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID",
					true);
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_login";
			api.sendReq(req);

			break;

		case R.id.ll_weibo_login:

			// The Weibo button opens LoginActivity rather than calling the Weibo SDK here.
			i.setClass(getActivity(), LoginActivity.class);
			getActivity().startActivity(i);
			break;

		default:
			break;
		}

	}

	/**
	 * When articles are already shown, it keeps them on screen and only shows the network warning.
	 * The full-screen retry panel appears only for an empty list.
	 */
	protected void showRefresh() {
		// 提示
		if (mAdapter.getCount() > 0) {
			CmNotification.warnForNetworkDown();
			return;
		}
		// 界面显示
		mRefreshCon.setVisibility(View.VISIBLE);
		mIvLoading.setVisibility(View.GONE);
		mRefreshBtnLL.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示loading
	 * 
	 * @param isShow
	 *            true: 显示 false:不显示
	 */
	public void showLoading(boolean isShow) {
		if (isShow) {
			// mIsShow tells loadData's handlers that this overlay is up and must be taken down
			// when the reply arrives.
			mIsShow = true;

			mList.setVisibility(View.INVISIBLE);
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.VISIBLE);
			mRefreshBtnLL.setVisibility(View.GONE);

			// Clearing first lets a repeated call restart the rotation from the beginning.
			mIvLoading.clearAnimation();
			mIvLoading.startAnimation(mRotateAnim);
		} else {
			mIsShow = false;

			mIvLoading.clearAnimation();
			mList.setVisibility(View.VISIBLE);
			mRefreshCon.setVisibility(View.GONE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}

	}

	public void autoRefresh() {
		// The method is public and needs the adapter and list that onCreateView builds, so it does
		// nothing if called earlier.
		if (mAdapter == null || mList == null) {
			return;
		}

		// With articles already loaded, it triggers the list's pull-to-refresh after 500 ms, which
		// runs onRefresh and then refresh(). With an empty list, it shows the full-screen loader
		// and requests page 1 directly.
		if (mAdapter.getCount() > 0) {
			mList.postDelayed(new Runnable() {
				public void run() {
					mList.setRefreshing(true);
				}
			}, 500);
		} else {
			showLoading(true);

			mParam.curpage = 1;
			mParam.before_at = 0;
			loadData(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void refresh() {
		// Fresh load: page 1 with before_at 0, the same reset as autoRefresh's empty-list path.
		mParam.curpage = 1;

		mParam.before_at = 0;
		loadData(false);
	}

	public void onLoadMore() {
		// Later pages reuse the timestamp saved from the last fresh response, so every page is
		// anchored to page 1's snapshot. Example: after a refresh curpage is 1 and this sends 2;
		// if that fails, the error handler sets it back to 1, so the next scroll asks for page 2
		// again.
		mParam.before_at = App.getLastRequstFollowTime();
		mParam.curpage++;

		loadData(true);
	}

	/**
	 * 是否显示加载状态动画
	 */
	private boolean mIsShow;

	/**
	 * 加载关注数据
	 * 
	 * @param isNext
	 *            true:loadmore false:new
	 */
	private void loadData(final boolean isNext) {
		String url = "https://api.example/v2/index/index_follow";
		GsonRequest<FollowInfoBean> request = new GsonRequest<FollowInfoBean>(url,
				API.getParamsV25(getParams()),
				FollowInfoBean.class,
				new Response.Listener<FollowInfoBean>() {

					@Override
					public void onResponse(FollowInfoBean bean) {

						// The pull indicator is stopped before any check, so it never stays
						// spinning, even on an unsuccessful reply.
						mList.onRefreshComplete();

						if (mIsShow) {
							showLoading(false);
						}

						// Going back to idle before the success check means a failed page still
						// lets onScroll try again.
						mAdapter.setState(0);

						// An unsuccessful or empty reply leaves the list as it was.
						if (bean == null || !bean.isSuccess()) {
							return;
						}

						if (isNext) {
							mAdapter.append(bean.body.pArticleList);
						} else {
							// The server timestamp becomes the before_at anchor for the following
							// onLoadMore calls.
							App.setLastRequstFollowTime(bean.body.pTimeStamp);
							mAdapter.clear();
							mAdapter.append(bean.body.pArticleList);
							// The suggested user is replaced on every fresh load and may be null.
							// A pIsRelation of 1 means already followed.
							mHotUser = bean.body.pLifer;
							mIsFollow = mHotUser != null && mHotUser.pIsRelation == 1;

							updateUI();
						}

						if (!bean.body.isHasNext()) {
							// State 3 is not 0, so onScroll stops asking for pages until a fresh
							// load resets the state.
							mAdapter.setState(3);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mList.onRefreshComplete();

						mAdapter.setState(0);
						if (isNext) {
							// Only a failed next page is rolled back; a fresh load has already set
							// curpage to 1.
							mParam.curpage--;
						}

						if (mIsShow) {
							showLoading(false);
						}

						showRefresh();
					}
				});

		query(request);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.getActivity().unregisterReceiver(broadcastReceiver);
		App.unregistZanStateListener(this);
		App.unregistUsrStateListener(this);
		App.unregistUploadStateListener(this);
	}

	public String getParams() {
		// The token and city are read again on every request, so a login or city change is used
		// without rebuilding mParam. Gson turns each FollowParam field into a JSON key.
		mParam.access_token = App.getConfig().getUserToken();
		mParam.city_id = App.getCurCityId();

		Gson gson = new Gson();

		return gson.toJson(mParam);
	}

	private void intiParams() {
		mParam = new Params.FollowParam();
		mParam.curpage = 1;
		// curpage starts at 1, and perpage fixes the page size that every request sends.
		mParam.perpage = CmConstant.PERPAGE;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 添加自定义部分列表头
	 */
	private void addCusHeader() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Inflated with no parent because addHeaderView attaches it. initData calls setAdapter
		// only after this runs.
		View header = inflater.inflate(R.layout.follow_header, null, false);
		ListView lv = mList.getRefreshableView();

		HeadOnClick listener = new HeadOnClick();

		mHotLifer = (LinearLayout) header.findViewById(R.id.ll_hot_lifer);
		mHotLiferRL = (FrameLayout) header.findViewById(R.id.rl_author_info);
		mName = (TextView) header.findViewById(R.id.tv_name);
		mIntroduce = (TextView) header.findViewById(R.id.tv_date);
		mMoreBtn = (TextView) header.findViewById(R.id.tv_more);
		mFollow = (TextView) header.findViewById(R.id.tv_follow_btn);
		mUserIcon = (CusCircleImageView) header
				.findViewById(R.id.cciv_author_icon);

		mUploadCon = (RelativeLayout) header.findViewById(R.id.rl_upload);
		mUploadIcon = (CusCircleImageView) header
				.findViewById(R.id.cciv_upload_author_icon);
		mIvLiferListFlag = (ImageView) header.findViewById(R.id.iv_lifer_list);

		mUploadingCon = (LinearLayout) header.findViewById(R.id.ll_uploading);
		mUploadFailCon = (RelativeLayout) header
				.findViewById(R.id.ll_upload_failed);
		mUploadFailDel = (ImageView) header.findViewById(R.id.iv_delete);
		mUploadFailEdit = (ImageView) header.findViewById(R.id.iv_edit);
		mUploadFailReupload = (ImageView) header.findViewById(R.id.iv_reupload);

		mIvLiferFlag = (ImageView) header.findViewById(R.id.iv_lifer);

		mProgressBar = (ProgressBar) header.findViewById(R.id.progressBar);
		// The maximum of 100 matches updateProgress, where 100 means finished.
		mProgressBar.setMax(100);

		mHotLiferRL.setOnClickListener(listener);
		mUploadFailDel.setOnClickListener(listener);
		mUploadFailEdit.setOnClickListener(listener);
		mUploadFailReupload.setOnClickListener(listener);
		mFollow.setOnClickListener(listener);
		mMoreBtn.setOnClickListener(listener);

		lv.addHeaderView(header);

		initHeaderState();
	}

	private void initHeaderState() {
		// 0: 无草稿 1: 上传失败
		if (DraftManager.getInstance().getDraftState() == 0) {
			mUploadCon.setVisibility(View.GONE);
		} else if (DraftManager.getInstance().getDraftState() == 1) {
			mUploadCon.setVisibility(View.VISIBLE);

			mUploadingCon.setVisibility(View.GONE);
			mUploadFailCon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 列表头点击事件
	 */
	public class HeadOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent it = new Intent();

			switch (id) {

			case R.id.tv_follow_btn:
				MobclickAgent.onEvent(FollowFragment.this.getActivity(), "v25_follow_lifer_follow");
				addFollow();
				break;

			case R.id.rl_author_info:
				// Opens the user center for the suggested user's id.
				Helper.cmJumpUserCenter(FollowFragment.this.getActivity(), null,
						mHotUser.pUID);
				break;

			case R.id.tv_more:
				MobclickAgent.onEvent(FollowFragment.this.getActivity(), "v25_follow_more");
				it.setClass(FollowFragment.this.getActivity(), LifersActivity.class);
				FollowFragment.this.getActivity().startActivity(it);
				break;

			case R.id.iv_delete:

				CmDialog cmDialog = new CmDialog(FollowFragment.this.getActivity());
				cmDialog.setDialogCallback(new CmDialog.Dialogcallback() {

					@Override
					public void dialogFeedback(int btCode) {
						// Only code 0 deletes the draft and sends 0 to the upload-state listeners,
						// this fragment among them, so onUploadStateChanged reads the draft state
						// again.
						if (btCode == 0) {
							mDraftManager.delDraft(0);
							App.notifyUploadState(btCode);
						}
					}
				});
				cmDialog.showDialog(R.string.delte_article_tip, R.string.delete,
						R.string.cancel);
				break;

			case R.id.iv_edit:
				// Opens the editor with edit_from set to false and sends -1 to the upload-state
				// listeners.
				it.putExtra("edit_from", false);
				it.setClass(FollowFragment.this.getActivity(),
						ArticleEditActivity.class);
				FollowFragment.this.startActivity(it);
				App.notifyUploadState(-1);
				break;

			case R.id.iv_reupload:

				// Starts the upload service again; its progress comes back through
				// broadcastReceiver.
				UploadManager.getInstance().startUploadService(getActivity());
				App.notifyUploadState(-1);

				break;

			default:
				break;
			}

		}

	}

	/**
	 * 更新上传进度，100: 完成 -1: 失败 -2: 隐藏
	 */
	public void updateProgress(int cur) {
		mUploadingCon.setVisibility(View.VISIBLE);
		mUploadingCon.setVisibility(View.VISIBLE);
		mUploadFailCon.setVisibility(View.GONE);

		mProgressBar.setProgress(cur);
		if (cur == 100) {
			mUploadCon.setVisibility(View.GONE);
			updateFollowStream();
		} else if (cur == -1) {
			mUploadCon.setVisibility(View.VISIBLE);

			mUploadingCon.setVisibility(View.GONE);

			mUploadFailCon.setVisibility(View.VISIBLE);

		}else if (cur == -2) {
			mUploadCon.setVisibility(View.GONE);
			mUploadingCon.setVisibility(View.GONE);
			mUploadFailCon.setVisibility(View.GONE);
		}
	}

	private void updateFollowStream() {
		// Wraps the article from the last progress broadcast as a type 1 item and puts it at the
		// head of the list, with no request to the server.
		FollowInfoBean.Body.FollowInfo item = new FollowInfoBean.Body.FollowInfo();

		item.pArticle = mArticleInfo;
		item.type = 1;

		mAdapter.insertHead(item);
	}

	protected void addFollow() {

		if (mHotUser != null) {
			// Passes the current mIsFollow so APIManager knows which way to toggle. The callback
			// then stores the new state and redraws the button.
			APIManager.followState(getActivity(), mHotUser.pUID,
					mIsFollow, new CmInterface.onFollowStateListener() {

						@Override
						public void onFollowStateChanged(boolean isFollowed) {
							mIsFollow = isFollowed;
							updateUI();
						}
					});
		}
	}

	/**
	 * 改变UI状态
	 */
	protected void updateUI() {

		// The card is hidden when there is no suggested user or its pUID is 0 or negative.
		if (mHotUser == null) {
			mHotLifer.setVisibility(View.GONE);
		} else if (mHotUser.pUID <= 0) {
			mHotLifer.setVisibility(View.GONE);
		} else {
			mHotLifer.setVisibility(View.VISIBLE);
			if (mIsFollow) {
				mFollow.setCompoundDrawables(
						null,
						Helper.getTextViewIcon(getActivity(),
								R.drawable.article_followed), null, null);
				mFollow.setTextColor(getResources().getColor(
						R.color.filter_count));
				mFollow.setText(getResources().getString(R.string.followed_tx));
			} else {
				mFollow.setCompoundDrawables(
						null,
						Helper.getTextViewIcon(getActivity(),
								R.drawable.article_detail_follow), null, null);
				mFollow.setTextColor(getResources().getColor(R.color.app_base));
				mFollow.setText(getResources().getString(R.string.follow_tx));
			}

			UILManager.displayUnlogin39(
					mHotUser.getAvatar150(), mUserIcon);

			Helper.setLiferIcon(mHotUser,mIvLiferFlag, 0);

			mName.setText(mHotUser.pName);
			mIntroduce.setText(mHotUser.pSignature);
		}

		// With zero articles the whole list is hidden, header card included, and the no-follow
		// page is shown instead.
		if (mAdapter.getCount() > 0) {
			mList.setVisibility(View.VISIBLE);
			mRlNoFollow.setVisibility(View.GONE);
		} else {
			mList.setVisibility(View.GONE);
			mRlNoFollow.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onResponse(BaseResponse response) {

		// The switch has only a default case, so every Weibo share result is ignored.
		switch (response.errCode) {
		default:
			break;
		}
	}

	/**
	 * Called from initData and again from onStateChanged whenever the login state changes. Only a
	 * logged-in user gets a fetch; otherwise the touch-blocking overlay is shown.
	 */
	protected void lazyLoad() {
		if (App.isLogin()) {
			autoRefresh();
			mNoLogin.setVisibility(View.GONE);
		} else {
			mNoLogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onZanChanged(int articleID, boolean isZan) {
		// The adapter updates the like flag for the item that matches articleID.
		mAdapter.updateLike(articleID, isZan);
	}

	@Override
	public void onStateChanged() {
		lazyLoad();
	}

	// 接收文章上传进度广播

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The strip is shown before updateProgress, which hides it again for 100 and -2. The
			// article is kept so that a later 100 can insert it at the head of the list.
			mUploadCon.setVisibility(View.VISIBLE);
			int cur = intent.getExtras().getInt("cur_progress");
			mArticleInfo = (Article) intent.getExtras().getSerializable(
					"Article_info");
			updateProgress(cur);
		}
	};

	@Override
	public void onUploadStateChanged(int type) {
		// Reads the draft state again to show or hide the failure row.
		initHeaderState();
	}
}
