/*
 * Renders CreattingItem entries as either selectable text or a square-framed image, all built from
 * one lifer_info_item layout. The item's own type decides which part of the row is shown, and the
 * four view types reported to the ListView keep a separate recycle pool per type. setData replaces
 * the contents, treating null as an empty list.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.customCom.SquareLayout;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.CreattingItem;

import java.util.ArrayList;

public class ReviewAdapter extends BaseAdapter {

    private ArrayList<CreattingItem> mList = new ArrayList<CreattingItem>();
    private LayoutInflater mInflater;

    public static final int VIEW_TEXT = 0;
    public static final int VIEW_EDIT_TEXT = 1;
    public static final int VIEW_IMAGE = 2;
    public static final int VIEW_COMMON = 3;
    /**
     * Must exceed the largest item type, since getItemViewType returns item types directly.
     */
    private static final int VIEW_TYPE_N = 4;

    public ReviewAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_N;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < mList.size()) {
            CreattingItem item = mList.get(position);
            if(item!=null){
                return item.getType();
            }
        }
        // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so an out-of-range position or a null item
        // yields a row the ListView won't recycle.
        return -1;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CreattingItem getItem(int position) {
        // Returns null instead of throwing for an out-of-range position.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change when items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CreattingItem item = getItem(position);
        int type = getItemViewType(position);
        HolderForReview holder = null;
        if(convertView == null){
            holder = new HolderForReview();
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the view to it.
            convertView = mInflater.inflate(R.layout.lifer_info_item,parent,false);
            holder.mText = (TextView) convertView.findViewById(R.id.tv_review_text);
            holder.mPic = (ImageView) convertView.findViewById(R.id.iv_review_pic);
            holder.mSl = (SquareLayout) convertView.findViewById(R.id.sl_con);
            convertView.setTag(holder);
        }else{
            holder = (HolderForReview) convertView.getTag();
        }
        // Each handled case sets the visibility of both the text and the image frame, so a row
        // never shows both; types other than text and image get no binding here.
        switch (type){
            case VIEW_TEXT: {
                holder.mText.setVisibility(View.VISIBLE);
                holder.mText.setTextIsSelectable(true);
                holder.mText.setText(item.getText());
                holder.mSl.setVisibility(View.GONE);
                break;
            }
            case VIEW_IMAGE: {
                holder.mText.setVisibility(View.GONE);
                holder.mText.setTextIsSelectable(true);
                holder.mSl.setVisibility(View.VISIBLE);
                UILManager.displayImage(item.getUri(), holder.mPic);
                break;
            }

            default:
                break;
        }
        return convertView;
    }

    public void setData(ArrayList<CreattingItem> list) {
        mList.clear();
        if (list != null)
            mList.addAll(list);

        notifyDataSetChanged();
    }

    private static class HolderForReview {
        TextView mText;
        ImageView mPic;
        SquareLayout mSl;
    }
}
