/*
 * Builds a tag-filter panel: on view creation it requests tag groups from the server, using the
 * section parameters passed in through getItem, and lays the tags out as wrapped rows of tappable
 * labels. When all groups together hold ten tags or fewer, every tag goes into one flat container.
 * Otherwise each of the four named groups gets its own container with a leading "全部" label, and
 * only its first three rows show until its arrow is tapped. Tapping a tag, the cancel button or
 * the recommend button reports the choice through the onBarClick listener and then hides the
 * fragment. initContainer writes per-group row counts that hide and resultClick later read,
 * together with the expanded flags.
 */
package com.galrovia.main.frag;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.pojo.TagGroup;
import com.galrovia.main.retbean.CharacterTagBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SepecailTagFragment extends BaseFragment implements OnClickListener {

    public static final int FRAG_ID01 = 0x01;

    private RelativeLayout mCon;

    /**
     * Receive the generated label rows. On the first build, child 0 is an untagged row and child i
     * is the row tagged with the group name followed by i.
     */
    private LinearLayout mEatContainer,
            mDrinkContainer,
            mPlayContainer,
            mStrollContainer,
            mTotalContainer;
            
    /**
     * Hidden by initCharacterLabel in the flat layout, while mTotalContainer is shown.
     */
    private ScrollView mSvTotalContainer;

    /**
     * Outer section blocks; initCharacterLabel makes one visible only when its group is laid out
     * in the per-group mode.
     */
    private LinearLayout mEatLL,
            mDrinkLL,
            mPlayLL,
            mShopLL;

    private LayoutInflater mInflater;

    private int mContainerWidth;

    private Animation mRotateAnim;

    private RelativeLayout mRefreshCon;

    private ImageView mIvLoading;

    private LinearLayout mRefreshBtnLL;

    private View mParentView;

    /**
     * True while that group's extra rows are expanded. resultClick flips it and hide clears it, so
     * the next arrow tap knows whether to expand or collapse.
     */
    private boolean mFlagEat = false;
    private boolean mFlagDrink = false;
    private boolean mFlagPlay = false;
    private boolean mFlagStroll = false;

    /**
     * Collapse buttons, shown only while their group is expanded.
     */
    private TextView mEatPutAway, mDrinkPutAway, mPlayPutAway,
            mStrollPutAway;

    /**
     * Bound to the same view ids as the mShowAll fields below. initContainer changes their height
     * and visibility as rows overflow.
     */
    private RelativeLayout mShowAllEatArrow,
            mShowAllDrinkArrow,
            mShowAllPlayArrow,
            mShowAllStrollArrow;

    private RelativeLayout mShowAllEat,
            mShowAllDrink,
            mShowAllPlay,
            mShowAllStroll;

    private TextView mShowAllSection;

    /**
     * The label last tapped, kept so its highlight can be reset to white when another label or the
     * recommend button is chosen.
     */
    private TextView mSelectView;

    /**
     * These literal names are compared with each group's pGroupName. They also prefix the row tags
     * and become the tag name of the synthetic "全部" tag.
     */
    private final String mEat = "吃";

    private final String mDrink = "喝";

    private final String mPlay = "玩";

    private final String mStroll = "逛";

    /**
     * Dereferenced without a null check in every click path, so setOnBarClickListener must be
     * called before the user can tap anything.
     */
    private CmInterface.onBarClick mBarListener;

    /**
     * Pixel values set in onCreateView: the right margin after each label and the top margin of
     * each wrapped row.
     */
    private int mItemMargins, mLineMargins;

    /**
     * 默认显示标签数
     */
    private int mShowLabelCount = 3;
    
    /**
     * Rows per group beyond the first, as returned by initContainer; this is also the index of the
     * group's last tagged row.
     */
    private int mCountEat, mCountDrink, mCountPlay, mCountStroll;

    /**
     * 特色标签Fragment 的请求参数
     **/
    private Params.SectionList mParam;

    /** FragmentManager **/
    private FragmentManager mFragmentManager;
    
    /**
     * Replaced wholesale by each successful response before the labels are rebuilt.
     */
    private ArrayList<TagGroup> mData = new ArrayList<TagGroup>();
    
    /**
     * Stores the section parameters under "params", the key onCreate reads back.
     */
    public static SepecailTagFragment getItem(Params.SectionList sectionParam) {
        SepecailTagFragment fragment = new SepecailTagFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("params", sectionParam);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects construction through getItem; without arguments getArguments() returns null and
        // this line throws.
        mParam = (Params.SectionList) getArguments().getSerializable("params");
        mData = new ArrayList<TagGroup>();
        
        // Kept so showLoading can restart the same rotation on every request.
        mRotateAnim = Helper.getAnimation(getActivity());
    }

    /**
     * 设置筛选事件回调
     **/
    public void setOnBarClickListener(CmInterface.onBarClick listener) {
        mBarListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Computed before initView, because initView starts the request whose response reads these
        // margins in initContainer.
        mItemMargins = SizeFactory.dip2Px(7);
        mLineMargins = SizeFactory.dip2Px(16);
        mParentView = inflater.inflate(R.layout.specail_tag, container, false);
        mInflater = inflater;
        initView();
        return mParentView;
    }

    @Override
    public void onClick(View v) {
        // One handler serves the cancel, recommend, collapse and show-all views wired in initView.
        // Each branch passes that group's arrow image, container, row count and name.
        if (v != null) {
            switch (v.getId()) {
                case R.id.ll_cancel:
                    // Cancel passes true as the third argument; the recommend branch makes the
                    // same call with false.
                    mBarListener.refreshByFilter(1, null, true);
                    closeSelf();
                    break;
                case R.id.tv_eat_put_away:
                    hide(R.id.iv_show_all_eat_image, mEatContainer, mCountEat,mEat);
                    break;
                case R.id.rv_show_all_eat:
                    resultClick(R.id.iv_show_all_eat_image, mEatContainer,mCountEat, mEat);
                    break;
                case R.id.tv_drink_put_away:
                    hide(R.id.iv_show_all_drink_image, mDrinkContainer,mCountDrink,mDrink);
                    break;
                case R.id.rv_show_all_drink:
                    resultClick(R.id.iv_show_all_drink_image, mDrinkContainer,mCountDrink,mDrink);
                    break;
                case R.id.tv_play_put_away:
                    hide(R.id.iv_show_all_play_image, mPlayContainer,mCountPlay,mPlay);
                    break;
                case R.id.rv_show_all_play:
                    resultClick(R.id.iv_show_all_play_image, mPlayContainer,mCountPlay,mPlay);
                    break;
                case R.id.tv_stroll_put_away:
                    hide(R.id.iv_show_all_stroll_image, mStrollContainer,mCountStroll,mStroll);
                    break;
                case R.id.rv_show_all_stroll:
                    resultClick(R.id.iv_show_all_stroll_image, mStrollContainer,mCountStroll,mStroll);
                    break;
                case R.id.tv_nearby_recommed:
                    mBarListener.refreshByFilter(1, null, false);
                    // Recommend carries no tag, so any highlighted label is reset to white.
                    if (mSelectView != null) {
                        mSelectView.setTextColor(getResources()
                                .getColor(R.color.white));
                    }
                    closeSelf();
                    break;
            }
        }

    }

    /**
     * Collapses a group unconditionally. Example: with count 4, rows 3 and 4 are hidden and rows 0
     * to 2 stay visible.
     */
    private void hide(int id, LinearLayout container, int count, String type) {
        for (int i = mShowLabelCount; i <= count; i++) {
            // findViewWithTag matches the row itself, whose tag is the group name plus its index.
            // A row at index i therefore needs tag type+i, which holds when the container was
            // empty before initContainer filled it.
            container.getChildAt(i).findViewWithTag(type+i)
                    .setVisibility(View.GONE);
        }
        // Clears the arrow image's selected state so it can draw its collapsed look.
        mParentView.findViewById(id).setSelected(false);
        if (mEat.equals(type)) {
            mEatPutAway.setVisibility(View.GONE);
            mFlagEat = false;
        } else if (mDrink.equals(type)) {
            mDrinkPutAway.setVisibility(View.GONE);
            mFlagDrink = false;
        } else if (mPlay.equals(type)) {
            mPlayPutAway.setVisibility(View.GONE);
            mFlagPlay = false;
        } else if (mStroll.equals(type)) {
            mStrollPutAway.setVisibility(View.GONE);
            mFlagStroll = false;
        }
    }

    /**
     * Toggles a group by its flag. Expanding shows rows mShowLabelCount through count, selects the
     * arrow image and shows the collapse button; collapsing does the reverse, matching hide.
     */
    private void resultClick(int id, LinearLayout container, int count,
            String type) {
        if (mEat.equals(type)) {
            if (!mFlagEat) {
                for (int i = mShowLabelCount; i <= count; i++) {
                    container.getChildAt(i).findViewWithTag(type+i)
                            .setVisibility(View.VISIBLE);
                }
                mParentView.findViewById(id).setSelected(true);
                mEatPutAway.setVisibility(View.VISIBLE);
                mFlagEat = true;
            } else {
                for (int i = mShowLabelCount; i <= count; i++) {
                    container.getChildAt(i).findViewWithTag(type+i)
                            .setVisibility(View.GONE);
                }
                mParentView.findViewById(id).setSelected(false);
                mEatPutAway.setVisibility(View.GONE);
                mFlagEat = false;
            }
        } else if (mDrink.equals(type)) {
            if (!mFlagDrink) {
                for (int i = mShowLabelCount; i <= count; i++) {
                    container.getChildAt(i).findViewWithTag(type+i)
                            .setVisibility(View.VISIBLE);
                }
                mParentView.findViewById(id).setSelected(true);
                mDrinkPutAway.setVisibility(View.VISIBLE);
                mFlagDrink = true;
            } else {
                for (int i = mShowLabelCount; i <= count; i++) {
                    container.getChildAt(i).findViewWithTag(type+i)
                            .setVisibility(View.GONE);
                }
                mParentView.findViewById(id).setSelected(false);
                mDrinkPutAway.setVisibility(View.GONE);
                mFlagDrink = false;
            }
        } else if (mPlay.equals(type)) {
            if (!mFlagPlay) {
                for (int i = mShowLabelCount; i <= count; i++) {
                    container.getChildAt(i).findViewWithTag(type+i)
                            .setVisibility(View.VISIBLE);
                }
                mParentView.findViewById(id).setSelected(true);
                mPlayPutAway.setVisibility(View.VISIBLE);
                mFlagPlay = true;
            } else {
                for (int i = mShowLabelCount; i <= count; i++) {
                    container.getChildAt(i).findViewWithTag(type+i)
                            .setVisibility(View.GONE);
                }
                mParentView.findViewById(id).setSelected(false);
                mPlayPutAway.setVisibility(View.GONE);
                mFlagPlay = false;
            }
        } else if (mStroll.equals(type)) {
            if (!mFlagStroll) {
                for (int i = mShowLabelCount; i <= count; i++) {
                    container.getChildAt(i).findViewWithTag(type+i)
                            .setVisibility(View.VISIBLE);
                }
                mParentView.findViewById(id).setSelected(true);
                mStrollPutAway.setVisibility(View.VISIBLE);
                mFlagStroll = true;
            } else {
                for (int i = mShowLabelCount; i <= count; i++) {
                    container.getChildAt(i).findViewWithTag(type+i)
                            .setVisibility(View.GONE);
                }
                mParentView.findViewById(id).setSelected(false);
                mStrollPutAway.setVisibility(View.GONE);
                mFlagStroll = false;
            }
        }
    }

    /**
     * 初始化标签布局
     **/
    private void initCharacterLabel() {
        // Picks the layout from the total tag count across all groups, builds the label rows, then
        // records each group's overflow row count.
        List<Tag> totalTags = new ArrayList<Tag>();
        
        int size = mData.size();
        if (size >0) {
            int eatSize = 0;
            for (int i = 0; i < size; i++) {
                TagGroup body = mData.get(i);
                List<Tag> allTag = body.getTagList();
                int tagSize = allTag.size();
                eatSize+=tagSize;
            }
            // Example: groups of 4 and 5 tags (9 in all) go into one flat container; 4 and 7 (11)
            // get per-group containers.
            if (eatSize<=10) {
                mTotalContainer.setVisibility(View.VISIBLE);
                mSvTotalContainer.setVisibility(View.GONE);
                for (int i = 0; i < size; i++) {
                    TagGroup body = mData.get(i);
                    List<Tag> allTag = body.getTagList();
                    int tagSize = allTag.size();
                    if (tagSize>0) {
                        for (int j = 0; j < tagSize; j++) {
                            totalTags.add(allTag.get(j));
                        }
                    }
                }
                // Uses the name "总", group id -1 and totalFlag false, so no "全部" label is added;
                // the returned row count is discarded because no arrow controls this container.
                initContainer(mInflater, mTotalContainer,
                        totalTags, mContainerWidth, "总", getActivity(), -1,false);
            }else {
                for (int i = 0; i < size; i++) {
                    TagGroup body = mData.get(i);
                    // A group whose name matches none of the four literals is skipped in this
                    // mode.
                    String groupName = body.pGroupName;
                    List<Tag> allTag = body.getTagList();
                    if (mEat.equals(groupName)) {
                        mCountEat = initContainer(mInflater, mEatContainer,
                                allTag, mContainerWidth, mEat, getActivity(), 1,true);
                        mEatLL.setVisibility(View.VISIBLE);
                    }  else if (mDrink.equals(groupName)) {
                        mCountDrink = initContainer(mInflater, mDrinkContainer,
                                allTag, mContainerWidth, mDrink, getActivity(), 2,true);
                        mDrinkLL.setVisibility(View.VISIBLE);
                    } else if (mPlay.equals(groupName)) {
                        mCountPlay = initContainer(mInflater, mPlayContainer,
                                allTag, mContainerWidth, mPlay, getActivity(), 3,true);
                        mPlayLL.setVisibility(View.VISIBLE);
                    } else if (mStroll.equals(groupName)) {
                        mCountStroll = initContainer(mInflater, mStrollContainer,
                                allTag, mContainerWidth, mStroll, getActivity(), 4,true);
                        mShopLL.setVisibility(View.VISIBLE);
                    }
                }
            }
           
        }
        // Runs even when the response held no groups.
        hideProgress();
    }

    private void initView() {
        mRefreshCon = (RelativeLayout) mParentView
                .findViewById(R.id.rl_refresh);
        // Resource id 0 removes the refresh area's background.
        mRefreshCon.setBackgroundResource(0);
        mIvLoading = (ImageView) mParentView.findViewById(R.id.iv_loading);
        mRefreshBtnLL = (LinearLayout) mParentView
                .findViewById(R.id.ll_refresh_btn_con);
        // Retry button shown by showRefresh after a network error; it repeats the same request.
        mRefreshBtnLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadCharacterTags();
            }
        });

        // Rows are measured against the full screen width, not the width of their container.
        mContainerWidth = SizeFactory.getScreenWidth();

        mCon = (RelativeLayout) mParentView.findViewById(R.id.fl_con);
        // 拦截点击，避免穿透到下层
        mCon.setOnClickListener(new OnClickListener() {

            // Empty on purpose so taps on the panel are consumed, as the comment above says.
            @Override
            public void onClick(View v) {

            }
        });

        mEatLL = (LinearLayout) mParentView.findViewById(R.id.ll_eat);
        mDrinkLL = (LinearLayout) mParentView.findViewById(R.id.ll_drink);
        mPlayLL = (LinearLayout) mParentView.findViewById(R.id.ll_play);
        mShopLL = (LinearLayout) mParentView.findViewById(R.id.ll_shop);

        mEatContainer = (LinearLayout) mParentView
                .findViewById(R.id.ll_eat_container);
        mDrinkContainer = (LinearLayout) mParentView
                .findViewById(R.id.ll_drink_container);
        mPlayContainer = (LinearLayout) mParentView
                .findViewById(R.id.ll_play_container);
        mStrollContainer = (LinearLayout) mParentView
                .findViewById(R.id.ll_stroll_container);
        
        mTotalContainer = (LinearLayout) mParentView.findViewById(R.id.ll_total_container);
        
        mSvTotalContainer = (ScrollView) mParentView.findViewById(R.id.sv_total_container);


        mEatPutAway = (TextView) mParentView.findViewById(R.id.tv_eat_put_away);
        mDrinkPutAway = (TextView) mParentView
                .findViewById(R.id.tv_drink_put_away);
        mPlayPutAway = (TextView) mParentView
                .findViewById(R.id.tv_play_put_away);
        mStrollPutAway = (TextView) mParentView
                .findViewById(R.id.tv_stroll_put_away);

        mShowAllEat = (RelativeLayout) mParentView
                .findViewById(R.id.rv_show_all_eat);
        mShowAllDrink = (RelativeLayout) mParentView
                .findViewById(R.id.rv_show_all_drink);
        mShowAllPlay = (RelativeLayout) mParentView
                .findViewById(R.id.rv_show_all_play);
        mShowAllStroll = (RelativeLayout) mParentView
                .findViewById(R.id.rv_show_all_stroll);
        mShowAllSection = (TextView) mParentView
                .findViewById(R.id.tv_nearby_recommed);

        // The same views as mShowAllEat and its siblings, held under a second name for sizing in
        // initContainer.
        mShowAllEatArrow = (RelativeLayout) mParentView
                .findViewById(R.id.rv_show_all_eat);
        mShowAllDrinkArrow = (RelativeLayout) mParentView
                .findViewById(R.id.rv_show_all_drink);
        mShowAllPlayArrow = (RelativeLayout) mParentView
                .findViewById(R.id.rv_show_all_play);
        mShowAllStrollArrow = (RelativeLayout) mParentView
                .findViewById(R.id.rv_show_all_stroll);

        mShowAllSection.setOnClickListener(this);

        mEatPutAway.setOnClickListener(this);
        mDrinkPutAway.setOnClickListener(this);
        mPlayPutAway.setOnClickListener(this);
        mStrollPutAway.setOnClickListener(this);

        mShowAllEat.setOnClickListener(this);
        mShowAllDrink.setOnClickListener(this);
        mShowAllPlay.setOnClickListener(this);
        mShowAllStroll.setOnClickListener(this);

        mParentView.findViewById(R.id.ll_cancel).setOnClickListener(this);

        // The request starts as soon as the views are bound, so the first labels appear only after
        // the response.
        loadCharacterTags();
    }

    /**
     * Greedy line wrapping. Each label's width is estimated with Paint, labels go into the current
     * row while they fit, and a new row is started when one does not. Returns the number of rows
     * started after the first.
     */
    private int initContainer(LayoutInflater inflater, ViewGroup container,
            List<Tag> tags, int containerWidth, String type,
            Activity activity, int groupId,boolean totalFlag) {

        final String tag_layout = type;

        int count = 0;

        LayoutInflater li = (LayoutInflater) inflater;

        Paint paint = new Paint();

        // Template view used only to read the text size and compound padding for measurement; it
        // is never added.
        TextView textView = (TextView) li.inflate(R.layout.textview_item, null);

        int itemPadding = textView.getCompoundPaddingLeft()
                + textView.getCompoundPaddingRight();

        LayoutParams tvParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(0, 0, mItemMargins, 0);

        paint.setTextSize(textView.getTextSize());

        // The first row gets no tag and no top margin, so hide and resultClick never touch it.
        LinearLayout layout = (LinearLayout) li.inflate(
                R.layout.linearlayout_item, null);
        container.addView(layout);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(0, mLineMargins, 0, 0);// 设置行间距

        // Starting width is containerWidth less one dp; every new row resets to this value.
        int lineMargins = SizeFactory.dp2px(1);

        int remainWidth = containerWidth - lineMargins;
        
        if (totalFlag) {
            // The "全部" label is charged one item margin, while tags below are charged two.
            float itemWidth1 = paint.measureText("全部") + itemPadding + mItemMargins;
            
            remainWidth -= (int) itemWidth1;
            
            Tag tag = new Tag();
            tag.pGroupId = groupId;
            tag.pTagName = type;
            // Tag id -1 together with the group id tells the listener this label means the whole
            // group.
            tag.pTagId = -1;
            
            addItemView(li, layout, tvParams, "全部", tag);
        }

        if (tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                Tag characterTag = tags.get(i);
                String text = characterTag.pTagName;
                // Example: text 60px, padding 40px and margin 7px give 60+40+14=114. A fresh
                // 1080px row has 1079 left, the label fits, and 965 remains.
                float itemWidth = paint.measureText(text) + itemPadding + mItemMargins * 2;

                // The comparison is strict, so a label exactly as wide as the remaining space
                // starts a new row.
                if (remainWidth > itemWidth) {

                    addItemView(li, layout, tvParams, text, characterTag);

                } else {
                    // count becomes this new row's number and the suffix of its tag.
                    count++;
                    // The finished row's last label loses its right margin so it can sit at the
                    // row's edge.
                    resetTextViewMarginsRight(layout);
                    layout = (LinearLayout) li.inflate(
                            R.layout.linearlayout_item, null);
                    
                    String tag_layout_i = tag_layout+count;
                    
                    layout.setTag(tag_layout_i);

                    layout.setLayoutParams(params);
                    layout.setOrientation(LinearLayout.HORIZONTAL);

                    // Rows numbered 3 and up start hidden, which matches mShowLabelCount = 3 used
                    // by hide and resultClick; change both together. The group's arrow is shown at
                    // 40dp.
                    if (count > 2) {
                        layout.setVisibility(View.GONE);
                        if (mEat.equals(type)) {
                            mShowAllEatArrow.setLayoutParams(height(mShowAllEatArrow, 40));
                            mShowAllEatArrow.setVisibility(View.VISIBLE);
                        } else if (mDrink.equals(type)) {
                            mShowAllDrinkArrow.setLayoutParams(height(mShowAllDrinkArrow, 40));
                            mShowAllDrinkArrow.setVisibility(View.VISIBLE);
                        } else if (mPlay.equals(type)) {
                            mShowAllPlayArrow.setLayoutParams(height(mShowAllPlayArrow, 40));
                            mShowAllPlayArrow.setVisibility(View.VISIBLE);
                        } else if (mStroll.equals(type)) {
                            mShowAllStrollArrow.setLayoutParams(height(mShowAllStrollArrow, 40));
                            mShowAllStrollArrow.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // For rows 1 and 2 the arrow stays invisible but keeps 16dp of height.
                        // Because count only grows, a later row past 2 still switches it to
                        // visible.
                        if (mEat.equals(type)) {
                            mShowAllEatArrow.setVisibility(View.INVISIBLE);
                            mShowAllEatArrow.setLayoutParams(height(mShowAllEatArrow, 16));
                        } else if (mDrink.equals(type)) {
                            mShowAllDrinkArrow.setVisibility(View.INVISIBLE);
                            mShowAllDrinkArrow.setLayoutParams(height(mShowAllDrinkArrow, 16));
                        } else if (mPlay.equals(type)) {
                            mShowAllPlayArrow.setVisibility(View.INVISIBLE);
                            mShowAllPlayArrow.setLayoutParams(height(mShowAllPlayArrow, 16));
                        } else if (mStroll.equals(type)) {
                            mShowAllStrollArrow.setVisibility(View.INVISIBLE);
                            mShowAllStrollArrow.setLayoutParams(height(mShowAllStrollArrow, 16));
                        }
                    }
                    addItemView(li, layout, tvParams, text, characterTag);
                    ViewGroup parent = (ViewGroup) layout.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }

                    container.addView(layout);
                    
                    // Resets the width for the new row; the next line then subtracts the label
                    // just placed there.
                    remainWidth = containerWidth - lineMargins;
                }
                remainWidth -= itemWidth;
            }
        }
        // Also strips the trailing margin from the last row, which the loop never closes.
        resetTextViewMarginsRight(layout);
        return count;
    }

    /**
     * Replaces the last child's layout params with plain wrap-content ones, dropping its right
     * margin. For an empty row getChildAt(-1) returns null, which the check skips.
     */
    private static void resetTextViewMarginsRight(LinearLayout linearlayout) {
        TextView tempTextView = (TextView) linearlayout.getChildAt(linearlayout
                .getChildCount() - 1);
        if (tempTextView != null)
            tempTextView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds one label, a white text on the shared background with 12dp side padding, and attaches
     * the filter callback.
     */
    private void addItemView(LayoutInflater inflater,
            ViewGroup linearlayout, LayoutParams params, String text, Tag tag) {
        final TextView tvItem = (TextView) inflater.inflate(
                R.layout.textview_item, null);
        tvItem.setTextColor(getResources().getColor(R.color.white));
        tvItem.setBackgroundResource(R.drawable.nearby_bg);
        
        int pad = SizeFactory.dp2px(12);
        tvItem.setPadding(pad, 0, pad, 0);
        
        tvItem.setText(text);
        // The Tag object is kept as the view tag so the click handler can hand it to the listener.
        tvItem.setTag(tag);
        tvItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v != null) {
                    // Only one label is highlighted at a time: the previous one returns to white
                    // before this one takes the app_base colour.
                    if (mSelectView != null) {
                        mSelectView.setTextColor(getResources().getColor(
                                R.color.white));
                    }
                    mSelectView = tvItem;
                    mSelectView.setTextColor(getResources().getColor(
                            R.color.app_base));
                    Tag tag = (Tag) (v.getTag());
                    // Reports the chosen tag, including the synthetic "全部" tag with id -1, then
                    // hides the panel.
                    mBarListener.refreshByFilter(1, tag, false);
                    closeSelf();
                }
            }
        });
        ViewGroup parent = (ViewGroup) tvItem.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        linearlayout.addView(tvItem, params);
    }

    /**
     * 关闭Fragment
     **/
    private void closeSelf() {
        // Hides rather than removes the fragment, so its views, loaded tags and selection remain
        // when it is shown again. A nested fragment goes through its parent's
        // getChildFragmentManager(), a top-level one through the activity's.
        if (getParentFragment() == null) {
            mFragmentManager = getActivity().getSupportFragmentManager();
        } else {
            mFragmentManager = getParentFragment().getChildFragmentManager();
        }
        mFragmentManager.beginTransaction().hide(this)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * 加载主标签的数据
     **/
    private void loadCharacterTags() {
        // Shows the spinner, then posts the request with the parameters from getParams.
        showLoading(true);
        query(new GsonRequest<CharacterTagBean>("https://api.example/v2/section/grouptaglist",
                API.getParamsV25(getParams()), CharacterTagBean.class,
                new Response.Listener<CharacterTagBean>() {

            @Override
            public void onResponse(CharacterTagBean bean) {
                showLoading(false);
                // A null or unsuccessful response only hides the spinner. The retry button appears
                // only through the error listener.
                if (bean != null && bean.isSuccess()) {
                    // Clears before adding, so a repeat load does not merge groups from two
                    // responses.
                    mData.clear();
                    mData.addAll(bean.body.pTagGroupList);
                    updateUI();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                showRefresh();
            }
        }));
    }

    /**
     * 更新UI
     **/
    protected void updateUI() {
        // Shows the content area before building labels, because showRefresh may have left it
        // invisible.
        mCon.setVisibility(View.VISIBLE);
        initCharacterLabel();
    }

    private String getParams() {
        // The token is set on a clone, so mParam keeps the values it came with.
        Params.SectionList tempParam = mParam.clone();
        tempParam.access_token = App.getConfig().getUserToken();
        return new Gson().toJson(tempParam, Params.SectionList.class);
    }

    /**
     * 显示刷新布局
     **/
    protected void showRefresh() {
        // Error state: the spinner is hidden, the retry button shown, and the content made
        // invisible.
        mRefreshCon.setVisibility(View.VISIBLE);
        mIvLoading.setVisibility(View.GONE);
        mRefreshBtnLL.setVisibility(View.VISIBLE);
        mCon.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示加载动画
     * 
     * @param isShow
     *            true表示显示，false表示隐藏
     **/
    public void showLoading(boolean isShow) {
        // The two branches swap the spinner area and the content area.
        if (isShow) {
            mCon.setVisibility(View.INVISIBLE);
            mRefreshCon.setVisibility(View.VISIBLE);
            mIvLoading.setVisibility(View.VISIBLE);
            mRefreshBtnLL.setVisibility(View.GONE);
            // Clearing first restarts the rotation from the beginning if a load is already
            // animating.
            mIvLoading.clearAnimation();
            mIvLoading.startAnimation(mRotateAnim);
        } else {
            mIvLoading.clearAnimation();
            mCon.setVisibility(View.VISIBLE);
            mRefreshCon.setVisibility(View.GONE);
            mIvLoading.setVisibility(View.GONE);
            // The button's parent area is GONE at this point, so the retry button shows only after
            // showRefresh.
            mRefreshBtnLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Converts the dp height to pixels and writes it into the view's existing layout params, which
     * are returned for setLayoutParams to apply.
     */
    private LayoutParams height(View view, float height) {
        int h = SizeFactory.dp2px(height);
        // The cast requires the view's params to be LinearLayout.LayoutParams, i.e. a LinearLayout
        // parent.
        LayoutParams l = (LayoutParams) view.getLayoutParams();
        l.height = h;
        return l;
    }
}
