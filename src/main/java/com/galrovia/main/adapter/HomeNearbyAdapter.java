/*
 * Feeds a list of Section cards from a SectionBean.Body, each row showing the first picture with
 * load progress, title, first place and distance, a favourite count and a new or out-of-date
 * badge. When pages are appended, favourite counts and collected flags are copied into two maps
 * keyed by section id. Rows read these maps rather than the Section fields, so updateLike can
 * change a row's count without touching the beans. A click on a row's favourite area spins an icon
 * for logged-in users and passes the section's current collected flag and id to the registered
 * OnLikeClickListener.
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
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.pojo.PoiInfo;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.SectionBean;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

public class HomeNearbyAdapter extends BaseAdapter {

  public static final int STATE_IDLE = 0;
  public static final int STATE_LOADING = 1;
  public static final int STATE_ERROR = 2;
  public static final int STATE_END = 3;

  /**
   * Holds one of the STATE_ constants for callers; setState stores it and redraws, but no row's
   * drawing depends on it.
   */
  private int state = 0;

  public static final int VIEW_TYPE_NORMAL = 0;
  private final int VIEW_TYPE_N = 2;
  public static final int VIEW_TYPE_FOOTER = 1;

  private Context mContext;
  private ImageLoader imgLoader;
  private SectionBean.Body mData;
  private DisplayImageOptions mOptions;
  // 每个 section 的收藏数
  private HashMap<Long, Long> likesCnt;
  private CmInterface.OnLikeClickListener mListener;
  /**
   * Maps section id to COLLECTED or UN_COLLECTED; append fills it, updateLike changes it, and
   * getView, isCollected and the click handler read it.
   */
  private HashMap<Long, Integer> likeState;
  /**
   * The rotation animation is loaded once, with a linear interpolator for a steady spin, and every
   * row's spinner view uses this same instance.
   */
  private Animation operatingAnim;


  public static final int COLLECTED = 1;
  public static final int UN_COLLECTED = 0;

  public HomeNearbyAdapter(Context context, SectionBean.Body data) {
    super();

    mContext = context;
    imgLoader = ImageLoader.getInstance();
    mData = new SectionBean.Body();
    mData = data;
    likesCnt = new HashMap<Long, Long>();
    likeState = new HashMap<Long, Integer>();
    mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_bg)
        .showImageForEmptyUri(R.drawable.default_bg).showImageOnFail(R.drawable.default_bg)
        .cacheInMemory(true).cacheOnDisc(true).build();

    operatingAnim = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.like_rotate);
    operatingAnim.setInterpolator(new LinearInterpolator());
  }

  public void setOnLikeClickListner(CmInterface.OnLikeClickListener l) {
    mListener = l;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    LogUtils.d("getview");
    final Section bean = (Section) getItem(position);
    final SectionHolder h;
    if (convertView == null) {
      h = new SectionHolder();
      convertView = LayoutInflater.from(mContext).inflate(R.layout.home_rec_content_item, null);
      h.title = (TextView) convertView.findViewById(R.id.tv_rec_title);
      h.location = (TextView) convertView.findViewById(R.id.tv_rec_location);
      h.distance = (TextView) convertView.findViewById(R.id.tv_distance);
      h.collect = (ImageView) convertView.findViewById(R.id.iv_collect);
      h.rotate = (ImageView) convertView.findViewById(R.id.iv_rotate);
      h.collectCnt = (TextView) convertView.findViewById(R.id.tv_collect_cnt);
      h.bg = (ImageView) convertView.findViewById(R.id.iv_rec_item_bg);
      h.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
      h.collectCantainer = (FrameLayout) convertView.findViewById(R.id.fl_collect_anim);
      // Each inflated view gets one watcher, kept in its holder; getView points it at the current
      // Section on every bind, so a recycled row's click reports the section it now shows.
      h.pWatcher = new LikeCilckWatcher(h);
      h.collectCantainer.setOnClickListener(h.pWatcher);
      convertView.setTag(h);
    } else {
      h = (SectionHolder) convertView.getTag();
    }
    // The spinner and progress bar are reset on every bind so a recycled row does not keep the
    // spin or progress of a previous item.
    h.rotate.clearAnimation();
    h.rotate.setVisibility(View.INVISIBLE);
    h.progressBar.setVisibility(View.INVISIBLE);
    imgLoader.displayImage(bean.getPicUrl().get(0), h.bg, mOptions,
        new SimpleImageLoadingListener(), new ImageLoadingProgressListener() {

          @Override
          public void onProgressUpdate(String imageUri, View view, int current, int total) {

            // The bar hides once more than 90% of the image has arrived: with total 200000, a
            // current of 185000 exceeds 180000 and hides it, while 100000 shows it half full.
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
    h.pWatcher.changeTarget(bean);
    if (bean.getPoiList().size() > 0) {
      h.location.setText(bean.getPoiList().get(0).pName);
      // 过滤distance
      if (!Helper.transDistance(bean.getPoiList().get(0).pDistance).equals("")) {
        h.distance.setText(" · " + Helper.transDistance(bean.getPoiList().get(0).pDistance));
      } else {
        h.distance.setText("");
      }
    } else {
      h.location.setText("");
      h.distance.setText("");
    }
    // The count comes from likesCnt, so updateLike changes show here. A count of 0 shows the
    // collect label with an unselected icon; any other count shows the number, with the icon
    // selected only when the section is COLLECTED.
    long cnt = likesCnt.get((long) bean.pSectionId);
    if (cnt == 0) {
      h.collectCnt.setText(R.string.residemenu_collect);
      h.collect.setSelected(false);
    } else {
      h.collectCnt.setText(cnt + "");
      h.collect.setSelected(likeState.get((long) bean.pSectionId) == COLLECTED);
    }

    // The new badge takes precedence, so a section flagged both new and out of date shows only the
    // new icon.
    if (bean.pIsNew == 1) {
      h.title.setCompoundDrawables(Helper.getTextViewIcon(mContext, R.drawable.rec_new_icon), null,
          null, null);
    } else if (bean.pIsOutOfDate == 1) {
      h.title.setCompoundDrawables(
          Helper.getTextViewIcon(mContext, R.drawable.item_outdate_icon), null, null, null);
    } else {
      h.title.setCompoundDrawables(null, null, null, null);
    }

    return convertView;
  }

  @Override
  public int getCount() {
    LogUtils.d("getcount" + mData.pSectionCount);
    return mData.pSectionCount;
  }

  @Override
  public Object getItem(int position) {
    LogUtils.d("getitem");
    // Positions at or past pSectionCount return null instead of reading the section list.
    return position < mData.pSectionCount ? mData.getSection().get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    LogUtils.d("getitemid"+position);
    return position;
  }

  @Override
  public int getViewTypeCount() {
    return VIEW_TYPE_N;
  }

  @Override
  public int getItemViewType(int position) {
    return VIEW_TYPE_NORMAL;
  }

  public void clear() {
    mData.clean();
    likesCnt.clear();
    likeState.clear();
    notifyDataSetChanged();
  }

  /**
   * The maps are keyed by section id, so a section id that reappears in a later page overwrites
   * its earlier count and state.
   */
  public void append(SectionBean bean) {
    mData.append(bean);
    for (int j = 0; j < bean.body.getSectionCount(); j++) {
      // 存结果
      likesCnt
          .put((long) bean.body.getSection().get(j).pSectionId, (long) bean.body.getSection().get(j).pFavCount);
      likeState
          .put((long) bean.body.getSection().get(j).pSectionId, bean.body.getSection().get(j).pCollected);
    }
    notifyDataSetChanged();
  }
  

  public int getState() {
    return state;
  }

  public void setState(int s) {
    this.state = s;
    notifyDataSetChanged();
  }

  /**
   * Moves the stored count by one and sets the flag to match: an old count of 5 becomes 6 and
   * COLLECTED with add true, or 4 and UN_COLLECTED with add false.
   */
  public void updateLike(long sectionId, boolean add) {
    long old = likesCnt.get(sectionId);
    likesCnt.put(sectionId, add ? old + 1 : old - 1);
    likeState.put(sectionId, add ? COLLECTED : UN_COLLECTED);
    notifyDataSetChanged();
  }
  public boolean isCollected(long sid){
    // A configured UID of 0 always answers false, whatever flag is stored for the section.
    return App.getConfig().getUID()==0?false:likeState.get(sid)==COLLECTED;
  }
  private static class SectionHolder {
    TextView title;
    TextView location;
    TextView distance;
    ImageView collect;
    ImageView bg;
    TextView collectCnt;
    public ImageView rotate;
    public FrameLayout collectCantainer;
    public ProgressBar progressBar;
    public LikeCilckWatcher pWatcher;
  }

  private class LikeCilckWatcher implements android.view.View.OnClickListener {
    private Section item;
    private SectionHolder h;

    public LikeCilckWatcher(SectionHolder holder) {
      h = holder;
    }
    @Override
    public void onClick(View v) {
      if (mListener != null) {
        if (App.isLogin()) {
          h.rotate.setVisibility(View.VISIBLE);
          h.rotate.clearAnimation();
          h.rotate.startAnimation(operatingAnim);
        }
        // The spin starts only for logged-in users, but the listener is called either way, with
        // the section's collected flag as it stood at the moment of the click.
        mListener.onLikeClick(likeState.get((long) item.pSectionId) == COLLECTED, item.pSectionId);
      }
    }
    public void changeTarget(Section item) {
      this.item = item;
    }
  }

}
