/*
 * A side-menu row that inflates residemenu_item4notice into itself and gives setters for a title,
 * a plain icon, a round cover icon and a small read-dot marker. Each constructor calls initViews
 * first, so the child views exist before any setter runs, and the icon-and-title constructors then
 * fill them in. The round cover and the plain icon take turns: both setIconCorner overloads show
 * the cover and hide the plain icon.
 */
package com.galrovia.main.ResideMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ResideMenuItem4Notice extends ResideMenuItemBase {
    /**
     * item icon阅读红点.
     */
    private ImageView iv_readDot;
    /**
     * item icon.
     */
    private ImageView iv_icon;
    /**
     * item title.
     */
    private TextView tv_title;
    /**
     * 封面
     */
    private CusCircleImageView iv_icon_corner;

    /**
     *  图片缓存类
     */
    private ImageLoader mImageLoader;
    /**
     * Display options shared by every cover load: the default background stands in for an empty
     * URI or a failed load, and results are cached in memory and on disk.
     */
    private DisplayImageOptions mOptions;

    public ResideMenuItem4Notice(Context context, int id) {
        super(context, id);
        initViews(context);
    }

    public ResideMenuItem4Notice(Context context, int icon, int title, int id) {
        super(context, id);
        initViews(context);
        iv_icon.setImageResource(icon);
        tv_title.setText(title);
    }

    public ResideMenuItem4Notice(Context context, int icon, String title, int id) {
        super(context, id);
        initViews(context);
        iv_icon.setImageResource(icon);
        tv_title.setText(title);
    }

    /**
     * Inflating with this as the root attaches the layout's views to this row, which is why the
     * findViewById calls below can search this view.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu_item4notice, this);

        iv_readDot = (ImageView) findViewById(R.id.iv_item_redicon);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_icon_corner = (CusCircleImageView) findViewById(R.id.iv_icon_corner);

        mImageLoader = ImageLoader.getInstance();

        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_bg)
                .showImageOnFail(R.drawable.default_bg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public void setTextColor(int color)
    {
        tv_title.setTextColor(color);
    }

    public void showReadDot(boolean isVisible){
        if(isVisible)
            iv_readDot.setVisibility(View.VISIBLE);
        else
            iv_readDot.setVisibility(View.GONE);
    }

    /**
     * Only swaps the image; it does not make the plain icon visible again after a setIconCorner
     * call has hidden it.
     */
    public void setIcon(int icon) {
        iv_icon.setImageResource(icon);
    }
    public void setIconCorner(int icon) {
        iv_icon_corner.setVisibility(View.VISIBLE);
        iv_icon_corner.setImageResource(icon);
        iv_icon.setVisibility(View.GONE);
    }
    public void setIconCorner(String uri) {
        iv_icon_corner.setVisibility(View.VISIBLE);
        LogUtils.d( uri);
        // A null or empty URI skips the loader and shows the local not-logged-in icon; any other
        // string goes to ImageLoader, which falls back to the default background if the load
        // fails.
        if(uri!=null&&!uri.equals(""))
        	mImageLoader.displayImage(uri, iv_icon_corner, mOptions);
        else
        	iv_icon_corner.setImageResource(R.drawable.reside_unlogin_icon);
        iv_icon.setVisibility(View.GONE);
    }

    public void setTitle(int title) {
        tv_title.setText(title);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    @Override
    public void setText(String s) {
        tv_title.setText(s);
    }
}
