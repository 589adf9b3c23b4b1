/*
 * Mirrors a ViewPager as a horizontally scrollable row of TextView tabs. setViewPager adds a page
 * listener and builds one tab per adapter page, titled with getPageTitle; a tab tap sets the
 * pager's page, the page listener marks that tab selected, and onDraw paints a 2 dp bar under the
 * current tab. Tabs are rebuilt only by setViewPager, setShowTabSpace and setTextColorStateList,
 * so a later change in the adapter's page count shows only after one of them runs.
 */
package com.galrovia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, titled with the adapter's page titles: a tap shows the page,
 * the current page's tab is selected and underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint indicator = new Paint();
    private ViewPager pager;
    private boolean showTabSpace = true;
    private int textColorsId;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the inner row to the strip's width, which the weighted equal-width layout
        // needs.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this turns it on for the indicator.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(Color.parseColor("#16cfd0"));
    }

    /** With space, tabs keep their own width; without, they share the strip's width evenly. */
    public void setShowTabSpace(boolean showTabSpace) {
        this.showTabSpace = showTabSpace;
        buildTabs();
    }

    public void setTextColorStateList(int resId) {
        textColorsId = resId;
        buildTabs();
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Each call adds another page listener to the pager it is given.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        buildTabs();
    }

    private void buildTabs() {
        // Setters called before setViewPager only store their value; the tabs are built once a
        // pager is set.
        if (pager == null) {
            return;
        }
        tabs.removeAllViews();
        // 12 dp of side padding in pixels, e.g. 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            if (textColorsId != 0) {
                // Colors come from a state list, which is why select sets each tab's selected
                // state.
                tab.setTextColor(getResources().getColorStateList(textColorsId));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // With space each tab wraps its text; without, width 0 and weight 1 give every tab an
            // equal share.
            tabs.addView(tab, showTabSpace ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the pager's current page at once, since no page change event fires for it.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The current page is read at draw time; an index with no tab makes getChildAt return
        // null, and nothing is drawn.
        View tab = pager == null ? null : tabs.getChildAt(pager.getCurrentItem());
        if (tab != null) {
            // The bar is 2 dp tall, at the strip's bottom edge.
            int height = (int) (2 * getResources().getDisplayMetrics().density);
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicator);
        }
    }
}
