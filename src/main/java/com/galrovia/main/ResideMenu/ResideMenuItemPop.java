/*
 * A side-menu row holding a text label and an arrow image inside a centered frame, built from
 * residemenu_item_pop. Unlike the base class, setText is wired to the label, so a caller holding a
 * ResideMenuItemBase can change it, and getText reads it back. Every constructor runs initViews
 * before setting the arrow image or the label.
 */
package com.galrovia.main.ResideMenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;

/**
 * 侧边栏按钮
 */
public class ResideMenuItemPop extends ResideMenuItemBase {
    /**
     * menu button 布局.
     */
    private LinearLayout ll_pop_frame;
    /**
     * menu button title.
     */
    private TextView tv_city;
    /**
     * menu button 图标.
     */
    private ImageView iv_arrow;

    public ResideMenuItemPop(Context context, int id) {
        super(context, id);
        initViews(context);
    }

    public ResideMenuItemPop(Context context, int icon, int title, int id) {
        super(context, id);
        initViews(context);
        iv_arrow.setImageResource(icon);
        tv_city.setText(title);
    }

    public ResideMenuItemPop(Context context, int icon, String title, int id) {
        super(context, id);
        initViews(context);
        iv_arrow.setImageResource(icon);
        tv_city.setText(title);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu_item_pop, this);
        ll_pop_frame = (LinearLayout)findViewById(R.id.pop_frame);
        ll_pop_frame.setGravity(Gravity.CENTER);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        tv_city = (TextView) findViewById(R.id.tv_city);
    }
    /**
     * Changes only the background of the inner frame, not the background of this row itself.
     */
    public void setFrameBg(int resId)
    {
        ll_pop_frame.setBackgroundResource(resId);
    }

    public void setIcon(int icon) {
    	iv_arrow.setImageResource(icon);
    }

    public void setTitle(int title) {
        tv_city.setText(title);
    }

    public void setTitle(String title) {
        tv_city.setText(title);
    }

    @Override
    public void setText(String s) {
        tv_city.setText(s);
    }

    /**
     * Returns whatever the label currently holds as a String, whether it was set from a resource
     * id or from plain text.
     */
    public String getText(){
        return tv_city.getText().toString();
    }
}
