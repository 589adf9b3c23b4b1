/*
 * Lists the signed-in user's comments in a pull-to-refresh list, filtered by a three-tab bar (all,
 * type 1, type 2). It shows counts for each type and lets the user delete entries. onCreate builds
 * the adapter over an empty body and preloads a per-city cache file. Each onResume starts a
 * delayed refresh that reaches getCommentData. Replies replace or extend mBean.body and the
 * adapter, update the counts, and are kept as backup, which onDestroy writes back to the cache.
 * Deleting an entry removes it locally, adjusts the counts, and sends a drop request using the id
 * stored in mCommentId.
 */
package com.galrovia.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.galrovia.main.ResideMenu.ResideMenu;
import com.galrovia.main.adapter.GotoListAdapter;
import com.galrovia.main.utils.API;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.GotoBean;
import com.galrovia.main.pojo.NoResultBean;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.MainActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 我的Fragment
 */
public class GotoFragment extends BaseFragment implements View.OnClickListener,
        CmInterface.onCheckNewMessageListener {
    /**
     * The three filter tabs; clicking one restyles all three and reloads page 1 with its comment
     * type.
     */
    private LinearLayout mPinnedGoto;
    private LinearLayout mPinnedSmile;
    private LinearLayout mPinnedCry;
    private RelativeLayout mLayoutTop;
    private PullToRefreshListView mPullListView;
    private ImageView mReadDot;
    private GotoListAdapter mAdapter;
    /**
     * onActivityResult only reacts to this request code.
     */
    private static final int REQUESTCODE_CATEGORY = 0;
    /**
     * 请求页码
     */
    private int mRequestPage = 1;
    /**
     * 要删除的评论Id
     */
    private int mCommentId;
    /**
     * 类型
     */
    private String mCommentType = "-1";
    /**
     * 滑动pinned Bar
     */
    private LinearLayout mPinnedBar;
    private View mParentView;
    private MainActivity mAct;
    private ResideMenu mResideMenu;
    /**
     * 分隔线1，2
     */
    private TextView mSeperator1, mSeperator2;
    /**
     * Set from each ok reply and decremented on local delete; updateUI shows both counts and their
     * sum.
     */
    private int mSmileCount;
    private int mCryCount;
    private LinearLayout mNoGoto;
    /**
     * Its body starts empty, is replaced by page-1 replies and is extended by later pages; item
     * clicks and deletes index into its item list.
     */
    private GotoBean mBean;
    //数据的缓存
    private GotoBean backup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null body is needed before the adapter is built, because the adapter receives it
        // directly.
        mBean = new GotoBean();
        mBean.body = new GotoBean.Body();
        mAdapter = new GotoListAdapter(getActivity(), mBean.body,
                new CmInterface.onListDeleteListener() {

                    @Override
                    public void refresh(int position) {
                    }

                    @Override
                    public void delete(int position, int commentId) {
                        // Stored before dropComment because deleteParams reads it from this field.
                        mCommentId = commentId;
                        mAdapter.remove(position);
                        // Type 1 lowers the type-1 count; any other type lowers the type-2 count,
                        // and updateUI then refreshes the labels.
                        if (mBean.body.getItemList().get(position).pType == 1) {
                            mSmileCount--;
                        } else {
                            mCryCount--;
                        }
                        updateUI();
                        dropComment();
                    }
                });
        // Runs before the view exists; cached items are appended to the adapter, so they appear as
        // soon as onCreateView attaches it.
        loadHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        App.registMessageListener(this);
        mParentView = inflater.inflate(R.layout.goto_frag, container, false);
        initView();
        updateTop();
        setListener();
        // The adapter may already hold cached items from loadHistory at this point.
        mPullListView.setAdapter(mAdapter);
        return mParentView;
    }

    private void updateTop() {
        TextView title = (TextView) mParentView
                .findViewById(R.id.tv_middle_title);
        title.setText(getResources().getString(R.string.frag_goto_title));
        mReadDot = (ImageView) mParentView
                .findViewById(R.id.iv_item_redicon);
        if (App.getIsHasUnreadMessage()) {
            mReadDot.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        // Touches on the top layout are consumed so they are not passed on to its parent.
        mLayoutTop.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mPinnedGoto.setOnClickListener(GotoFragment.this);
        mPinnedSmile.setOnClickListener(GotoFragment.this);
        mPinnedCry.setOnClickListener(GotoFragment.this);
        mParentView.findViewById(R.id.title_bar_left_menu).setOnClickListener(
                this);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                MobclickAgent.onEvent(getActivity(), "myGoto_sectionClickBtn");
                Intent intent = new Intent();
                // The list position is shifted by one before indexing; for example, position 1
                // opens the section of item 0.
                int sectionId = mBean.body.getItemList().get(position - 1).pSectionId;
                intent.setClass(getActivity(), DetailActivity.class);
                intent.putExtra("section_id", sectionId);
                startActivity(intent);

            }
        });
        mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }

        });
        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        refresh();
                    }

                    @Override
                    public void onPullbeforeRefresh(
                            PullToRefreshBase<ListView> refreshView,
                            boolean isOver) {
                        // During a pull, the pinned bar is shown once isOver is true; otherwise it
                        // is made INVISIBLE, which keeps its layout space.
                        if (isOver) {
                            mPinnedBar.setVisibility(View.VISIBLE);
                        } else {
                            mPinnedBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    private void initView() {
        // The cast requires the host to be MainActivity, whose ResideMenu opens from the left
        // title button.
        mAct = (MainActivity) getActivity();
        mResideMenu = mAct.getResideMenu();
        mLayoutTop = (RelativeLayout) mParentView.findViewById(R.id.layout_top);
        mPinnedGoto = (LinearLayout) mParentView.findViewById(R.id.ll_goto);
        mPinnedSmile = (LinearLayout) mParentView.findViewById(R.id.ll_smile);
        mPinnedCry = (LinearLayout) mParentView.findViewById(R.id.ll_cry);
        mPullListView = (PullToRefreshListView) mParentView
                .findViewById(R.id.list);
        mSeperator1 = (TextView) mParentView.findViewById(R.id.tv_seperator1);
        mSeperator2 = (TextView) mParentView.findViewById(R.id.tv_seperator2);
        mNoGoto = (LinearLayout) mParentView.findViewById(R.id.ll_no_goto);
        mPinnedBar = (LinearLayout) mParentView.findViewById(R.id.ll_pinedbar);

    }
    public void changeFragment(Fragment targetFragment) {

        // Clears the side menu's ignored views, then swaps the child fragment in test_child_frag
        // with a fade.
        mResideMenu.clearIgnoredViewList();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.test_child_frag, targetFragment, "fragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_rec_btn) {
            // 切换到首页
            mAct.getSupportFragmentManager().beginTransaction().hide(this)
                    .commit();
            mAct.changeFragment(new IndexFragment());

        } else if (R.id.title_bar_left_menu == v.getId()) {
            mResideMenu.openMenu(ResideMenu.DIRECTION_LEFT);

        } else if (v.getId() == R.id.ll_goto) {
            // Each tab branch follows the same pattern: highlight the chosen tab, reset the other
            // two, set the separators, store the type, and reload from page 1. Separators: all
            // shows only separator 2, type 1 shows neither, and type 2 shows only separator 1.
            mPinnedGoto.setBackgroundResource(R.drawable.shape_corner_goto_bar_l);
            mPinnedSmile.setBackgroundResource(R.color.goto_bar_normal);
            mPinnedCry
                    .setBackgroundResource(R.drawable.shape_corner_goto_bar_r_normal);

            mSeperator1.setVisibility(View.GONE);
            mSeperator2.setVisibility(View.VISIBLE);
            // 更新类型为-1
            mCommentType = "-1";
            getCommentData(false);

        } else if (v.getId() == R.id.ll_smile) {
            mPinnedSmile.setBackgroundResource(R.color.goto_bar_selected);
            mPinnedGoto
                    .setBackgroundResource(R.drawable.shape_corner_goto_bar_l_normal);
            mPinnedCry
                    .setBackgroundResource(R.drawable.shape_corner_goto_bar_r_normal);
            mSeperator1.setVisibility(View.GONE);
            mSeperator2.setVisibility(View.GONE);
            // 更新类型为1
            mCommentType = "1";
            getCommentData(false);

        } else if (v.getId() == R.id.ll_cry) {
            mPinnedCry.setBackgroundResource(R.drawable.shape_corner_goto_bar_r);
            mPinnedGoto
                    .setBackgroundResource(R.drawable.shape_corner_goto_bar_l_normal);
            mPinnedSmile.setBackgroundResource(R.color.goto_bar_normal);

            mSeperator1.setVisibility(View.VISIBLE);
            mSeperator2.setVisibility(View.GONE);

            // 更新类型为2
            mCommentType = "2";
            getCommentData(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_CATEGORY) {
            refreshList();
        }
    }

    private void refreshList() {
    }

    /**
     * @Description 自动刷新列表
     */
    public void autoRefresh() {
        // After 500 ms, puts the list into its refreshing state; the library then calls the
        // OnRefreshListener, which calls refresh().
        mPullListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullListView.setRefreshing(true);
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike a one-time load, this reloads page 1 on every resume.
        autoRefresh();
    }

    /**
     * 下拉刷新
     */
    private void refresh() {
        mRequestPage = 1;
        getCommentData(false);
    }

    /**
     * 上拉加载更多
     */
    public void onLoadMore() {
        // The page is raised before the request; the error handler lowers it again, so a failed
        // page 3 leaves the counter at 2.
        mRequestPage = mRequestPage + 1;
        getCommentData(true);
    }

    private void getCommentData(final boolean isNext) {
        // Any non-paging call restarts from page 1, whatever page was reached before.
        if (!isNext) {
            mRequestPage = 1;
        }
        // If the adapter is empty, the last reply or cached data is put back so the list is not
        // blank while waiting.
        if (mAdapter.getCount() == 0 && backup != null) {
            mAdapter.append(backup);
        }
        GsonRequest<GotoBean> request = new GsonRequest<GotoBean>(
                "https://api.example/v2/comment/usercommentlist", API.getParams(initParams()),
                GotoBean.class, new Response.Listener<GotoBean>() {
                    @Override
                    public void onResponse(GotoBean response) {
                        // Each reply ends the refresh animation and resets the adapter state to 0,
                        // whether or not it is ok.
                        mPullListView.onRefreshComplete();
                        mAdapter.setState(0);
                        if (response != null && response.isOk()) {
                            if (isNext) {
                                mBean.body.getItemList().addAll(response.body.getItemList());
                            } else {
                                mBean.body = response.body;
                            }
                            // Counts are taken from the reply's totals rather than counted from
                            // the items.
                            mSmileCount = response.body.pLikeCommentCount;
                            mCryCount = response.body.pUnLikeCommentCount;
                            updateUI();
                            // Load-more appends to the adapter; page 1 clears it first, so cached
                            // or older items are replaced.
                            if (isNext)
                                mAdapter.append(response);
                            else {
                                mAdapter.clear();
                                mAdapter.append(response);
                            }
                            // backup holds only the most recent ok reply, and that is what
                            // saveState writes.
                            backup = response;
                        }
                        // Checked separately from isOk, so state 3 is also set for a non-ok reply
                        // whose body says there is no next page.
                        if (response != null && response.body != null && !response.body.isHasNext()) {
                            mAdapter.setState(3);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPullListView.onRefreshComplete();
                        mAdapter.setState(0);
                        // Only a failed load-more above page 1 rolls the page back; a failed
                        // refresh stays at 1.
                        if (isNext && mRequestPage > 1) {
                            mRequestPage = mRequestPage - 1;
                        }
                        CmNotification.warnForNetworkDown();
                    }
                });
        query(request);
    }

    private Map<String, String> initParams() {
        // Example: the third page of type-1 comments sends curpage "3", perpage "20" and
        // comment_type "1", along with the city and the user token.
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", App.getCurrentCity());
        params.put("access_token", App.getConfig().getUserToken());
        params.put("curpage", String.valueOf(mRequestPage));
        params.put("perpage", "20");
        params.put("comment_type", mCommentType);
        params.put("other_uid", "");
        return params;
    }

    private Map<String, String> deleteParams() {
        // Uses the id saved by the delete callback, so it must be set before dropComment runs.
        Map<String, String> params = new HashMap<String, String>();
        params.put("comment_id", String.valueOf(mCommentId));
        params.put("access_token", App.getConfig().getUserToken());
        return params;
    }

    public void dropComment() {
        // Both listeners do nothing, so the local removal and count change stand whatever the
        // server replies.
        GsonRequest<NoResultBean> request = new GsonRequest<NoResultBean>(
                "https://api.example/v2/comment/drop", API.getParams(deleteParams()),
                NoResultBean.class, new Response.Listener<NoResultBean>() {
                    @Override
                    public void onResponse(NoResultBean response) {
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        query(request);
    }

    public void updateUI() {
        ((TextView) mParentView.findViewById(R.id.tv_goto)).setText(mSmileCount
                + mCryCount + "");
        ((TextView) mParentView.findViewById(R.id.tv_smile))
                .setText(mSmileCount + "");
        ((TextView) mParentView.findViewById(R.id.tv_cry)).setText(mCryCount
                + "");
        // Empty view only when both counts are 0; pinned bar shown only when both are positive. If
        // exactly one count is 0, the bar keeps its current visibility. In the first setText, the
        // ints are added before the string is appended, so counts 3 and 2 show "5", not "32".
        if (mSmileCount == 0 && mCryCount == 0) {
            mNoGoto.setVisibility(View.VISIBLE);
            mPinnedBar.setVisibility(View.GONE);
        } else if (mSmileCount > 0 && mCryCount > 0) {
            mNoGoto.setVisibility(View.GONE);
            mPinnedBar.setVisibility(View.VISIBLE);
        } else {
            mNoGoto.setVisibility(View.GONE);
        }
    }
    
    /**
     * @Description 缓存文件名称
     */
    private File getCacheFile() {
        // The name includes the current city, so each city keeps its own cache file in the app
        // cache directory.
        return new File(getActivity().getCacheDir(), String.format(
                "Gotobean%s.data", App.getCurrentCity()));
    }

    private void loadHistory() {
        // Data read from the cache is appended to the adapter and kept as backup; backup is set
        // even when nothing was read.
        GotoBean history = Helper.<GotoBean> read(getCacheFile(),
                GotoBean.class);
        if (history != null) {
            mAdapter.append(history);
        }
        backup = history;
    }

    /**
     * @Description 保存列表数据
     */
    private void saveState() {
        // Writes only when something was loaded or read, so an existing cache file is otherwise
        // left untouched.
        if (backup != null)
            Helper.write(getCacheFile(), backup);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is saved before the message listener registered in onCreateView is removed.
        saveState();
        App.unregistMessageListener(this);
    }

    /* (non-Javadoc)
     * @see com.galrovia.main.drivers.CmInterface.onCheckNewMessageListener#onMessageStateChanged(int)
     */
    @Override
    public void onMessageStateChanged(int isHas) {
        // The int is used directly as a View visibility value.
        mReadDot.setVisibility(isHas);
    }

   

}
