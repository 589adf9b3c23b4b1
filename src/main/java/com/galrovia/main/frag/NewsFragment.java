package com.galrovia.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.galrovia.main.adapter.NoticeListAdapter;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.NoRetBean;
import com.galrovia.main.retbean.NoticeBean;
import com.galrovia.main.ui.ArticleActivity;
import com.galrovia.main.ui.CmMainAct;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.NewsZanAct;
import com.galrovia.main.ui.TagActivity;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Notification list with a header of three unread counters (likes, comments, followers). It
 * supports paging, a manage mode, read marking, deletion and a cached copy of the first page.
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener, CmInterface.OnUsrStateListener {

    private boolean isManage = false;
    private View mParentView;
    private PullToRefreshListView mList;
    private LinearLayout mEditLL;
    private TextView mEditBtn;
    private RelativeLayout mRefreshCon;
    private TextView mRefreshBtn;
    private LinearLayout mRefreshBtnLL;

    private ImageView mIvLoading;
    private NoticeListAdapter mAdapter;
    private Animation mRotateAnim;
    private boolean mIsShow;

    private NoticeBean mData;
    private Params.NewsParam mParam;
    private boolean isFirstIn = true;
    private boolean isDataInvalid = false;
    private View mViewHeader;
    private RelativeLayout mRlNoticeLaudMask;
    private RelativeLayout mRlNoticeCommentMask;
    private RelativeLayout mRlNoticeFansMask;
    private TextView mZanRednum;
    private TextView mCommentRednum;
    private TextView mFansRednum;
    private ImageView mZanImage;
    private ImageView mCommentImage;
    private ImageView mFansImage;
    private LinearLayout mNodata;

    private int mMessageId;

    private Params.ReadParam mReadParam;
    private NoticeBean mBackup;
    private Params.NewsParam mAllReadParam;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registUsrStateListener(this);
        mRotateAnim = Helper.getAnimation(getActivity());
        // Only refresh() is acted on, and it sends the server delete for that message id. The
        // delete(pos, id) callback is ignored.
        mAdapter = new NoticeListAdapter(getActivity(), new CmInterface.onListDeleteListener() {

            @Override
            public void delete(int pos, int messageId) {
            }

            @Override
            public void refresh(int messageId) {
                deleteItem(messageId);
            }
        });

        initParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.notice_frag, container, false);
        initView();
        // The list is loaded when the view is first created or after data was marked invalid.
        // Later view recreations keep the adapter's contents.
        if (isFirstIn || isDataInvalid) {
            autoRefresh();
            isFirstIn = false;
            isDataInvalid = false;
        }
        return mParentView;
    }

    private void initView() {
        mList = (PullToRefreshListView) mParentView.findViewById(R.id.lv_notice);
        mEditLL = (LinearLayout) mParentView.findViewById(R.id.title_bar_right_menu);
        mEditBtn = (TextView) mParentView.findViewById(R.id.tv_bar_right_menu);
        mRefreshCon = (RelativeLayout) mParentView.findViewById(R.id.rl_refresh);
        mIvLoading = (ImageView) mParentView.findViewById(R.id.iv_loading);
        mRefreshBtnLL = (LinearLayout) mParentView.findViewById(R.id.ll_refresh_btn_con);
        mRefreshBtn = (TextView) mParentView.findViewById(R.id.tv_refresh_btn);
        mNodata = (LinearLayout) mParentView.findViewById(R.id.ll_no_notice);
        initData();
    }
    private void addCusHeader() {
        mViewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.notice_header_list, null, false);
        // A click listener makes the header clickable, so taps on its background are handled here
        // and do nothing.
        mViewHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mRlNoticeLaudMask = (RelativeLayout) mViewHeader.findViewById(R.id.rl_notice_laud_mask);
        mRlNoticeCommentMask = (RelativeLayout) mViewHeader.findViewById(R.id.rl_notice_comment_mask);
        mRlNoticeFansMask = (RelativeLayout) mViewHeader.findViewById(R.id.rl_notice_fans_mask);
        mZanRednum = (TextView) mViewHeader.findViewById(R.id.tv_zan_rednum);
        mCommentRednum = (TextView) mViewHeader.findViewById(R.id.tv_comment_rednum);
        mFansRednum = (TextView) mViewHeader.findViewById(R.id.tv_fans_rednum);

        mZanImage = (ImageView) mViewHeader.findViewById(R.id.iv_zan_arrow);
        mCommentImage = (ImageView) mViewHeader.findViewById(R.id.iv_comment_arrow);
        mFansImage = (ImageView) mViewHeader.findViewById(R.id.iv_fans_arrow);
        ListView lv = mList.getRefreshableView();
        RelativeLayout hzCon = (RelativeLayout) mViewHeader.findViewById(R.id.rl_notice_laud);
        hzCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MobclickAgent.onEvent(getActivity(), "v25_news_zan_click");
                // The badge check uses the counts in mData, which are not changed by this tap, so
                // it runs before the badge below is hidden.
                checkUnReadCount();
                // Each header entry sends its own message type to mark-all-read and its own
                // news_from value to NewsZanAct.
                markAllRead(4);
                Intent intent = new Intent();
                intent.putExtra("news_from", 0);
                intent.setClass(getActivity(), NewsZanAct.class);
                startActivity(intent);
                mZanRednum.setVisibility(View.GONE);
                mZanImage.setVisibility(View.VISIBLE);
            }
        });
        RelativeLayout commentCon = (RelativeLayout) mViewHeader.findViewById(R.id.rl_notice_comment);
        commentCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "v25_news_comment_click");
                checkUnReadCount();
                markAllRead(3);
                Intent intent = new Intent();
                intent.putExtra("news_from", 1);
                intent.setClass(getActivity(), NewsZanAct.class);
                startActivity(intent);
                mCommentRednum.setVisibility(View.GONE);
                mCommentImage.setVisibility(View.VISIBLE);
            }
        });
        RelativeLayout newFans = (RelativeLayout) mViewHeader.findViewById(R.id.rl_notice_fans);
        newFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "v25_news_fans_click");
                checkUnReadCount();
                markAllRead(5);
                Intent intent = new Intent();
                intent.putExtra("news_from", 2);
                intent.setClass(getActivity(), NewsZanAct.class);
                startActivity(intent);
                mFansRednum.setVisibility(View.GONE);
                mFansImage.setVisibility(View.VISIBLE);
            }
        });
        lv.addHeaderView(mViewHeader);
    }
    /**
     * In manage mode the masks are shown and their touch listeners return true, consuming touches
     * so the three header entries cannot be opened. Outside manage mode they are hidden and pass
     * touches on. The listeners are replaced on every call so they capture the current flag.
     */
    private void headSetListener(final boolean flag) {
        if (flag) {
            mRlNoticeLaudMask.setVisibility(View.VISIBLE);
            mRlNoticeCommentMask.setVisibility(View.VISIBLE);
            mRlNoticeFansMask.setVisibility(View.VISIBLE);
        } else {
            mRlNoticeLaudMask.setVisibility(View.GONE);
            mRlNoticeCommentMask.setVisibility(View.GONE);
            mRlNoticeFansMask.setVisibility(View.GONE);
        }
        mRlNoticeLaudMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return flag;
            }
        });
        mRlNoticeCommentMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return flag;
            }
        });
        mRlNoticeFansMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return flag;
            }
        });
    }

    private void initData() {

        // The header is added before the adapter is set, because older ListView versions reject
        // addHeaderView after setAdapter.
        addCusHeader();
        mList.setAdapter(mAdapter);

        setListener();
    }

    private void setListener() {
        mParentView.findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
        mEditLL.setOnClickListener(this);
        mRefreshBtn.setOnClickListener(this);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (isManage) {
                } else {
                    MobclickAgent.onEvent(getActivity(), "notice_item_click");
                    // Goes through the list's wrapping adapter, so the position counts header
                    // rows. Headers were added without data, so tapping one yields null and is
                    // skipped.
                    NoticeBean.Body.NoticeItem item = (NoticeBean.Body.NoticeItem) parent.getAdapter().getItem(position);
                    if (item != null) {
                        mMessageId = item.pMessageId;
                        mAdapter.updateState(mMessageId, true);
                        // The server is told about a message only the first time it is opened. The
                        // local record is written first and is not undone if the request fails.
                        if (!App.getMessageFromLocal(mMessageId)) {
                            App.writeMessage2Local(mMessageId);
                            pushRead2Server();
                        }
                        checkUnReadCount();
                        Intent intent = new Intent();
                        int type = item.pJumpUrlType;
                        // Unknown jump types still mark the message read but open nothing.
                        switch (type) {
                            case 1:
                                intent.putExtra("section_id", item.pSectionId);
                                intent.setClass(getActivity(), DetailActivity.class);
                                startActivity(intent);
                                break;
                            case 2:
                                intent.setClass(getActivity(), TagActivity.class);
                                intent.putExtra("tagId", item.pTagId);
                                startActivity(intent);

                                break;
                            case 3:
                                intent.setClass(getActivity(), CmMainAct.class);
                                startActivity(intent);

                                break;
                            case 4:// article
                                intent.setClass(getActivity(), ArticleActivity.class);
                                intent.putExtra("article_id", item.pArticleId);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullbeforeRefresh(
                    PullToRefreshBase<ListView> refreshView, boolean isOver) {

            }

        });
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {


                // Adapter state 0 means idle; 1 is set before the request so the many onScroll
                // calls that follow cannot start a second page load. loadData puts it back to 0 on
                // success, or to 3 when the server reports no next page, which stops further
                // paging.
                if (mAdapter.getState() == 0) {
                    // totalItemCount counts the list's header views too, so for example 20 in
                    // total with the first visible at 15 and 4 visible leaves 1 below the screen
                    // and triggers a load.
                    if (totalItemCount == 0)
                        return;

                    // start loading the next page when fewer than 3 items remain below the visible ones
                    boolean loadMore = totalItemCount - firstVisibleItem - visibleItemCount < 3;
                    // Uses the adapter's own count, without headers, so a list holding only the
                    // header never pages.
                    boolean noMore = mAdapter.getCount() == 0;
                    if (loadMore && !noMore) {
                        mAdapter.setState(1);
                        onLoadMore();
                    }
                }
            }

        });
    }

    /**
     * 推送已读状态到服务器
     */
    protected void pushRead2Server() {
        // mReadParam is shared with deleteItem. The id is serialized right away in getReadParams,
        // so a later overwrite does not change a request already built.
        mReadParam.message_id_list = mMessageId + "";
        query(new GsonRequest<NoRetBean>("https://api.example/v2/message/read", API.getParamsV25(getReadParams()), NoRetBean.class,
                new Response.Listener<NoRetBean>() {
                    @Override
                    public void onResponse(NoRetBean bean) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }));
    }

    private String getReadParams() {
        mReadParam.access_token = App.getConfig().getUserToken();
        Gson gson = new Gson();
        return gson.toJson(mReadParam, Params.ReadParam.class);
    }

    private String markAllReadParams() {
        mAllReadParam.access_token = App.getConfig().getUserToken();
        Gson gson = new Gson();
        return gson.toJson(mAllReadParam);
    }

    private void loadData(final boolean isNext) {
        query(new GsonRequest<NoticeBean>("https://api.example/v2/message/list", API.getParamsV25(getParam()),
                NoticeBean.class, new Response.Listener<NoticeBean>() {
                    @Override
                    public void onResponse(NoticeBean bean) {

                        // Always ends the pull-to-refresh indicator, whichever way the request was
                        // started; the full-screen spinner is hidden only if it was shown.
                        mList.onRefreshComplete();
                        if (mIsShow)
                            showLoading(false);
                        mAdapter.setState(0);
                        if (bean != null && bean.isSuccess()) {
                            // Appended pages do not replace mData or mBackup, so the header counts
                            // and the cached copy always come from the first page.
                            if (isNext) {
                                mAdapter.append(bean);
                            } else {
                                // reset
                                mAdapter.clear();
                                mAdapter.append(bean);
                                // Kept so onDestroy can write the latest first-page response to
                                // the cache file.
                                mBackup = bean;
                                mData = bean;
                                updateUI();
                            }

                            // Runs after setState(0) above, so reaching the end is what stays set.
                            if (!bean.body.isHasNext()) {
                                // reach end
                                mAdapter.setState(3);
                            }
                        } else if (isNext) {
                            mParam.curpage--;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mList.onRefreshComplete();
                        if (mIsShow)
                            showLoading(false);
                        if (isNext) {
                            mParam.curpage = mParam.curpage - 1;
                            mAdapter.setState(0);
                        }
                        showRefresh();
                    }
                }));

    }

    /**
     * Called only when the list request fails.
     */
    protected void showRefresh() {
        // if it already has data, only warn; otherwise show the refresh button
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
            // INVISIBLE rather than GONE keeps the list's layout space while the spinner covers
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

    /**
     * The header and the edit menu are shown only when logged in. Otherwise the no-data view takes
     * their place.
     */
    protected void updateUI() {
        if (App.isLogin()) {
            mViewHeader.setVisibility(View.VISIBLE);
            mNodata.setVisibility(View.GONE);
            if (mData.body.getItemList().size() == 0) {
                mEditLL.setVisibility(View.GONE);

            } else {
                mEditLL.setVisibility(View.VISIBLE);

            }
        } else {
            mViewHeader.setVisibility(View.GONE);
            mEditLL.setVisibility(View.GONE);
            mNodata.setVisibility(View.VISIBLE);
        }
        if (mData != null) {
            NoticeBean.Body body = mData.body;
            if (body != null) {
                // 未读消息数
                int zanRedNum = body.unread_like_message_count;
                int commentRedNum = body.unread_comment_message_count;
                int fansRedNum = body.unread_follow_message_count;
                String formatZanRedNum = Helper.num2String99(zanRedNum);
                String formtCommentRedNum = Helper.num2String99(commentRedNum);
                String formatFansRedNum = Helper.num2String99(fansRedNum);
                // A count of zero or less hides the number and shows the arrow, so exactly one of
                // the two is visible.
                if (zanRedNum > 0) {
                    mZanRednum.setVisibility(View.VISIBLE);
                    mZanImage.setVisibility(View.GONE);
                    mZanRednum.setText(formatZanRedNum);
                } else {
                    mZanRednum.setVisibility(View.GONE);
                    mZanImage.setVisibility(View.VISIBLE);
                }
                if (commentRedNum > 0) {
                    mCommentRednum.setVisibility(View.VISIBLE);
                    mCommentImage.setVisibility(View.GONE);
                    mCommentRednum.setText(formtCommentRedNum);
                } else {
                    mCommentRednum.setVisibility(View.GONE);
                    mCommentImage.setVisibility(View.VISIBLE);
                }
                if (fansRedNum > 0) {
                    mFansRednum.setVisibility(View.VISIBLE);
                    mFansImage.setVisibility(View.GONE);
                    mFansRednum.setText(formatFansRedNum);
                } else {
                    mFansRednum.setVisibility(View.GONE);
                    mFansImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Pages are 1-based. mParam is reused for every list request and only curpage and the token
     * change later.
     */
    private void initParams() {
        mParam = new Params.NewsParam();
        mParam.city_id = App.getCurCityId();
        mParam.access_token = App.getConfig().getUserToken();
        mParam.curpage = 1;
        mParam.perpage = CmConstant.PERPAGE;
        mParam.read_status = -1;
        mParam.since_at = App.getInstallTime();
        mParam.message_type = -1;

        mReadParam = new Params.ReadParam();
        mReadParam.access_token = App.getConfig().getUserToken();
        mReadParam.message_id_list = "";

        // message_type here is only a starting value. markAllRead overwrites it before each
        // request.
        mAllReadParam = new Params.NewsParam();
        mAllReadParam.access_token = App.getConfig().getUserToken();
        mAllReadParam.message_type = 1;

    }


    /**
     * The token is read again on every list request, so a login or logout is picked up by the next
     * page query.
     */
    private String getParam() {
        mParam.access_token = App.getConfig().getUserToken();
        Gson gson = new Gson();
        String json = gson.toJson(mParam, Params.NewsParam.class);
        return json;
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        switch (v.getId()) {
            // Toggles manage mode. The button label, the header masks and the adapter rows are all
            // switched to the new mode together.
            case R.id.title_bar_right_menu: {
                isManage = !isManage;
                if (isManage) {
                    mEditBtn.setText(getResources().getString(R.string.frag_profile_submit));
                } else {
                    mEditBtn.setText(this.getResources().getString(R.string.notice_manager));
                }
                headSetListener(isManage);
                mAdapter.setIsManage(isManage);
                mAdapter.notifyDataSetChanged();
            }
            break;
            case R.id.tv_refresh_btn:
                autoRefresh();
                break;
        }
    }

    public void autoRefresh() {
        if (mAdapter.getCount() > 0) {
            // With items already shown, refreshing goes through the pull-to-refresh header, whose
            // refresh listener calls refresh(). The call is posted to the list and runs on the UI
            // thread after 500 ms.
            mList.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mList.setRefreshing(true);
                }
            }, 500);
        } else {
            // With an empty list the full-screen spinner is shown instead and page 1 is requested
            // directly.
            showLoading(true);
            mParam.curpage = 1;
            loadData(false);
        }


    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to this screen always reloads page 1.
        super.onResume();
        autoRefresh();
    }

    private void refresh() {
        mParam.curpage = 1;
        loadData(false);
    }

    /**
     * load next page data
     */
    public void onLoadMore() {
        // The page number is advanced before the request is sent, so loadData(true) asks for the
        // page after the last one appended.
        mParam.curpage = mParam.curpage + 1;
        loadData(true);
    }

    private void deleteItem(int messageId) {

        mReadParam.message_id_list = messageId + "";
        query(new GsonRequest<NoRetBean>("https://api.example/v2/message/delete", API.getParamsV25(getReadParams()),
                NoRetBean.class, new Response.Listener<NoRetBean>() {
            @Override
            public void onResponse(NoRetBean bean) {


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
    }

    /**
     * Mark all unread message to read status
     *
     * @param type message type to mark as read
     */
    private void markAllRead(int type) {
        mAllReadParam.message_type = type;
        query(new GsonRequest<NoRetBean>("https://api.example/v2/message/markallread", API.getParamsV25(markAllReadParams()),
                NoRetBean.class, new Response.Listener<NoRetBean>() {
            @Override
            public void onResponse(NoRetBean bean) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
    }

    /**
     * A single fixed file name, so each save overwrites the previous one.
     */
    private File getCacheFile() {
        File cacheFile = new File(getActivity().getCacheDir(), String.format("noticebean_%s.data", "all"));
        return cacheFile;
    }

    /**
     * Nothing is written until at least one first-page response has succeeded.
     */
    private void saveState() {
        if (mBackup != null) {
            Helper.write(getCacheFile(), mBackup);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.unregistUsrStateListener(this);
        saveState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 判断是否有消息
     */
    protected void checkUnReadCount() {
        // Nothing changes until a list response has arrived.
        if (mData == null || mData.body == null)
            return;
        // The three unread counts plus total_message_count, less the messages recorded locally as
        // read. For example, 2 + 1 + 0 + 10 = 13 against 13 local gives 0 and hides the indicator.
        int unread = mData.body.unread_comment_message_count + mData.body.unread_follow_message_count + mData.body.unread_like_message_count + mData.body.total_message_count;
        int localUnread = App.getMessageCountFromLocal();
        if (unread - localUnread > 0) {
            ((CmMainAct) getActivity()).setNewsStated(View.VISIBLE);
        } else {
            ((CmMainAct) getActivity()).setNewsStated(View.GONE);
        }
    }

    /**
     * A login state change reloads the list, by pull-to-refresh or by the spinner depending on
     * whether items are shown.
     */
    @Override
    public void onStateChanged() {
        autoRefresh();
    }


}
