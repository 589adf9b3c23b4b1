/*
 * Shows a sort panel with three options (newest, nearest, hottest) and a cancel area, reports the
 * choice to a bar-click listener under FRAG_ID02, then hides itself. onClick first resets all
 * three options to their normal icon and white text, then highlights only the tapped one and sends
 * a Tag whose id is 0, 1 or 2. Cancel instead sends a null tag with the last flag true. The
 * listener must be set through setOnBarClickListener before any click, because onClick calls it
 * without a null check.
 */
package com.galrovia.main.frag;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;

public class SectionSortFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed as the first argument of every refreshByFilter call from this panel, so the listener
     * can tell it apart from the zone panel, which uses 5.
     */
    public static final int FRAG_ID02 = 2;
    private View mParentView;
    private TextView            mNewTv;
    private TextView            mNearTv;
    private TextView            mHotTv;
    /**
     * Holds whichever manager closeSelf last resolved; it is looked up again on every close rather
     * than cached.
     */
    private FragmentManager     FragmentManager;
    private CmInterface.onBarClick mBarListener;
    protected int               mSelectPos;
    private LinearLayout        cancelBtn;

    public void setOnBarClickListener(CmInterface.onBarClick t) {
        this.mBarListener = t;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment framework adds the returned view to the
        // container itself.
        mParentView = inflater.inflate(R.layout.nearby_sort_frag, container, false);
        // consume touches so they don't reach the views underneath
        mParentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mNewTv = (TextView) mParentView.findViewById(R.id.tv_new);
        mNearTv = (TextView) mParentView.findViewById(R.id.tv_near);
        mHotTv = (TextView) mParentView.findViewById(R.id.tv_hot);
        cancelBtn = (LinearLayout) mParentView.findViewById(R.id.ll_cancel);
        mNewTv.setOnClickListener(this);
        mNearTv.setOnClickListener(this);
        mHotTv.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        return mParentView;
    };

    /**
     * Hides rather than removes, so the view and its highlight survive for the next time the panel
     * is shown. A top-level fragment uses the activity's manager; a nested one uses its parent's
     * child manager.
     */
    private void closeSelf() {
        if (getParentFragment() == null) {
            FragmentManager = getActivity().getSupportFragmentManager();
        } else {
            FragmentManager = getParentFragment().getChildFragmentManager();
        }
        FragmentManager.beginTransaction().hide(this).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    /**
     * Pairs a display name with an icon resource id; both fields are public and can also be
     * changed through the setters.
     */
    public static class Recommend {

        public String pName;
        public int    pIcon;

        public Recommend(String _name, int resid) {
            this.pName = _name;
            this.pIcon = resid;
        }

        public void setpName(String pName) {
            this.pName = pName;
        }

        public void setpIcon(int pIcon) {
            this.pIcon = pIcon;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // Cancel leaves the current highlight as it is, so the last chosen option still shows
        // highlighted when the panel is shown again.
        if (v.getId() == R.id.ll_cancel) {
            mBarListener.refreshByFilter(FRAG_ID02, null, true);
        } else {
            // Resetting all three before highlighting keeps exactly one option highlighted;
            // without it, an earlier choice would stay green next to the new one.
            mNewTv.setCompoundDrawables(Helper.getTextViewIcon(getActivity(), R.drawable.nearby_fitler_latest_normal), null, null,
                    null);
            mNewTv.setTextColor(getResources().getColor(R.color.white));
            mNearTv.setCompoundDrawables(Helper.getTextViewIcon(getActivity(), R.drawable.nearby_filter_nearby_normal), null, null,
                    null);
            mNearTv.setTextColor(getResources().getColor(R.color.white));
            mHotTv.setCompoundDrawables(Helper.getTextViewIcon(getActivity(), R.drawable.nearby_fitler_hot_normal), null, null, null);
            mHotTv.setTextColor(getResources().getColor(R.color.white));
            // A fresh Tag is built on each tap, for example tapping tv_near sends pTagId 1 with
            // the nearest string as its name.
            Tag tag = new Tag();
            switch (v.getId()) {
                case R.id.tv_new:
                    tag.pTagId = 0;
                    tag.pTagName = getResources().getString(R.string.newest);
                    mBarListener.refreshByFilter(FRAG_ID02, tag, false);
                    mNewTv.setCompoundDrawables(Helper.getTextViewIcon(getActivity(), R.drawable.nearby_fitler_latest_green), null, null,
                            null);
                    mNewTv.setTextColor(getResources().getColor(R.color.app_base));
                    break;
                case R.id.tv_near:
                    tag.pTagId = 1;
                    tag.pTagName = getResources().getString(R.string.nearest);
                    mBarListener.refreshByFilter(FRAG_ID02, tag, false);
                    mNearTv.setCompoundDrawables(Helper.getTextViewIcon(getActivity(), R.drawable.nearby_filter_nearby_green), null,
                            null, null);
                    mNearTv.setTextColor(getResources().getColor(R.color.app_base));
                    break;
                case R.id.tv_hot:
                    tag.pTagId = 2;
                    tag.pTagName = getResources().getString(R.string.hotest);
                    mBarListener.refreshByFilter(FRAG_ID02, tag, false);
                    mHotTv.setCompoundDrawables(Helper.getTextViewIcon(getActivity(), R.drawable.nearby_fitler_hot_green), null, null,
                            null);
                    mHotTv.setTextColor(getResources().getColor(R.color.app_base));
                    break;
                default:
                    break;
            }
        }
        // Runs for cancel and for every option, so any click on this panel closes it.
        closeSelf();
    }

}
