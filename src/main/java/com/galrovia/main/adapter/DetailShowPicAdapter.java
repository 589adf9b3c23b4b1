/*
 * Pages through the image URLs of one ShowImage, one page per URL. instantiateItem inflates each
 * page on demand, adds it to the container and returns the view as its own key, so
 * isViewFromObject compares identity and destroyItem just removes it. A page loads its picture
 * behind a progress bar and optionally shows the section title and address. Tapping a page opens
 * ImagePagerActivity at that index with the full URL list.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.ShowImage;
import com.galrovia.main.ui.ImagePagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;

public class DetailShowPicAdapter extends PagerAdapter {
    private LayoutInflater mInflater;
    private ShowImage      mBeans;
    private boolean        mHasText = false;
    private Context        ctx;
    private WeakReference<Context> mWeakContext;

    public DetailShowPicAdapter(Context context, ShowImage beans, boolean hasText){
        mWeakContext=new WeakReference<Context>(context);
        ctx = mWeakContext.get();
        mInflater = LayoutInflater.from(ctx);
        mBeans = beans;
        mHasText = hasText;
    }
    
    @Override
    public int getCount() {
        // The page count follows urls, so mBeans must be non-null.
        return mBeans.urls.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ShowImage bean = mBeans;
        final int index = position;
        View v = mInflater.inflate(R.layout.nearby_pic_pager, null);
        final ImageView iv = (ImageView) v.findViewById(R.id.iv_rec_item_bg);
        ImageView ivOver = (ImageView) v.findViewById(R.id.iv_rec_overlay);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        ivOver.setVisibility(View.GONE);

        // Without mHasText, the title and location views keep whatever visibility the layout gives
        // them.
        if (mHasText) {
            v.findViewById(R.id.tv_rec_title).setVisibility(View.VISIBLE);
            v.findViewById(R.id.tv_rec_location).setVisibility(View.VISIBLE);
            TextView title = (TextView) v.findViewById(R.id.tv_rec_title);
            title.setText(bean.sectionTitle);
            TextView location = (TextView) v.findViewById(R.id.tv_rec_location);
            location.setText(bean.address);
        }
        ImageLoader.getInstance().displayImage(bean.urls.get(position), iv, UILManager.getDefaultOptions(0),
                new SimpleImageLoadingListener(), new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // The bar hides once more than 90% has arrived. For a total of 1000,
                        // current 901 hides it, while current 500 shows it at 500 of 1000.
                        if ((current>total*0.9)) {
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setMax(total);
                            progressBar.setProgress(current);
                        }
                    }
            });
        container.addView(v);
        v.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Passes the whole URL list plus this page's index so the viewer opens on the
                // tapped image.
                Intent intent = new Intent(ctx, ImagePagerActivity.class);
                intent.putStringArrayListExtra("piclist", mBeans.urls);
                intent.putExtra("image_index", index);
                ctx.startActivity(intent);
            }
        });
        return v;
    }

}
