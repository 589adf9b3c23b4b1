/*
 * Binds notice items to list rows in one of two layouts, picked by the flag set through
 * setmIsFans. In fans mode getView fills a follower row directly with the sender's avatar, name,
 * badge and relative time, and a tap on the row opens that user's center. In the other mode
 * getView inflates the like/comment layout and hands the item to Holder4Zan.init. init writes the
 * like or comment label, the article preview text or up to three thumbnails, and the click
 * handlers. Rows are recycled through the view tag, and the tag is cast to the holder type of the
 * current mode, so the flag should be settled before rows are created.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrovia.main.R;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.retbean.NoticeBean;
import com.galrovia.main.ui.ArticleActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class NewsZanCommentAdapter extends BaseAdapter {

    /**
     * Backing list for the rows, filled only by append and emptied by clear; it is public, so
     * outside code can also change it directly.
     */
    public List<NoticeBean.Body.NoticeItem> mData = new ArrayList<NoticeBean.Body.NoticeItem>();
    private LayoutInflater mInflater;
    /**
     * Only stored and returned; nothing in getView reads it, but setState still forces a redraw.
     */
    private int state;
    private Context mContext;

    /**
     * True renders follower rows, false renders like/comment rows; it is read again on every
     * getView call.
     */
    private boolean mIsFans;

    /**
     * Does not notify the list, so rows already on screen keep their old layout until the next
     * redraw.
     */
    public void setmIsFans(boolean mIsFans) {
        this.mIsFans = mIsFans;
    }

    public NewsZanCommentAdapter(Context mContext) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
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
     * The position doubles as the id, so ids are not stable across clear and append.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NoticeBean.Body.NoticeItem bean = (NoticeBean.Body.NoticeItem) getItem(position);
        if (mIsFans) {
            CMUser user = null;
            long date = 0;
            // The sender and add time are read only when an item is present; otherwise user stays
            // null and date stays 0.
            if (bean != null) {
                user = bean.pUser;
                date = bean.pAddTime;
            }
            final HolderFans holder;
            // Inflates and looks up the child views once, then caches them in the tag so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.follower_fans_list_item, null);
                holder = new HolderFans();
                holder.icon = (CusCircleImageView) convertView.findViewById(R.id.iv_icon_corner);
                holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.follow = (TextView) convertView.findViewById(R.id.tv_follow);
                holder.date = (TextView) convertView.findViewById(R.id.iv_news_date);
                holder.lifer = (ImageView) convertView.findViewById(R.id.iv_lifer);
                convertView.setTag(holder);
            } else {
                holder = (HolderFans) convertView.getTag();
            }

            // The follower layout is shared with other screens, so arrow, follow and date
            // visibility are reset on every bind rather than trusted from the layout.
            holder.arrow.setVisibility(View.GONE);
            holder.follow.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.VISIBLE);

            UILManager.displayUnlogin35(user.getAvatar200(), holder.icon);
            // Badge by user_type: 0 hides it with INVISIBLE, so its space is kept; 1 and 2 use
            // local drawables; any other value loads pExpuserInfo.utitle_url.
            int user_type = user.user_type;
            if (user_type == 0) {
                holder.lifer.setVisibility(View.INVISIBLE);
            } else {
                // Cancels a pending remote load on this recycled ImageView, so it cannot later
                // overwrite the local drawable set just below.
                ImageLoader.getInstance().cancelDisplayTask(holder.lifer);
                if (user_type == 1) {
                    holder.lifer.setImageResource(R.drawable.collectors_lifer_icon);
                } else if (user_type == 2) {
                    holder.lifer.setImageResource(R.drawable.collectors_lifehome_icon);
                } else {
                    UILManager.displayNoLoad(user.pExpuserInfo.utitle_url, holder.lifer);
                }
                holder.lifer.setVisibility(View.VISIBLE);
            }
            // Caps the name width at 8 ems so long names do not push the other views off the row.
            holder.name.setMaxEms(8);
            holder.name.setText(user.pName + "");
            String dates = Helper.getShowTime(date);
            holder.date.setText(dates);
            // A new listener is set on each bind so that it captures this position's bean rather
            // than the one the recycled view last showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Helper.cmJumpUserCenter(mContext, null, bean.pUser.pUID);
                }
            });
        } else {// 点赞评论
            // Like/comment rows: all content binding is delegated to Holder4Zan.init.
            final Holder4Zan hzan;
            if (convertView == null) {
                hzan = new Holder4Zan();
                convertView = mInflater.inflate(R.layout.news_zan_comment_adapter, null);
                hzan.conLL = (LinearLayout) convertView.findViewById(R.id.ll_zan_con);
                hzan.authorInfo = (RelativeLayout) convertView.findViewById(R.id.rl_article_info);
                hzan.authorIcon = (CusCircleImageView) convertView.findViewById(R.id.cciv_author_icon);
                hzan.name = (TextView) convertView.findViewById(R.id.tv_name);
                hzan.date = (TextView) convertView.findViewById(R.id.tv_date);
                hzan.content = (TextView) convertView.findViewById(R.id.tv_zan_article);
                hzan.sl_zan_pic1 = (ImageView) convertView.findViewById(R.id.iv_zan_pic1);
                hzan.sl_zan_pic2 = (ImageView) convertView.findViewById(R.id.iv_zan_pic2);
                hzan.sl_zan_pic3 = (ImageView) convertView.findViewById(R.id.iv_zan_pic3);
                hzan.newsTip = (TextView) convertView.findViewById(R.id.tv_common_tip);
                // Saves the layout's original label text once at inflation, so a like row can
                // restore it on a recycled view whose label a comment row has overwritten.
                hzan.likeTip = hzan.newsTip.getText();
                hzan.lifer = (ImageView) convertView.findViewById(R.id.iv_lifer);
                convertView.setTag(hzan);
            } else {
                hzan = (Holder4Zan) convertView.getTag();
            }

            hzan.init(mContext, bean);
        }
        return convertView;
    }

    /**
     * Cached child views of a follower row.
     */
    private static class HolderFans {
        CusCircleImageView icon;
        ImageView arrow;
        TextView name;
        TextView follow;
        TextView date;
        private ImageView lifer;
    }

    /**
     * Cached child views of a like/comment row, plus the binding logic that fills them from one
     * notice item.
     */
    private static class Holder4Zan {
        CusCircleImageView authorIcon;
        public ImageView sl_zan_pic1;
        public ImageView sl_zan_pic2;
        public ImageView sl_zan_pic3;
        public TextView content;
        TextView date;
        LinearLayout conLL;
        RelativeLayout authorInfo;
        TextView name;
        TextView newsTip; //评论comment label
        CharSequence likeTip;
        private ImageView lifer;

        /**
         * Expects a non-null bean with a non-null pUser; pArticle is read only when pArticleId is
         * not 0.
         */
        public void init(Context context, final NoticeBean.Body.NoticeItem bean) {
            String src = "";
            // Type 4 (like) shows the enjoyed icon left of the saved label; type 3 (comment)
            // removes the icon and builds a text; for any other type the label keeps whatever the
            // recycled view last showed.
            if (bean.pMessageType == 4) {
                newsTip.setCompoundDrawables(Helper.getTextViewIcon(context, R.drawable.article_enjoy_enjoyed), null, null, null);
                newsTip.setText(likeTip);
            } else if (bean.pMessageType == 3) {
                newsTip.setCompoundDrawables(null, null, null, null);
                // An old comment user id of 0 means a direct comment on you, the current UID means
                // a reply to you, and any other id means a reply to that named user; if that user
                // object is null, src stays empty and the label is left unchanged.
                if (bean.pOldCommentUserId == 0) {
                    src = "评论你:" + bean.pContent.toString();
                } else if (bean.pOldCommentUserId == App.getConfig().getUID()) {//回复你
                    src = "回复你:" + bean.pContent.toString();
                } else if (bean.pOldCommentUser != null) {
                    src = "回复" + bean.pOldCommentUser.pName.toString()
                            + ":" + bean.pContent.toString();
                }
                if(!src.equals("")){
                    SpannableStringBuilder style = new SpannableStringBuilder(src);
                    // Colors only characters 0 to 2, the verb of the prefix: for "回复你:hi" that is
                    // "回复", and for "回复Amy:hi" it is also "回复", leaving the name in the default
                    // color.
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#787878")), 0, 2,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    newsTip.setText(style);
                }
            }
            CMUser user = bean.pUser;
            UILManager.displayUnlogin39(user.getAvatar200(), authorIcon);

            // Same badge rules as the follower rows, including cancelling a pending load before a
            // local drawable is set.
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

            date.setText(Helper.getShowTime(bean.pAddTime));
            name.setText(bean.pUser.pName);
            // All three thumbnails are hidden first so a recycled row cannot keep the previous
            // article's images; the branches below show only the ones they fill.
            sl_zan_pic1.setVisibility(View.GONE);
            sl_zan_pic2.setVisibility(View.GONE);
            sl_zan_pic3.setVisibility(View.GONE);

            //文章已经删除，图片重新定义
            if (bean.pArticleId == 0 || bean.pArticle.pArticleId == 0) {
                // Either id being 0 counts as a deleted article: a placeholder image and the
                // deleted-article string are shown, vertically centered.
                sl_zan_pic1.setImageResource(R.drawable.news_zcf_nopic);
                sl_zan_pic1.setVisibility(View.VISIBLE);
                content.setText(context.getResources().getString(R.string.recommend_delete));
                content.setGravity(Gravity.CENTER_VERTICAL);
                content.setVisibility(View.VISIBLE);
            } else {
                // Resets the gravity, because the deleted-article branch may have centered this
                // recycled view.
                content.setGravity(Gravity.LEFT);
                if (bean.pArticle.getContent().equals("")) {//没文字
                    // With no text the content view stays INVISIBLE, so it keeps its space while
                    // the thumbnails show instead.
                    content.setVisibility(View.INVISIBLE);

                    int size = bean.pArticle.getPicArray().size();
                    // Shows as many thumbnails as there are pictures; a count outside 1 to 3
                    // matches no case, so all three stay hidden.
                    switch (size) {
                        case 3:
                            UILManager.displayNoLoad(bean.pArticle.getPicArray().get(0), sl_zan_pic1);
                            UILManager.displayNoLoad(bean.pArticle.getPicArray().get(1), sl_zan_pic2);
                            UILManager.displayNoLoad(bean.pArticle.getPicArray().get(2), sl_zan_pic3);
                            sl_zan_pic1.setVisibility(View.VISIBLE);
                            sl_zan_pic2.setVisibility(View.VISIBLE);
                            sl_zan_pic3.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            UILManager.displayNoLoad(bean.pArticle.getPicArray().get(0), sl_zan_pic1);
                            UILManager.displayNoLoad(bean.pArticle.getPicArray().get(1), sl_zan_pic2);
                            sl_zan_pic1.setVisibility(View.VISIBLE);
                            sl_zan_pic2.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            UILManager.displayNoLoad(bean.pArticle.getPicArray().get(0), sl_zan_pic1);
                            sl_zan_pic1.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    content.setVisibility(View.VISIBLE);
                    // With text present, one thumbnail is shown, taken from index 0 of the picture
                    // list, but only when getFirstPic is not empty.
                    if (!bean.pArticle.getFirstPic().equals("")) {
                        UILManager.displayNoLoad(bean.pArticle.getPicArray().get(0), sl_zan_pic1);
                        sl_zan_pic1.setVisibility(View.VISIBLE);
                    }
                }
                // Runs in both article branches; in the no-text case it sets an empty string on
                // the hidden view.
                content.setText(bean.pArticle.getContent());
            }


            // One listener is shared by four views and dispatches on the tapped view's id: the row
            // container and the article info open ArticleActivity with the article_id extra, and
            // the avatar and name open the sender's user center.
            View.OnClickListener itemClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (view != null) {
                        Intent intent = new Intent();
                        intent.putExtra("article_id", bean.pArticleId);
                        intent.setClass(view.getContext(), ArticleActivity.class);
                        switch (view.getId()) {
                            case R.id.rl_article_info:
                                view.getContext().startActivity(intent);
                                break;
                            case R.id.cciv_author_icon:
                                Helper.cmJumpUserCenter(view.getContext(), null, bean.pUser.pUID);
                                break;
                            case R.id.tv_name:
                                Helper.cmJumpUserCenter(view.getContext(), null, bean.pUser.pUID);
                                break;
                            case R.id.ll_zan_con:
                                view.getContext().startActivity(intent);
                                break;
                        }
                    }
                }
            };

            conLL.setOnClickListener(itemClickListener);
            authorInfo.setOnClickListener(itemClickListener);
            authorIcon.setOnClickListener(itemClickListener);
            name.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Does not notify the list; callers should append or call notifyDataSetChanged afterwards so
     * the view does not show stale rows.
     */
    public void clear() {
        mData.clear();
    }

    /**
     * Requires a non-null body; the items are appended after any existing ones, so duplicates are
     * kept.
     */
    public void append(NoticeBean bean) {
        mData.addAll(bean.body.getItemList());
        notifyDataSetChanged();
    }

    public int getState() {
        return state;
    }

    /**
     * Stores the value and redraws every row.
     */
    public void setState(int newState) {
        state = newState;
        notifyDataSetChanged();
    }
}
