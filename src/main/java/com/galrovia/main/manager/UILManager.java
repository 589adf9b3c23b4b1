/*
 * Supplies Universal Image Loader display options and wraps ImageLoader.displayImage with them.
 * Two shared option sets using the default background are created lazily and then reused. The
 * per-resource variants build a new set on every call. Every set caches in memory and on disk, and
 * the NoLoad sets differ only in having no placeholder while loading. clear empties both caches.
 */
package com.galrovia.main.manager;

import android.widget.ImageView;

import com.galrovia.main.R;
import com.galrovia.main.customCom.CusCircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UILManager {

    private static DisplayImageOptions DfOptions;
    private static DisplayImageOptions DfNoLoadOptions;

    /**
     * Synchronized on the class, so concurrent first calls build only one instance.
     */
    private synchronized static DisplayImageOptions getDftOptions() {
        int drawable = R.drawable.default_bg;
        if (DfOptions == null) {
            DfOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(drawable).showImageForEmptyUri(drawable)
                    .showImageOnFail(drawable).cacheInMemory(true)
                    .cacheOnDisk(true).build();
        }
        return DfOptions;
    }
    
    private synchronized static DisplayImageOptions getDfNoLoadtOptions() {
        int drawable = R.drawable.default_bg;
        if (DfNoLoadOptions == null) {
            DfNoLoadOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(drawable)
                    .showImageOnFail(drawable).cacheInMemory(true).cacheOnDisk(true)
                    .build();
        }
        return DfNoLoadOptions;
    }

    public synchronized static DisplayImageOptions getDefaultOptions(int resid) {
        // A resid of 0 falls back to the default background, so 0 never reaches the builder.
        if (resid == 0) {
            resid = R.drawable.default_bg;
        }

        DisplayImageOptions sOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(resid).showImageForEmptyUri(resid)
                .showImageOnFail(resid).cacheInMemory(true)
                .cacheOnDisk(true).build();

        return sOptions;
    }

    public synchronized static DisplayImageOptions getDefaultNoLoadOptions(int resid) {
        if (resid == 0) {
            resid = R.drawable.default_bg;
        }

        DisplayImageOptions sOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resid)
                .showImageOnFail(resid).cacheInMemory(true)
                .cacheOnDisk(true).build();

        return sOptions;
    }

    /**
     * Avatar loaders that differ only in the placeholder. Each call allocates new options, because
     * getDefaultOptions does not cache.
     */
    public static void displayUnlogin39(String uri, CusCircleImageView child) {
        ImageLoader.getInstance().displayImage(uri, child,
                getDefaultOptions(R.drawable.unlogin_39));
    }

    public static void displayUnlogin35(String uri, CusCircleImageView child) {
        ImageLoader.getInstance().displayImage(uri, child,
                getDefaultOptions(R.drawable.unlogin_35));
    }

    public static void displayUnlogin52(String uri, CusCircleImageView child) {
        ImageLoader.getInstance().displayImage(uri, child,
                getDefaultOptions(R.drawable.unlogin_52));
    }

    public static void displayUnlogin200(String uri, CusCircleImageView child) {
        ImageLoader.getInstance().displayImage(uri, child,
                getDefaultOptions(R.drawable.unlogin_200));
    }

    public static void displayNoLoad(String uri, ImageView child) {
        ImageLoader.getInstance().displayImage(uri, child, getDfNoLoadtOptions());
    }    
    
    public static void displayImage(String uri, ImageView child) {
        ImageLoader.getInstance().displayImage(uri, child, getDftOptions());
    }

    /**
     * Affects every image cached by the ImageLoader singleton, not only those loaded through this
     * class.
     */
    public static void clear() {
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }
}
