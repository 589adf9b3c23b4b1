/*
 * Splits a tag list into pages of up to four tags and serves each page as a fragment holding a
 * grid, over an endless pager. setData replaces the tags, and POSITION_NONE makes the pager
 * rebuild every page. getItem cuts the page's slice and hands a copy to DiscoveryTagFragment
 * through its arguments. The fragment shows the tags in a grid that opens TagActivity on a click
 * and does not scroll when dragged. getItemCount gives the real page count, stored in mNum.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galrovia.main.R;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.ui.TagActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TagStatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Copied into by setData; getItem slices it on every call.
     */
    public List<Tag> mData = new ArrayList<Tag>();
    /**
     * Last result of getItemCount; it is updated only when that method runs.
     */
    public int mNum;

    public TagStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<Tag> data) {
        mData.clear();
        mData.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be rebuilt after setData, so no page keeps an old slice.
        return POSITION_NONE;
    }

    

    @Override
    public Fragment getItem(int position) {
        // Page p starts at 4p mod size, since 4+4*(p-1) equals 4p. With 10 tags, page 2 covers 8
        // to 10 (2 tags) and page 3 wraps to 2 to 6. Page 0 and an empty list never divide; an
        // empty list gives an empty page.
        int componentStartIndex = (position == 0 || mData.isEmpty()) ? 0 : (4+4*(position-1))%mData.size();
        // The end is clamped to the size and does not wrap, so a page near the end may hold fewer
        // than four tags. With 3 tags, page 0 ends at 3.
        int componentEndIndex = (position == 0) ? 4 : (componentStartIndex+4);
        if (componentEndIndex > mData.size()) {
            componentEndIndex = mData.size();
        }
        ArrayList<Tag> componentInCurrentPage = new ArrayList<Tag>();
        // The slice is copied into a new ArrayList, the type the fragment casts its argument back
        // to.
        componentInCurrentPage.addAll(mData.subList(componentStartIndex, componentEndIndex));
        return DiscoveryTagFragment.getItem(position, componentInCurrentPage);
    }
    
    /**
     * Ceiling of size divided by 4: 10 tags give 3 pages, 8 give 2 and none give 0.
     */
    public int getItemCount(){
    	mNum = 0;
    	int size = mData.size();
    	while(size > 0){
    		mNum++;
    		if(size >= 4){
    			size -= 4;
    		} else {
    			// A final group of fewer than four tags still counts as one page.
    			size -= size;
    		}
    	}
        return mNum;
    }
    
    @Override
    public int getCount() {
    	// Endless even with no tags; getItem then returns empty pages.
    	return Integer.MAX_VALUE;
    }
    
    public static class DiscoveryTagFragment extends Fragment{
        
        private ArrayList<Tag> mTags = new ArrayList<Tag>();
        private DiscoverTagAdapter mAdapter;
        private GridView mGv;
        
        /**
         * Only the tag list is stored in the arguments; the position is not put in the bundle.
         */
        public static Fragment getItem(int position, ArrayList<Tag> componentInCurrentPage){
            DiscoveryTagFragment fragment = new DiscoveryTagFragment();
          
            Bundle args = new Bundle();
            args.putSerializable("tags", componentInCurrentPage);
            fragment.setArguments(args);
            
            return fragment;
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads back the list that getItem stored under "tags".
            mTags = (ArrayList<Tag>) getArguments().getSerializable("tags");
            
        }
        @Override
        public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState) {
            final Context cx = getActivity();
            View v = inflater.inflate(R.layout.new_find_tag_pager, null, false);
            mGv = (GridView) v.findViewById(R.id.gv_find_tag);
            // A fresh grid adapter is built each time the view is created, filled with this page's
            // tags.
            mAdapter = new DiscoverTagAdapter(cx);
            mAdapter.append(mTags);
            mGv.setAdapter(mAdapter);
            mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int pos, long id) {
                    MobclickAgent.onEvent(getActivity(), "v25_discover_tag_click");
                    // The tag is read from the grid's own adapter, and the activity context
                    // captured at view creation starts TagActivity.
                    Tag item = (Tag) parent.getAdapter().getItem(pos);
                    Intent intent = new Intent();
                    intent.setClass(cx, TagActivity.class);
                    intent.putExtra("tagId", item.pTagId);
                    cx.startActivity(intent);
                }
            });
            
            
            mGv.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes ACTION_MOVE, which is 2, so a drag does not scroll the grid. Other
                    // actions pass through, so item clicks still work.
                    return 2 == event.getAction();
                }
            });
            return v;
        }
        
    }
}
