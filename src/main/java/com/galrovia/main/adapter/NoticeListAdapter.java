/*
 * Shows notice rows with an unread dot, an icon picked by message type and jump type, and a
 * right-side icon that turns into a delete button in manage mode. Read state lives in a map keyed
 * by message id: append fills it from App.getMessageFromLocal, updateState changes it, and clear
 * empties it together with the list. In manage mode a tap on the delete icon removes the row
 * locally, redraws, then passes the message id to the listener's refresh.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.retbean.NoticeBean;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
    private List<NoticeBean.Body.NoticeItem> mData;
    private LayoutInflater mInflater;
    private int state;
    /**
     * When true, the right-side icon becomes the delete button and its click handler acts.
     */
    private boolean isManage = false;

    /**
     * Value stored in mReadState for a message shown with the unread dot.
     */
    public static final int UNREAD = 0;

    public static final int READ = 1;
    public CmInterface.onListDeleteListener mlistener;

    /**
     * Creates an empty list and read-state map; rows are added only through append.
     */
    public NoticeListAdapter(Context cx, CmInterface.onListDeleteListener mlistener) {
        mInflater = LayoutInflater.from(cx);
        this.mlistener = mlistener;
        mData = new ArrayList<NoticeBean.Body.NoticeItem>();
        mReadState = new HashMap<Integer, Integer>();
    }

    /** A-old's form: starts with the notices the bean already holds. */
    public NoticeListAdapter(Context cx, NoticeBean bean, CmInterface.onListDeleteListener mlistener) {
        this(cx, mlistener);
        if (bean.body != null) {
            append(bean);
        }
    }

    /**
     * Does not redraw; call notifyDataSetChanged or setState afterwards for visible rows to switch
     * icons.
     */
    public void setIsManage(boolean isManage) {
        this.isManage = isManage;
    }

    /**
     * One entry per message id, with later puts for the same id overwriting earlier ones; append
     * gives every added item an entry.
     */
    private HashMap<Integer, Integer> mReadState;

    /**
     * Marks one message read or unread and redraws; the id need not belong to a row currently in
     * the list.
     */
    public void updateState(int pMessageId, boolean isRead) {
        mReadState.put(Integer.valueOf(pMessageId), isRead ? READ : UNREAD);
        notifyDataSetChanged();
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int arg0) {
        return mData.get(arg0);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final NoticeBean.Body.NoticeItem bean = (NoticeBean.Body.NoticeItem) getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.notice_list, null);
            holder = new ViewHolder();
            holder.iv_read = (ImageView) convertView.findViewById(R.id.iv_item_redicon);
            holder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_content);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_icon);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.iv_over = (ImageView) convertView.findViewById(R.id.iv_notice_item_overlay);
            holder.vw = convertView.findViewById(R.id.vw);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The id is boxed to look up the map; an UNREAD value shows the dot and any other value
        // hides it.
        if (mReadState.get(Integer.valueOf(bean.pMessageId)) == UNREAD) {
            holder.iv_read.setVisibility(View.VISIBLE);
        } else {
            holder.iv_read.setVisibility(View.INVISIBLE);
        }
        // Right icon: the delete icon in manage mode, a gray arrow for jump types 1, 2 and 4, and
        // otherwise background 0, which removes it.
        if (isManage) {
            holder.iv_delete.setBackgroundResource(R.drawable.deleteicon);
        } else if (bean.pJumpUrlType == 1 || bean.pJumpUrlType == 2 || bean.pJumpUrlType == 4) {
            holder.iv_delete.setBackgroundResource(R.drawable.arrow_gray);
        } else {
            holder.iv_delete.setBackgroundResource(0);
        }

        // Message type 1 takes priority over jump type; jump type 2 draws an oval filled with
        // bean.getColor() and shows the overlay; jump type 1 uses the recommendation icon; every
        // other case uses the default icon.
        if (bean.pMessageType == 1) {
            // The overlay is hidden in every case but jump type 2, so a recycled row never keeps
            // it from an earlier bind.
            holder.iv_over.setVisibility(View.GONE);
            holder.iv.setImageResource(R.drawable.notice_default_icon);
        } else if (bean.pJumpUrlType == 1) {
            holder.iv_over.setVisibility(View.GONE);
            holder.iv.setImageResource(R.drawable.notice_rec_icon);
        } else if (bean.pJumpUrlType == 2) {
            holder.iv_over.setVisibility(View.VISIBLE);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(bean.getColor());
            holder.iv.setImageDrawable(shape);
        } else if (bean.pJumpUrlType == 3) {
            holder.iv_over.setVisibility(View.GONE);
            holder.iv.setImageResource(R.drawable.notice_default_icon);
        } else if (bean.pJumpUrlType == 4) {
            holder.iv_over.setVisibility(View.GONE);
            holder.iv.setImageResource(R.drawable.notice_default_icon);
        } else {
            holder.iv_over.setVisibility(View.GONE);
            holder.iv.setImageResource(R.drawable.notice_default_icon);
        }
        holder.tv_item1.setText(bean.pTitle);
        holder.tv_item2.setText(Helper.getShowTime(bean.pAddTime));
        holder.tv_item3.setText(bean.pContent);
        // The position is copied into a final local so the click handler can remove the row it was
        // bound to.
        final int index = position;

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only with a listener set and manage mode on; otherwise a tap on the icon
                // does nothing.
                if (mlistener != null && isManage) {
                    mData.remove(index);
                    notifyDataSetChanged();
                    mlistener.refresh(bean.pMessageId);

                }
            }
        });
        // The extra view is shown only on the last row; with 5 items, only position 4 shows it.
        if (position == mData.size() - 1) {
            holder.vw.setVisibility(View.VISIBLE);
        } else {
            holder.vw.setVisibility(View.GONE);
        }
        return convertView;
    }

    // clear all listView item
    public void clear() {
        mData.clear();
        mReadState.clear();
    }

    // append listView item
    public void append(NoticeBean bean) {
        // Each item is appended and given a read state: READ if the local store has seen its id,
        // UNREAD otherwise.
        int count = bean.body.getItemList().size();
        for (int i = 0; i < count; i++) {
            NoticeBean.Body.NoticeItem item = bean.body.getItemList().get(i);
            mData.add(item);

            if (App.getMessageFromLocal(item.pMessageId)) {
                mReadState.put(item.pMessageId, READ);
            } else {
                mReadState.put(item.pMessageId, UNREAD);
            }
        }
        notifyDataSetChanged();
    }

    public int getState() {
        return state;
    }

    /**
     * Stores the value and redraws; getView does not read it.
     */
    public void setState(int newState) {
        state = newState;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView tv_item1;
        TextView tv_item2;
        TextView tv_item3;
        ImageView iv_read;
        ImageView iv;
        ImageView iv_delete;
        ImageView iv_over;
        View vw;
    }
}
