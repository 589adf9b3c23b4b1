/*
 * Builds a flat list for a pinned-section list view from TagBean pages, where each Tag row is
 * followed by that tag's Section rows. A TreeSet records which positions hold Tag rows, so
 * getItemViewType can tell the two kinds apart and mark tag rows as the pinned headers. Section
 * rows show a picture with load progress, title, first place and distance, a favourite count and a
 * badge. Counts and collected flags live in maps keyed by section id, and updateLike changes them.
 * A click on a row's favourite area spins an icon for logged-in users and reports the collected
 * flag and id to the registered OnLikeClickListener.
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
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.pojo.TagBean;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.handmark.pulltorefresh.library.PinnedSectionListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class HomeRecAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

  public static final int STATE_IDLE = 0;
  public static final int STATE_LOADING = 1;
  public static final int STATE_ERROR = 2;
  public static final int STATE_END = 3;

  private int state = 0;

  public static final int VIEW_TYPE_SECTION = 1;
  public static final int VIEW_TYPE_TAG = 0;
  private static final int VIEW_TYPE_N = 2;

  private Context mContext;
  private ImageLoader imgLoader;
  /**
   * Tag and Section objects in display order; getView casts each position to the class that mSet
   * gives for it.
   */
  private List<Object> mData;
  /**
   * Positions in mData that hold a Tag. It must stay in step with mData, or getView would cast a
   * row to the wrong holder and bean class.
   */
  private TreeSet<Integer> mSet;
  // 每个 section 的收藏数
  private HashMap<Long, Long> likesCnt;
  private DisplayImageOptions mOptions;
  private DisplayImageOptions mEasyOption;
  private CmInterface.OnLikeClickListener mListener;
  private HashMap<Long, Integer> likeState;
  private Animation operatingAnim;

  public static final int COLLECTED = 1;
  public static final int UN_COLLECTED = 0;

  public HomeRecAdapter(Context context) {
    super();
    mContext = context;

    imgLoader = ImageLoader.getInstance();
    mData = new ArrayList<Object>();
    mSet = new TreeSet<Integer>();
    likesCnt = new HashMap<Long, Long>();
    likeState = new HashMap<Long, Integer>();
    mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_bg)
        .showImageForEmptyUri(R.drawable.default_bg).showImageOnFail(R.drawable.default_bg)
        .cacheInMemory(true).cacheOnDisc(true).build();

    mEasyOption = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_bg)
        .showImageOnFail(R.drawable.default_bg).cacheInMemory(true).cacheOnDisc(true).build();

    operatingAnim = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.like_rotate);

    operatingAnim.setInterpolator(new LinearInterpolator());
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    // After appending tag A with 3 sections and tag B with 2, mSet is {0, 4}: positions 0 and 4
    // are tag rows, and 1–3 and 5–6 are section rows.
    return mSet.contains(position) ? VIEW_TYPE_TAG : VIEW_TYPE_SECTION;
  }

  @Override
  public boolean isItemViewTypePinned(int viewType) {
    // Only tag rows stick to the top while the list scrolls.
    return viewType == VIEW_TYPE_TAG;
  }

  @Override
  public int getCount() {
    return mData.size();
  }

  @Override
  public Object getItem(int position) {
    return position < mData.size() ? mData.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  public void append(TagBean bean) {

    if (bean != null) {
      for (int i = 0; i < bean.body.getTagCount(); i++) {
        Tag tag = new Tag();
        tag = bean.body.getTagList().get(i);
        // 记录标签所在的位置
        mSet.add(mData.size());
        mData.add(tag);
        mData.addAll(tag.getSection());
        // Because the maps are keyed by section id, a section listed under two tags shares one
        // count and one collected flag across both of its rows.
        for (int j = 0; j < tag.getSection().size(); j++) {
          // 存结果
          likesCnt.put((long) tag.getSection().get(j).pSectionId, (long) tag.getSection().get(j).pFavCount);
          likeState.put((long) tag.getSection().get(j).pSectionId, tag.getSection().get(j).pCollected);
        }
      }
      this.notifyDataSetChanged();
    } else {
      return;
    }
  }

  public void updateLike(long sectionId, boolean add) {
    long old = likesCnt.get(sectionId);
    // Moves the stored count by one and sets the flag to match: an old count of 3 becomes 4 and
    // COLLECTED with add true, or 2 and UN_COLLECTED with add false.
    likesCnt.put(sectionId, add ? old + 1 : old - 1);
    likeState.put(sectionId, add ? COLLECTED : UN_COLLECTED);
    notifyDataSetChanged();
  }

  /**
   * Clears tags, positions and counts together so mSet keeps matching mData, then notifies so
   * the list redraws with the empty data at once.
   */
  public void reset() {
    mData.clear();
    mSet.clear();
    likesCnt.clear();
    likeState.clear();
    notifyDataSetChanged();
  }

  public void setOnLikeClickListner(CmInterface.OnLikeClickListener l) {
    mListener = l;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // The view type decides which holder class a view carries; with two view types reported, the
    // list hands back only a recycled view of the same type, so the tag casts below match.
    int type = getItemViewType(position);
    final SectionHolder h;
    if (type == VIEW_TYPE_TAG) {
      final TagHolder holder;
      if (convertView == null) {
        holder = new TagHolder();
        convertView = LayoutInflater.from(mContext).inflate(R.layout.home_rec_label_item, null);

        holder.name = (TextView) convertView.findViewById(R.id.tv_rec_labelname);
        holder.des = (TextView) convertView.findViewById(R.id.tv_rec_labelcount);
        holder.bg = (ImageView) convertView.findViewById(R.id.iv_rec_label_bg);

        convertView.setTag(holder);
      } else {
        holder = (TagHolder) convertView.getTag();
      }
      final Tag bean = (Tag) getItem(position);
      // A tag row's background takes the tag's colour, and its second line joins the section count
      // and the description into one text.
      holder.bg.setBackgroundColor(bean.getColor());
      holder.name.setText(bean.pTagName);
      holder.des.setText(bean.pSectionCount + bean.pDescrible);

    } else if (type == VIEW_TYPE_SECTION) {
      final Section bean = (Section) getItem(position);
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
        h.pWatcher = new LikeCilckWatcher(h);
        h.collectCantainer.setOnClickListener(h.pWatcher);
        convertView.setTag(h);
      } else {
        h = (SectionHolder) convertView.getTag();
      }
      // The spinner and progress bar are reset on every bind so a recycled row does not keep the
      // spin or progress of another section.
      h.rotate.clearAnimation();
      h.rotate.setVisibility(View.INVISIBLE);
      h.progressBar.setVisibility(View.INVISIBLE);
      // The first picture URL gets a fixed suffix before loading; mOptions shows default_bg while
      // loading, for an empty URI and on failure.
      imgLoader.displayImage(bean.getPicUrl().get(0)+"_section1242696", h.bg, mOptions,
          new SimpleImageLoadingListener(), new ImageLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

              // The bar hides past 90% of the total: with total 50000, a current of 46000 exceeds
              // 45000 and hides it, while 20000 shows the bar at 40%.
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
        }else{
          h.distance.setText("");
        }
      }else{
        h.location.setText("");
        h.distance.setText("");
      }
      // A count of 0 shows the collect label with an unselected icon; any other count shows the
      // number, with the icon selected only when likeState says COLLECTED.
      long cnt = likesCnt.get((long) bean.pSectionId);
      if (cnt == 0) {
        h.collectCnt.setText(R.string.residemenu_collect);
        h.collect.setSelected(false);
      } else {
        h.collectCnt.setText(cnt + "");
        h.collect.setSelected(likeState.get((long) bean.pSectionId) == COLLECTED);
      }
      // The new badge takes precedence over the out-of-date badge when both flags are 1.
      if (bean.pIsNew == 1) {
        h.title.setCompoundDrawables(
            Helper.getTextViewIcon(mContext, R.drawable.rec_new_icon), null, null, null);
      } else if (bean.pIsOutOfDate == 1) {
        h.title.setCompoundDrawables(
            Helper.getTextViewIcon(mContext, R.drawable.item_outdate_icon), null, null, null);
      } else {
        h.title.setCompoundDrawables(null, null, null, null);
      }
    }
    return convertView;
  }

  private class TagHolder {
    ImageView bg;
    TextView name;
    TextView des;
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

  public int getState() {
    return state;
  }

  public void setState(int s) {
    this.state = s;
    notifyDataSetChanged();
  }

  private class LikeCilckWatcher implements android.view.View.OnClickListener {
    private Section section;
    private SectionHolder h;

    public LikeCilckWatcher(SectionHolder holder) {
      h = holder;
    }

    @Override
    public void onClick(View v) {
      // Without a registered listener, a click does nothing, not even the spin.
      if (mListener != null) {
        if (App.isLogin()) {
          h.rotate.setVisibility(View.VISIBLE);
          h.rotate.clearAnimation();
          h.rotate.startAnimation(operatingAnim);
        }
        // The listener receives the flag as it stood before the click, along with the section id;
        // the spin starts only for logged-in users, but the listener is called either way.
        mListener.onLikeClick(likeState.get((long) section.pSectionId) == COLLECTED, section.pSectionId);
      }
    }

    public void changeTarget(Section section) {
      this.section = section;
    }

  }
  public boolean isCollected(long sid){
    // A configured UID of 0 always answers false, whatever flag is stored for the section.
    return App.getConfig().getUID()==0?false:likeState.get(sid)==COLLECTED;
  }
}
