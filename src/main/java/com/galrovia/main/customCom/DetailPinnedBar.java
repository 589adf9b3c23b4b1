/*
 * Three-tab bar whose tabs each show an indicator line only while selected. The tab containers
 * come from detail_pinnedbar and are moved into this layout. A tap on a container or on its line
 * image shows that tab's line, hides the other two and reports the index 0, 1 or 2 to the listener
 * given to setListener.
 */
package com.galrovia.main.customCom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrovia.main.R;
import com.galrovia.main.utils.CmInterface;

import java.util.ArrayList;

public class DetailPinnedBar extends LinearLayout {
    private LinearLayout rootView;
    private LayoutInflater mInflater;
    private CmInterface.onPinnedBarClick mListener;
    private ArrayList<ImageView> mPinnedBarList;
    private Context mContext;

    public DetailPinnedBar(Context context, AttributeSet attr) {
        super(context, attr);
        this.mContext = context;
        initLayout();
    }

    public void setListener(CmInterface.onPinnedBarClick l) {
        mListener = l;
    }

    private void initLayout() {

        mInflater = LayoutInflater.from(mContext);
        removeAllViews();
        rootView = (LinearLayout)mInflater.inflate(R.layout.detail_pinnedbar, null);

        final ImageView category = (ImageView)rootView.findViewById(R.id.iv_category_line);
        final ImageView zone = (ImageView)rootView.findViewById(R.id.iv_loc_line);
        final ImageView evaluate = (ImageView)rootView.findViewById(R.id.iv_evaluate_line);

        category.setOnClickListener(new txListener(0));
        zone.setOnClickListener(new txListener(1));
        evaluate.setOnClickListener(new txListener(2));

        final LinearLayout category_can = (LinearLayout)rootView.findViewById(R.id.ll_category);
        category_can.setOnClickListener(new txListener(0));
        final LinearLayout zone_can = (LinearLayout)rootView.findViewById(R.id.ll_loc);
        zone_can.setOnClickListener(new txListener(1));
        final LinearLayout evaluate_can = (LinearLayout)rootView.findViewById(R.id.ll_evaluate);
        evaluate_can.setOnClickListener(new txListener(2));

        mPinnedBarList = new ArrayList<ImageView>();
        mPinnedBarList.clear();
        mPinnedBarList.add(category);
        mPinnedBarList.add(zone);
        mPinnedBarList.add(evaluate);
        
        // Tab 0 starts out selected.
        refreshBarState(0);
        // Emptying the inflated root detaches the three containers, because a view that still has
        // a parent cannot be added to this layout.
        rootView.removeAllViews();
        addView(category_can);
        addView(zone_can);
        addView(evaluate_can);
        
       
    }
    
    /**
     * 更新ImageView
     * @param index:必须为0,1,2
     */
    public void refreshBarState(int index) {
        // An index outside 0 to 2 matches no entry and hides all three lines.
        for (int i = 0; i < mPinnedBarList.size(); i++) {
            if (index == i) {
                mPinnedBarList.get(i).setVisibility(View.VISIBLE);
            } else {
                mPinnedBarList.get(i).setVisibility(View.GONE);
            }
        }
    }

    public class txListener implements View.OnClickListener {

        private int index = 0; // 0 分类， 1 所在地 ，2 评价

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            
            refreshBarState(index);
            // The lines update before the callback; mListener has to be set before the first tap
            // arrives here.
            mListener.pinnedBarCallBack(index);
        }
    }
}
