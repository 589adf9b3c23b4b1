/*
 * Feeds a ViewPager with one fragment per discovery flash, choosing the flash by wrapping the
 * pager position onto the list. setData replaces the list, and POSITION_NONE makes the pager
 * rebuild every page so the new flashes show. Each page is a KidAppsScreenFragment that gets its
 * flash from its arguments bundle. It draws the flash's picture and, for section flashes, its
 * title and place. A click is logged to analytics and then opens the screen that matches the
 * flash's content type and ids.
 */
package com.galrovia.main.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.retbean.DiscoveryBean;
import com.galrovia.main.ui.ArticleActivity;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.GoodsActivity;
import com.galrovia.main.ui.TagActivity;
import com.galrovia.main.ui.WebViewActivity;
import com.galrovia.main.utils.Helper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless carousel: once it holds flashes, getCount reports Integer.MAX_VALUE and positions wrap
 * around the real flash list.
 */
public class SectionStatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Replaced only through setData; getItemCount and getCount both read its size.
     */
    public List<DiscoveryBean.Body.FindFlash> mData = new ArrayList<DiscoveryBean.Body.FindFlash>();

    public SectionStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Copies the elements into the existing list instead of keeping the caller's list.
     */
    public void setData(ArrayList<DiscoveryBean.Body.FindFlash> pFlashList) {
        mData.clear();
        mData.addAll(pFlashList);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Wraps the pager position onto the data. With 3 flashes, position 7 shows flash 1. It is
        // only asked for while getCount reports pages, that is while the list holds flashes.
        return KidAppsScreenFragment.getItem(mData.get(position % getItemCount()));
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as gone so the pager recreates it after a data change, instead
        // of keeping fragments that still show old flashes.
        return POSITION_NONE;
    }

    /**
     * Real number of flashes, used as the divisor in getItem.
     */
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getCount() {
        // No pages until setData has supplied flashes, so the pager never asks getItem to wrap
        // onto an empty list.
        return mData.isEmpty() ? 0 : Integer.MAX_VALUE;
    }
    
    public static class KidAppsScreenFragment extends Fragment{
        
        private DiscoveryBean.Body.FindFlash mFindFlash;
        private DisplayImageOptions mOptions;
        
        /**
         * The flash goes into the arguments under "flash" instead of a field, so a fragment
         * recreated from its saved state still finds it. The flash must therefore be Serializable.
         */
        public static Fragment getItem(DiscoveryBean.Body.FindFlash flash){
            KidAppsScreenFragment fragment = new KidAppsScreenFragment();
            
            Bundle args = new Bundle();
            args.putSerializable("flash", flash);
            fragment.setArguments(args);
            
            return fragment;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loading, empty-uri and failure all fall back to default_bg, with memory and disk
            // caching.
            mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_bg)
            .showImageForEmptyUri(R.drawable.default_bg)
            .showImageOnFail(R.drawable.default_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
            // Reads back the flash stored by getItem; onCreateView relies on it being set here.
            mFindFlash = (DiscoveryBean.Body.FindFlash) getArguments().getSerializable("flash");
        }
        @Override
        public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.new_find_section_pager, null, false);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_rec_item_bg);
            TextView tv = (TextView) v.findViewById(R.id.tv_rec_title);
            TextView tv1 = (TextView) v.findViewById(R.id.tv_rec_location);
            ImageView overlay = (ImageView) v.findViewById(R.id.iv_rec_overlay);
            // Both texts start visible. The non-section branch below hides the location line
            // again.
            tv.setVisibility(View.VISIBLE);
            tv1.setVisibility(View.VISIBLE);

            // A section flash shows the section title and the name of its first POI, so that POI
            // list must not be empty. If the section is null, the texts and overlay are left as
            // the layout set them. Every other type hides the overlay and location and blanks the
            // title.
            if (mFindFlash.pContentType == 1){
            	if (mFindFlash.pSection != null) {
            		tv.setText(mFindFlash.pSection.pTitle);
            		tv1.setText(mFindFlash.pSection.pPoiList.get(0).pName);
            		tv1.setVisibility(View.VISIBLE);
            		overlay.setVisibility(View.VISIBLE);
            	} 
            } else {
            	overlay.setVisibility(View.GONE);
            	tv.setText("");
            	tv1.setText("");
            	tv1.setVisibility(View.GONE);
            }
            // The picture is loaded for every content type, from the flash's own pPicUrl.
            ImageLoader.getInstance().displayImage(mFindFlash.pPicUrl, iv, mOptions);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                	// Logged on every click, even when the routing below opens nothing.
                	MobclickAgent.onEvent(getActivity(), "v25_discover_flash_click");
                    Intent intent = new Intent();
                    // Type 1 opens the section (nothing happens if pSection is null) and type 3 opens the
                    // goods. Any other type uses the first nonzero id in this order: section,
                    // article, tag, user, goods. If none is set, a non-empty url opens the web
                    // view; otherwise the click does nothing. url must not be null.
                    if (mFindFlash.pContentType == 1){
                        if (mFindFlash.pSection != null) {
                            intent.setClass(getActivity(), DetailActivity.class);
                            intent.putExtra("section_id", mFindFlash.pSection.pSectionId);
                            startActivity(intent);
                        }
                    } else if (mFindFlash.pContentType == 3){
                        
                        intent.setClass(getActivity(), GoodsActivity.class);
                        // Type 3 reads the id from the nested pGoods object, which must be
                        // present; the fallback branch uses the flat pGoodsId field instead.
                        intent.putExtra("goods_id", mFindFlash.pGoods.pGoodsId);
                        startActivity(intent);
                    } else {
                        if (mFindFlash.pSectionId != 0) {
                            intent.setClass(getActivity(), DetailActivity.class);
                            intent.putExtra("section_id", mFindFlash.pSectionId);
                            startActivity(intent);
                        } else if (mFindFlash.pArticeId != 0) {
                            intent.setClass(getActivity(), ArticleActivity.class);
                            intent.putExtra("article_id", mFindFlash.pArticeId);
                            startActivity(intent);
                        } else if (mFindFlash.pTagId != 0) {
                            intent.setClass(getActivity(), TagActivity.class);
                            intent.putExtra("tagId", mFindFlash.pTagId);
                            startActivity(intent);
                        } else if (mFindFlash.pUserId != 0) {
                            // The user page is opened through Helper, so the intent built above is
                            // not used here.
                            Helper.cmJumpUserCenter(getActivity(), null, mFindFlash.pUserId);
                        } else if (mFindFlash.pGoodsId != 0) {
                            intent.setClass(getActivity(), GoodsActivity.class);
                            intent.putExtra("goods_id", mFindFlash.pGoodsId);
                            startActivity(intent);
                        } else if (!mFindFlash.url.equals("")) {
                            intent.setClass(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", mFindFlash.url);
                            // The web view receives type 1 and the app name as its title.
                            intent.putExtra("type", 1);
                            intent.putExtra("title",getResources().getString(R.string.app_name));
                            startActivity(intent);
                        }
                    }
                }
            });
            
            
            return v;
        }
        
    }
}
