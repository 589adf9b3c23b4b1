/*
 * Builds a flow layout of tag chips loaded by HotTagDataSource, where one tap selects a chip and
 * reports its HotTag. The constructor starts the load at once. onDataLoaded then adds a fixed "全部"
 * chip followed by one chip per tag in response order, and records each chip in tagViews.
 * setSelectedState walks tagViews to make the chosen chip bold and teal (#16CFD0) and the rest
 * plain grey (#666666). Clicks reach TagClickListener only if one has been set through
 * setOnTagClickListener; the "全部" chip reports a new HotTag carrying only that name.
 */
package com.galrovia.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.HotTag;
import unnamed.HotTagDataSource;
import unnamed.HotTagList;

public class DiscoveryHotTagListView extends FlowLayout implements DataCallback{

    private ArticleRequest dataSource;
    private ArticleDetailLoader presenter;
    private Context context;
    /**
     * Holds the chips in display order with "全部" first; setSelectedState restyles only the chips
     * in this list.
     */
    private ArrayList<TextView> tagViews;

    public DiscoveryHotTagListView(Context context) {
        super(context);
        this.context = context;
        tagViews = new ArrayList<TextView>();
        dataSource = new HotTagDataSource();
        presenter = new ArticleDetailLoader(this, dataSource);
        // Loading begins as soon as the view is constructed; chips appear only when onDataLoaded
        // runs.
        presenter.load();
    }

    @Override
    public void onDataLoaded(ApiResponse data) {
        // A null response leaves the layout as it is, with no chips added.
        if (data == null)
            return;

        ArrayList<HotTag> hotTagList = ((HotTagList)data).tags;
        final TextView allView = new TextView(context);
        allView.setText("全部");
        int padding_in_dp = 12;
        // 12 dp is converted to pixels and then to sp for the text size, and every chip shares
        // that size.
        final int padding_in_px = AppContext.dpToPx(AppContext.getInstance().getActivity(), padding_in_dp);
        final int textSize = AppContext.pxToSp(AppContext.getInstance().getActivity(), padding_in_px);
        allView.setTextSize(textSize);
        allView.setTextColor(Color.parseColor("#666666"));

        // Chip padding is 5 dp on the left, right and bottom and 4 dp on top, the same for every
        // chip below.
        final int padding_in_dp2 = 5;  // 5 dps
        final int padding_in_px2 = AppContext.dpToPx(AppContext.getInstance().getActivity(), padding_in_dp2);
        final int padding_in_dp3 = 4;  // 4 dps
        final int padding_in_px3 = AppContext.dpToPx(AppContext.getInstance().getActivity(), padding_in_dp3);
        allView.getPaint().setFakeBoldText(true);
        allView.setGravity(Gravity.CENTER);
        allView.setBackgroundResource(R.drawable.category_label_background);
        allView.setPadding(padding_in_px2, padding_in_px3, padding_in_px2, padding_in_px2);

        // The "all" chip's LayoutParams: margins 8 dp left and top. Each chip below gets its own copy,
        // since FlowLayout keeps a chip's place in its LayoutParams.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = AppContext.dpToPx(context, 8);
        layoutParams.topMargin = AppContext.dpToPx(context, 8);

        addView(allView, layoutParams);
        // tagViews is cleared before the "全部" chip goes in, so selection covers only the chips
        // added by this call.
        tagViews.clear();
        tagViews.add(allView);
        allView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                setSelectedState(allView);

                if(tagClickListener != null){
                    // The "全部" chip has no HotTag of its own; receivers get one whose name is "全部"
                    // and whose other fields keep their defaults.
                    HotTag tag = new HotTag();
                    tag.name = "全部";
                    tagClickListener.onTagClick(tag);
                }
            }
        });

        // Each pass captures its own final tag and view, so each click handler reports its own
        // tag.
        for(int i = 0; i < hotTagList.size(); i ++){
            final HotTag tag = hotTagList.get(i);
            final TextView tagView = new TextView(context);
            tagView.setTextColor(Color.parseColor("#666666"));
            tagView.setBackgroundResource(R.drawable.category_label_background);
            tagView.setText(tag.name);
            tagView.setGravity(Gravity.CENTER);
            tagView.setPadding(padding_in_px2, padding_in_px3, padding_in_px2, padding_in_px2);
            tagView.setTextSize(textSize);
            // Width and height are copied from the "全部" params (wrap content), with 8 dp left and
            // top margins and none on the right or bottom.
            LayoutParams tagParams = new LayoutParams(layoutParams.width, layoutParams.height);
            tagParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, 0, 0);
            addView(tagView, tagParams);
            tagViews.add(tagView);

            tagView.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    tagView.getPaint().setFakeBoldText(true);
                    tagView.setText(tag.name);
                    // Restyles every chip so that this one is the only highlighted chip.
                    setSelectedState(tagView);

                    allView.getPaint().setFakeBoldText(true);
                    allView.setTextColor(Color.parseColor("#666666"));

                    if(tagClickListener != null){
                        tagClickListener.onTagClick(tag);
                    }
                }
            });
        }
    }

    /**
     * One pass over tagViews: the view that is the same object as tagView gets bold teal text, and
     * every other chip gets plain grey text. Passing a TextView that is not in the list leaves all
     * chips grey and plain.
     */
    public void setSelectedState(TextView tagView){
        for(int i = 0; i < tagViews.size(); i ++){
            TextView view = tagViews.get(i);
            if(view != tagView){
                view.getPaint().setFakeBoldText(false);
                view.setTextColor(Color.parseColor("#666666"));
            }else{
                view.getPaint().setFakeBoldText(true);
                view.setTextColor(Color.parseColor("#16CFD0"));
            }
        }
    }

    /**
     * Null until setOnTagClickListener is called; chip clicks still restyle the chips without it.
     */
    private TagClickListener tagClickListener;

    public static interface TagClickListener {
        public void onTagClick(HotTag tag);
    }

    public void setOnTagClickListener(TagClickListener listener){
        this.tagClickListener = listener;
    }
}
