/*
 * Shows a list of sections, each row with a background image, title, first POI name and distance,
 * and a like control. Each section's like count and like state live in two maps keyed by section
 * id. append fills the maps, updateLike changes them and clear empties them, and getView reads
 * them on every bind. Sections must therefore enter through append before they are drawn. Each row
 * view keeps one click watcher, which getView points at the section the row currently shows; a
 * click is passed to the listener set by setOnLikeClickListner.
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

public class SectionListAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Values stored in likeState; COLLECTED marks a section the user has liked.
	 */
	public static final int COLLECTED = 1;
	public static final int UN_COLLECTED = 0;

	/**
	 * Rows appear in this order; getItem and getCount read it directly.
	 */
	public ArrayList<Section> mData = new ArrayList<Section>();
	private ImageLoader imgLoader;
	/**
	 * Like count per section id, first taken from pFavCount in append and then moved by
	 * updateLike.
	 */
	private HashMap<Integer, Integer> likesCnt;
	/**
	 * 1 or 0 per section id, first taken from pCollected in append and then set by updateLike.
	 */
	private HashMap<Integer, Integer> likeState;
	private DisplayImageOptions mOptions;
	/**
	 * Only held here; setState stores it and redraws the list.
	 */
	private int state;
	private CmInterface.OnLikeClickListener mListener;
	/**
	 * One Animation object shared by every row's rotate view.
	 */
	private Animation operatingAnim; 
	public static final int VIEW_TYPE_FOOTER = 1;
	public static final int VIEW_TYPE_NORMAL = 0;
	private final int VIEW_TYPE_N = 2;

	/**
	 * With no listener set, a click neither spins the icon nor reports anything.
	 */
	public void setOnLikeClickListner(CmInterface.OnLikeClickListener l){
		this.mListener = l;
	}
	
	public SectionListAdapter(Context context) {
		super();
		this.mContext = context;
		imgLoader = ImageLoader.getInstance();
		likesCnt = new HashMap<Integer, Integer>();
		likeState = new HashMap<Integer, Integer>();
		// Loading, empty-uri and failure all show default_bg, and images are cached in memory and
		// on disk.
		this.mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_bg)
				.showImageForEmptyUri(R.drawable.default_bg)
				.showImageOnFail(R.drawable.default_bg).cacheInMemory(true)
				.cacheOnDisk(true).build();
		operatingAnim = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.like_rotate);  
		// A linear interpolator keeps the rotation at a steady speed instead of easing in and out.
		operatingAnim.setInterpolator(new LinearInterpolator());  
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LogUtils.d("getview");
		final Section bean = (Section) getItem(position);
		SectionHolder holder;
		// The holder and its watcher are made once per inflated row and then reused through the
		// view tag.
		if (convertView == null){
			holder = new SectionHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_rec_content_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_rec_title);//标题
			holder.location = (TextView) convertView.findViewById(R.id.tv_rec_location);//地址
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);//距离
			holder.collect = (ImageView) convertView.findViewById(R.id.iv_collect);
			holder.rotate = (ImageView) convertView.findViewById(R.id.iv_rotate);
			holder.collectCnt = (TextView) convertView.findViewById(R.id.tv_collect_cnt);
			holder.bg = (ImageView) convertView.findViewById(R.id.iv_rec_item_bg);//section背景
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);//进度条
			holder.collectCantainer = (FrameLayout) convertView.findViewById(R.id.fl_collect_anim);
			holder.pWatcher = new LikeCilckWatcher(holder);
			holder.collectCantainer.setOnClickListener(holder.pWatcher);
			convertView.setTag(holder);
		}else{
			holder = (SectionHolder) convertView.getTag();
		}
		final SectionHolder h1 = holder;
		// A recycled row may still be spinning or showing progress from its previous section, so
		// both are reset here.
		h1.rotate.clearAnimation();
		h1.rotate.setVisibility(View.INVISIBLE);
		h1.progressBar.setVisibility(View.INVISIBLE);
		// Uses the section's first picture url, so each section must carry at least one.
		imgLoader.displayImage(bean.getPicUrl().get(0), holder.bg, mOptions, 
				new SimpleImageLoadingListener(),
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current,
							int total) {
						// Above 90% the bar is hidden early. With total 1000, current 950 hides
						// it, while current 500 shows the bar at 500 of 1000.
						if (current > total * 0.9) {
							h1.progressBar.setVisibility(View.INVISIBLE);
						} else {
							h1.progressBar.setVisibility(View.VISIBLE);
							h1.progressBar.setMax(total);
							h1.progressBar.setProgress(current);
						}
					}
				});
		
		
		
		h1.title.setText(bean.pTitle);
		// Without retargeting, a click on a recycled row would report the section the row showed
		// before.
		holder.pWatcher.changeTarget(bean);
		// Location and distance come from the first POI, and are cleared when the section has none.
		if(bean.getPoiList().size() > 0){
			h1.location.setText(bean.getPoiList().get(0).pName);
			//距离文字为空时不显示距离
			if(!Helper.transDistance(bean.getPoiList().get(0).pDistance).equals("")){
                h1.distance.setText(" · " + Helper.transDistance(bean.getPoiList().get(0).pDistance));
            }else{
                h1.distance.setText("");
            }
		}else{
			h1.location.setText("");
			h1.distance.setText("");
		}
		// The section id must already be in likesCnt. A count of 0 shows the collect label and an
		// unselected icon whatever the state is. Any other count shows the number, and the icon is
		// selected only when the state is 1.
		long cnt = likesCnt.get(bean.pSectionId);
		if(cnt == 0){
			h1.collectCnt.setText(R.string.residemenu_collect);
			h1.collect.setSelected(false);
		}else{
			h1.collectCnt.setText(cnt + "");
			h1.collect.setSelected(likeState.get(bean.pSectionId) == 1);
		}
		// The new badge wins over the out-of-date badge. Clearing in the last branch stops a
		// recycled row from keeping an old badge.
		if(bean.pIsNew == 1){
			h1.title.setCompoundDrawables(Helper.getTextViewIcon(mContext,R.drawable.rec_new_icon),null,null,null);
        }else if(bean.pIsOutOfDate == 1){
            h1.title.setCompoundDrawables(Helper.getTextViewIcon(mContext,R.drawable.item_outdate_icon),null,null,null);
        }else{  
			h1.title.setCompoundDrawables(null,null,null,null);
		}
		return convertView;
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
		LogUtils.d("getitemid" + position);
		// The id is the position, so it changes when rows shift.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_N;
	}

	/**
	 * Empties the rows and both maps together, so no stale count outlives its section.
	 */
	public void clear(){
		mData.clear();
		likesCnt.clear();
		likeState.clear();
		notifyDataSetChanged();;
	}

	/**
	 * The loop walks only the new items. Each new section's count and state are set from its own
	 * pFavCount and pCollected, so values changed by updateLike on earlier items are kept. If
	 * a section id appears twice, the later item wins.
	 */
	public void append(ArrayList<Section> data){
		mData.addAll(data);
		for (int j = 0; j < data.size(); j++){
			likesCnt.put(data.get(j).pSectionId, data.get(j).pFavCount);
			likeState.put(data.get(j).pSectionId, data.get(j).pCollected);
		}
		notifyDataSetChanged();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		notifyDataSetChanged();
	}

	/**
	 * The section id must already be in likesCnt. Counts are not clamped: with a count of 5, add
	 * gives 6 and state 1, and remove gives 4 and state 0.
	 */
	public void updateLike(int sectionId, boolean add){
		int old = likesCnt.get(sectionId);
		likesCnt.put(sectionId, add ? old + 1 : old - 1);
		likeState.put(sectionId, add ? 1 : 0);
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's views, plus the watcher that belongs to that row.
	 */
	private static class SectionHolder{
		TextView title;
		TextView collectCnt;
		ImageView collect;
		ImageView bg;
		TextView location;
		TextView distance;
		public FrameLayout collectCantainer;
		public ImageView rotate;
		public ProgressBar progressBar;
		public LikeCilckWatcher pWatcher;
	}

	/**
	 * 喜欢按钮点击事件
	 */
	private class LikeCilckWatcher implements View.OnClickListener{
		/**
		 * The row this watcher serves. item is whatever section changeTarget last set.
		 */
		private SectionHolder h;
		private Section item;

		public LikeCilckWatcher(SectionHolder holder){
			this.h = holder;
		}

		@Override
		public void onClick(View v) {
			// The spin starts only for a logged-in user. It is stopped by clearAnimation the next
			// time getView binds the row, for example after updateLike calls notifyDataSetChanged.
			if (mListener != null && App.isLogin()){
				h.rotate.setVisibility(View.VISIBLE);
				h.rotate.clearAnimation();
				h.rotate.startAnimation(operatingAnim);
			}
			if (mListener != null){
				// Reports whether the section is collected now (before the change) and its id; the
				// listener decides what to do next.
				mListener.onLikeClick(likeState.get(item.pSectionId) == COLLECTED,item.pSectionId);
			}
		}

		public void changeTarget(Section item){
			this.item = item;
		}
	};

	/**
	 * Returns false whenever the configured UID is 0; otherwise it reads likeState, so sid must be
	 * present.
	 */
	public boolean isCollected(int sid){
		int uid = App.getConfig().getUID();
		if (uid == 0){
			return false;
		}else if (likeState.get(sid) == COLLECTED){
			return true;
		}else{
			return false;
		}
	}
}
