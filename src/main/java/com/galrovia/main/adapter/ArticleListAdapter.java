/*
 * Turns a list of feed entries into three row layouts for a list view: articles with a picture,
 * articles without one, and compact "liked" rows. getItemViewType picks the layout from each
 * entry's type and first picture. getView inflates that layout once, caches its child views in a
 * matching holder stored as the row's tag, and calls the holder's init to bind the article. The
 * adapter keeps like and comment counts per article id in two maps, separate from the article
 * objects; the append methods fill them and the update methods change them, so rows show those
 * counts rather than reading them from the article. Every mutator ends with notifyDataSetChanged
 * so the list redraws.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.customCom.SquareLayout;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.Article;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.retbean.FollowInfoBean;
import com.galrovia.main.ui.ArticleActivity;
import com.galrovia.main.utils.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
    
    /**
     * The three view type constants must stay in 0..VIEW_TYPE_N-1, because BaseAdapter uses them
     * as indexes into its recycled-view pools.
     */
    public static final int VIEW_TYPE_PIC = 0;
    public static final int VIEW_TYPE_NOPIC = 1;
    public static final int VIEW_TYPE_ZAN = 2;
    
    /**
     * Held only to be read back through getState; setState also triggers a redraw.
     */
    private int state = 0;
    /**
     * Returned by getViewTypeCount and must match the number of constants above, or recycled rows
     * of one layout could be handed to another holder type.
     */
    private final int VIEW_TYPE_N = 3;
    
    /**
     * Public backing list, one entry per row; callers that change it directly must call
     * notifyDataSetChanged themselves.
     */
    public List<FollowInfoBean.Body.FollowInfo> mData = new ArrayList<FollowInfoBean.Body.FollowInfo>();
    
    /**
     * Like counts keyed by article id. SparseIntArray.get returns 0 for a missing key, so an
     * article never put here shows no like count.
     */
    private SparseIntArray mZanCount = new SparseIntArray();
    /**
     * Comment counts keyed by article id, filled and read the same way as the like map.
     */
    private SparseIntArray mDiscussCount = new SparseIntArray();
    private LayoutInflater mInflater;
    /**
     * Screen code passed to every holder and to mobclick: 0 tag, -1 discover, 1 zan, 2 follow, as
     * the comment on mobclick states.
     */
    private int mFrom = -1;
    
    public ArticleListAdapter(Context cx, int from) {
        mFrom = from;
        mInflater = LayoutInflater.from(cx);
    }
    
    @Override
    public int getCount() {
        return mData.size();
    }
    
    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }
    
    /**
     * Uses the position itself as the id, so ids shift whenever insertHead adds a row at the top.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }
    
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_N;
    }
    
    /**
     * Entries of type 1 use the picture layout only when getFirstPic is non-empty; every other
     * type, not just 2, gets the liked layout. For example, a type 1 entry whose first picture is
     * "" gets VIEW_TYPE_NOPIC, and a type 3 entry gets VIEW_TYPE_ZAN. Each entry needs a non-null
     * pArticle, and for type 1 getFirstPic must not return null, because equals is called on the
     * result.
     */
    @Override
    public int getItemViewType(int position) {
        FollowInfoBean.Body.FollowInfo item = (FollowInfoBean.Body.FollowInfo) getItem(position);
        
        int viewType = VIEW_TYPE_NOPIC;
        if (item.type == 1) {
            String _str = item.pArticle.getFirstPic();
            if (_str.equals("")) {
                viewType = VIEW_TYPE_NOPIC;
            } else {
                viewType = VIEW_TYPE_PIC;
            }
        } else if (item.type == 2) {
            viewType = VIEW_TYPE_ZAN;
        } else {
            viewType = VIEW_TYPE_ZAN;
        }
        
        return viewType;
    }
    
    /**
     * Each case follows the view-holder pattern: when convertView is null it inflates the layout,
     * looks up every child once and stores the holder with setTag; when a recycled view arrives it
     * reads the holder back. The list passes back only views of the same view type, so the cast to
     * the holder class matches.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        FollowInfoBean.Body.FollowInfo item = (FollowInfoBean.Body.FollowInfo) getItem(position);
        Article bean = item.pArticle;
        int viewType = getItemViewType(position);
        HolderPic hpic = null;
        Holder h = null;
        Holder4Zan hzan = null;
        
        switch (viewType) {
            case VIEW_TYPE_PIC:
                if (convertView == null) {
                    hpic = new HolderPic();
                    // Inflating with a null parent returns the layout's root view unattached; the
                    // list view attaches it after getView returns.
                    convertView = mInflater.inflate(R.layout.concouser_adapter, null);
                    hpic.conSL = (SquareLayout) convertView.findViewById(R.id.sl_article_container);
                    hpic.authorInfo = (RelativeLayout) convertView.findViewById(R.id.rl_article_info);
                    hpic.iv = (ImageView) convertView.findViewById(R.id.iv_article_pic);
                    hpic.authorIcon = (CusCircleImageView) convertView.findViewById(R.id.cciv_author_icon);
                    hpic.name = (TextView) convertView.findViewById(R.id.tv_name);
                    hpic.date = (TextView) convertView.findViewById(R.id.tv_date);
                    hpic.content = (TextView) convertView.findViewById(R.id.tv_article_content);
                    hpic.loc = (TextView) convertView.findViewById(R.id.tv_article_loc);
                    hpic.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                    hpic.tag = (TextView) convertView.findViewById(R.id.tv_article_tag);
                    hpic.zan = (TextView) convertView.findViewById(R.id.tv_article_enjoy);
                    hpic.dicuss = (TextView) convertView.findViewById(R.id.tv_article_discuss);
                    hpic.space = (TextView) convertView.findViewById(R.id.tv_space);
                    hpic.lifer = (ImageView) convertView.findViewById(R.id.iv_lifer);
                    convertView.setTag(hpic);
                } else {
                    hpic = (HolderPic) convertView.getTag();
                }
                
                // Counts come from the adapter's maps, not from bean, so updateLike and
                // updateDiscuss changes show up here; an article missing from the maps gets 0 for
                // both.
                hpic.init(bean, mZanCount.get(bean.pArticleId), mDiscussCount.get(bean.pArticleId), mFrom);
                
                break;
            
            case VIEW_TYPE_NOPIC:
                if (convertView == null) {
                    h = new Holder();
                    convertView = mInflater.inflate(R.layout.concouser_adapter_nopic, null);
                    h.conLL = (LinearLayout) convertView.findViewById(R.id.ll_article_con);
                    h.authorInfo = (RelativeLayout) convertView.findViewById(R.id.rl_article_info);
                    h.authorIcon = (CusCircleImageView) convertView.findViewById(R.id.cciv_author_icon);
                    h.name = (TextView) convertView.findViewById(R.id.tv_name);
                    h.date = (TextView) convertView.findViewById(R.id.tv_date);
                    h.content = (TextView) convertView.findViewById(R.id.tv_article_content);
                    h.loc = (TextView) convertView.findViewById(R.id.tv_article_loc);
                    h.tag = (TextView) convertView.findViewById(R.id.tv_article_tag);
                    h.zan = (TextView) convertView.findViewById(R.id.tv_article_enjoy);
                    h.dicuss = (TextView) convertView.findViewById(R.id.tv_article_discuss);
                    h.space = (TextView) convertView.findViewById(R.id.tv_space);
                    h.lifer = (ImageView) convertView.findViewById(R.id.iv_lifer);
                    h.line = (TextView) convertView.findViewById(R.id.grey_line);
                    convertView.setTag(h);
                } else {
                    h = (Holder) convertView.getTag();
                }
                
                h.init(bean, mZanCount.get(bean.pArticleId), mDiscussCount.get(bean.pArticleId), mFrom);
                break;
            
            case VIEW_TYPE_ZAN:
                if (convertView == null) {
                    hzan = new Holder4Zan();
                    convertView = mInflater.inflate(R.layout.follow_zan_adapter, null);
                    hzan.conLL = (LinearLayout) convertView.findViewById(R.id.ll_zan_con);
                    hzan.authorInfo = (RelativeLayout) convertView.findViewById(R.id.rl_article_info);
                    hzan.authorIcon = (CusCircleImageView) convertView.findViewById(R.id.cciv_author_icon);
                    hzan.name = (TextView) convertView.findViewById(R.id.tv_name);
                    hzan.date = (TextView) convertView.findViewById(R.id.tv_date);
                    hzan.content = (TextView) convertView.findViewById(R.id.tv_zan_article);
                    hzan.sl_zan_pic1 = (ImageView) convertView.findViewById(R.id.iv_zan_pic1);
                    hzan.sl_zan_pic2 = (ImageView) convertView.findViewById(R.id.iv_zan_pic2);
                    hzan.sl_zan_pic3 = (ImageView) convertView.findViewById(R.id.iv_zan_pic3);
                    hzan.lifer = (ImageView) convertView.findViewById(R.id.iv_lifer);
                    
                    convertView.setTag(hzan);
                } else {
                    hzan = (Holder4Zan) convertView.getTag();
                }
                
                // The liked layout takes no counts; it shows only author, time, text and up to
                // three pictures.
                hzan.init(bean, mFrom);
                
                break;
            
            default:
                break;
        }
        
        return convertView;
    }
    
    /**
     * Empties the rows and both count maps together, so counts from old articles cannot show on
     * new rows that reuse the same ids.
     */
    public void clear() {
        mData.clear();
        mZanCount.clear();
        mDiscussCount.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Puts the item at the top without adding its counts, so until a later append() adds them, its
     * row reads 0 for both and hides the count views.
     */
    public void insertHead(FollowInfoBean.Body.FollowInfo item) {
        mData.add(0, item);
        notifyDataSetChanged();
    }
    
    /**
     * After adding, the loop walks the whole list, not just the new items, and puts every
     * article's pLikeCnt and pDiscussCount again. Any count changed earlier by updateLike or
     * updateDiscuss for an article already in the list is replaced by the article's own field.
     * Every entry, old or new, needs a non-null pArticle here.
     */
    public void append(List<FollowInfoBean.Body.FollowInfo> data) {
        mData.addAll(data);
        for (int j = 0; j < mData.size(); j++) {
            mZanCount.put(mData.get(j).pArticle.pArticleId, mData.get(j).pArticle.pLikeCnt);
            mDiscussCount.put(mData.get(j).pArticle.pArticleId, mData.get(j).pArticle.pDiscussCount);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Wraps each plain Article as a type 1 entry, so getItemViewType gives it the picture or
     * no-picture layout depending on its first picture, and stores its counts under its id.
     */
    public void append(ArrayList<Article> data) {
        for (int j = 0; j < data.size(); j++) {
            FollowInfoBean.Body.FollowInfo item = new FollowInfoBean.Body.FollowInfo();
            item.pArticle = data.get(j);
            item.type = 1;
            mData.add(item);
            mZanCount.put(item.pArticle.pArticleId, item.pArticle.pLikeCnt);
            mDiscussCount.put(item.pArticle.pArticleId, item.pArticle.pDiscussCount);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Changes the stored like count by one and does nothing while the like map is empty. An id not
     * in the map starts from 0: with 5 stored, add=true gives 6; with no entry, add=false gives
     * -1.
     */
    public void updateLike(int articleId, boolean add) {
        if (mZanCount.size() != 0) {
            int old = mZanCount.get(articleId);
            mZanCount.put(articleId, add ? old + 1 : old - 1);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Replaces the comment count with the given absolute value rather than adding to it. It checks
     * the like map, not the comment map, so it does nothing until some append() has filled the
     * likes.
     */
    public void updateDiscuss(int articleId, int discussCnt) {
        if (mZanCount.size() != 0) {
            mDiscussCount.put(articleId, discussCnt);
            notifyDataSetChanged();
        }
    }
    
    public int getState() {
        return state;
    }
    
    public void setState(int s) {
        this.state = s;
        notifyDataSetChanged();
    }
    
    /*
     * 点击统计, from: 0=tag, -1=discover, 1=zan, 2=follow
     */
    public static void mobclick(int from, View v) {
        // Picks an analytics event from the clicked view id and the screen code. Article clicks
        // cover codes 0, -1, 1 and 2; any other code uses the tag event. User clicks have events
        // only for 0, -1 and 1, so code 2 and unknown codes use the tag user event. Clicks on any
        // other view send nothing.
        switch (v.getId()) {
            case R.id.sl_article_container:
            case R.id.rl_article_info:
                if (from == 0) {
                    MobclickAgent.onEvent(v.getContext(), "v25_tag_article_click");
                } else if (from == -1) {
                    MobclickAgent.onEvent(v.getContext(), "v25_discover_article_click");
                } else if (from == 1) {
                    MobclickAgent.onEvent(v.getContext(), "v25_zan_article_click");
                } else if (from == 2) {
                    MobclickAgent.onEvent(v.getContext(), "v25_follow_article_click");
                } else {
                    MobclickAgent.onEvent(v.getContext(), "v25_tag_article_click");
                }
                break;
            
            case R.id.tv_name:
            case R.id.cciv_author_icon:
                if (from == 0) {
                    MobclickAgent.onEvent(v.getContext(), "v25_tag_user_click");
                } else if (from == -1) {
                    MobclickAgent.onEvent(v.getContext(), "v25_discover_user_click");
                } else if (from == 1) {
                    MobclickAgent.onEvent(v.getContext(), "v25_zan_user_click");
                } else {
                    MobclickAgent.onEvent(v.getContext(), "v25_tag_user_click");
                }
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Child views of the picture layout, looked up once in getView and rebound in init every time
     * the row is reused.
     */
    private static class HolderPic {
        SquareLayout conSL;
        RelativeLayout authorInfo;
        CusCircleImageView authorIcon;
        ImageView iv;
        TextView name;
        TextView date;
        TextView content;
        public TextView zan;
        public TextView dicuss;
        public TextView loc;
        public ProgressBar progressBar;
        public TextView tag;
        TextView space;
        ImageView lifer;
        
        /**
         * Binds one article into a reused row. Each view is set on every call, including
         * visibility, so nothing from the row's earlier article stays behind. Does nothing at all
         * if bean is null.
         */
        public void init(final Article bean, int zanCnt, int disCnt, final int from) {
            if (bean != null) {
                CMUser user = bean.pAuthorInfo;
                
                UILManager.displayUnlogin39(user.getAvatar150(), authorIcon);
                // 有蓝V加V个人标签 的表示
                int user_type = user.user_type;
                // User type 0 hides the badge. Types 1 and 2 use bundled drawables. Any other type
                // loads the badge from pExpuserInfo.utitle_url, so that object must be non-null
                // for those users.
                if (user_type == 0) {
                    lifer.setVisibility(View.INVISIBLE);
                } else {
                    // Cancels any image load still pending on this recycled ImageView, so a late
                    // result from an earlier row cannot replace the drawable set next.
                    ImageLoader.getInstance().cancelDisplayTask(lifer);
                    if (user_type == 1) {
                        lifer.setImageResource(R.drawable.collectors_lifer_icon);
                    } else if (user_type == 2) {
                        lifer.setImageResource(R.drawable.collectors_lifehome_icon);
                    } else {
                        UILManager.displayNoLoad(user.pExpuserInfo.utitle_url, lifer);
                    }
                    lifer.setVisibility(View.VISIBLE);
                }
                // On the follow screen (from == 2) the time text gets a fixed suffix; on every
                // other screen it shows the time alone.
                date.setText(2 == from ? Helper.getShowTime(bean.pCreateTime) + " 推荐了" : Helper.getShowTime(bean.pCreateTime));
                name.setText(bean.pAuthorInfo.pName);
                
                // 列表界面照片显示 显示进度条
                progressBar.setVisibility(View.INVISIBLE);
                // Loads the first picture with default options; the progress listener runs only
                // while the image downloads, so a cached image leaves the bar hidden.
                ImageLoader.getInstance().displayImage(bean.getFirstPic(), iv, UILManager.getDefaultOptions(0), new SimpleImageLoadingListener(), new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Shows the bar until more than 90% is loaded. For example, with total
                        // 1000, current 850 shows progress 850 of 1000, while current 950 hides
                        // it.
                        if (current > total * 0.9) {
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setMax(total);
                            progressBar.setProgress((int) current);
                        }
                    }
                });
                content.setText(bean.getContent());
                
                tag.setText(bean.getTagStr());
                tag.setVisibility(bean.getTagStr().equals("") ? View.GONE : View.VISIBLE);
                
                // Writes "" into the shared article when the place name is null, so the equals
                // check below cannot throw; pPoiInfo itself must be non-null.
                if (bean.pPoiInfo.pName == null) {
                    bean.pPoiInfo.pName = "";
                }
                loc.setText(bean.pPoiInfo.pName);
                loc.setVisibility(bean.pPoiInfo.pName.equals("") ? View.GONE : View.VISIBLE);
                
                // A count of 0 hides its view, so an article with 0 likes and 3 comments shows
                // only the comment count.
                zan.setText((zanCnt) + "");
                zan.setVisibility((zanCnt) == 0 ? View.GONE : View.VISIBLE);
                dicuss.setText((disCnt) + "");
                dicuss.setVisibility((disCnt) == 0 ? View.GONE : View.VISIBLE);
                
                // 在tag界面不显示用户信息
                authorInfo.setVisibility(from == 0 ? View.GONE : View.VISIBLE);
                // Despite their names, isHaveZanDis is true when both counts are hidden and
                // isHaveTagLoc is true when both tag and place are hidden. The spacer keeps its
                // space (INVISIBLE) only when a count is showing and neither tag nor place is; in
                // every other case it is GONE. For example, likes 4 with no tag and no place gives
                // INVISIBLE, while likes 4 with a tag gives GONE.
                boolean isHaveZanDis = (zan.getVisibility() == View.GONE && dicuss.getVisibility() == View.GONE) ? true : false;
                boolean isHaveTagLoc = (tag.getVisibility() == View.GONE && loc.getVisibility() == View.GONE) ? true : false;
                if (isHaveZanDis || !isHaveTagLoc) {
                    space.setVisibility(View.GONE);
                } else {
                    space.setVisibility(View.INVISIBLE);
                }
                
                // A new listener is built on every bind so it captures this row's bean; a listener
                // kept from an earlier bind would open the previous article after the row is
                // recycled. The analytics event is sent before navigation. Container and author
                // area open ArticleActivity with the id under "article_id", and icon and name open
                // the author's user center by pUID.
                View.OnClickListener ol = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mobclick(from, v);
                        Intent intent = new Intent();
                        intent.putExtra("article_id", bean.pArticleId);
                        intent.setClass(v.getContext(), ArticleActivity.class);
                        switch (v.getId()) {
                            case R.id.sl_article_container:
                                v.getContext().startActivity(intent);
                                break;
                            case R.id.rl_article_info:
                                v.getContext().startActivity(intent);
                                break;
                            case R.id.cciv_author_icon:
                                Helper.cmJumpUserCenter(v.getContext(), null, bean.pAuthorInfo.pUID);
                                break;
                            case R.id.tv_name:
                                Helper.cmJumpUserCenter(v.getContext(), null, bean.pAuthorInfo.pUID);
                                break;
                            
                            default:
                                break;
                        }
                    }
                };
                
                conSL.setOnClickListener(ol);
                authorInfo.setOnClickListener(ol);
                authorIcon.setOnClickListener(ol);
                name.setOnClickListener(ol);
            }
        }
    }
    
    /**
     * Child views of the no-picture layout; same role as HolderPic, plus the divider line and no
     * image or progress bar.
     */
    private static class Holder {
        CusCircleImageView authorIcon;
        RelativeLayout authorInfo;
        LinearLayout conLL;
        TextView name;
        TextView date;
        TextView content;
        public TextView zan;
        public TextView dicuss;
        public TextView loc;
        public TextView tag;
        TextView space;
        ImageView lifer;
        public TextView line;
        
        /**
         * Same binding as HolderPic.init without the picture, except that bean is not null-checked
         * and must be non-null, and the divider line is hidden on the follow screen (from == 2).
         */
        public void init(final Article bean, int zanCnt, int disCnt, final int from) {
            UILManager.displayUnlogin39(bean.pAuthorInfo.getAvatar150(), authorIcon);
            CMUser user = bean.pAuthorInfo;
            // 有蓝V加V个人标签 的表示
            int user_type = user.user_type;
            if (user_type == 0) {
                lifer.setVisibility(View.INVISIBLE);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(lifer);
                if (user_type == 1) {
                    lifer.setImageResource(R.drawable.collectors_lifer_icon);
                } else if (user_type == 2) {
                    lifer.setImageResource(R.drawable.collectors_lifehome_icon);
                } else {
                    UILManager.displayNoLoad(user.pExpuserInfo.utitle_url, lifer);
                }
                lifer.setVisibility(View.VISIBLE);
            }
            date.setText(2 == from ? Helper.getShowTime(bean.pCreateTime) + " 推荐了" : Helper.getShowTime(bean.pCreateTime));
            name.setText(bean.pAuthorInfo.pName);
            content.setText(bean.getContent());
            
            tag.setText(bean.getTagStr());
            tag.setVisibility(bean.getTagStr().equals("") ? View.GONE : View.VISIBLE);
            
            // Same fallback as in HolderPic: a null place name becomes "" in the shared article
            // before the equals check below.
            if (bean.pPoiInfo.pName == null) {
                bean.pPoiInfo.pName = "";
            }
            line.setVisibility(from == 2 ? View.GONE : View.VISIBLE);
            loc.setText(bean.pPoiInfo.pName);
            loc.setVisibility(bean.pPoiInfo.pName.equals("") ? View.GONE : View.VISIBLE);
            
            zan.setText((zanCnt) + "");
            zan.setVisibility((zanCnt) == 0 ? View.GONE : View.VISIBLE);
            dicuss.setText((disCnt) + "");
            dicuss.setVisibility((disCnt) == 0 ? View.GONE : View.VISIBLE);
            
            // 在tag界面不显示用户信息
            authorInfo.setVisibility(from == 0 ? View.GONE : View.VISIBLE);
            
            // Same spacer rule as in HolderPic: the spacer is INVISIBLE only when a count shows
            // and both tag and place are hidden, and GONE otherwise.
            boolean isHaveZanDis = (zan.getVisibility() == View.GONE && dicuss.getVisibility() == View.GONE) ? true : false;
            boolean isHaveTagLoc = (tag.getVisibility() == View.GONE && loc.getVisibility() == View.GONE) ? true : false;
            if (isHaveZanDis || !isHaveTagLoc) {
                space.setVisibility(View.GONE);
            } else {
                space.setVisibility(View.INVISIBLE);
            }
            
            // Sends the analytics event first, then routes by view id. The container id here is
            // ll_article_con instead of the picture layout's container.
            View.OnClickListener ol = new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mobclick(from, v);
                    if (v != null) {
                        Intent intent = new Intent();
                        intent.putExtra("article_id", bean.pArticleId);
                        intent.setClass(v.getContext(), ArticleActivity.class);
                        switch (v.getId()) {
                            case R.id.ll_article_con:
                                v.getContext().startActivity(intent);
                                break;
                            case R.id.rl_article_info:
                                v.getContext().startActivity(intent);
                                break;
                            case R.id.cciv_author_icon:
                                Helper.cmJumpUserCenter(v.getContext(), null, bean.pAuthorInfo.pUID);
                                break;
                            case R.id.tv_name:
                                Helper.cmJumpUserCenter(v.getContext(), null, bean.pAuthorInfo.pUID);
                                break;
                            
                            default:
                                break;
                        }
                    }
                }
                
            };
            
            conLL.setOnClickListener(ol);
            authorInfo.setOnClickListener(ol);
            authorIcon.setOnClickListener(ol);
            name.setOnClickListener(ol);
        }
    }
    
    /**
     * Child views of the liked layout, which shows the author, time, text and up to three picture
     * slots.
     */
    private static class Holder4Zan {
        CusCircleImageView authorIcon;
        RelativeLayout authorInfo;
        LinearLayout conLL;
        TextView name;
        TextView date;
        TextView content;
        public ImageView sl_zan_pic1;
        public ImageView sl_zan_pic2;
        public ImageView sl_zan_pic3;
        ImageView lifer;
        
        /**
         * Binds a liked-row article; unlike the other holders, it takes no counts and sends no
         * analytics event on click. bean and its pAuthorInfo must be non-null.
         */
        public void init(final Article bean, final int from) {
            CMUser user = bean.pAuthorInfo;
            UILManager.displayUnlogin39(user.getAvatar150(), authorIcon);
            // 有蓝V加V个人标签 的表示
            int user_type = user.user_type;
            if (user_type == 0) {
                lifer.setVisibility(View.INVISIBLE);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(lifer);
                if (user_type == 1) {
                    lifer.setImageResource(R.drawable.collectors_lifer_icon);
                } else if (user_type == 2) {
                    lifer.setImageResource(R.drawable.collectors_lifehome_icon);
                } else {
                    UILManager.displayNoLoad(user.pExpuserInfo.utitle_url, lifer);
                }
                lifer.setVisibility(View.VISIBLE);
            }
            // Always appends the fixed liked suffix, whatever the screen code.
            date.setText(Helper.getShowTime(bean.pCreateTime) + " 赞了");
            name.setMaxEms(11);
            name.setText(bean.pAuthorInfo.pName);
            // Hides all three picture slots first, so a recycled row never keeps pictures from its
            // previous article; the branches below show only the ones they fill.
            sl_zan_pic1.setVisibility(View.GONE);
            sl_zan_pic2.setVisibility(View.GONE);
            sl_zan_pic3.setVisibility(View.GONE);
            
            // With no text, the text view stays INVISIBLE so it still takes its space, and
            // pictures fill the slots in order. Only sizes 1 to 3 show anything: a post with 0 or
            // 4 pictures falls to default and shows none.
            if (bean.getContent().equals("")) {
                content.setVisibility(View.INVISIBLE);
                int size = bean.getPicArray().size();
                switch (size) {
                    case 1:
                        UILManager.displayImage(bean.getPicArray().get(0), sl_zan_pic1);
                        sl_zan_pic1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        UILManager.displayImage(bean.getPicArray().get(0), sl_zan_pic1);
                        UILManager.displayImage(bean.getPicArray().get(1), sl_zan_pic2);
                        sl_zan_pic1.setVisibility(View.VISIBLE);
                        sl_zan_pic2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        UILManager.displayImage(bean.getPicArray().get(0), sl_zan_pic1);
                        UILManager.displayImage(bean.getPicArray().get(1), sl_zan_pic2);
                        UILManager.displayImage(bean.getPicArray().get(2), sl_zan_pic3);
                        sl_zan_pic1.setVisibility(View.VISIBLE);
                        sl_zan_pic2.setVisibility(View.VISIBLE);
                        sl_zan_pic3.setVisibility(View.VISIBLE);
                        break;
                    
                    default:
                        break;
                }
            } else {
                content.setVisibility(View.VISIBLE);
                // With text, at most the first picture is shown. getPicArray must have an element
                // 0 whenever getFirstPic is non-empty.
                if (!bean.getFirstPic().equals("")) {
                    
                    UILManager.displayImage(bean.getPicArray().get(0), sl_zan_pic1);
                    sl_zan_pic1.setVisibility(View.VISIBLE);
                }
            }
            content.setText(bean.getContent());
            
            // Built per bind like the other holders' listeners, so it opens this row's article
            // (container ll_zan_con or author area) or its author (icon or name).
            View.OnClickListener ol = new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (v != null) {
                        Intent intent = new Intent();
                        intent.putExtra("article_id", bean.pArticleId);
                        intent.setClass(v.getContext(), ArticleActivity.class);
                        switch (v.getId()) {
                            case R.id.ll_zan_con:
                                v.getContext().startActivity(intent);
                                break;
                            case R.id.rl_article_info:
                                v.getContext().startActivity(intent);
                                break;
                            case R.id.cciv_author_icon:
                                Helper.cmJumpUserCenter(v.getContext(), null, bean.pAuthorInfo.pUID);
                                break;
                            case R.id.tv_name:
                                Helper.cmJumpUserCenter(v.getContext(), null, bean.pAuthorInfo.pUID);
                                break;
                            
                            default:
                                break;
                        }
                    }
                }
                
            };
            
            authorInfo.setOnClickListener(ol);
            conLL.setOnClickListener(ol);
            authorIcon.setOnClickListener(ol);
            name.setOnClickListener(ol);
        }
        
    }
    
}
