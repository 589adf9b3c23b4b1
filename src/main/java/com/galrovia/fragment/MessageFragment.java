/*
 * Shows the user's messages under four header tabs: system messages, comments, likes and new fans.
 * System messages sit in a swipe-menu list that can load more pages, while the other three tabs
 * share one pull-to-refresh list whose adapter is swapped on each switch. selectTab records the
 * current tab, restyles the four header texts and calls that tab's loader. The loader shows a
 * placeholder adapter and the loading overlay, fetches through the MessageRepository, then fills a
 * fresh adapter. The first system list is requested by the presenter started in onCreateView and
 * filled in onDataLoaded, and currentTab keeps replies for a tab the user has left off the shared
 * list.
 */
package com.galrovia.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.ArticleDetailActivity;
import com.galrovia.main.R;
import com.galrovia.widget.swipe.PullToRefreshSwipeMenuListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import unnamed.AppContext;
import unnamed.ApiResponse;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.CommentAdapter;
import unnamed.CommentItem;
import unnamed.CommentResponse;
import unnamed.DataCallback;
import unnamed.DataStore;
import unnamed.FansAdapter;
import unnamed.FansItem;
import unnamed.FansResponse;
import unnamed.LikeAdapter;
import unnamed.LikeItem;
import unnamed.LikeResponse;
import unnamed.LoadingManager;
import unnamed.MessageRepository;
import com.galrovia.widget.swipe.SwipeMenu;
import com.galrovia.widget.swipe.SwipeMenuCreator;
import com.galrovia.widget.swipe.SwipeMenuItem;
import com.galrovia.widget.swipe.SwipeMenuItemClickListener;
import unnamed.SystemMessageAdapter;
import unnamed.SystemMessageResponse;
import com.galrovia.widget.swipe.XListViewListener;

@Instrumented
public class MessageFragment extends Fragment implements DataCallback, PullToRefreshBase.OnRefreshListener2  {

    /**
     * 窗口顶层视图
     */
    private View rootView;
    /**
     * 系统消息标题按钮
     */
    private RelativeLayout systemLayout;
    /**
     * 评论消息标题按钮
     */
    private RelativeLayout commentLayout;
    /**
     * 点赞消息标题按钮
     */
    private RelativeLayout likeLayout;
    /**
     * 新增加粉丝消息标题按钮
     */
    private RelativeLayout fansLayout;
    /**
     * 系统消息标题显示文本
     */
    private TextView systemText;
    /**
     * 评论消息标题显示文本
     */
    private TextView commentText;
    /**
     * 点赞消息标题显示文本
     */
    private TextView likeText;
    /**
     * 新加粉丝的标题显示文本
     */
    private TextView fansText;
    /**
     * 系统消息列表, 提供上拉加载更多功能, 对应系统消息标签
     */
    private PullToRefreshSwipeMenuListView swipeListView;
    /**
     * 评论、点赞和新加粉丝列表, 对应后面三个标签
     */
    private PullToRefreshListView refreshListView;
    /**
     * 系统消息列表项左滑删除菜单创建
     */
    private SwipeMenuCreator swipeMenuCreator;

    /**
     * 消息列表数据源
     */
    private ArticleRequest dataSource;

    /**
     * Gets this fragment as its DataCallback together with the shared dataSource; only load() is
     * called on it, once, in onCreateView.
     */
    private ArticleDetailLoader presenter;

    /**
     * There is one adapter per tab. Each loader replaces its own field, first with a placeholder
     * and then with the filled adapter, and the click listeners read the field at tap time.
     */
    private SystemMessageAdapter systemAdapter;
    private CommentAdapter commentAdapter;
    private LikeAdapter likeAdapter;
    private FansAdapter fansAdapter;
    /**
     * Index of the selected tab, 0 to 3 in header order. It starts at 0, which matches the system
     * tab styled in onCreateView. The comment, like and fans callbacks compare it to their own
     * index before touching the shared list.
     */
    private int currentTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.mine_other_message_layout, container, false);

        // The four header layouts act as tab buttons; each click forwards to VdsAgent and then
        // selects its tab index.
        systemLayout = (RelativeLayout) rootView.findViewById(R.id.mine_other_system_layout);
        commentLayout = (RelativeLayout) rootView.findViewById(R.id.mine_other_comment_layout);
        likeLayout = (RelativeLayout) rootView.findViewById(R.id.mine_other_like_layout);
        fansLayout = (RelativeLayout) rootView.findViewById(R.id.mine_other_fans_layout);

        systemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                selectTab(0);
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                selectTab(1);
            }
        });

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                selectTab(2);
            }
        });

        fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                selectTab(3);
            }
        });

        systemText = (TextView) rootView.findViewById(R.id.mine_other_system_textview);
        commentText = (TextView) rootView.findViewById(R.id.mine_other_comment_textview);
        likeText = (TextView) rootView.findViewById(R.id.mine_other_like_textview);
        fansText = (TextView) rootView.findViewById(R.id.mine_other_fans_textview);

        // Both lists sit in the same layout. The loaders switch between them by visibility, making
        // the hidden one INVISIBLE rather than GONE.
        swipeListView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.mine_other_message_list_pull_refresh_list_view);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.mine_other_message_clf_pull_refresh_list_view);
        // The fragment is the refresh listener, but with mode DISABLED below the pull gestures are
        // switched off, and both OnRefreshListener2 methods have empty bodies.
        refreshListView.setOnRefreshListener(this);
        // Both lists start visible; only the tab loaders hide one of them, and the first load does
        // not go through a tab loader.
        swipeListView.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.VISIBLE);

        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);


        // Sets up the swipe menu, the load-more listener and the item clicks on the system list,
        // so it needs swipeListView found above.
        initViews();

        // 系统消息为选中标签
        systemText.getPaint().setFakeBoldText(true);
        systemText.setTextColor(Color.parseColor("#16cfd0"));
        commentText.getPaint().setFakeBoldText(false);
        commentText.setTextColor(Color.parseColor("#666666"));
        likeText.getPaint().setFakeBoldText(false);
        likeText.setTextColor(Color.parseColor("#666666"));
        fansText.getPaint().setFakeBoldText(false);
        fansText.setTextColor(Color.parseColor("#666666"));

        // dataSource is typed as ArticleRequest, but every fetch casts it to MessageRepository, so
        // it must stay a MessageRepository or those casts throw ClassCastException.
        dataSource = new MessageRepository();
        presenter = new ArticleDetailLoader(this, dataSource, true);
        // The initial system list is requested here rather than through selectTab(0), so
        // loadSystemMessages' placeholder adapter and overlay are not used for it.
        presenter.load();

        return rootView;
    }

    @Override
    public void onDataLoaded(ApiResponse result) {
        if (result != null) {
            SystemMessageResponse smr = (SystemMessageResponse) result;
            systemAdapter = new SystemMessageAdapter();
            // Items are copied into the adapter's own list before it is attached, so no change
            // notification is needed.
            systemAdapter.getItems().addAll(smr.data.items);
            swipeListView.setAdapter(systemAdapter);
        }
    }

    /**
     * Indices 0 to 3 follow the header order system, comment, like, fans. The chosen text turns
     * bold and #16cfd0 while the other three go plain #666666. currentTab is set before the loader
     * runs so the loader's callback sees the new tab; any other index only updates currentTab.
     */
    private void selectTab(int index) {
        currentTab = index;
        switch (index) {
            case 0:
                systemText.getPaint().setFakeBoldText(true);
                systemText.setTextColor(Color.parseColor("#16cfd0"));
                commentText.getPaint().setFakeBoldText(false);
                commentText.setTextColor(Color.parseColor("#666666"));
                likeText.getPaint().setFakeBoldText(false);
                likeText.setTextColor(Color.parseColor("#666666"));
                fansText.getPaint().setFakeBoldText(false);
                fansText.setTextColor(Color.parseColor("#666666"));

                loadSystemMessages();
                break;
            case 1:
                systemText.getPaint().setFakeBoldText(false);
                systemText.setTextColor(Color.parseColor("#666666"));
                commentText.getPaint().setFakeBoldText(true);
                commentText.setTextColor(Color.parseColor("#16cfd0"));
                likeText.getPaint().setFakeBoldText(false);
                likeText.setTextColor(Color.parseColor("#666666"));
                fansText.getPaint().setFakeBoldText(false);
                fansText.setTextColor(Color.parseColor("#666666"));

                loadCommentMessages();
                break;
            case 2:
                systemText.getPaint().setFakeBoldText(false);
                systemText.setTextColor(Color.parseColor("#666666"));
                commentText.getPaint().setFakeBoldText(false);
                commentText.setTextColor(Color.parseColor("#666666"));
                likeText.getPaint().setFakeBoldText(true);
                likeText.setTextColor(Color.parseColor("#16cfd0"));
                fansText.getPaint().setFakeBoldText(false);
                fansText.setTextColor(Color.parseColor("#666666"));

                loadLikeMessages();
                break;
            case 3:
                systemText.getPaint().setFakeBoldText(false);
                systemText.setTextColor(Color.parseColor("#666666"));
                commentText.getPaint().setFakeBoldText(false);
                commentText.setTextColor(Color.parseColor("#666666"));
                likeText.getPaint().setFakeBoldText(false);
                likeText.setTextColor(Color.parseColor("#666666"));
                fansText.getPaint().setFakeBoldText(true);
                fansText.setTextColor(Color.parseColor("#16cfd0"));

                loadFansMessages();
                break;
            default:
                break;
        }
    }

    /**
     * Same pattern as the other tab loaders: show the system list, hide the shared list and
     * install an empty adapter until the reply arrives.
     */
    private void loadSystemMessages() {
        LoadingManager.getInstance().show();
        swipeListView.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.INVISIBLE);

        systemAdapter = new SystemMessageAdapter();
        swipeListView.setAdapter(systemAdapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
            }
        });

        ((MessageRepository)dataSource).fetchSystemMessages(new ArticleRequest.DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse result) {

                // The overlay is dismissed before the null check so a failed fetch does not leave
                // it on screen.
                LoadingManager.getInstance().dismiss();

                if (result == null) {
                    return;
                }
                SystemMessageResponse smr = (SystemMessageResponse) result;
                // A fresh adapter replaces the placeholder rather than filling it, so rows added
                // earlier by load-more are dropped.
                systemAdapter = new SystemMessageAdapter();
                systemAdapter.getItems().addAll(smr.data.items);
                swipeListView.setAdapter(systemAdapter);
            }
        });
    }

    /**
     * Switches to the shared list with an empty CommentAdapter so the previous tab's rows vanish
     * at once. Its placeholder click listener only forwards to VdsAgent, so a tap before the reply
     * reads no item.
     */
    private void loadCommentMessages() {
        swipeListView.setVisibility(View.INVISIBLE);
        refreshListView.setVisibility(View.VISIBLE);

        commentAdapter = new CommentAdapter();
        refreshListView.setAdapter(commentAdapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
            }
        });


        LoadingManager.getInstance().show();

        ((MessageRepository)dataSource).fetchCommentMessages(new ArticleRequest.DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse result) {

                // The overlay is dismissed first, whatever the result or the current tab.
                LoadingManager.getInstance().dismiss();

                // The currentTab == 1 check drops a reply that arrives after the user has switched
                // tabs, since the shared list then belongs to another tab.
                if (result != null && currentTab == 1) {
                    CommentResponse cr = (CommentResponse) result;
                    commentAdapter = new CommentAdapter();
                    commentAdapter.getItems().addAll(cr.data.items);
                    refreshListView.setAdapter(commentAdapter);
                    // This listener replaces the placeholder one and reads commentAdapter at tap
                    // time, so it sees the adapter just set above.
                    refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        @Instrumented
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            VdsAgent.onItemClick(this, parent, view, position, id);
                            // The item index is position - 1, because the code treats position as
                            // one ahead of the adapter index. A tap on the first comment, at
                            // position 1, reads item 0.
                            CommentItem entity = (CommentItem) commentAdapter.getItem(position-1);
                            // Id and title go into DataStore before openActivity is called, and
                            // entity.url is passed to openActivity as well.
                            DataStore.getInstance().put("articleDetailArticleId", entity.articleId);
                            DataStore.getInstance().put("articleDetailArticleTitle", entity.title);

                            AppContext.getInstance().openActivity(ArticleDetailActivity.class, entity.url,null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as loadCommentMessages with LikeAdapter and tab index 2, except that here the
     * overlay is shown before the lists are switched.
     */
    private void loadLikeMessages() {

        LoadingManager.getInstance().show();

        swipeListView.setVisibility(View.INVISIBLE);
        refreshListView.setVisibility(View.VISIBLE);

        likeAdapter = new LikeAdapter();
        refreshListView.setAdapter(likeAdapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
            }
        });

        ((MessageRepository)dataSource).fetchLikeMessages(new ArticleRequest.DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse result) {
                LoadingManager.getInstance().dismiss();

                // The check on tab 2 has the same purpose as in the comment reply.
                if (result != null && currentTab == 2) {
                    LikeResponse lr = (LikeResponse) result;
                    likeAdapter = new LikeAdapter();
                    likeAdapter.getItems().addAll(lr.data.items);
                    refreshListView.setAdapter(likeAdapter);
                    refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        @Instrumented
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            VdsAgent.onItemClick(this, parent, view, position, id);
                            // Same one-row offset as the comment list. The article id and title go
                            // into DataStore before the detail page opens with entity.url.
                            LikeItem entity = (LikeItem) likeAdapter.getItem(position-1);
                            DataStore.getInstance().put("articleDetailArticleId", entity.articleId);
                            DataStore.getInstance().put("articleDetailArticleTitle", entity.title);

                            AppContext.getInstance().openActivity(ArticleDetailActivity.class, entity.url,null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow for the fans tab, index 3, with FansAdapter.
     */
    private void loadFansMessages() {

        LoadingManager.getInstance().show();

        swipeListView.setVisibility(View.INVISIBLE);
        refreshListView.setVisibility(View.VISIBLE);

        fansAdapter = new FansAdapter();
        refreshListView.setAdapter(fansAdapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
            }
        });


        ((MessageRepository)dataSource).fetchFansMessages(new ArticleRequest.DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse result) {

                // The overlay is dismissed before the result and tab checks.
                LoadingManager.getInstance().dismiss();

                if (result != null && currentTab == 3) {
                    FansResponse cr = (FansResponse) result;
                    // The mine_fans flag is set on every fans result shown, before the list is
                    // rebuilt.
                    DataStore.getInstance().put("mine_fans", true);
                    // A fresh adapter per reply means rows never pile up across tab switches.
                    fansAdapter = new FansAdapter();
                    fansAdapter.getItems().addAll(cr.data.items);
                    refreshListView.setAdapter(fansAdapter);
                    refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        @Instrumented
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            VdsAgent.onItemClick(this, parent, view, position, id);
                            // Same one-row offset as the comment list. Fans rows open a user
                            // profile from userId, not an article.
                            FansItem entity = (FansItem) fansAdapter.getItem(position-1);
                            AppContext.getInstance().openUserProfile(entity.userId);

                        }
                    });
                }
            }
        });
    }


    /**
     * Configures only swipeListView; the shared list gets its adapters and click listeners from
     * each tab loader.
     */
    private void initViews() {
        setupSwipeMenu();
        setupXListView();
        setupListItemClicks();
    }

    private void setupListItemClicks() {
        // 点击系统消息项时
        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
            }
        });

        // 长按系统消息列表项时
        swipeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so it goes on to normal
                // handling.
                return false;
            }
        });
    }

    private void setupSwipeMenu() {
        // 系统消息列表项左滑删除创建
        swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                createDeleteMenuItem(menu);
            }
        };
        // 为消息列表, 设置左滑删除
        swipeListView.setMenuCreator(swipeMenuCreator);
        swipeListView.setOnMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Pull-down refresh is off for the system list, so onRefresh is empty; pull-up load more
     * appends the next batch through fetchMoreMessages.
     */
    private void setupXListView() {
        // 系统消息下拉刷新不可用
        swipeListView.setPullRefreshEnable(false);
        // 系统消息上拉加载可用
        swipeListView.setPullLoadEnable(true);
        // 为系统消息列表设置事件监听
        swipeListView.setXListViewListener(new XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                ((MessageRepository)dataSource).fetchMoreMessages(new ArticleRequest.DataSourceCallback() {
                    @Override
                    public void onDataLoaded(ApiResponse result) {
                        // Load-more appends to the current systemAdapter instead of replacing it,
                        // creating one first if no earlier load has set it.
                        if (result != null) {
                            SystemMessageResponse smr = (SystemMessageResponse) result;
                            if (systemAdapter == null) {
                                systemAdapter = new SystemMessageAdapter();
                                swipeListView.setAdapter(systemAdapter);
                            }
                            // notifyDataSetChanged is needed because items were added to the
                            // adapter's list directly.
                            systemAdapter.getItems().addAll(smr.data.items);
                            systemAdapter.notifyDataSetChanged();
                        }
                        // Both indicators are stopped whether or not data came back, so the footer
                        // is ready for the next pull.
                        swipeListView.stopRefresh();
                        swipeListView.stopLoadMore();
                    }
                });
            }
        });

    }


    /**
     * Empty because the shared list's mode is DISABLED, so nothing here starts a reload.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean isHeader) {

    }

    /**
     * 创建删除菜单项
     * @param menu
     */
    private void createDeleteMenuItem(SwipeMenu menu) {
        // The item is built from AppContext's context rather than the fragment's, and its width is
        // 90 dp converted to pixels for the screen density.
        SwipeMenuItem deleteItem = new SwipeMenuItem(AppContext.getInstance().getContext());
        // 设置背景
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        // 设置菜单宽度
        deleteItem.setWidth(AppContext.dpToPx(AppContext.getInstance().getContext(), 90));
        // 设置名称
        deleteItem.setTitle("删除");
        // 设置名称字体大小
        deleteItem.setTitleSize(16);
        // 设置名称字体颜色
        deleteItem.setTitleColor(Color.WHITE);
        // 添加到菜单
        menu.addMenuItem(deleteItem);
    }

    /**
     * Each lifecycle override calls the superclass first, then reports the same event to VdsAgent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
