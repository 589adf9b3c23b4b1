/*
 * Shows a list of Tag rows, each with a section picture, a colored circle, a tag name and a
 * description line. append grows the data and clear empties it, and both refresh the list. getView
 * reuses a holder stored in the row's tag.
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
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.utils.LogUtils;

import java.util.ArrayList;

public class DiscoverTagAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Tag> mData = new ArrayList<Tag>();
    public DiscoverTagAdapter(Context context) {
        mContext = context;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check; getView relies on positions being below getCount.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        LogUtils.d("getitemid" + position);
        return position;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Adds the given tags after the existing ones rather than replacing them.
     */
    public void append(ArrayList<Tag> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }
    
    private static class TagHolder {
        ImageView sectionIcon;
        public ImageView tagIcon;
        TextView title;
        TextView location;
        
    }
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.d("getview");
        TagHolder holder;
        final Tag bean = (Tag) getItem(position);

        if (convertView == null) {
            holder = new TagHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.new_find_tag_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item1);
            holder.location = (TextView) convertView.findViewById(R.id.tv_item2);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.civ_filter_label_color);
            holder.sectionIcon = (ImageView) convertView.findViewById(R.id.iv_section_icon);
            convertView.setTag(holder);
        } else {
            holder = (TagHolder) convertView.getTag();
        }
        // Uses the first picture of the first section, so every tag needs at least one section
        // with at least one picture URL.
        UILManager.displayImage(bean.pSectionList.get(0).pPicUrl.get(0), holder.sectionIcon);
        // A new oval drawable filled with the tag's color is built on each bind and set as the
        // circle's background.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(bean.getColor());
        holder.tagIcon.setBackground(gd);
        holder.title.setText(bean.pTagName);
        holder.location.setText(bean.pSectionCount + bean.pDescrible);
        return convertView;
    }
}
