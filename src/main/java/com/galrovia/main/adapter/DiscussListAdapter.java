/*
 * Turns a list of Comment objects into rows of the discuss_list layout and can cap the list at its
 * first two rows. Callers change the data only through append, clear and remove, and each of these
 * calls notifyDataSetChanged so the list view redraws. getView reuses inflated rows through a
 * ViewHolder stored in the view tag. Each row shows the author's name, time, avatar and a badge
 * picked by user type. A reply to another user gets a prefix naming that user in its own colour.
 * Tapping the avatar opens that author's user centre.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrovia.main.R;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.Comment;
import com.galrovia.main.utils.Helper;

import java.util.ArrayList;

public class DiscussListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list for the adapter. Every mutator below changes it in place and then notifies, so
     * the rows follow it.
     */
    private ArrayList<Comment> mData = new ArrayList<Comment>();
    /**
     * When true, getCount caps the row count at 2 and the last shown row hides its divider.
     */
    private boolean mIsShowTwoDiscuss;
    /**
     * Stored for callers through getState and setState. Setting it triggers a redraw, but getView
     * never reads it.
     */
    private int state ;

    private static class ViewHolder {
        CusCircleImageView iv;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        TextView tv_discuss_line;
        ImageView iv_lifer;
    }

    public DiscussListAdapter(Context ctx) {
        this.mContext = ctx;
        this.mInflater = LayoutInflater.from(ctx);
    }

    /**
     * Does not notify. The new cap is used the next time the list asks for the count or redraws.
     */
    public void setmIsShowTwoDiscuss(boolean mIsShowTwoDiscuss) {
        this.mIsShowTwoDiscuss = mIsShowTwoDiscuss;
    }

    @Override
    public int getCount() {
        int count = mData.size();
        // Example: 5 comments with the flag set gives 2 rows, while 1 comment stays at 1. Without
        // the flag all 5 show.
        if (mIsShowTwoDiscuss && count > 2) {
            count = 2;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the full list. getView only asks for positions below getCount, so the cap keeps
        // later comments out of view.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment item = (Comment) getItem(position);
        ViewHolder holder;
        // The first use inflates the row and caches its child lookups in a ViewHolder on the tag.
        // Recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.discuss_list, null);
            holder = new ViewHolder();
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_recommend_discuss_list_content);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.iv = (CusCircleImageView) convertView
                    .findViewById(R.id.iv_goto_profile_icon);
            holder.tv_discuss_line = (TextView) convertView
                    .findViewById(R.id.tv_discuss_line);
            holder.iv_lifer = (ImageView) convertView
                    .findViewById(R.id.iv_lifer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String tmpContent;
        // A non-zero id marks a reply. Only in that case is pOldCommentUser read for the name.
        if(item.pOldCommentUserId!=0){
        	tmpContent = "回复"+item.pOldCommentUser.pName +":"+item.pContent;
	        SpannableStringBuilder style=new SpannableStringBuilder(tmpContent); 
	        // The span starts after the two-character prefix and covers only the name. For a name
	        // "Ann" it runs from index 2 to 5, so the colon and content keep the default colour.
	        style.setSpan(new ForegroundColorSpan(Color.parseColor("#373737")),
	        		2,2+item.pOldCommentUser.pName.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	        holder.tv_content.setText(style);
        }else{
            tmpContent = item.pContent;
        	holder.tv_content.setText(tmpContent);
        }
        
        holder.tv_name.setText(item.pUser.pName);
        holder.tv_time.setText(Helper.getShowTime(item.pCreateTime));
        // Clears any drawables that a recycled row may still carry on the time text.
        holder.tv_time.setCompoundDrawables(null, null, null, null);
        UILManager.displayImage(item.pUser.getAvatar200(), holder.iv);
        // Cancels any pending badge load on this recycled view. Otherwise a late image for a row's
        // earlier user could overwrite the badge set below.
        ImageLoader.getInstance().cancelDisplayTask(holder.iv_lifer);
        // Type 0 hides the badge. Types 1 and 2 use bundled icons. Any other value loads the image
        // from pExpuserInfo.utitle_url.
        switch (item.pUser.user_type) {
            case 0:
                holder.iv_lifer.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.iv_lifer.setImageResource(R.drawable.collectors_lifer_icon);
                holder.iv_lifer.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.iv_lifer.setImageResource(R.drawable.collectors_lifehome_icon);
                holder.iv_lifer.setVisibility(View.VISIBLE);
                break;
            default:
                UILManager.displayNoLoad(item.pUser.pExpuserInfo.utitle_url, holder.iv_lifer);
                holder.iv_lifer.setVisibility(View.VISIBLE);
                break;
        }
        // In two-comment mode, the divider is hidden only for position getCount() - 1. In the
        // other mode it is always shown.
        if (mIsShowTwoDiscuss) {
            int count = getCount();
            if (position == count - 1) {
                holder.tv_discuss_line.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_discuss_line.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tv_discuss_line.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind so it captures this row's comment and not a
        // recycled row's earlier one.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    Helper.cmJumpUserCenter(mContext, null, item.pUser.pUID);
                }
            }
        });
        return convertView;
    }

    public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
		notifyDataSetChanged();
	}
	
	/**
	 * Adds to the end without checking for duplicates.
	 */
	public void append(ArrayList<Comment> list) {
		mData.addAll(list);
		notifyDataSetChanged();
	}

	public void clear(){
		mData.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * The index is into the full list, not the capped count.
	 */
	public void remove(int position){
		mData.remove(position);
		notifyDataSetChanged();
	}
}
