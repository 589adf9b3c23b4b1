/*
 * Lets the user choose up to five related tags: it fetches hot tags for the current city, lays
 * them out in wrapping rows, and shows the chosen tags as removable chips. The chosen list starts
 * as a copy of the shared HotTagRetBean.getInstance().pTagList. It grows from hot-tag taps or from
 * a tag returned by SearchTagActivity, and a tag whose pTagId is already present is not added
 * again. Every change goes through refreshRefTagList, which posts a delayed handler message that
 * rebuilds the chips in resetRefTag. Back or the left button writes the list back to the singleton
 * only when it has at most five tags; otherwise the header bar blinks.
 */
package com.galrovia.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.CreateArticleItem;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.HotTagRetBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

/**
 * RefTagActivity 相关标签选择页面：展示热门标签，并维护已选的相关标签
 */
public class RefTagActivity extends BaseActivity implements OnClickListener {
	public static final String SEARCH_SP_PATH = "ref_tag_sp_path";

	/**
	 * Limit checked in myFinish before the list is written back. resetRefTag draws tags beyond
	 * this count as warning chips.
	 */
	private final int REF_NUM_MAX = 5;

	private LinearLayout mSearchBtn;

	private LinearLayout mLeftBtn;

	private LinearLayout mRightBn;

	private LinearLayout mRefLL;

	private TextView mRefBar;

	private TextView mNoRefTag;

	private LinearLayout mNodata;

	/** 热门关键字布局. */
	private LinearLayout mHotLL;

	private ImageView mLoadingIV;

	/**
	 * Gap to the right of each item, in raw pixels and not converted from dp like the fields
	 * below. It is also added to each item's width when the layout code counts the space left in a
	 * row.
	 */
	final int itemMargins = 30;

	final int lineMargins = SizeFactory.dp2px(12f);

	final int deleteIcon = SizeFactory.dp2px(4f);

	final int testH = SizeFactory.dp2px(35f);

	/** 保存热门关键字数据. */
	private ArrayList<Tag> mHotKeyData = new ArrayList<Tag>();

	/** 搜索相关标签数据 */
	private ArrayList<Tag> mRefTagData = new ArrayList<Tag>();

	/** 是否首次显示热门标签 */
	private boolean isFristTime = true;

	/**
	 * When still true, the right title button closes the page without writing the chosen tags back
	 * or setting a result.
	 */
	private boolean mIsFirstClick = true;

	private Animation mRotateAnim;

	/**
	 * Fade-out then fade-in of mRefBar, run by myFinish when too many tags are chosen.
	 */
	private AnimatorSet animSet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ref_tag_act);
		initView();
		setListener();
		getHotKey();
	}

	@Override
	public void onDestroy() {
		// Drops any pending rebuild message so resetRefTag does not run on a destroyed page.
		mHandler.removeMessages(0);
		super.onDestroy();
	}

	/** 初始化界面布局 */
	private void initView() {
		mLeftBtn = (LinearLayout) findViewById(R.id.title_bar_left_menu);
		mRightBn = (LinearLayout) findViewById(R.id.title_bar_right_menu);
		mSearchBtn = (LinearLayout) findViewById(R.id.ll_search_tag);
		mRefBar = (TextView) findViewById(R.id.tv_ref_label_bar);
		mNoRefTag = (TextView) findViewById(R.id.tv_no_ref_tag);
		mRefLL = (LinearLayout) findViewById(R.id.ll_ref_container);
		mHotLL = (LinearLayout) findViewById(R.id.ll_hot_container);
		mNodata = (LinearLayout) findViewById(R.id.ll_no_search);
		mRotateAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.like_rotate);
		mRotateAnim.setInterpolator(new LinearInterpolator());
		mLoadingIV = (ImageView) findViewById(R.id.iv_loading);
		initData();
	}

	private void initData() {
		// Works on a copy, so the shared list changes only when myFinish succeeds.
		mRefTagData.addAll(HotTagRetBean.getInstance().pTagList);

		ObjectAnimator anim1 = ObjectAnimator
				.ofFloat(mRefBar, "alpha", 1, 0);
		ObjectAnimator anim2 = ObjectAnimator
				.ofFloat(mRefBar, "alpha", 0, 1);

		animSet = new AnimatorSet();
		animSet.play(anim2).after(anim1);
		// Duration applies to each child animator, so one blink takes about 400 ms.
		animSet.setDuration(200);
		refreshRefTagList();
	}

	/** 页面切换 */
	private void viewSwitcher(int state) {
		// State 0 shows only the left button; states 1 and 2 behave the same, showing only the
		// right button and hiding the no-data view.
		switch (state) {
		case 0:
			mIsFirstClick = false;
			mLeftBtn.setVisibility(View.VISIBLE);
			mRightBn.setVisibility(View.GONE);
			break;
		case 1:
			mLeftBtn.setVisibility(View.GONE);
			mRightBn.setVisibility(View.VISIBLE);
			mNodata.setVisibility(View.GONE);
			break;
		case 2:
			mLeftBtn.setVisibility(View.GONE);
			mRightBn.setVisibility(View.VISIBLE);
			mNodata.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void setListener() {
		mLeftBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mRightBn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			myFinish();
			break;
		case R.id.title_bar_right_menu:
			if (mIsFirstClick) {
				mIsFirstClick = false;
				finish();
			} else {
				mIsFirstClick = false;
				viewSwitcher(0);
			}

			break;
		case R.id.ll_search_tag:
			Intent inStart = new Intent();
			inStart.setClass(this, SearchTagActivity.class);
			// Request code 13061 is matched again in onActivityResult to pick up the searched tag.
			startActivityForResult(inStart, 13061);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		myFinish();
	}

	/** 如果标签已满且有多余，则提示用户 */
	private void myFinish() {
		// Example: with six tags the branch fails, nothing is saved, and the bar blinks until the
		// user removes one.
		if (mRefTagData.size() <= REF_NUM_MAX) {
			HotTagRetBean.getInstance().pTagList.clear();
			HotTagRetBean.getInstance().pTagList.addAll(mRefTagData);
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			animSet.start();
		}
	}

	/**
	 * Clears before restarting so repeated calls begin the rotation again instead of stacking
	 * animations.
	 */
	public void showLoading(boolean isShow) {
		if (isShow) {
			mLoadingIV.setVisibility(View.VISIBLE);
			mLoadingIV.clearAnimation();
			mLoadingIV.startAnimation(mRotateAnim);
		} else {
			mLoadingIV.setVisibility(View.GONE);
			mLoadingIV.clearAnimation();
		}
	}

	private void getHotKey() {
		query(new GsonRequest<HotTagRetBean>(
				"http://api.app.example/v2/article/article_hot_tag",
				API.getParamsV25(getRequestParams()), HotTagRetBean.class,
				new Response.Listener<HotTagRetBean>() {

					@Override
					public void onResponse(HotTagRetBean response) {
						// A failed or empty response leaves the hot area unchanged, and the error
						// listener below does nothing.
						if (response != null && response.isSuccess()) {
							mHotKeyData.clear();
							mHotKeyData.addAll(response.body.pTagList);
							if (mHotKeyData.size() > 0) {
								resetHotTag();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));
	}

	private String getRequestParams() {
		Params.HotTagParam params = new Params.HotTagParam();
		// The city comes from the shared CreateArticleItem state; the Gson JSON is wrapped by
		// API.getParamsV25 before sending.
		params.city_id = CreateArticleItem.getInstance().mCurCityCode;
		return new Gson().toJson(params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 13061:
				if (data != null) {
					// SearchTagActivity is expected to return one Tag as JSON under "ref_tags".
					String json = data.getExtras().getString("ref_tags");
					Tag tag = new Gson().fromJson(json, Tag.class);
					if (tag != null) {
						boolean isHas = false;
						// Duplicates are detected by pTagId, not by object identity.
						for (int i = 0; i < mRefTagData.size(); i++) {
							if (mRefTagData.get(i).pTagId == tag.pTagId) {
								isHas = true;
								break;
							}
						}
						if (!isHas) {
							mRefTagData.add(tag);
							refreshRefTagList();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/** 重组、布置热门关键字，并增加点击响应 */
	public void resetHotTag() {
		// The hot rows are built only once, so a second successful response does not add a second
		// set of rows.
		if (isFristTime) {
			isFristTime = false;
			// Usable row width is the container's measured width minus its horizontal padding.
			int mC_LINE_WIDTH = mHotLL.getMeasuredWidth()
					- mHotLL.getPaddingLeft() - mHotLL.getPaddingRight();
			LayoutInflater inflater = getLayoutInflater();
			Paint textPaint = new Paint();
			TextView textView = (TextView) inflater.inflate(
					R.layout.item_textview_hotkey, null);
			// An item's width is its text width plus the left and right compound padding of the
			// hotkey TextView template.
			int itemPadding = textView.getCompoundPaddingLeft()
					+ textView.getCompoundPaddingRight();
			LayoutParams itemParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			itemParams.setMargins(0, 0, itemMargins, 0);
			textPaint.setTextSize(textView.getTextSize());

			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			mHotLL.addView(layout);

			LayoutParams lineParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lineParams.setMargins(0, lineMargins, 0, 0);

			float itemW;
			int canUseW = mC_LINE_WIDTH;

			for (int i = 0; i < mHotKeyData.size(); i++) {
				String key = mHotKeyData.get(i).pTagName;
				itemW = textPaint.measureText(key) + itemPadding;
				// Greedy wrap: an item joins the current row only if it fits strictly in the
				// remaining width; otherwise the row is closed and a new row with a top margin of
				// lineMargins is started.
				if (canUseW > itemW) {
					addItemView(inflater, layout, itemParams, key,
							mHotKeyData.get(i));
				} else {
					// The closed row's last item loses its right margin so it can sit flush with
					// the edge.
					resetTextViewMarginsRight(layout);
					layout = new LinearLayout(this);
					layout.setLayoutParams(lineParams);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					addItemView(inflater, layout, itemParams, key,
							mHotKeyData.get(i));
					mHotLL.addView(layout);
					canUseW = mC_LINE_WIDTH;
				}
				// Charges the item width, rounded to the nearest pixel, plus the 30 px gap.
				// Example: a 600 px row with 200 px items leaves 370, then 140, so the third item
				// starts a new row with 370 left after it.
				canUseW = (int) (canUseW - itemW + 0.5f) - itemMargins;
			}
			// 重置最后一个view的右margin
			resetTextViewMarginsRight(layout);
		}
	}

	/** 重置textView的右margin */
	private void resetTextViewMarginsRight(ViewGroup viewGroup) {
		// Hot rows contain only TextViews, so the cast holds. On an empty row getChildAt(-1)
		// yields null.
		TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup
				.getChildCount() - 1);
		// Fresh WRAP_CONTENT params replace itemParams and drop the 30 px right margin.
		LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// An unmeasured container leaves its first row empty (every tag starts a row of its own).
		if (tempTextView != null)
			tempTextView.setLayoutParams(tvParams);
	}

	private void addItemView(LayoutInflater inflater, ViewGroup viewGroup,
			ViewGroup.LayoutParams itemParams, String key, final Tag tag) {
		// 设置item样式
		TextView tvItem = (TextView) inflater.inflate(
				R.layout.item_textview_hotkey, null);
		tvItem.setText(key);
		tvItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pTagId check as onActivityResult, so tapping a hot tag twice adds it once.
				boolean isHas = false;
				for (int i = 0; i < mRefTagData.size(); i++) {
					if (mRefTagData.get(i).pTagId == tag.pTagId) {
						isHas = true;
						break;
					}
				}
				if (!isHas) {
					mRefTagData.add(tag);
					refreshRefTagList();
				}
			}
		});
		viewGroup.addView(tvItem, itemParams);
	}

	/** 刷新推荐标签列表 */
	private void refreshRefTagList() {
		// With tags present, the rebuild is deferred to mHandler. resetRefTag reads mRefLL's
		// measured width, which is not yet set when initData calls this from onCreate.
		if (mRefTagData.size() > 0) {
			mNoRefTag.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(0, 100);
		} else {
			// With no tags, the chips are cleared right away and the empty hint is shown.
			mRefLL.removeAllViews();
			mNoRefTag.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Built while the activity is constructed, so it runs on the main thread. refreshRefTagList
	 * posts a delayed message here so that views are only touched on the UI thread.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			resetRefTag(true);
			return false;
		}
	});

	/** 重组、布置推荐标签，并增加点击响应 */
	public void resetRefTag(boolean isRefresh) {
		// The whole chip area is rebuilt from mRefTagData on every call; the isRefresh argument is
		// not read.
		int count = mRefTagData.size();

		mRefLL.removeAllViews();
		int mC_LINE_WIDTH = mRefLL.getMeasuredWidth()
				- mRefLL.getPaddingLeft() - mRefLL.getPaddingRight();
		LayoutInflater inflater = getLayoutInflater();
		Paint textPaint = new Paint();
		LinearLayout refCon = (LinearLayout) inflater.inflate(
				R.layout.item_textview_reftag, null);
		TextView textView = (TextView) refCon.findViewById(R.id.tv_tag_name);

		int iconW = deleteIcon;
		// Each chip's width is its text plus 24 dp of padding plus the 4 dp delete icon, and items
		// are 35 dp tall.
		int itemPadding = SizeFactory.dp2px(24f);
		LayoutParams itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				testH);
		itemParams.setMargins(0, 0, itemMargins, 0);
		textPaint.setTextSize(textView.getTextSize());

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		mRefLL.addView(layout);

		LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lineParams.setMargins(0, lineMargins, 0, 0);

		float itemW;
		int canUseW = mC_LINE_WIDTH;

		// The first loop draws at most REF_NUM_MAX normal chips; the rest are handled below.
		int tempsize = (count >= REF_NUM_MAX ? REF_NUM_MAX : count);
		for (int i = 0; i < tempsize; i++) {
			String lab = mRefTagData.get(i).pTagName;

			// The first test includes the trailing gap. The fallback below accepts an item that
			// fits only without the gap, so a nearly full row is still used.
			itemW = textPaint.measureText(lab) + itemPadding + itemMargins
					+ iconW;
			if (canUseW > itemW) {
				addItemRefTag(inflater, layout, itemParams, lab,
						mRefTagData.get(i));
			} else {
				float itemW1 = textPaint.measureText(lab) + itemPadding + iconW;
				if (canUseW > itemW1) {
					addItemRefTag(inflater, layout, itemParams, lab,
							mRefTagData.get(i));
				} else {
					resetTextRefMarginsRight(layout);
					layout = new LinearLayout(this);
					layout.setLayoutParams(lineParams);
					layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					addItemRefTag(inflater, layout, itemParams, lab,
							mRefTagData.get(i));
					mRefLL.addView(layout);
					canUseW = mC_LINE_WIDTH;
				}
			}
			// The gap is subtracted even when the fallback placed the item. Example: with 84 px
			// for padding and icon, a 100 px label costs 214 px.
			canUseW = (int) (canUseW - itemW);
		}

		// Tags beyond the limit get a "！" prefix and mostly use the red layout, which also
		// switches mRefBar to its warning text and colours.
		if (count > REF_NUM_MAX) {
			for (int i = REF_NUM_MAX; i < count; i++) {
				String lab = "！" + mRefTagData.get(i).pTagName;
				itemW = textPaint.measureText(lab) + itemPadding + itemMargins
						+ iconW;

				if (canUseW > itemW) {
					addRedItemRefTag(inflater, layout, itemParams, lab,
							mRefTagData.get(i));
				} else {
					float itemW1 = textPaint.measureText(lab) + itemPadding + iconW;
					if (canUseW > itemW1) {
						addItemRefTag(inflater, layout, itemParams, lab,
								mRefTagData.get(i));
					} else {
						resetTextRefMarginsRight(layout);
						layout = new LinearLayout(this);
						layout.setLayoutParams(lineParams);
						layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						addRedItemRefTag(inflater, layout, itemParams, lab,
								mRefTagData.get(i));
						mRefLL.addView(layout);
						canUseW = mC_LINE_WIDTH;
					}
				}
				// Unlike the first loop, this subtraction rounds to the nearest pixel.
				canUseW = (int) (canUseW - itemW + 0.5f);
			}
		}
		// 重置最后一个view的右margin
		resetTextRefMarginsRight(layout);
	}

	/** 重置textView的右margin */
	private void resetTextRefMarginsRight(ViewGroup viewGroup) {
		// Ref rows hold inflated LinearLayout chips, hence this cast rather than TextView.
		LinearLayout tempTextView = (LinearLayout) viewGroup.getChildAt(viewGroup
				.getChildCount() - 1);
		// WRAP_CONTENT on both axes removes the right margin and the fixed 35 dp height from the
		// row's last chip.
		LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		if (tempTextView != null)
			tempTextView.setLayoutParams(tvParams);
	}

	/** 增加一项文字标签 */
	private void addItemRefTag(LayoutInflater inflater, ViewGroup viewGroup,
			ViewGroup.LayoutParams itemParams, String text, final Tag tag) {
		LinearLayout tagCon = (LinearLayout) inflater.inflate(
				R.layout.item_textview_reftag, viewGroup, false);
		TextView tvItem = (TextView) tagCon.findViewById(R.id.tv_tag_name);
		tvItem.setGravity(Gravity.CENTER);
		// Each normal chip resets mRefBar to its normal grey state, so the bar's final look
		// depends on the last chip added.
		mRefBar.setBackgroundResource(R.color.search_grey_line);
		mRefBar.setTextColor(getResources().getColor(R.color.find_item));
		mRefBar.setText(R.string.ref_tag);

		tvItem.setText(text);
		mRefBar.setTextColor(getResources().getColor(R.color.find_item));
		tvItem.setBackgroundResource(R.drawable.find_charac_label_tv_bg);

		tagCon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removal uses List.contains and remove, which compare with equals, unlike the
				// pTagId check used when adding.
				if (mRefTagData.contains(tag)) {
					mRefTagData.remove(tag);
					refreshRefTagList();
				}
			}
		});
		viewGroup.addView(tagCon, itemParams);

	}

	/** 增加超过数量提示标签 */
	private void addRedItemRefTag(LayoutInflater inflater, ViewGroup viewGroup,
			ViewGroup.LayoutParams itemParams, String text, final Tag tag) {
		LinearLayout tagCon = (LinearLayout) inflater.inflate(
				R.layout.item_textview_red_reftag, viewGroup, false);
		TextView tvItem = (TextView) tagCon.findViewById(R.id.tv_tag_name);
		// 设置item样式
		tvItem.setText(text);
		tvItem.setGravity(Gravity.CENTER);

		// Puts the header bar in its warning state; a later normal chip in the same rebuild would
		// set it back.
		mRefBar.setBackgroundResource(R.color.article_delete_item_ok);
		mRefBar.setText(R.string.red_ref_tag);
		mRefBar.setTextColor(getResources().getColor(R.color.white));

		tagCon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRefTagData.contains(tag)) {
					mRefTagData.remove(tag);
					refreshRefTagList();
				}
			}
		});
		viewGroup.addView(tagCon, itemParams);
	}

}
