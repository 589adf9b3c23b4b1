/*
 * Shows a paged, pull-to-refresh list of sections near the user's location, with a pinned bar that
 * opens child fragments for character tags, sort order and a map. A full refresh sends two
 * requests, the section list and the tag-group list, and refreshHandle shows the rows only after
 * both have answered, tracked by two tri-state flags; a refresh started from a filter sends only
 * the section request and waits for that alone. Two parameter objects are kept: mFinalParam seeds
 * the child fragments, while mRequestParam carries paging, filter and sort and is serialized into
 * every request. Loading starts from lazyLoad when the fragment becomes visible and the chosen
 * city matches the current one with a location fix, and scrolling near the bottom appends further
 * pages.
 */
package com.galrovia.main.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.SectionListAdapter;
import com.galrovia.main.customCom.PinnedBar;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.FragmentTool;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.framework.LocationWatcher;
import com.galrovia.main.manager.APIManager;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.CharacterTagBean;
import com.galrovia.main.retbean.SectionBean;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.SearchActivity;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the like-click listener for the adapter's rows and as the bar-click listener that
 * every child filter fragment reports its choice to.
 */
public class NearbyFragment extends BaseFragment implements View.OnClickListener, CmInterface.OnLikeClickListener,
        CmInterface.onBarClick {

    /**
     * Passed to startActivityForResult for DetailActivity, and checked again in onActivityResult
     * to pick up that activity's collect result.
     */
    public static final int REQUEST_FOR_DETAIL = 13;
    private View mParentView;
    private RelativeLayout mRefreshCon;
    private LinearLayout mRefreshBtnLL;
    private TextView mRefreshBtn;
    private ImageView mIvLoading;
    private Animation mRotateAnim;

    private SectionListAdapter mAdapter;
    private PullToRefreshListView mList;

    /**
     * Base parameters whose clones seed the child fragments; apart from its coordinates it keeps
     * the defaults set in initParams.
     */
    private Params.SectionList mFinalParam;
    /**
     * Parameters actually sent: curpage, tag_id, group_id and sortway are changed here by paging
     * and filters, so changes never reach mFinalParam.
     */
    private Params.SectionList mRequestParam;
    /**
     * True while the full-screen loading overlay is up, so refreshHandle hides it only when
     * showLoading(true) actually showed it.
     */
    private boolean mIsShow;

    private LocationWatcher mWatcher;

    private RelativeLayout mNoData;

    private CmInterface.onCitySetListener mListener;

    /**
     * Rows of the latest page; a refresh leaves them here until refreshHandle decides whether to
     * show them.
     */
    protected ArrayList<Section> mData = new ArrayList<Section>();
    /**
     * Tag-group body whose section and tag counts decide in updateUI whether the filter fragment
     * opens; it is replaced only by a successful group response.
     */
    protected CharacterTagBean.Body mBean;
    /**
     * Marks a reload caused by a filter choice: the group request is skipped, the filter fragment
     * is not reopened, and refreshHandle clears the flag once the section response has been
     * handled.
     */
    protected boolean mIsRefreshFilter = false;
    private PinnedBar mPinnedBar;

    public static Fragment getItem() {
        NearbyFragment fragment = new NearbyFragment();
        return fragment;
    }

    public void setCitySetListner(CmInterface.onCitySetListener l) {
        mListener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRotateAnim = Helper.getAnimation(getActivity());
        mWatcher = App.getLocationWatcher();
        mAdapter = new SectionListAdapter(getActivity());
        mAdapter.setOnLikeClickListner(this);
        mBean = new CharacterTagBean.Body();
        initParams();// 为请求参数做准备。
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.new_nearby_frag, container, false);
        initView();
        mList.setAdapter(mAdapter);
        setListener();
        return mParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the base coordinates current so child fragments rebuilt later start from the
        // latest location.
        mFinalParam.curlat = App.getCurLat();
        mFinalParam.curlng = App.getCurLng();
    }

    private void initView() {

        mRefreshCon = (RelativeLayout) mParentView.findViewById(R.id.rl_refresh);
        mIvLoading = (ImageView) mParentView.findViewById(R.id.iv_loading);
        mRefreshBtnLL = (LinearLayout) mParentView.findViewById(R.id.ll_refresh_btn_con);
        mRefreshBtn = (TextView) mParentView.findViewById(R.id.tv_refresh_btn);

        mPinnedBar = (PinnedBar) mParentView.findViewById(R.id.ll_pinedbar);

        mList = (PullToRefreshListView) mParentView.findViewById(R.id.rlv_nearby_list);
        mNoData = (RelativeLayout) mParentView.findViewById(R.id.fl_no_data);

        // initFragment runs from here, so each new view (after onDestroyView cleared the list)
        // gets a fresh set of child fragments.
        mPinnedBar.updateLayout();
        initFragment();

    }

    /**
     * The order here is the index the pinned bar passes back and the number in each "frag" + i tag
     * used to show and close them: 0 tags, 1 sort, 2 map.
     */
    List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
    SectionSortFragment ThreeFragment;
    SepecailTagFragment oneFragment;
    MapFragment FourFragment;

    private void setListener() {

        mRefreshBtn.setOnClickListener(this);

        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshNearbyList();
            }

            @Override
            public void onPullbeforeRefresh(PullToRefreshBase<ListView> refreshView, boolean isOver) {
                if (isOver) {
                    mPinnedBar.setVisibility(View.VISIBLE);
                } else {
                    mPinnedBar.setVisibility(View.INVISIBLE);
                }

            }
        });
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtils.d("yy" + scrollState);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 加载更多。。
                if (mAdapter.getState() == 0 && totalItemCount != 0) {
                    boolean isBottom = (totalItemCount - firstVisibleItem - visibleItemCount) < 3;
                    boolean isEmpty = mAdapter.getCount() == 0;
                    if (isBottom && !isEmpty) {
                        mAdapter.setState(1);
                        onLoadNearbyMore();
                    }
                }
            }
        });

        // 进入详情页：
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is resolved through the adapter the ListView hands in, so it
                // matches the rows the list itself counts; only view type 0 rows are sections, and
                // other types are ignored.
                int type = parent.getAdapter().getItemViewType(position);
                if (type == 0) {
                    MobclickAgent.onEvent(getActivity(), "nearby_sectionClick");
                    Section item = (Section) parent.getAdapter().getItem(position);
                    Intent in = new Intent(getActivity(), DetailActivity.class);
                    in.putExtra("section_id", item.pSectionId);
                    // The collect state is sent only for logged-in users, so DetailActivity gets
                    // no "collect" extra for anonymous users.
                    if (App.isLogin()) {
                        in.putExtra("collect", mAdapter.isCollected(item.pSectionId));
                    }
                    startActivityForResult(in, REQUEST_FOR_DETAIL);
                }
            }
        });

        mPinnedBar.setListener(new CmInterface.onPinnedBarClick() {
            @Override
            public void pinnedBarCallBack(int position) {
                // Setting the filter flag before the child fragment opens makes the reload that
                // follows its choice skip the group request.
                mPinnedBar.setVisibility(View.INVISIBLE);
                mIsRefreshFilter = true;
                FragmentTool.showFragment(getChildFragmentManager(), R.id.fl_child_frag, fragmentList.get(position), "frag" + position);

            }
        });

    }

    private void initFragment() {
        fragmentList.clear();

        // 动态初始化param传值
        mFinalParam.curlat = App.getCurLat();
        mFinalParam.curlng = App.getCurLng();
        // Each child fragment gets its own clone of the base parameters with fresh coordinates, so
        // their changes do not touch mFinalParam.
        oneFragment = SepecailTagFragment.getItem(mFinalParam.clone());
        ThreeFragment = new SectionSortFragment();
        FourFragment = (MapFragment) MapFragment.getItem(mFinalParam.clone());

        fragmentList.add(oneFragment);
        fragmentList.add(ThreeFragment);
        fragmentList.add(FourFragment);
        oneFragment.setOnBarClickListener(this);
        ThreeFragment.setOnBarClickListener(this);
        FourFragment.setOnBarClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The search control opens SearchActivity, and the retry button rebuilds the child
        // fragments and reloads from page 1.
        if (R.id.title_bar_right_menu == v.getId()) {
            MobclickAgent.onEvent(getActivity(), "search_ClickBtn");
            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_refresh_btn) {
            autoRefresh(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOR_DETAIL && resultCode == Activity.RESULT_OK) {
            // Rows are updated from the "sid" and "collected" extras only while the list is
            // visible, not while it is hidden behind the loading overlay.
            boolean stat = data.getBooleanExtra("collected", false);
            int sid = data.getIntExtra("sid", 0);
            // 刷新收藏状态...
            if (mList.getVisibility() == View.VISIBLE) {
                mAdapter.updateLike(sid, stat);
            }
        }
    }

    @Override
    public void onLikeClick(boolean state, int sectionId) {
        MobclickAgent.onEvent(getActivity(), "home_sectionCollectClick");
        // Anonymous users get the login prompt instead of a request; for logged-in users the
        // adapter row is updated only after APIManager reports back.
        if (App.isLogin()) {
            APIManager.collectState(getActivity(), sectionId, state, new CmInterface.onLikeStateListener() {
                @Override
                public void onLikeStateChanged(int id, boolean state) {
                    if (mList.getVisibility() == View.VISIBLE) {
                        mAdapter.updateLike(id, !state);
                    }
                }
            });
        } else {
            CmDialog.loginPop(getActivity());
        }
    }

    /**
     * The current character filter, copied into mRequestParam as strings by refreshByFilter.
     */
    protected int group_id;
    protected int tag_id;

    private void initParams() {
        Params.SectionList param = new Params.SectionList();
        param.access_token = App.getConfig().getUserToken();
        // Defaults are no tag (-1), group 0, page 1 and sort by "nearby"; refreshByFilter restores
        // the same tag and group values when the character filter is cleared.
        param.tag_id = "-1";
        param.group_id = "0";
        param.curpage = 1;
        param.perpage = CmConstant.PERPAGE;
        param.sortway = "nearby";
        param.cat_type = "nearby";
        param.city_id = App.getCurCityId();
        param.curlat = App.getCurLat();
        param.curlng = App.getCurLng();
        // Two separate clones keep the sent parameters apart from the base that seeds child
        // fragments.
        mFinalParam = param.clone();
        mRequestParam = param.clone();
    }

    /**
     * Called for every request, so location, city and token are read again each time, for example
     * after a login or a city change, before mRequestParam is serialized to JSON.
     */
    private String getParams() {
        mFinalParam.curlat = App.getCurLat();
        mFinalParam.curlng = App.getCurLng();
        mRequestParam.curlat = App.getCurLat();
        mRequestParam.curlng = App.getCurLng();
        mRequestParam.city_id = App.getCurCityId();
        mRequestParam.access_token = App.getConfig().getUserToken();
        return new Gson().toJson(mRequestParam, Params.SectionList.class);
    }

    public void autoRefresh(boolean isNeedUpdate) {

        // Child fragments are closed by the same "frag" + i tags used to show them, then rebuilt
        // with the current parameters.
        if (isNeedUpdate) {
            for (int i = 0; i < fragmentList.size(); i++) {
                FragmentTool.closeFragment(getChildFragmentManager(), "frag" + i);
            }
            initFragment();

        }

        // With rows already on screen, the list's own refreshing state is started after 500 ms
        // rather than covering the list; with an empty adapter the overlay is shown and page 1 is
        // requested directly.
        if (mAdapter.getCount() > 0) {
            mList.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Do work to refresh the list here.
                    mList.setRefreshing(true);

                }
            }, 500);

        } else {
            showLoading(true);

            mRequestParam.curpage = 1;
            mSecRequestOk = 0;
            loadData(false);
            // A filter reload sends only the section request, and refreshHandle in filter mode
            // ignores the group flag.
            if (!mIsRefreshFilter) {
                mTagGroupRequestOk = 0;
                loadGroupData();
            }

        }
    }

    public void onLoadNearbyMore() {
        // The page is raised before the request; loadData lowers it again on failure, so after
        // page 3 fails the next scroll asks for page 3 again.
        mRequestParam.curpage++;
        loadData(true);
    }

    private void refreshNearbyList() {
        mRequestParam.curpage = 1;
        mSecRequestOk = 0;
        loadData(false);
        if (!mIsRefreshFilter) {
            mTagGroupRequestOk = 0;
            loadGroupData();
        }
    }

    /**
     * When rows already exist a failed refresh only warns and keeps them; with none, the retry
     * button replaces the spinner.
     */
    protected void showRefresh() {
        if (mAdapter.getCount() > 0) {
            CmNotification.warnForNetworkDown();
        } else {
            mRefreshCon.setVisibility(View.VISIBLE);
            mIvLoading.setVisibility(View.GONE);
            mRefreshBtnLL.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading(boolean isShow) {
        if (isShow) {
            mIsShow = true;
            // INVISIBLE rather than GONE keeps the list's layout space while the overlay covers
            // it.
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

    protected void updateUI() {
        // 专辑小于三时不显示..
        if (!mIsRefreshFilter && mBean.pSectionCount >= 30 && mBean.pTagCount > 3) {
            mPinnedBar.setVisibility(View.INVISIBLE);

            mNoData.setVisibility(View.INVISIBLE);
            Bundle args = new Bundle();
            args.putSerializable("nearby_tag_group", mBean);
            NearByFilterFragment frag = (NearByFilterFragment) NearByFilterFragment.getItem(mBean);
            frag.setFilterListener(new CmInterface.onItemClickCallBack() {

                @Override
                public void refreshList(Tag tag) {
                    mPinnedBar.reset();
                    group_id = 0;
                    tag_id = 0;
                    // A null tag only brings the bar back; a chosen tag sets tag_id and the bar
                    // label, then does a filter reload that also rebuilds the child fragments.
                    if (tag == null) {
                        mPinnedBar.setVisibility(View.VISIBLE);
                    } else {
                        mRequestParam.tag_id = tag.pTagId + "";
                        mPinnedBar.setItemText(0, tag.pTagName);
                        mIsRefreshFilter = true;
                        autoRefresh(true);
                    }
                }
            });
            frag.setArguments(args);
            FragmentTool.showFragment(getChildFragmentManager(), R.id.fl_child_frag, frag, "");
        }

        // The no-data view follows the adapter's row count after each full reload.
        if (mAdapter.getCount() <= 0) {
            mNoData.setVisibility(View.VISIBLE);
        } else {
            mNoData.setVisibility(View.GONE);
        }
    }

    private void loadData(final boolean isNext) {
        query(new GsonRequest<SectionBean>("https://apiv25.example/v2/section/list", API.getParamsV25(getParams()), SectionBean.class, new Response.Listener<SectionBean>() {
            @Override
            public void onResponse(SectionBean bean) {
                // Every response clears the paging state first, then state 3 is set when the
                // server reports no next page.
                mAdapter.setState(0);
                if (bean != null && bean.isSuccess()) {
                    mData = bean.body.pSectionList;
                    // Next pages are appended at once; a refresh only stores mData and records
                    // success, and refreshHandle replaces the rows once it has the results it
                    // waits for.
                    if (isNext) {
                        mAdapter.append(mData);
                    } else {
                        mSecRequestOk = 1;
                        refreshHandle();
                    }
                    if (!bean.body.isHasNext()) {
                        mAdapter.setState(3);
                    }
                } else if (isNext) {
                    // An unsuccessful next page lowers the page quietly, while a network error
                    // below also warns.
                    mRequestParam.curpage--;
                } else {
                    mSecRequestOk = -1;
                    refreshHandle();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed next page warns, steps the page back and leaves the rows already loaded.
                if (isNext) {
                    mAdapter.setState(0);
                    mRequestParam.curpage--;
                    CmNotification.warnForNetworkDown();
                } else {
                    mSecRequestOk = -1;
                    refreshHandle();
                }
            }
        }));
    }

    private void loadGroupData() {
        query(new GsonRequest<CharacterTagBean>("https://apiv25.example/v2/section/grouptaglist", API.getParamsV25(getParams()), CharacterTagBean.class, new Response.Listener<CharacterTagBean>() {
            @Override
            public void onResponse(CharacterTagBean bean) {
                if (bean != null && bean.isSuccess()) {
                    // Only a successful response replaces mBean; on failure the previous body
                    // stays for updateUI.
                    mBean = bean.body;
                    mTagGroupRequestOk = 1;
                    refreshHandle();
                } else {
                    mTagGroupRequestOk = -1;
                    refreshHandle();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mTagGroupRequestOk = -1;
                refreshHandle();
            }
        }));
    }

    // 请求状态：0 未完成，1 成功，-1 失败
    protected int mSecRequestOk;
    protected int mTagGroupRequestOk;

    private void refreshHandle() {
        if (!mIsRefreshFilter) {
            // Both flags at 1 replace the rows. Example: section 1 and group 0 waits; if the group
            // then fails (-1), both flags are non-zero but not both 1, so the retry path runs and
            // the new section rows are not shown.
            if (mSecRequestOk == 1 && mTagGroupRequestOk == 1) {
                mList.onRefreshComplete();
                if (mIsShow) {
                    showLoading(false);
                }
                mAdapter.clear();
                mAdapter.append(mData);
                updateUI();
            } else if (mSecRequestOk != 0 && mTagGroupRequestOk != 0) {
                mList.onRefreshComplete();

                if (mIsShow) {
                    showLoading(false);
                }
                showRefresh();
            }

        } else {
            // In filter mode only the section flag counts, and a flag still at 0 changes nothing.
            if (mSecRequestOk == 1) {
                mList.onRefreshComplete();
                if (mIsShow) {
                    showLoading(false);
                }
                mAdapter.clear();
                mAdapter.append(mData);
                updateUI();
            } else if (mSecRequestOk == -1) {
                mList.onRefreshComplete();

                if (mIsShow) {
                    showLoading(false);
                }
                showRefresh();
            }

        }
        // Cleared after every response handled here, so the next refresh is a full one unless a
        // filter sets the flag again.
        mIsRefreshFilter = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected boolean isVisible;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing by the "frag" + i tags and clearing the list lets initFragment build a fresh set
        // for the next view.
        for (int i = 0; i < fragmentList.size(); i++) {
            FragmentTool.closeFragment(getChildFragmentManager(), "frag" + i);
        }
        fragmentList.clear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible lazyLoad runs, so every return to the page can
        // start a full reload.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
    }

    /**
     * 延迟加载
     */
    protected void lazyLoad() {

        // Loads only when the city code from CityManager equals the current city and a location
        // fix exists; otherwise a non-zero city code offers a city switch, and zero just shows the
        // no-data view.
        if (CityManager.cityCode == App.getCurCityId() && mWatcher.getLocation() != null) {
            autoRefresh(true);
        } else {
            if (CityManager.cityCode != 0) {
                showChangeCityDialog();
            } else {
                mNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 提示切换城市
     */
    public void showChangeCityDialog() {
        CmDialog cmDialog = new CmDialog(getActivity());
        cmDialog.setDialogCallback(new CmDialog.Dialogcallback() {
            @Override
            public void dialogFeedback(int b) {
                // The dialog's result is passed to the listener set through setCitySetListner,
                // together with the current city code.
                mListener.onCitySetChanged(CityManager.cityCode, b);
            }
        });
        int okLabel = R.string.gps_change_city;
        // The title is filled with the city name that CityManager.reflectC2N gives for the current
        // city code.
        String title = getResources().getString(R.string.common_to_changecity1, CityManager.reflectC2N(CityManager.cityCode));
        int cancelLabel = R.string.cancel;
        cmDialog.showDialog(title, okLabel, cancelLabel);

    }

    @Override
    public void refreshByFilter(int fragId, Tag tag, boolean isCancel) {
        // The bar comes back for every result; a cancel returns before any parameter or reload
        // change.
        mPinnedBar.setVisibility(View.VISIBLE);
        if (isCancel) {
            return;
        }
        switch (fragId) {
            case 1:
                // A null tag clears the character filter back to the initParams defaults (group 0,
                // tag -1) and restores the default label.
                if (tag == null) { 
                    mPinnedBar.setItemText(0, getResources().getString(R.string.frag_nearby_character));
                    group_id = 0;
                    tag_id = -1;
                    mRequestParam.group_id = group_id + "";
                    mRequestParam.tag_id = tag_id + "";
                } else {
                    mPinnedBar.setItemText(0, tag.pTagName);
                    group_id = tag.pGroupId;
                    tag_id = tag.pTagId;
                    mRequestParam.group_id = group_id + "";
                    mRequestParam.tag_id = tag_id + "";
                }
                // autoRefresh(false) keeps the existing child fragments, so their state stays
                // across this reload.
                autoRefresh(false);
                break;

            case 2:
                mPinnedBar.setItemText(1, tag.pTagName);
                // The tag id is used as an index into CmConstant.SORTWAY; the new sort is stored
                // before the check below, so without a location fix the GPS dialog shows, no
                // reload happens, and a later reload still uses "distance".
                mRequestParam.sortway = CmConstant.SORTWAY[tag.pTagId];
                if (mRequestParam.sortway.equals("distance") && mWatcher.getLocation() == null) {
                    CityManager.showGpsDialog(getActivity());
                } else {
                    autoRefresh(false);
                }
                break;
            default:
                break;
        }

    }
}
