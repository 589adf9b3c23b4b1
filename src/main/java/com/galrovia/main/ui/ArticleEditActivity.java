/*
 * Hosts the screen for writing a new article or editing an existing one, as a drag-sortable list
 * of text and image rows with a footer for one location and a set of tags. onCreate reads the
 * "edit_from" extra into the shared CreateArticleItem, then fills the list from the first saved
 * draft or from the article JSON passed in the intent. Adapter callbacks add, edit, delete and
 * reorder rows, looking each row up by its id through getPosByTime, and results from the picker
 * screens flow back through onActivityResult. Leaving offers to save a draft, while previewing
 * prunes the list and hands it to CreateArticleItem.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.adapter.CreattingAdapter;
import com.galrovia.main.dslv.DragSortController;
import com.galrovia.main.dslv.DragSortListView;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.manager.DraftManager;
import com.galrovia.main.pojo.ArticleContent;
import com.galrovia.main.pojo.CreateArticleItem;
import com.galrovia.main.pojo.CreattingItem;
import com.galrovia.main.pojo.DraftItem;
import com.galrovia.main.pojo.Poi;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.ArticleRetBean;
import com.galrovia.main.retbean.HotTagRetBean;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Rows use the types named in the comments below: 0 text, 1 text being edited, 2 image, 3 blank.
 * At most one row is meant to be in type 1, and changeAllEditToText is called before most list
 * changes so edit mode is closed first.
 */
public class ArticleEditActivity extends BaseActivity implements CreattingAdapter.AddClickListener,
        CreattingAdapter.AddItemClickListener, View.OnClickListener, CreattingAdapter.BtnClickListener,
        CreattingAdapter.AfterTextChangeListener, CmInterface.onPoiSelectedListener
{
    private DragSortListView mDslv;
    private CreattingAdapter mAdapter;
    private TextView mRightIcon;
    /**
     * Right margin in pixels after each tag chip; showRefTags also subtracts the same 30 when
     * tracking row width.
     */
    final int itemMargins = 30;
    /**
     * Top margin for every tag row after the first, converted from 12 dp.
     */
    final int lineMargins = SizeFactory.dp2px(12);
    private RelativeLayout mCreateArticle;
    private RelativeLayout mFirstTip;
    private LinearLayout mTagCon;
    private RelativeLayout mTagAddedRL;
    private LinearLayout mTagAddLL;
    private TextView mPoiTx;

    /**
     * Rows shown by the adapter; readFromDraft may swap this for the draft's own list.
     */
    private ArrayList<CreattingItem> mList = new ArrayList<CreattingItem>();
    /**
     * Holds the id of the row that started an image pick or edit, not a list index; addIamges
     * replaces that row with the returned images.
     */
    private long mImageIndex;
    private Poi mPoiItem;
    private ArrayList<Tag> mTags = new ArrayList<Tag>();
    /**
     * Set by the global layout listener from the visible-frame height and cleared early by
     * hideKeyboard, so it can lag one layout pass.
     */
    protected boolean mIsKeyboardShow;
    /**
     * Caps image rows when adding images, and is also reused as the cap on text rows in
     * onAddTextClickListener.
     */
    private int MAX_PIC_COUNT = 20;
    /**
     * Points at the live activity; onDestroy clears it only when it still refers to this instance.
     */
    public static ArticleEditActivity instance = null;
    private ArticleRetBean mArticleBean;
    private int mArticleId;
    /**
     * Image paths from the last gallery or picture-edit result, read by addIamges by index.
     */
    private String[] imgPaths;
    private MyDSController mController;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers for location picks, which arrive through updatePoiUI.
        App.setPoiSelectedListener(this);
        setContentView(R.layout.create_article_main);
        // getExtras() must be non-null here; the flag is read before initData because the adapter
        // copies it into isEditStatus.
        CreateArticleItem.getInstance().isModify = getIntent().getExtras().getBoolean("edit_from");
        instance = this;
        // Order matters: initView finds mDslv, initData builds mAdapter on it, setListener wires
        // the adapter, and the read step sets mCurCityCode before updateActionBar shows the city
        // name.
        initView();
        initData();
        setListener();
        if (CreateArticleItem.getInstance().isModify)
        {
            readFromSource();
        } else
        {
            readFromDraft();
        }
        updateActionBar();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Another instance may already have taken over the static field, so only the finishing
        // owner clears it and the location listener.
        if (instance == this && isFinishing())
        {
            instance = null;
            App.setPoiSelectedListener(null);
        }
        // Clears the shared tag list so it does not carry into the next editor; the no-draft
        // branch of readFromDraft reads it without replacing it.
        HotTagRetBean.getInstance().pTagList.clear();
    }

    @Override
    public void onBackPressed()
    {
        checkFinish();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch (id)
        {
            case R.id.title_bar_left_menu:
                checkFinish();
                break;
            case R.id.title_bar_right_menu:
                review();
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results change nothing.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 13057:
                    if (data != null)
                    {
                        // 13057 comes back from MultiGalleryActivity and 13058 from
                        // EditArticlePicActivity; both replace the row whose id is in mImageIndex
                        // with count images.
                        int count = data.getExtras().getInt("edit_pic_count");
                        imgPaths = data.getExtras().getStringArray("edit_article_image_paths");
                        addIamges(count);
                    }
                    break;
                case 13058:
                    if (data != null)
                    {
                        int count = data.getExtras().getInt("edit_pic_count");
                        imgPaths = data.getExtras().getStringArray("edit_article_image_paths");
                        addIamges(count);
                    }
                    break;
                case 13059:
                    MobclickAgent.onEvent(this, "v25_article_add_poi");
                    if (data != null)
                    {
                        String json = data.getExtras().getString("ref_poi_item");
                        // The location screen returns the chosen Poi as JSON in the same extra
                        // this screen sent it in.
                        mPoiItem = new Gson().fromJson(json, Poi.class);
                        updateLocUI();
                    }
                    break;
                case 13060:
                    MobclickAgent.onEvent(this, "v25_article_add_tag");
                    // The tag screen returns no data; updateLocUI rereads the tags from
                    // HotTagRetBean.
                    updateLocUI();
                default:
                    break;
            }
        }
    }

    private void initView()
    {
        mCreateArticle = (RelativeLayout) findViewById(R.id.rl_create_article);
        mFirstTip = (RelativeLayout) findViewById(R.id.rl_first_create_tip);
        mDslv = (DragSortListView) findViewById(R.id.dslv_create_article);
    }

    private void initData()
    {
        mPoiItem = new Poi();
        mAdapter = new CreattingAdapter(this);
        // Edit mode is copied into the adapter once, before any data is set.
        mAdapter.isEditStatus = CreateArticleItem.getInstance().isModify;
        // The footer must be added before setAdapter below.
        addCusFooter();
        // One controller serves as float view manager and touch listener, so drags start only
        // through its startDragPosition.
        mController = new MyDSController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(true);
        mDslv.setAdapter(mAdapter);
        mDslv.setDropListener(onDrop);
    }

    private void addCusFooter()
    {
        View v = LayoutInflater.from(this).inflate(R.layout.create_article_footer, null, false);
        mTagCon = (LinearLayout) v.findViewById(R.id.ll_tag_container);
        mTagAddedRL = (RelativeLayout) v.findViewById(R.id.ll_tag_added);
        mTagAddLL = (LinearLayout) v.findViewById(R.id.ll_add_tag);
        mPoiTx = (TextView) v.findViewById(R.id.tv_text);
        v.findViewById(R.id.ll_add_loc).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(ArticleEditActivity.this, SearchPoiActivity.class);
                // Sends the current Poi so the search screen can show it; the reply arrives as
                // request 13059.
                intent.putExtra("ref_poi_item", new Gson().toJson(mPoiItem));
                startActivityForResult(intent, 13059);
            }
        });
        v.findViewById(R.id.ll_add_tag).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(ArticleEditActivity.this, RefTagActivity.class);
                startActivityForResult(intent, 13060);
            }
        });
        mTagAddedRL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(ArticleEditActivity.this, RefTagActivity.class);
                startActivityForResult(intent, 13060);
            }
        });
        mDslv.addFooterView(v);
    }

    private void updateLocUI()
    {
        // Rebuilds mTags from the shared tag list each time, so HotTagRetBean stays the source of
        // the tags.
        mTags.clear();
        mTags.addAll(HotTagRetBean.getInstance().pTagList);
        // Poi
        if (mPoiItem.pName == null || mPoiItem.pId == 0)
        {
            // A Poi with no name or with id 0 counts as no location and shows the add prompt.
            mPoiTx.setText(getResources().getString(R.string.create_add_loc));
            mPoiTx.setTextColor(getResources().getColor(R.color.filter_count));
            mPoiTx.setCompoundDrawables(Helper.getTextViewIcon(this, R.drawable.create_loc), null, null, null);
        } else
        {
            mPoiTx.setText(mPoiItem.pName);
            mPoiTx.setTextColor(getResources().getColor(R.color.app_base));
            mPoiTx.setCompoundDrawables(Helper.getTextViewIcon(this, R.drawable.added_loc_icon), null, null, null);
        }
        // Tag
        if (mTags.size() > 0)
        {
            // The tag container becomes visible here, and its measured width is only valid after a
            // layout pass.
            mTagAddedRL.setVisibility(View.VISIBLE);
            mTagAddLL.setVisibility(View.GONE);
            // showRefTags reads mTagCon's measured width, so it runs 100 ms later; the timer
            // thread posts to handler so the views are built on the main thread, and cancels
            // itself after one run.
            final Timer timer = new Timer();
            TimerTask ttask = new TimerTask()
            {
                @Override
                public void run()
                {
                    handler.sendEmptyMessage(0);
                    timer.cancel();
                }
            };
            timer.schedule(ttask, 100);
        } else
        {
            // With no tags the chips are cleared and the add-tag prompt shows instead.
            mTagCon.removeAllViews();
            mTagAddedRL.setVisibility(View.GONE);
            mTagAddLL.setVisibility(View.VISIBLE);
        }
    }

    private void setListener()
    {
        mAdapter.setBtnClickListener(this);
        mAdapter.setAddClickListener(this);
        mAdapter.setAddItemClickListener(this);
        mAdapter.setAfterTextChangeListener(this);
        mDslv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id)
            {
                changeAllEditToText();
                // Positions at or past mList.size() belong to the footer, so clicks there are
                // ignored.
                if (positon < mList.size())
                {
                    // changeAllEditToText already ran, so a row that was in edit mode reads as
                    // type 0 here and goes straight back into edit mode.
                    CreattingItem item = (CreattingItem) parent.getAdapter().getItem(positon);
                    // 0: text item, 1: text item in edit mode, 2: image item
                    if (item.getType() == 0)
                    {
                        item.setType(1);
                        if (!mIsKeyboardShow)
                        {
                            // Opens the keyboard only when the layout listener reports it hidden.
                            bounceInputSoft();
                        }
                    } else if (item.getType() == 2)
                    {
                        // Image rows open a full-screen viewer showing just that one image.
                        ArrayList<String> urls = new ArrayList<String>();
                        urls.add(item.getUri());
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("piclist", urls);
                        intent.setClass(ArticleEditActivity.this, ImagePagerActivity.class);
                        startActivity(intent);
                    }
                    // Refreshes so the type change made above is drawn.
                    mAdapter.setData(mList);
                }
            }
        });
        mAdapter.setNeedChangeItemStatusListener(new CreattingAdapter.NeedChangeItemStatusListener()
        {

            @Override
            public void needChangeItemStatusListener()
            {
                // The adapter can ask for every edit-mode row to be closed.
                changeAllEditToText();
            }
        });
        mDslv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Compares the root view height with the visible window frame; for example a 1920
                // px root and a 1100 px frame give 820, above 100, so the keyboard counts as
                // shown.
                Rect r = new Rect();
                mDslv.getWindowVisibleDisplayFrame(r);
                int heightDiff = mDslv.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100)
                { // if more than 100 pixels, its probably a keyboard...
                    mIsKeyboardShow = true;
                } else
                {
                    mIsKeyboardShow = false;
                }
            }
        });

    }

    private void hideInputSoft()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Unlike hideKeyboard this leaves mIsKeyboardShow to be updated by the layout listener.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    private void updateActionBar()
    {
        TextView leftIcon = (TextView) findViewById(R.id.tv_left_icon);
        leftIcon.setText(getResources().getString(R.string.cancel));
        mRightIcon = (TextView) findViewById(R.id.title_bar_right_menu);
        TextView title = (TextView) findViewById(R.id.tv_middle_title);
        TextView title1 = (TextView) findViewById(R.id.tv_middle_title1);
        // The title depends on edit mode, and the second line is the city name for mCurCityCode,
        // which the read step set.
        int i = CreateArticleItem.getInstance().isModify ? R.string.edit_article_title : R.string.create_article_title;
        title.setText(getResources().getString(i));
        title1.setText(CityManager.reflectC2N(CreateArticleItem.getInstance().mCurCityCode));
        mRightIcon.setText(getResources().getString(R.string.create_article_right_btn));
        mRightIcon.setOnClickListener(this);
        mRightIcon.setVisibility(View.VISIBLE);
        ((RelativeLayout) (findViewById(R.id.title_bar_left_menu))).setOnClickListener(this);
    }

    public boolean changeAllEditToText()
    {
        // Turns every type 1 row back to type 0 and refreshes the adapter only if something
        // changed; returns whether anything did.
        boolean changed = false;
        Iterator<CreattingItem> iterator = mList.iterator();
        while (iterator.hasNext())
        {
            CreattingItem item = iterator.next();
            if (item.getType() == 1)
            {
                item.setType(0);
                changed = true;
            }
        }
        if (changed)
        {
            mAdapter.setData(mList);
        }
        return changed;
    }

    public void hideKeyboard()
    {
        mIsKeyboardShow = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public int getPosByTime(long itemId)
    {
        // Linear scan by id; returns -1 when the id is absent or the list is empty.
        int i = 0;
        if (mList != null && mList.size() > 0)
        {
            for (CreattingItem item : mList)
            {
                if (item != null && item.getId() == itemId)
                {
                    return i;
                }
                i = i + 1;
            }

        }
        return -1;
    }

    @Override
    public void onAddImageClickListener(long itemId)
    {
        // Remembered so the result handler knows which row to replace.
        mImageIndex = itemId;
        Intent intent = new Intent();
        int picCount = 0;
        // Only type 2 rows count; for example 20 image rows show the limit toast and open no
        // gallery.
        for (int j = 0; j < mList.size(); j++)
        {
            if (mList.get(j).getType() == 2)
            {
                picCount++;
            }
        }
        if (picCount >= MAX_PIC_COUNT)
        {
            CmNotification.showMyToast(R.drawable.article_max_pic_tip);
        } else
        {
            // The gallery gets the current count so it can limit how many more may be picked.
            intent.putExtra("current_pic_count", picCount);
            intent.setClass(this, MultiGalleryActivity.class);
            startActivityForResult(intent, 13057);
        }

    }

    @Override
    public void onAddTextClickListener(long itemId)
    {
        // Only type 0 rows are counted against the limit; a row in edit mode (type 1) at that
        // moment is not included.
        int textCount = 0;
        for (int j = 0; j < mList.size(); j++)
        {
            if (mList.get(j).getType() == 0)
            {
                textCount++;
            }
        }
        if (textCount >= MAX_PIC_COUNT)
        {
            CmNotification.showMyToast(R.drawable.article_tx_max_count);
        } else
        {
            // The chosen row becomes an empty text row in edit mode, whatever it held before.
            int i = getPosByTime(itemId);
            if (i >= 0 && i < mList.size())
            {
                // Closes any other edit first so only the chosen row ends up in edit mode.
                changeAllEditToText();
                mList.get(i).setType(1);
                mList.get(i).setText("");
                mAdapter.setData(mList);
                if (!mIsKeyboardShow)
                {
                    bounceInputSoft();
                }
            }
        }

    }

    private void bounceInputSoft()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mDslv, 2);
    }

    @Override
    public void onAddClick(long itemId)
    {
        // Hides the keyboard and clears the flag right away, without waiting for the layout
        // listener.
        hideKeyboard();
        // The one-time tip appears only once the list has more than one row.
        if (App.isFirstCreateArticle() && mList.size() > 1)
        {
            App.setFirstCreateArticle();
            mFirstTip.setVisibility(View.VISIBLE);
            mFirstTip.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    mFirstTip.setVisibility(View.GONE);
                }
            });
        }
        changeAllEditToText();
        // The new blank row goes directly below the row whose add button was pressed.
        int i = getPosByTime(itemId);
        if (i >= 0 && i < mList.size())
        {
            // type 3: new blank item without content yet
            CreattingItem item = new CreattingItem();
            // Ids start from the current time, are unique in the list, and are the only key
            // getPosByTime uses to find a row.
            long newId = Helper.getCurUnixTime();
            // Ids must be unique because rows are found only by id; if time T is already taken by
            // a row, the loop tries T+1 and so on.
            while (getPosByTime(newId) >= 0)
            {
                newId++;
            }
            item.setId(newId);
            item.setType(3);
            mList.add(i + 1, item);
            mAdapter.setData(mList);
            // List positions count header views, so they are added to the row index.
            mDslv.smoothScrollToPosition(i + 1 + mDslv.getHeaderViewsCount());
        }
    }

    private void addIamges(int count)
    {
        // Like onAddClick, shows the one-time tip, here when more than one image arrives.
        if (App.isFirstCreateArticle() && count > 1)
        {
            App.setFirstCreateArticle();
            mFirstTip.setVisibility(View.VISIBLE);
            mFirstTip.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    mFirstTip.setVisibility(View.GONE);
                }
            });
        }
        changeAllEditToText();
        // The row that started the pick is found again by id, since rows may have moved while the
        // gallery was open.
        int i = getPosByTime(mImageIndex);
        if (i >= 0 && i < mList.size())
        {
            // The starting row is removed and the images take its place; for example [a, b, P, c]
            // with three images becomes [a, b, img0, img1, img2, c].
            mList.remove(i);
            for (int j = 0; j < count; j++)
            {
                if (i >= 0)
                {
                    CreattingItem item = new CreattingItem();
                    // Ids are time plus index, so three images get T, T+1 and T+2.
                    item.setId(Helper.getCurUnixTime() + j);
                    item.setType(2);
                    // imgPaths must hold at least count entries.
                    item.setImagePath(imgPaths[j]);
                    mList.add(i + j, item);
                }
            }
            mAdapter.setData(mList);
            // Scrolls to the second inserted image, or to the row after a single one.
            mDslv.smoothScrollToPosition(i + 1 + mDslv.getHeaderViewsCount());
        }

    }

    public void checkFinish()
    {
        // Hides the keyboard and closes edit mode first, so text in an edit-mode row counts as
        // type 0 in isHasData.
        if (mIsKeyboardShow)
        {
            hideInputSoft();
        }
        changeAllEditToText();
        // New articles with content get a leave dialog; edited articles always get a discard
        // confirmation, and no draft is written for them.
        if (!CreateArticleItem.getInstance().isModify)
        {
            if (isHasData())
            {
                mDialog.setDialogCallback(new CmDialog.Dialogcallback()
                {
                    @Override
                    public void dialogFeedback(int type)
                    {
                        // Reply 0 saves a draft and leaves, reply 2 leaves without saving, and any
                        // other reply keeps the screen open.
                        if (type == 0)
                        {
                            autoSaveDraft();
                            finish();
                        } else if (type == 2)
                        {
                            finish();
                        }
                    }
                });
                mDialog.showArticleLeave();
            } else
            {
                // With nothing entered the screen closes without asking.
                finish();
            }
        } else
        {
            mDialog.setDialogCallback(new CmDialog.Dialogcallback()
            {
                @Override
                public void dialogFeedback(int type)
                {
                    if (type == 0)
                    {
                        // Only reply 0 discards the edits; anything else stays on the screen.
                        finish();
                    }
                }
            });
            mDialog.showDialog(R.string.modify_article_tip_title, R.string.modify_article_tip_cancel,
                    R.string.cancel);
        }

    }

    private void review()
    {
        if (mIsKeyboardShow)
        {
            hideInputSoft();
        }
        changeAllEditToText();
        // checkData returns -1 when every row passes, otherwise the index of the first failing
        // row, which gets a toast and is scrolled into view.
        int i = mAdapter.checkData();
        if (i != -1)
        {
            CmNotification.showMyToast(R.drawable.article_max_tx_tip);
            mDslv.smoothScrollToPosition(mDslv.getHeaderViewsCount() + i);

        } else
        {
            int picCount = 0;
            int textCount = 0;
            // Preview needs at least one image or one non-empty text row; blank rows and empty
            // text do not count.
            for (int j = 0; j < mList.size(); j++)
            {
                if (mList.get(j).getType() == 0 && !mList.get(j).getText().equals(""))
                {
                    textCount++;
                }
                if (mList.get(j).getType() == 2)
                {
                    picCount++;
                }
            }
            if (textCount <= 0 && picCount <= 0)
            {
                CmNotification.showMyToast(R.drawable.create_article_preview);
            } else
            {
                toReviewAct();
            }
        }
    }

    private boolean isHasData()
    {
        // Any text row, even empty, or any image, a location with id above 0, or any tag counts as
        // content; blank type 3 rows do not.
        boolean flag = false;
        for (int j = 0; j < mList.size(); j++)
        {
            if (mList.get(j).getType() == 0 || mList.get(j).getType() == 2)
            {
                flag = true;
            }

        }
        if (mPoiItem != null && mPoiItem.pId > 0)
        {
            flag = true;
        }
        if (mTags.size() > 0)
        {
            flag = true;
        }
        return flag;
    }

    private void toReviewAct()
    {
        // write2Memory prunes mList in place, so the refresh below shows only the rows that were
        // kept.
        write2Memory();
        Intent intent = new Intent();
        intent.setClass(this, ArticleReviewActivity.class);
        startActivity(intent);
        mAdapter.setData(mList);

    }

    public void write2Memory()
    {

        // Removes blank rows, edit-mode rows and empty text rows, so after this mList holds only
        // non-empty text and images.
        Iterator<CreattingItem> iterator = mList.iterator();
        while (iterator.hasNext())
        {
            CreattingItem tempItem = iterator.next();
            // keep only text items with content and image items
            if (tempItem.getType() != 0 && tempItem.getType() != 2)
            {
                iterator.remove();
            } else if (tempItem.getType() == 0 && tempItem.getText().equals(""))
            {
                iterator.remove();
            }
        }
        // The article id is stored only when editing an existing article.
        if (CreateArticleItem.getInstance().isModify)
        {
            CreateArticleItem.getInstance().mArticleId = mArticleId;
        }
        // Publishes the pruned rows, location and tags to the shared CreateArticleItem for the
        // preview screen.
        CreateArticleItem.getInstance().setList(mList);
        CreateArticleItem.getInstance().setPoi(mPoiItem);
        CreateArticleItem.getInstance().setTags(mTags);

    }

    private void readFromDraft()
    {
        // Only the draft at index 0 is loaded.
        if (DraftManager.getInstance().getDraftCount() > 0)
        {
            DraftItem draftItem = DraftManager.getInstance().getDraftItem(0);
            CreateArticleItem.getInstance().mCurCityCode = draftItem.getArticleCityCode();
            // The field is replaced with the draft's own list rather than filled.
            mList = draftItem.getCreattingList();
            // An empty draft gets one blank row so there is a row whose add button the user can
            // press.
            if (mList.size() <= 0)
            {
                CreattingItem item = new CreattingItem();
                item.setId(Helper.getCurUnixTime());
                item.setType(3);
                item.setText("");
                mList.add(item);
            }
            mAdapter.setData(mList);
            CreateArticleItem.getInstance().mState = draftItem.getState();
            // Tags go through the shared HotTagRetBean list; updateLocUI below copies them into
            // mTags.
            HotTagRetBean.getInstance().pTagList = draftItem.getTagsList();
            mPoiItem = draftItem.getPoi();
        } else
        {
            // With no draft the article uses the current city and starts with one blank row.
            CreateArticleItem.getInstance().mCurCityCode = App.getCurCityId();
            CreattingItem item = new CreattingItem();
            item.setId(Helper.getCurUnixTime());
            item.setType(3);
            item.setText("");
            mList.add(item);
            mAdapter.setData(mList);
        }
        updateLocUI();
    }

    private void readFromSource()
    {
        // The article arrives as ArticleRetBean JSON in the intent extras.
        String json = getIntent().getExtras().getString("article_object");
        mArticleBean = new Gson().fromJson(json, ArticleRetBean.class);
        CreateArticleItem.getInstance().mCurCityCode = mArticleBean.body.pArticleInfo.pCityId;
        // resovleList appends to mList, which is still empty at this point.
        resovleList();
        // As in readFromDraft, tags pass through HotTagRetBean and reach mTags in updateLocUI.
        HotTagRetBean.getInstance().pTagList = mArticleBean.body.pArticleInfo.getTagList();
        mPoiItem = mArticleBean.body.pArticleInfo.pPoiInfo;
        mArticleId = mArticleBean.body.pArticleInfo.pArticleId;
        mAdapter.setData(mList);
        updateLocUI();

    }

    private void resovleList()
    {
        // Converts each content entry into a row, keeping the order of the entries.
        List<ArticleContent> contentList = mArticleBean.body.pArticleInfo.pNewContent;
        for (int i = 0; i < contentList.size(); i++)
        {
            ArticleContent content = contentList.get(i);
            CreattingItem item = new CreattingItem();
            // Ids are time plus position, so n entries get n consecutive ids.
            item.setId(Helper.getCurUnixTime() + i);
            // Text wins when an entry has both; an entry with neither is still added, with
            // whatever type a new CreattingItem starts with.
            if (content.pCh != null)
            {
                item.setType(0);
                item.setText(content.pCh);
            } else if (content.pPic != null)
            {
                // Images from an existing article keep their remote path, unlike gallery images,
                // which get a local image path.
                item.setType(2);
                item.setImageHttpPath(content.pPic);
            }
            // Each content entry yields exactly one row.
            mList.add(item);
        }
        mAdapter.setData(mList);

    }

    private void autoSaveDraft()
    {
        // Drafts are written only for new articles that have content.
        if (!CreateArticleItem.getInstance().isModify)
        {
            if (isHasData())
            {
                DraftItem draft = new DraftItem();
                draft.setPoi(mPoiItem);
                draft.setTags(mTags);
                draft.setArticleCityCode(CreateArticleItem.getInstance().mCurCityCode);
                draft.setCreattingList(mList);
                draft.setState(CreateArticleItem.getInstance().mState);
                // Creation time is stored in seconds.
                draft.setCreated(System.currentTimeMillis() / 1000);
                DraftManager.getInstance().saveDraft(draft);
                DraftManager.getInstance().syncDraftListToCache();
                // After saving, the rows are also pruned and published to CreateArticleItem.
                write2Memory();
            }

        }

    }

    @Override
    public void onDelBtnClick(final long itemId)
    {
        // Deletion needs confirmation; only reply 0 deletes.
        mDialog.setDialogCallback(new CmDialog.Dialogcallback()
        {

            @Override
            public void dialogFeedback(int type)
            {
                if (type == 0)
                {
                    if (mIsKeyboardShow)
                    {
                        hideInputSoft();
                    }
                    // The row is looked up by id when the dialog is answered, not when it opened.
                    deleteItem(itemId);
                }
            }
        });
        mDialog.showDialog(R.string.article_item_delete_tip, R.string.ok, R.string.cancel, R.color.app_base,
                R.color.app_base);
    }

    public void deleteItem(final long itemId)
    {
        // Closes edit mode and hides the keyboard before removing the row.
        changeAllEditToText();
        hideKeyboard();
        // An unknown id removes nothing, but the empty-list check still runs.
        int i = getPosByTime(itemId);
        if (i >= 0)
        {
            mList.remove(i);
            mAdapter.setData(mList);
        }
        // The list never stays empty: deleting the last row leaves one blank row.
        if (mAdapter.getCount() <= 0)
        {
            CreattingItem item = new CreattingItem();
            item.setId(Helper.getCurUnixTime());
            item.setType(3);
            item.setText("");
            mList.add(item);
            mAdapter.setData(mList);
        }
    }

    @Override
    public void onEditBtnClick(long itemId)
    {
        // Closes edit mode first; the id is kept so the edited picture replaces this row when
        // request 13058 returns.
        changeAllEditToText();
        mImageIndex = itemId;
        int i = getPosByTime(itemId);
        Intent intent = new Intent();
        intent.setClass(ArticleEditActivity.this, EditArticlePicActivity.class);
        // The picture editor gets the single local path of this row's image.
        intent.putExtra("edit_article_image_paths", new String[]
        { mList.get(i).getImagePath() });
        ArticleEditActivity.this.startActivityForResult(intent, 13058);

    }

    @Override
    public void onConfirmBtnClick(long itemId)
    {
        // Leaves edit mode for every row and hides the keyboard before refreshing the list.
        changeAllEditToText();
        hideInputSoft();
        int i = getPosByTime(itemId);
        if (i >= 0 && i < mList.size() && mList.get(i).getType() == 1)
        {
            CreattingItem item = mList.get(i);
            item.setType(0);
            bounceInputSoft();
        }
        mAdapter.setData(mList);

    }

    @Override
    public void afterTextChangeListener(Editable editable, long itemId)
    {
        // Text is saved to the row as it changes, found again by id.
        int i = getPosByTime(itemId);
        if (i >= 0 && i < mList.size())
        {
            // Only a row in edit mode takes the new text; changes reported for any other row are
            // ignored.
            if (mList.get(i).getType() == 1)
            {
                mList.get(i).setText(editable.toString());
            }
        }

    }

    public void showRefTags()
    {
        // Lays the tags out as wrapped rows of chips that fill the container's width minus its
        // padding.
        int containerWidth = mTagCon.getMeasuredWidth() - mTagCon.getPaddingRight() - mTagCon.getPaddingLeft();
        LayoutInflater inflater = getLayoutInflater();
        Paint paint = new Paint();
        TextView textView = (TextView) inflater.inflate(R.layout.item_textview_hotkey, null);
        // Chip width is the text width measured at the chip layout's text size plus its compound
        // padding.
        int itemPadding = textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();
        android.widget.LinearLayout.LayoutParams tvParams = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(0, 0, itemMargins, 0);
        paint.setTextSize(textView.getTextSize());
        LinearLayout layout = new LinearLayout(ArticleEditActivity.this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The first row has no top margin; later rows use params with lineMargins on top.
        mTagCon.removeAllViews();
        mTagCon.addView(layout);
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, lineMargins, 0, 0);
        int remainWidth = containerWidth;
        for (int i = 0; i < mTags.size(); i++)
        {
            String text = mTags.get(i).pTagName;
            float optionWidth = paint.measureText(text) + itemPadding;
            // A chip goes on the current row only if the remaining width is strictly larger than
            // it.
            if (remainWidth > optionWidth)
            {
                addItemView(inflater, layout, tvParams, text, mTags.get(i));
            } else
            {
                // Before starting a new row, the last chip of the finished row loses its right
                // margin.
                resetTextViewMarginsRight(layout);
                layout = new LinearLayout(ArticleEditActivity.this);
                layout.setLayoutParams(params);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                addItemView(inflater, layout, tvParams, text, mTags.get(i));
                mTagCon.addView(layout);
                remainWidth = containerWidth;
            }
            // For example, with a 600 px container and chips of 250, 250 and 100 px, the remainder
            // drops to 320, then 40, so the third chip starts a new row, which is left with 470.
            remainWidth = (int) (remainWidth - optionWidth + 0.5f);
            // Matches itemMargins, the right margin given to each chip.
            remainWidth = remainWidth - 30;
        }
        // The last row also ends without a trailing margin.
        resetTextViewMarginsRight(layout);
    }

    private void addItemView(LayoutInflater inflater, ViewGroup viewGroup, android.view.ViewGroup.LayoutParams params,
            String text, final Tag tag)
    {
        TextView tvItem = (TextView) inflater.inflate(R.layout.item_textview_hotkey, null);
        tvItem.setText(text);
        viewGroup.addView(tvItem, params);
    }

    private void resetTextViewMarginsRight(ViewGroup viewGroup)
    {
        // An empty row has no last child, so the view is null and nothing changes.
        TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        if (tempTextView != null)
        {
            tempTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            // A drop onto the same position changes nothing.
            if (from != to)
            {
                // Both positions must fall inside mList, so the footer cannot be moved.
                if (to >= 0 && to < mList.size() && from >= 0 && from < mList.size())
                {
                    changeAllEditToText();
                    // Remove then insert; for example from 0 to 2 in [a, b, c, d] gives [b, c, a,
                    // d].
                    CreattingItem item = mList.get(from);
                    mList.remove(from);
                    mList.add(to, item);
                }
                // The adapter is refreshed even when the bounds check skipped the move.
                mAdapter.setData(mList);
            }

        }
    };

    /**
     * Created with the activity, so its messages run on the main thread; the timer in updateLocUI
     * sends to it.
     */
    Handler handler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            // Every message rebuilds the tag chips; returning false lets the handler process it
            // further.
            showRefTags();
            return false;
        }
    });

    @Override
    public void updatePoiUI(Poi poi)
    {
        // Called through the listener registered in onCreate; the new Poi replaces the old one and
        // the footer is redrawn.
        mPoiItem = poi;
        updateLocUI();

    }

    /**
     * Drives dragging for mDslv, with the drag-handle view drag_cantainer as the place a drag may
     * start.
     */
    private class MyDSController extends DragSortController
    {
        DragSortListView mDslv;

        public MyDSController(DragSortListView dslv)
        {
            super(dslv);
            setDragHandleId(R.id.drag_cantainer);
            mDslv = dslv;
            setDragInitMode(2);
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint)
        {
        }

        @Override
        public View onCreateFloatView(int position)
        {
            // The floating copy is a new view built by the adapter for that position, without
            // reusing an existing one.
            View v = mAdapter.getView(position, null, mDslv);
            return v;
        }

        @Override
        public void onDestroyFloatView(View floatView)
        {
        }

        @Override
        public int startDragPosition(MotionEvent ev)
        {
            // The drag start is whatever drag-handle hit test the base controller reports for this
            // touch.
            int res = super.dragHandleHitPosition(ev);
            return res;
        }
    }

}
