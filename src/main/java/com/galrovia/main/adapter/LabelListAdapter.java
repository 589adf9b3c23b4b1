/*
 * Shows Section items as cards with a background picture and load progress, a title badge, the
 * first POI's name and distance, and a like counter. Like counts and like states live in two maps
 * keyed by section id. append fills them and updateLike changes them, so the counter can change
 * without touching the Section objects. Each inflated row gets one LikeCilckWatcher, and every
 * getView re-points it at the bound Section. A click spins the rotate icon and hands the current
 * state to the listener. The count on screen changes only when updateLike is called.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.pojo.Poi;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class LabelListAdapter extends BaseAdapter {

    /**
     * Names for the 0 and 1 values held in likeState.
     */
    public static final int UN_COLLECTED = 0;
    public static final int COLLECTED = 1;

    private Context mContext;
    ImageLoader imgLoader;
    DisplayImageOptions mOptions;
    /**
     * Maps section id to like count. It is seeded from pFavCount in append and moved by one in
     * updateLike.
     */
    private HashMap<Integer, Integer> likesCnt;
    /**
     * Maps section id to 1 (liked) or 0. getView, the click handler and isCollected compare it
     * with 1.
     */
    private HashMap<Integer, Integer> likeState;
    /**
     * A single Animation instance is shared by every row's rotate icon.
     */
    private Animation operatingAnim;
    
    private CmInterface.OnLikeClickListener mListener;

    public static final int VIEW_TYPE_NORMAL = 0x0000;
    public static final int VIEW_TYPE_FOOTER = 0x0001;

    /**
     * The view type count reported to the list. getItemViewType only ever returns
     * VIEW_TYPE_NORMAL.
     */
    private final int VIEW_TYPE_N = 0x0002;

    /**
     * append both adds to this list and seeds the like maps. getView then reads the maps by each
     * section's id.
     */
    public ArrayList<Section> mData = new ArrayList<Section>();

    public LabelListAdapter(Context context) {
        this.mContext = context;
        imgLoader = ImageLoader.getInstance();
        likesCnt = new HashMap<Integer, Integer>();
        likeState = new HashMap<Integer, Integer>();

        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_bg)
                .showImageForEmptyUri(R.drawable.default_bg)
                .showImageOnFail(R.drawable.default_bg)
                .cacheInMemory(true).cacheOnDisk(true).build();

        // Loaded with the application context and set to a linear interpolator, so the spin runs
        // at a steady speed.
        operatingAnim = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.like_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
    }

    public void setOnLikeClickListner(CmInterface.OnLikeClickListener l) {
        this.mListener = l;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	LogUtils.d("getview");
        final Section bean = (Section) getItem(position);
        final SectionHolder h;
        if (convertView == null) {
            h = new SectionHolder();
            convertView = (View) LayoutInflater.from(mContext).inflate(R.layout.home_rec_content_item, null);
            h.title = (TextView) convertView.findViewById(R.id.tv_rec_title);
            h.location = (TextView) convertView.findViewById(R.id.tv_rec_location);
            h.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            h.collect = (ImageView) convertView.findViewById(R.id.iv_collect);
            h.rotate = (ImageView) convertView.findViewById(R.id.iv_rotate);
            h.collectCnt = (TextView) convertView.findViewById(R.id.tv_collect_cnt);
            h.bg = (ImageView) convertView.findViewById(R.id.iv_rec_item_bg);
            h.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            h.collectCantainer = (FrameLayout) convertView.findViewById(R.id.fl_collect_anim);

            // One watcher per inflated row. Rebinding changes its target instead of creating a new
            // listener.
            h.pWatcher = new LikeCilckWatcher(h);
            h.collectCantainer.setOnClickListener(h.pWatcher);
            convertView.setTag(h);
        } else {
            h = (SectionHolder) convertView.getTag();
        }
        // Resets a recycled row: stops and hides the spinner and hides the progress bar left from
        // an earlier bind.
        h.rotate.clearAnimation();
        h.rotate.setVisibility(View.INVISIBLE);
        h.progressBar.setVisibility(View.INVISIBLE);
        // Uses the first picture URL, so getPicUrl must not be empty. The options show default_bg
        // while loading, for an empty URI and on failure.
        imgLoader.displayImage((String) bean.getPicUrl().get(0), h.bg, mOptions, new SimpleImageLoadingListener(),
                new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // The bar hides once over 90%. Example: with total 1000, current 950 is
                        // above 900 and hides it, while current 500 shows it at 500 of 1000.
                        if (current > total * 0.9) {
                            h.progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            h.progressBar.setVisibility(View.VISIBLE);
                            h.progressBar.setMax(total);
                            h.progressBar.setProgress(current);
                        }
                    }
                });

        h.title.setText(bean.pTitle);
        // Points this row's watcher at the section now shown, so a click reports the right id.
        h.pWatcher.changeTarget(bean);
        if (bean.getPoiList().size() > 0) {
            h.location.setText(((Poi) bean.getPoiList().get(0)).pName);
            // An empty result from transDistance leaves the distance blank. Otherwise it is shown
            // after " · ".
            if (!Helper.transDistance(((Poi) bean.getPoiList().get(0)).pDistance).equals("")) {
                h.distance.setText(" · "
                        + Helper.transDistance(((Poi) bean.getPoiList().get(0)).pDistance));
            }else{
            	h.distance.setText("");
            }
        } else {
            h.location.setText("");
            h.distance.setText("");
        }

        // like
        long cnt = likesCnt.get(bean.pSectionId);
        // A count of 0 shows the label string and an unselected icon whatever likeState holds.
        // Otherwise the number shows, and the icon is selected only when the state is 1.
        if (cnt == 0) {
            h.collectCnt.setText(R.string.residemenu_collect);
            h.collect.setSelected(false);
        } else {
            h.collectCnt.setText("" + cnt);
            h.collect.setSelected((likeState.get(bean.pSectionId) == 1));
        }

        // The new badge takes precedence over the out-of-date badge when both flags are 1.
        if (bean.pIsNew == 1) {
            h.title.setCompoundDrawables(Helper.getTextViewIcon(mContext, R.drawable.rec_new_icon), null, null, null);
        } else if (bean.pIsOutOfDate == 1) {
            h.title.setCompoundDrawables(Helper.getTextViewIcon(mContext, R.drawable.item_outdate_icon), null, null, null);
        } else {
            h.title.setCompoundDrawables(null, null, null, null);
        }

        return convertView;
    }

    private static class SectionHolder {
        TextView title;
        TextView location;
        TextView distance;
        TextView collectCnt;
        public FrameLayout collectCantainer;
        public LikeCilckWatcher pWatcher;
        ImageView collect;
        public ImageView rotate;
        ImageView bg;
        public ProgressBar progressBar;
    }

    private class LikeCilckWatcher implements View.OnClickListener {
        private Section item;
        private SectionHolder h;

        public LikeCilckWatcher(SectionHolder h) {
            this.h = h;
        }

        @Override
        public void onClick(View v) {
            // The spinner starts only when a listener is set and the user is logged in. The
            // listener below is called whenever it is set, even when logged out.
            if (mListener != null && App.isLogin()) {
                h.rotate.setVisibility(View.VISIBLE);
                h.rotate.clearAnimation();
                h.rotate.startAnimation(operatingAnim);
            }

            if (mListener != null) {
                // Passes whether the section is liked now (state 1) along with its id. The adapter
                // itself does not change the count here.
                mListener.onLikeClick(likeState.get(item.pSectionId) == 1, item.pSectionId);
            }
        }

        public void changeTarget(Section s) {
            this.item = s;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_N;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
    	LogUtils.d("getitemid"+position);
        // The position is the row's id.
        return position;
    }

    /**
     * Also empties both like maps, so counts seeded earlier do not carry over.
     */
    public void clear() {
        mData.clear();
        likesCnt.clear();
        likeState.clear();
        notifyDataSetChanged();
    }

    public void append(ArrayList<Section> data) {
        mData.addAll(data);
        // Walks only the new list, so entries already changed by updateLike keep their values.
        // New entries take each Section's pFavCount and pCollected.
        for (int j = 0; j < data.size(); ++j) {
            likesCnt.put(data.get(j).pSectionId, data.get(j).pFavCount);
            likeState.put(data.get(j).pSectionId, data.get(j).pCollected);
        }
        notifyDataSetChanged();
    }

    /**
     * Stored for callers. setState also triggers a redraw, but getView never reads it.
     */
    private int state = 0;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    /**
     * The id must already be in likesCnt, since unboxing a missing entry throws. Example: an old
     * count of 4 becomes 5 with state 1 when increase is true, or 3 with state 0 when it is false.
     */
    public void updateLike(int sectionId, boolean increase) {
        int old = likesCnt.get(sectionId);
        likesCnt.put(sectionId, (increase) ? old + 1 : old - 1);
        likeState.put(sectionId, (increase) ? 1 : 0);
        notifyDataSetChanged();
    }

    public boolean isCollected(int sid) {
        int uid = App.getConfig().getUID();
        // Returns false whenever the configured UID is 0. Otherwise it depends only on likeState
        // being 1.
        return !(uid == 0) && (likeState.get(sid) == 1);
    }

}
