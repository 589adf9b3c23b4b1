/*
 * A side-menu divider row: it inflates residemenu_item_seperator and paints its TextView a fixed
 * dark gray, rgb(60, 60, 60), in code, which replaces any background the layout gives that view.
 * It has no setters of its own, so the base class's empty setText leaves it unchanged.
 */
package com.galrovia.main.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.galrovia.main.R;

/**
 * 侧边栏分割条目
 *
 */
public class ResideMenuItemSeperator extends ResideMenuItemBase {
    /**
     * 分割条 显示文本
     */
    private TextView tv_seperator;

    public ResideMenuItemSeperator(Context context, int id) {
        super(context, id);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu_item_seperator, this);
        tv_seperator = (TextView) findViewById(R.id.tv_seperator);
        tv_seperator.setBackgroundColor(Color.rgb(60, 60, 60));
    }
}
