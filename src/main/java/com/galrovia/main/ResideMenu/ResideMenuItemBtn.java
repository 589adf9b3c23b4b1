/*
 * A centered button row for the side menu, built from residemenu_item_btn. initViews runs in every
 * constructor before anything else, so menu_btn_frame and tv_btn are set before the title, color
 * or background setters touch them. The icon is drawn inside the button's TextView rather than in
 * a separate image view.
 */
package com.galrovia.main.ResideMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;

/**
 * 侧边栏按钮
 */
public class ResideMenuItemBtn extends ResideMenuItemBase {
    /**
     * menu button 布局.
     */
    private LinearLayout menu_btn_frame;
    /**
     * menu button title.
     */
    private TextView tv_btn;
    /**
     * menu button 图标.
     */
    private ImageView iv_arrow;

    public ResideMenuItemBtn(Context context, int id) {
        super(context, id);
        initViews(context);
    }

    public ResideMenuItemBtn(Context context, int icon, int title, int id) {
        super(context, id);
        initViews(context);
        
        tv_btn.setText(title);
        // The icon resource is loaded as a Drawable and placed to the left of the text at its
        // intrinsic size, so no bounds have to be set by hand.
        Drawable d = getResources().getDrawable(icon);
        tv_btn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    public ResideMenuItemBtn(Context context, int icon, String title, int id) {
        super(context, id);
        initViews(context);
        
        tv_btn.setText(title);
        Drawable d = getResources().getDrawable(icon);
        tv_btn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu_item_btn, this);
        menu_btn_frame = (LinearLayout)findViewById(R.id.menu_btn_frame);
        menu_btn_frame.setGravity(Gravity.CENTER);
        tv_btn = (TextView) findViewById(R.id.tv_btn);
    }
    public void setBg(int resId)
    {
    	menu_btn_frame.setBackgroundResource(resId);
    }
    
    @Override
    public void setTextColor(int color)
    {
        tv_btn.setTextColor(color);
    }

    /**
     * Takes an icon id but changes nothing; the icon of this row is set only through the
     * constructors.
     */
    public void setIcon(int icon) {
    }

    public void setTitle(int title) {
        tv_btn.setText(title);
    }

    public void setTitle(String title) {
        tv_btn.setText(title);
    }
}
