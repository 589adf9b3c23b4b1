/*
 * Shows a paged, pull-to-refresh list of articles for one of three sources (tag, user, liked),
 * picked by the arguments that getItem packs. onCreate reads those arguments and builds the
 * request parameters and adapter, then onCreateView inflates the layout, adds headers, wires
 * listeners and starts the first load. Each load sends a Gson-backed Volley request through the
 * base class's query, and the response either replaces or appends to the adapter depending on
 * whether it was a refresh or a next page. The adapter's state value doubles as a load-more lock,
 * and cached row positions feed an estimated scroll offset to an optional listener.
 */
package com.galrovia.main.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.ArticleListAdapter;
import com.galrovia.main.customCom.CmPullListView;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.ItemRecod;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.ConcourseRetBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;

public class ArticleListFragment extends BaseFragment implements CmInterface.onZanClickListener{

	private int mTagId;
	private Params.ArticleParam mParam;
	private CmPullListView mList;
	private ArticleListAdapter mAdapter;
	private LinearLayout mNoData;
	private boolean mIsShow;
	private RelativeLayout mRefreshCon;
	private ImageView mIvLoading;
	private Animation mRotateAnim;
	private LinearLayout mRefreshBtnLL;
	/**
	 * These FROM_* values arrive under "article_from" and decide the headers, the empty-state
	 * texts and the pCatType sent with each request.
	 */
	public static final int FROM_TAG = 1;
	public static final int FROM_USER = 0;
	public static final int FROM_ZANGUO = 2;
	private RelativeLayout mRefreshRlCon;
	private LinearLayout mNoDataSub;
	private int mFrom;
	private TextView mZanguoCount;
	private LinearLayout mHuoZan;
	private View mParentView;
	private int mOtherId;
	private TextView mNoDataPic;
	private TextView mNoDataText;
	private CmInterface.onMyScrollListener mListener;
	/**
	 * Keyed by adapter position, each entry holds the height and top that row had the last time it
	 * was the first visible row; getScrollY sums these heights.
	 */
	private SparseArray<ItemRecod> recordSp = new SparseArray<ItemRecod>(0);
	private int mCurrentfirstVisibleItem = 0;
	


	



	/**
	 * Arguments go into a Bundle so the fragment framework can restore them when it re-creates the
	 * fragment; onCreate reads them back under the same three keys.
	 */
	public static Fragment getItem(int tagId, int flag, int user_id) {
		ArticleListFragment articleListFragment = new ArticleListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("tagId", tagId);
		bundle.putInt("article_from", flag);
		bundle.putInt("user_id", user_id);
		articleListFragment.setArguments(bundle);
		return articleListFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registZanStateListener(this);
		mTagId = getArguments().getInt("tagId");
		mFrom = getArguments().getInt("article_from");
		mOtherId = getArguments().getInt("user_id");
		mRotateAnim = Helper.getAnimation(getActivity());
		// Must run after mOtherId is read, because initParams copies it into other_uid.
		initParams();
		mAdapter = new ArticleListAdapter(getActivity(), mFrom);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.article_list_frag, container, false);
		// Views must be bound and listeners set before autoRefresh, which touches mList and the
		// loading views.
		initView();
		autoRefresh();
		return mParentView;
	}

	private void initView() {

		mList = (CmPullListView)mParentView.findViewById(R.id.list);
		mNoData = (LinearLayout) mParentView.findViewById(R.id.ll_no_data);
		mNoDataPic = (TextView) mParentView.findViewById(R.id.tv_nodata_pic);
		mNoDataText = (TextView) mParentView.findViewById(R.id.tv_nodata_text);
		mRefreshCon = (RelativeLayout)mParentView.findViewById(R.id.rl_refresh);
		mIvLoading = (ImageView)mParentView.findViewById(R.id.iv_loading);
		mRefreshBtnLL = (LinearLayout)mParentView.findViewById(R.id.ll_refresh_btn_con);
		mRefreshRlCon = (RelativeLayout)mParentView.findViewById(R.id.rl_refresh_con);
		mNoDataSub = (LinearLayout) mParentView.findViewById(R.id.ll_nodata_sub);
		initData();

	}

	private void initData() {	
		initNoData();
		addCusHeader();	
		mList.setAdapter(mAdapter);
		initParams();
		setListener();
		
		
	}
	/**
	 * Picks the empty-state drawable and up to two texts. A non-zero mOtherId selects the "other"
	 * variants. The liked source sets only the first text, so textTx stays 0 and the second line
	 * is cleared to an empty string.
	 */
	private void initNoData() {
		int textTx = 0;
		int picTx;
		int picId = 0;
		if(mFrom == FROM_ZANGUO) {
			picId = R.drawable.zan_nodata;
			if(mOtherId != 0) {
				picTx = R.string.no_zan_tip_other;
			}else {
				picTx = R.string.no_zan_tip;
			}
		}else {
			if(mFrom == FROM_USER) {
				picId = R.drawable.recommend_nodata;
				if(mOtherId != 0) {
					picTx = R.string.no_recommend_tip;
					textTx = R.string.no_recommend_tip1;
				}else {
					picTx = R.string.no_recommend_tip_self;
					textTx = R.string.no_recommend_tip_self1;
				}
			}else {
				picId = R.drawable.recommend_nodata;
				if(mOtherId != 0) {
					picTx = R.string.no_recommend_tip;
					textTx = R.string.no_recommend_tip1;
				}else {
					picTx = R.string.no_recommend_tip_self;
					textTx = R.string.no_recommend_tip_self1;
				}
			} 
		}
		mNoDataPic.setCompoundDrawables(null, Helper.getTextViewIcon(getActivity(), picId), null, null);
		mNoDataPic.setText(getResources().getString(picTx));
		mNoDataText.setText(textTx != 0 ? getResources().getString(textTx) : "");
	}

	/**
	 * Header order is fixed: a source-specific spacer, then the like-count header (added only for
	 * FROM_USER), then a constant spacer. mHuoZan and mZanguoCount are bound in every case, but
	 * onResponse only touches them for FROM_USER.
	 */
	private void addCusHeader() {
		View view;
		if(mFrom == FROM_TAG) {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.tag_empty_header, null, false);	
		}else {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.user_center_empty_header, null, false);
		}
		mList.addHeaderView(view);
		view = LayoutInflater.from(getActivity()).inflate(R.layout.user_article_huozan_header, null, false);
		mHuoZan = (LinearLayout) view.findViewById(R.id.ll_huozan);
		mZanguoCount = (TextView) view.findViewById(R.id.tv_huozan_count);
		if(mFrom == FROM_USER) {
			mList.addHeaderView(view);
		}
		
		view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_header_7, null, false);
		mList.addHeaderView(view);
		// The "more" footer stays hidden until a response reports that there is no next page.
		mList.removeMoreButton();
	}

	private void setListener() {
		mRefreshCon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoRefresh();
			}
		});
		
		mList.setonRefreshListener(new CmPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// getScrollY reads this later, so it must be kept current on every scroll event.
				mCurrentfirstVisibleItem = firstVisibleItem;

				View firstView = view.getChildAt(0);
				if(firstView != null){
					ItemRecod itemRecord = recordSp.get(firstVisibleItem);
					if(itemRecord == null){
						itemRecord = new ItemRecod();
					}
					itemRecord.height = firstView.getHeight();
					itemRecord.top = firstView.getTop();
					// append with a key that already exists replaces the entry, so each position
					// keeps only its latest measurement.
					recordSp.append(firstVisibleItem, itemRecord);
				}
				
				if(mListener != null) {
					mListener.onMyScroll(getScrollY());
				}
				
				// State 0 means idle. It is set to 1 before onLoadMore so the many onScroll calls
				// that follow cannot start a second request, and state 3 (no next page) stops
				// loading for good. For example, total 40, first 30 and visible 8 give 40-30-8=2,
				// which is under 3, so the next page loads.
				if(mAdapter.getState() == 0 && totalItemCount != 0) {
					boolean isEnd = totalItemCount - firstVisibleItem - visibleItemCount < 3;
					boolean isEmpty = mAdapter.getCount() == 0;// 应没有数据则不加载更多
					if (isEnd && !isEmpty) {
						// 先设置状态，防止重复加载。
						mAdapter.setState(1);
						onLoadMore();
					}
				}
				
			}
		});
	}
	/**
	 * When rows already exist, the list's own pull-to-refresh is triggered after 500 ms. Otherwise
	 * the full-screen loader is shown and page 1 is fetched directly.
	 */
	private void autoRefresh(){
		if(mAdapter.getCount()>0){
			mList.postDelayed(new Runnable() {
				@Override
				public void run() {
					mList.setRefreshing();
				}
			}, 500);
		}else{
			showLoading(true);
			mParam.curpage = 1;
			loadData(false);
		}
		
	}
	
	private void refresh(){
		mParam.curpage = 1;
		loadData(false);
	}
	/**
	 * The page number is bumped before the request, and the error listener steps it back so a
	 * failed page can be retried.
	 */
	public void onLoadMore() {
		mParam.curpage++;
		loadData(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("onActivityCreated = ");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		App.unregistZanStateListener(this);
	}
	
	public void setOnMyScrollListener(CmInterface.onMyScrollListener listener) {
		mListener = listener;
	}
	
	

	/**
	 * If rows are already shown, only a network warning appears. Otherwise the retry panel
	 * replaces the spinner, and tapping it calls autoRefresh.
	 */
	protected void showRefresh() {
		if(mAdapter.getCount()>0){
			CmNotification.warnForNetworkDown();
		}else{
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}
	}
	



	/**
	 * mIsShow records that the full-screen loader is up, so the response handlers hide it only
	 * when it was shown. Clearing the animation before starting it restarts the rotation from the
	 * beginning.
	 */
	public void showLoading(boolean isShow) {
		if (isShow) {
			mIsShow = true;
			mList.setVisibility(View.INVISIBLE);
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.VISIBLE);
			mRefreshBtnLL.setVisibility(View.GONE);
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
	
	/**
	 * isNext true appends a page and false replaces the list. The parameters are serialized when
	 * the request is built, so the current curpage is the one sent.
	 */
	private void loadData(final boolean isNext) {
		
		GsonRequest<ConcourseRetBean> request = new GsonRequest<ConcourseRetBean>("https://apiv25.api.example/v2/article/list",
				API.getParamsV25(getParams()), ConcourseRetBean.class,
				new Response.Listener<ConcourseRetBean>() {

					@Override
					public void onResponse(ConcourseRetBean bean) {
						// Ends the pull-to-refresh indicator whatever the outcome of the response.
						mList.onRefreshComplete();
						if (mIsShow) {
							showLoading(false);
						}
						// Resetting to idle before the success check also unlocks load-more when
						// the bean reports failure.
						mAdapter.setState(0);
						if(bean != null && bean.isSuccess()) {
							if (isNext) {
								mAdapter.append(bean.body.pArticleList);
							} else {
								mAdapter.clear();
								mAdapter.append(bean.body.pArticleList);
								
								if(mFrom == FROM_USER) {//用户中心
									if(bean.body.pTotalLikeCount > 0) {
										mHuoZan.setVisibility(View.VISIBLE);
										// The like total is refreshed only on a full reload, not
										// on appended pages.
										mZanguoCount.setText(getResources().getString(R.string.houzan_tip, bean.body.pTotalLikeCount));
									}else {
										mHuoZan.setVisibility(View.GONE);
									}
								}
								// The empty-state check runs only after a replace; load-more is
								// never triggered while the adapter is empty.
								updateUI();
							}
							
							if (!bean.body.isHasNext()) {
								// State 3 is never idle, so the onScroll check stops any further
								// page requests.
								mAdapter.setState(3);
								mList.addMoreButton();
							}
						}
					}


				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Only page loads roll back. A refresh already set curpage to 1, and its
						// state was never locked.
						if (isNext) {
							mParam.curpage--;
							mAdapter.setState(0);
						}
						mList.onRefreshComplete();
						if(mIsShow){
							showLoading(false);
						}
						showRefresh();

					}


				});

		query(request);

	}

	protected void updateUI() {
		if(mAdapter.getCount()<=0){
			mNoData.setVisibility(View.VISIBLE);			
		}else{
			mNoData.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the source-specific fields on every call and re-reads the user token. Tag lists send
	 * the current city, while user and liked lists send -1. The JSON result is wrapped by
	 * API.getParamsV25.
	 */
	public String getParams() {
		if(mFrom == FROM_TAG) {
			mParam.pCatType = "tag";
			mParam.tag_id = mTagId;
			mParam.city_id = App.getCurCityId();
		}else if(mFrom == FROM_USER) {
			mParam.pCatType = "user";
			mParam.city_id = -1;
		}else if(mFrom == FROM_ZANGUO){
			mParam.pCatType = "like";
			mParam.city_id = -1;
		}
		
		mParam.access_token = App.getConfig().getUserToken();
		return new Gson().toJson(mParam);
	}

	/**
	 * Starts at page 1 with 20 rows per page. tag_id is -1 until getParams sets it for tag lists.
	 */
	private void initParams() {
		mParam = new Params.ArticleParam();
		mParam.access_token = App.getConfig().getUserToken();
		mParam.perpage = 20;
		mParam.curpage = 1;
		mParam.tag_id = -1;
		mParam.pCurLat = App.getCurLat();
		mParam.pCurLng = App.getCurLng();
		mParam.other_uid = mOtherId;
	}
	
	// Estimates the list's scroll offset from the recorded item heights
	private int getScrollY() {
		// Rows never recorded add 0. Example: rows 0-2 recorded at heights 100, 200 and 150, with
		// row 3 first visible at top -40, give 450-(-40)=490. With row 0 first, the result is just
		// -top.
		int height = 0;
		for(int i = 0; i<mCurrentfirstVisibleItem; i++){
			ItemRecod itemRecod = recordSp.get(i);
			if(itemRecod != null){
				height += itemRecod.height;
			}
		}
		ItemRecod itemRecod = recordSp.get(mCurrentfirstVisibleItem);
		if(itemRecod == null){
			itemRecod = new ItemRecod();
		}
		return (mCurrentfirstVisibleItem==0?-itemRecod.top:height - itemRecod.top);
	}

	@Override
	public void movePosition(int offset) {
	
		if(mRefreshRlCon != null && mRefreshRlCon.getVisibility() == View.VISIBLE) {
			float marginTop = getResources().getDimension(R.dimen.nodata_margin_top_user);
			mRefreshRlCon.setY(offset+marginTop);
		}
		
		if(mNoData != null && mNoDataSub.getVisibility() == View.VISIBLE) {
			float marginTop = getResources().getDimension(R.dimen.nodata_margin_top_user);
			mNoDataSub.setY(offset+marginTop);
		}
	}

	@Override
	public void onZanChanged(int artId, boolean state) {
		mAdapter.updateLike(artId, state);
	}
}
