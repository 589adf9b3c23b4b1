/*
 * Shows a read-only preview of the article held in CreateArticleItem: a list with the current
 * user's header, the content rows through ReviewAdapter, and a footer with the location and tags
 * wrapped into lines. The publish button saves a draft for a new article, marks that draft as
 * publishing, starts UploadArticleService and closes both this screen and the edit screen. Off
 * wifi, a confirmation dialog must return signal 0 before any of that happens. The service reads
 * its content from the singleton and the drafts, so the draft save comes before the service
 * starts.
 */
package com.galrovia.main.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.adapter.ReviewAdapter;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.manager.DraftManager;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.CreateArticleItem;
import com.galrovia.main.pojo.CreattingItem;
import com.galrovia.main.pojo.DraftItem;
import com.galrovia.main.pojo.Poi;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.service.UploadArticleService;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ArticleReviewActivity extends BaseActivity implements View.OnClickListener
{// 发表预览

	private ListView mReviewList;
	private TextView rightIcon;
	private ReviewAdapter mAdapter;
	private LinearLayout mTagCon;
	private ServiceConnection sc;

	/**
	 * itemMargins is a raw pixel gap to the right of each tag and is also subtracted from the
	 * remaining width when tags are wrapped; lineMargins is the top margin of every tag row after
	 * the first.
	 */
	final int itemMargins = 30;
	final int lineMargins = SizeFactory.dp2px(12);

	private ArrayList<CreattingItem> mList;
	private Poi mPoi;
	private ArrayList<Tag> mTags;
	private int mCurCityCode;

	public ArticleReviewActivity()
	{
		this.mList = new ArrayList<CreattingItem>();
		this.mTags = new ArrayList<Tag>();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_article_main);
		initView();
		setListener();

		updateActionBar();
	}

	/**
	 * initData must run before the header and footer are added, because addCusFooter reads mPoi
	 * and mTags and setData needs the adapter it creates.
	 */
	private void initView()
	{
		mReviewList = (ListView) findViewById(R.id.lv_review_article);
		initData();
		addCusHeader();
		addCusFooter();

		mAdapter.setData(mList);
		mReviewList.setAdapter(mAdapter);

	}

	private void initData()
	{
		mAdapter = new ReviewAdapter(this);

		mCurCityCode = CreateArticleItem.getInstance().mCurCityCode;
		// The items are copied into this screen's own list, while mPoi and mTags keep the objects
		// returned by the singleton.
		mList.addAll(CreateArticleItem.getInstance().getList());
		mPoi = CreateArticleItem.getInstance().getPoi();
		mTags = CreateArticleItem.getInstance().getTags();

	}

	private void setListener()
	{

	}

	/**
	 * Header for the current user: avatar, name and today's date without the year, with the auth
	 * icon hidden.
	 */
	private void addCusHeader()
	{

		View v = LayoutInflater.from(this).inflate(R.layout.create_article_header, null, false);
		CusCircleImageView cciv = (CusCircleImageView) v.findViewById(R.id.cciv_author_icon);
		TextView name = (TextView) v.findViewById(R.id.tv_name);
		TextView date = (TextView) v.findViewById(R.id.tv_date);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_concourse_authinfo);
		ImageView iv_lifer = (ImageView) v.findViewById(R.id.iv_lifer);
		CMUser user = App.getConfig().getUesr();

		UILManager.displayUnlogin39(user.getAvatar200(), cciv);
		Helper.setLiferIcon(user, iv_lifer, 0);
		iv.setVisibility(View.GONE);
		name.setText(user.pName);
		date.setText(Helper.formatRequstNoYear(System.currentTimeMillis()));
		v.findViewById(R.id.cciv_author_icon).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
			}

		});
		mReviewList.addHeaderView(v);

	}

	/**
	 * Created along with the activity, so the Timer's message runs showRefTags on the activity's
	 * thread instead of the timer thread.
	 */
	Handler h = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			showRefTags();
			return false;
		}
	});

	/**
	 * Wraps the tags greedily into horizontal rows inside mTagCon, e.g. with a 600px container,
	 * 30px margins and tag widths 200, 250 and 150: 600>200 leaves 370, 370>250 leaves 90, 90>150
	 * fails so the third tag starts a new row and leaves 420.
	 */
	public void showRefTags()
	{

		mTagCon.removeAllViews();
		// The container width is the screen width minus 24+12+0.5dp and another 24dp, presumably
		// the footer's horizontal insets.
		int containerWidth = SizeFactory.getScreenWidth() - SizeFactory.dp2px(24 + 12 + 0.5f) - SizeFactory.dp2px(24);
		LayoutInflater inflater = getLayoutInflater();
		Paint paint = new Paint();
		TextView textView = (TextView) inflater.inflate(R.layout.item_textview_hotkey, null);
		int itemPadding = textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParams.setMargins(0, 0, itemMargins, 0);
		paint.setTextSize(textView.getTextSize());

		LinearLayout mRootLayout = new LinearLayout(this);
		mRootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mRootLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTagCon.addView(mRootLayout);

		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lineParams.setMargins(0, lineMargins, 0, 0);

		int remainWidth = containerWidth;

		for (int i = 0; i < mTags.size(); i++)
		{
			String text = mTags.get(i).pTagName;

			float itemWidth = paint.measureText(text) + itemPadding;
			if (remainWidth > itemWidth)
			{

				addItemView(inflater, mRootLayout, tvParams, text, mTags.get(i));
			} else
			{
				// If the first tag is wider than the whole container, the first row is still empty
				// here, which resetTextViewMarginsRight tolerates through its null check.
				resetTextViewMarginsRight(mRootLayout);
				mRootLayout = new LinearLayout(this);

				mRootLayout.setLayoutParams(lineParams);
				mRootLayout.setOrientation(LinearLayout.HORIZONTAL);
				addItemView(inflater, mRootLayout, tvParams, text, mTags.get(i));
				mTagCon.addView(mRootLayout);
				remainWidth = containerWidth;
			}
			// itemWidth is rounded half up before the tag's right margin is subtracted.
			remainWidth = (int) (remainWidth - itemWidth + 0.5f) - itemMargins;
		}
		resetTextViewMarginsRight(mRootLayout);

	}

	private void addItemView(LayoutInflater inflater, ViewGroup viewGroup, ViewGroup.LayoutParams params, String text,
			Tag tag)
	{
		TextView tvItem = (TextView) inflater.inflate(R.layout.item_textview_hotkey, null);
		tvItem.setText(text);
		viewGroup.addView(tvItem, params);
	}

	/**
	 * Replaces the last tag's parameters with margin-free ones, so a row's final tag keeps no
	 * trailing right margin.
	 */
	private void resetTextViewMarginsRight(ViewGroup viewGroup)
	{
		TextView tempTextView = ((TextView) viewGroup.getChildAt(viewGroup.getChildCount() - 1));
		if (tempTextView != null)
			tempTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The footer consumes every touch, so touches on it are not handled by the list.
	 */
	private void addCusFooter()
	{
		View v = LayoutInflater.from(this).inflate(R.layout.review_article_footer, null, false);
		TextView locTx = (TextView) v.findViewById(R.id.tv_text);
		ImageView tagIcon = (ImageView) v.findViewById(R.id.iv_tag);
		mTagCon = ((LinearLayout) v.findViewById(R.id.ll_tag_container));

		v.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				return true;
			}
		});

		// The location line is hidden when the poi has no name or its id is 0.
		if (mPoi.pName == null || mPoi.pId == 0)
		{
			locTx.setVisibility(View.GONE);
		} else
		{
			locTx.setVisibility(View.VISIBLE);
			locTx.setText(mPoi.pName);
		}

		mReviewList.addFooterView(v);
		if (mTags.size() > 0)
		{
			mTagCon.setVisibility(View.VISIBLE);
			tagIcon.setVisibility(View.VISIBLE);

			// One-shot timer: the tags are laid out once, one second after the footer is built,
			// and the timer cancels itself after firing.
			final Timer timer = new Timer();
			TimerTask ttask = new TimerTask()
			{

				@Override
				public void run()
				{
					h.sendEmptyMessage(0);
					timer.cancel();
				}
			};
			timer.schedule(ttask, 1000);

		} else
		{
			mTagCon.setVisibility(View.GONE);
			tagIcon.setVisibility(View.GONE);
		}
	}

	private void updateActionBar()
	{
		TextView leftIcon = (TextView) findViewById(R.id.tv_left_icon);
		/* 右边菜单按钮 */
		rightIcon = (TextView) findViewById(R.id.title_bar_right_menu);

		TextView title = (TextView) findViewById(R.id.tv_middle_title);
		TextView title1 = (TextView) findViewById(R.id.tv_middle_title1);

		leftIcon.setBackgroundResource(R.drawable.back_icon);

		title.setText(getResources().getString(R.string.create_article_right_btn));

		// The subtitle shows the city name mapped from the article's city code.
		title1.setText(CityManager.reflectC2N(mCurCityCode));

		rightIcon.setText(getResources().getString(R.string.review_publish));
		rightIcon.setOnClickListener(this);

		rightIcon.setVisibility(View.VISIBLE);

		RelativeLayout left = (RelativeLayout) findViewById(R.id.title_bar_left_menu);
		left.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0)
	{

		int id = arg0.getId();
		switch (id)
		{
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.title_bar_right_menu:
			// 不论发布成功与否，都要自动保存一下草稿

			autoSaveDraft();
			// On wifi, publishing starts right away; otherwise only the dialog's confirming signal
			// 0 starts it, and any other signal leaves the screen open.
			if (CityManager.isWifi(this))// 是wifi
			{
				// 草稿状态设为发布中
				if (!CreateArticleItem.getInstance().isModify)
					DraftManager.getInstance().setDrafState(2);

				startUploadService();
				// Closes the edit screen through its static instance, so one must exist when
				// publishing.
				ArticleEditActivity.instance.finish();
				finish();
			} else
			{
				final CmDialog cm = new CmDialog(this);

				cm.setDialogCallback(new CmDialog.Dialogcallback()
				{

					@Override
					public void dialogFeedback(int signal)
					{

						if (signal == 0)
						{
							// 草稿状态设为发布中
							if (!CreateArticleItem.getInstance().isModify)
								DraftManager.getInstance().setDrafState(2);

							startUploadService();
							ArticleEditActivity.instance.finish();
							finish();
						}

					}
				});
				cm.showDialog(R.string.not_wifi, R.string.not_wifi_ok, R.string.not_wifi_cancel);

			}

			break;
		default:
			break;
		}

	}

	// 自动保存草稿到缓存中
	private void autoSaveDraft()
	{
		if (!CreateArticleItem.getInstance().isModify)
		{
			DraftItem localDraftItem = new DraftItem();

			localDraftItem.setPoi(this.mPoi);
			localDraftItem.setTags(this.mTags);
			localDraftItem.setArticleCityCode(this.mCurCityCode);
			localDraftItem.setCreattingList(this.mList);
			localDraftItem.setState(CreateArticleItem.getInstance().mState);
			localDraftItem.setCreated(System.currentTimeMillis() / 1000L);
			DraftManager.getInstance().saveDraft(localDraftItem);
			DraftManager.getInstance().syncDraftListToCache();
		}
	}

	/**
	 * Starts the service with an explicit intent and no extras; everything it publishes comes from
	 * CreateArticleItem and DraftManager.
	 */
	private void startUploadService()
	{
		sc = new ServiceConnection()
		{

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				((UploadArticleService.LocalBinder) service).getService();
				String s = ((UploadArticleService.LocalBinder) service).stringToSend;
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				sc = null;

			}
		};

		Intent i = new Intent(this, UploadArticleService.class);
		startService(i);
	}

}
