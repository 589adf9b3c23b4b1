/*
 * Comment screen for one article: it lists comments page by page and lets the user post a comment,
 * reply to one, or copy, delete or report one. onCreate reads the article id, an input mode, an
 * optional comment to reply to and the comment count from the intent. initView and initData then
 * set up the list, a keyboard watcher, the request parameters and the listeners before loading
 * page 1. loadData is shared by refresh, which resets curpage to 1 and replaces the list, and by
 * onLoadMore, which advances curpage and appends. Unsent text is kept per target in
 * mTempReplyContent: hideInputSoft saves it, bounceContent restores it, and leaving through the
 * title bar returns the loaded comments to the caller.
 */
package com.galrovia.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.DiscussListAdapter;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Comment;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.CommentBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 底下评论界面
 */
public class DiscussActivity extends BaseActivity implements View.OnClickListener {

	private ListView mList;
	private DiscussListAdapter mAdapter;
	/**
	 * Comments loaded so far, all pages combined; sent back to the caller by back().
	 */
	protected ArrayList<Comment> mData = new ArrayList<Comment>();
	private Params.ParamCommon mParams;
	private EditText mInputBtn;
	/**
	 * Comment being replied to; -1 means the next post goes to the article itself, with
	 * reply_to_id 0.
	 */
	private int mReplyCommentId = -1;
	private int mArticleId;
	private Params.AddComment mAddComment;
	private TextView mTvMiddleNum;
	private int mCommentNum;
	private int mState;// 0为自动获取焦点，1为不获取焦点 2为回复评论
	/**
	 * Keyboard state as last seen by the layout listener; keeps it from reacting twice to the same
	 * show or hide.
	 */
	private boolean mIsKeyboardShow;
	private String mReplyUserName;
	/**
	 * Chooses which draft slot, the article id or the reply comment id, bounceContent and
	 * hideInputSoft use.
	 */
	private boolean isReplyArticle = true;
	/**
	 * Unsent drafts, keyed by article id when commenting on the article and by comment id when
	 * replying.
	 */
	private SparseArray<String> mTempReplyContent = new SparseArray<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_act);
		if (getIntent() != null) {
			mArticleId = getIntent().getIntExtra("article_id", 0);
			mState = getIntent().getIntExtra("discuss_flag", 0);
			// Reply mode only takes effect when the flag is 2 and a comment is supplied; otherwise
			// the screen posts to the article.
			Comment comment = (Comment) getIntent().getSerializableExtra("replay_comment");
			if (mState == 2
					&& comment != null) {
				initReplyData(comment);
				isReplyArticle = false;
			}
			mCommentNum = getIntent().getIntExtra("comment_num", 0);
		}
		initView();
	}
	
	/**
	 * Sets the reply target and the user name shown in the hint; it also replaces mArticleId with
	 * the comment's article id.
	 */
	public void initReplyData(Comment comment) {
		mReplyCommentId = comment.pCommentId;
		mReplyUserName = comment.pUser.pName;
		mArticleId = comment.pArticleId;
	}

	private void setListener() {
		mInputBtn.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					// Only Enter on key-down sends; the text must be non-empty and at most 140
					// characters, and a longer text shows a toast and sends nothing.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if(!mInputBtn.getText().toString().equals("")) {
							String content = "" + mInputBtn.getText();
							if(content.length() > 140) {
								CmNotification.showMyToast(R.drawable.comment_max_count_tip);
							}else {
								// reply_to_id 0 posts to the article; any other value replies to
								// that comment.
								if(mReplyCommentId == -1) {
									isReplyArticle = true;
									mAddComment.reply_to_id = 0;
									mAddComment.content = content;
									addDiscuss();
								}else {
									isReplyArticle = false;
									mAddComment.reply_to_id = mReplyCommentId;
									mAddComment.content = content;
									addDiscuss();
								}
							}
						}
					}
					break;
				default:
					break;
				}
				// Returning false lets the key event continue to the text field's normal handling.
				return false;
			}
		});
		mInputBtn.setOnClickListener(this);
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loading more is only tried while the adapter state is 0; it is set to 1 before
				// the request, back to 0 on a reply or failure, and to 3 when no further page
				// exists, which stops loading.
				if (mAdapter.getState() == 0
						&& totalItemCount != 0) {
					// Triggers when fewer than three rows remain below the visible ones; e.g. 20
					// rows with rows 10 to 17 visible gives 20-10-8 = 2.
					final boolean isLastItemVisible = totalItemCount - firstVisibleItem - visibleItemCount < 3;
					// No load-more runs while the adapter holds no rows.
					final boolean isInIdleState = mAdapter.getCount() == 0;
					if (isLastItemVisible && !isInIdleState) {
						mAdapter.setState(1);
						onLoadMore();
					}
				}
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Comment comment = (Comment) parent
						.getAdapter().getItem(position);
				// A tap while the keyboard is up only closes it and saves the draft; otherwise the
				// tapped comment becomes the reply target, and the keyboard opens unless the
				// comment is the user's own.
				if(mIsKeyboardShow) {
					hideInputSoft();
				} else {
					isReplyArticle = false;
					initReplyData(comment);
					if(comment.pUID != App.getConfig().getUID()) {
						bounceInputSoft();
					}
				}
			}

		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Comment comment = (Comment) parent
						.getAdapter().getItem(position);
				CmDialog mCmDialog = new CmDialog(DiscussActivity.this);
				mCmDialog.setDialogCallback(new CmDialog.Dialogcallback() {
					@Override
					public void dialogFeedback(int position) {
						// Dialog positions: 0 copies the text, 1 replies unless the comment is the
						// user's own, 2 deletes, and 3 opens the report screen with type 3 and the
						// comment id.
						if (position == 0) {
							Helper.copy(DiscussActivity.this, comment.pContent);
						} else if (position == 1) {
							if (comment.pUID != App.getConfig().getUID()) {
								initReplyData(comment);
								bounceInputSoft();
							}
						} else if (position == 2) {
							deleteCommentById(comment.pCommentId);
							// The list reloads right away and again once the server confirms the
							// deletion.
							refresh();
						} else if (position == 3) {
							Intent intent = new Intent();
							intent.putExtra("reportId", comment.pCommentId);
							intent.putExtra("reportType", 3);
							intent.setClass(DiscussActivity.this,
									ReportActivity.class);
							startActivity(intent);
						}
					}
				});
				mCmDialog.recommendCopyDeleteReplay(DiscussActivity.this,
						comment.pUID);
				return true;
			}
		});

	}

	private void initView() {
		mTvMiddleNum = (TextView) findViewById(R.id.tv_middle_num);

		if (mCommentNum == 0)
			mTvMiddleNum.setVisibility(View.GONE);
		else {
			mTvMiddleNum.setVisibility(View.VISIBLE);
			mTvMiddleNum.setText(mCommentNum + "");
		}

		mList = (ListView) findViewById(R.id.list);
		mInputBtn = (EditText) findViewById(R.id.et_input);
		mList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						final Rect r = new Rect();
						mList.getWindowVisibleDisplayFrame(r);
						// Difference between the root view height and the visible window frame;
						// e.g. a root of 1920 and a visible frame of 1000 give 920.
						int statusBarHeight = mList.getRootView().getHeight() 
								- (r.bottom- r.top);    //看软键盘是否被收起，并且再根据释当前软键盘状态来执行相应的操作。statusBarHeight = 系统软键盘的高度加 录入框的高度
						// Over 100 px counts as the keyboard being open; the flag makes the open
						// handling run once, and the first drop below it with the flag set saves
						// the draft and clears the box.
						if (statusBarHeight > 100) {
							LogUtils.d("ssdljkfjksdlfjlsd");
							if (!mIsKeyboardShow) {
								mIsKeyboardShow = true;
								bounceContent();
							}
						} else if (mIsKeyboardShow) {
							hideInputSoft();
						}
					}
				});
		initData();
	}

	private void initData() {
		initInputState();
		mAdapter = new DiscussListAdapter(DiscussActivity.this);
		mAdapter.setmIsShowTwoDiscuss(false);
		mList.setAdapter(mAdapter);
		initParams();
		setListener();
		refresh();
	}

	private void initInputState() {
		// Modes 0 and 2 focus the box and show the keyboard at start; mode 1 leaves it unfocused.
		switch (mState) {
		case 0:
			mInputBtn.setFocusable(true);
			mInputBtn.setFocusableInTouchMode(true);
			mInputBtn.requestFocus();
			bounceInputSoft();
			break;
		case 1:
			mInputBtn.clearFocus();
			break;
		case 2:
			mInputBtn.setFocusable(true);
			mInputBtn.setFocusableInTouchMode(true);
			mInputBtn.requestFocus();
			bounceInputSoft();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();
			switch (id){
			case R.id.title_bar_left_menu:
				back();
				break;
			case R.id.et_input:
				// Tapping the box always switches the target back to the article itself.
				mReplyCommentId = -1;
				isReplyArticle = true;
				if (!mIsKeyboardShow) {
					bounceInputSoft();
				}
				break;
			case R.id.tv_refresh_btn:
				refresh();
				break;
			}
		}
	}

	private void back() {
		Intent intent = new Intent();
		// The accumulated list goes back as "discuss_list" with RESULT_OK.
		intent.putExtra("discuss_list", mData);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void deleteCommentById(int commentid) {
		query(new GsonRequest<CommentBean>("https://apiv25.example/v2/comment/drop",
				API.getParamsV25(getDelDiscussParams(commentid)),
				CommentBean.class, new Response.Listener<CommentBean>() {

			@Override
			public void onResponse(CommentBean bean) {
				if (bean.isSuccess()) {
					refresh();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError err) {
				CmNotification.warnForNetworkDown();
			}
		}));
	}

	private void loadData(final boolean isNext) {
		// Page number and size come from mParams, which refresh and onLoadMore set before calling.
		query(new GsonRequest<CommentBean>("https://apiv25.example/v2/comment/articlecommentlist", API.getParamsV25(getRequestParams()),
				CommentBean.class, new Response.Listener<CommentBean>() {

					@Override
					public void onResponse(CommentBean bean) {
						if (bean.isSuccess()) {
							mAdapter.setState(0);
							if (isNext) {
								// A new list is built and assigned rather than adding to the
								// current one, so a list handed out earlier is not changed.
								ArrayList<Comment> all = new ArrayList<Comment>(mData);
								all.addAll(bean.body.pDiscussList);
								mData = all;
							} else {
								mData = bean.body.pDiscussList;
							}
							if (isNext) {
								mAdapter.append(bean.body.pDiscussList);
							} else {
								mAdapter.clear();
								mAdapter.append(bean.body.pDiscussList);
								// Only a first-page load replaces the adapter contents and the
								// shown comment count.
								mCommentNum = bean.body.pCommentCount;
								updataUI();
							}
							// When there is no next page, the adapter moves to state 3, so
							// scrolling no longer requests pages.
							if (!bean.body.isHasNext()) {
								mAdapter.setState(3);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError err) {
						if (isNext) {
							// A failed next-page load steps curpage back, so the next scroll asks
							// for the same page again; a failed first page leaves the state
							// unchanged.
							mParams.curpage = mParams.curpage - 1;
							mAdapter.setState(0);
						}
						CmNotification.warnForNetworkDown();
					}
				}));
	}

	protected void updataUI() {
		mList.setVisibility(View.VISIBLE);
		if (mCommentNum == 0)
			mTvMiddleNum.setVisibility(View.GONE);
		else {
			mTvMiddleNum.setVisibility(View.VISIBLE);
			mTvMiddleNum.setText(mCommentNum + "");
		}

	}

	protected void addDiscuss() {
		// Without a login, a login prompt is shown and nothing is sent.
		if (App.isLogin()) {
			query(new GsonRequest<CommentBean>("https://apiv25.example/v2/comment/add", API.getParamsV25(getAddCommentParams()),
					CommentBean.class, new Response.Listener<CommentBean>() {

						@Override
						public void onResponse(CommentBean bean) {
							if (bean.isSuccess()) {
								// The box is emptied before hideInputSoft, so the empty text is
								// stored as the draft and the posted text is not restored later.
								mInputBtn.setText("");
								hideInputSoft();
								refresh();
							}else if(bean.code == 2000035){
								CmNotification.showMyToast(R.drawable.jinyan_tip);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError err) {
							CmNotification.warnForNetworkDown();
						}
					}));
		} else {
			CmDialog.loginPop(DiscussActivity.this);
		}

	}

	public String getAddCommentParams() {
		// The token is read at send time; article_id was fixed in initParams.
		mAddComment.access_token = App.getConfig().getUserToken();
		return new Gson().toJson(mAddComment);
	}

	public String getDelDiscussParams(int commentId) {
		Params.ParamDelDiscuss pd = new Params.ParamDelDiscuss();
		pd.comment_id = commentId;
		pd.access_token = App.getConfig().getUserToken();
		return new Gson().toJson(pd);
	}

	public String getRequestParams() {
		// Set on every request because initReplyData can replace mArticleId after setup.
		mParams.article_id = mArticleId;
		return new Gson().toJson(mParams);
	}

	/**
	 * Must run before refresh or any post, since both read mParams and mAddComment.
	 */
	private void initParams() {
		mParams = new Params.ParamCommon();
		mParams.access_token = App.getConfig().getUserToken();
		mParams.curpage = 1;
		mParams.perpage = CmConstant.PERPAGE;
		mAddComment = new Params.AddComment();
		mAddComment.article_id = mArticleId;
	}

	private void refresh() {
		mParams.curpage = 1;
		loadData(false);
	}

	public void onLoadMore() {
		mParams.curpage = mParams.curpage + 1;
		loadData(true);
	}

	/**
	 * Makes the box focusable and focused, shows the keyboard, then loads the matching draft or
	 * hint.
	 */
	private void bounceInputSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputBtn.setFocusable(true);
		mInputBtn.setFocusableInTouchMode(true);
		mInputBtn.requestFocus();
		mInputBtn.setCursorVisible(true);
		imm.showSoftInput(mInputBtn, 0);
		bounceContent();
	}
	


	private void bounceContent() {	
		if(isReplyArticle){
			// A saved draft such as "hi" for this article is put back with the cursor after its
			// last character.
			String content = mTempReplyContent.get(mArticleId);
			if(content != null && !"".equals(content)) {
				mInputBtn.setText(content);
				mInputBtn.setSelection(content.length());
			} else {
				mInputBtn.setText("");
				mInputBtn.setHint("添加一条评论");
			}
		} else {
			String content = mTempReplyContent.get(mReplyCommentId);
			if(content != null && !"".equals(content)) {
				mInputBtn.setText(content);
				mInputBtn.setSelection(content.length());
			} else {
				mInputBtn.setText("");
				// Without a draft, the hint names the user being replied to.
				mInputBtn.setHint("回复"+mReplyUserName + ": ");
			}
		}
	}
	 
	private void hideInputSoft() {
		// The flag is cleared first, so the layout listener does not call this again for the same
		// hide.
		mIsKeyboardShow = false;
		String content = "" +mInputBtn.getText();
		// The draft is stored under the current target even when empty, which overwrites any older
		// draft there.
		if(isReplyArticle) {
			mTempReplyContent.put(mArticleId, content);
		} else {
			mTempReplyContent.put(mReplyCommentId, content);
		}
		mInputBtn.setText("");
		mInputBtn.setHint("添加一条评论");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(),
				0);
	}

	/**
	 * Unlike the title-bar button, this path sets no result before finishing.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInputBtn.getWindowToken(),
				0);
	}

}
