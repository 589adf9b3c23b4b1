/*
 * Lets the user review a section and place, whose ids come from the launch extras and default to
 * 0. A smile or cry button chooses a positive or negative review. The choice hides the chooser and
 * cancel row and shows the container, which then holds an EvaluateFragment built with that choice
 * and both ids.
 */
package com.galrovia.main.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.frag.EvaluateFragment;
import com.umeng.analytics.MobclickAgent;

public class EvaluateActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout mCancel;
    private TextView mSmileBtn;
    private TextView mCryBtn;
    private RelativeLayout mChooseMainView;
    private FrameLayout mFrame;
    private int mSectionId;
    private int mPoiId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_main);
        if (this.getIntent() != null) {
            // getExtras() is used without a null check, so a launch intent with no extras would
            // throw here.
            mSectionId = this.getIntent().getExtras().getInt("section_id", 0);
            mPoiId = this.getIntent().getExtras().getInt("poi_id", 0);

        }
        this.mCancel = (LinearLayout) findViewById(R.id.ll_cancel);
        this.mSmileBtn = (TextView) findViewById(R.id.tv_smile);
        this.mCryBtn = (TextView) findViewById(R.id.tv_cry);
        this.mChooseMainView = (RelativeLayout) findViewById(R.id.fl_chose_evaluate);
        this.mFrame = (FrameLayout) findViewById(R.id.fl_container);

        mCancel.setOnClickListener(this);
        mSmileBtn.setOnClickListener(this);
        mCryBtn.setOnClickListener(this);

    }

    private void changeFragment(Fragment targetFrag) {

        this.getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, targetFrag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_cancel:
            finish();
            break;
        case R.id.tv_smile:

            showFrag(true);
            // The boolean passed is true for the smile button and false for the cry button; both
            // cases share the same ids.
            Fragment fm = EvaluateFragment.getItem(true, mSectionId, mPoiId);
            changeFragment(fm);

            break;

        case R.id.tv_cry:

            showFrag(true);
            fm = EvaluateFragment.getItem(false, mSectionId, mPoiId);
            changeFragment(fm);

            break;

        default:
            break;
        }

    }

    /**
     * true hides the chooser and cancel row and shows the container; false shows the chooser and
     * hides the container, but it leaves the cancel row's visibility unchanged.
     */
    public void showFrag(boolean isShow) {
        if (isShow) {
            mCancel.setVisibility(View.GONE);
            this.mChooseMainView.setVisibility(View.GONE);
            this.mFrame.setVisibility(View.VISIBLE);
        } else {
            this.mChooseMainView.setVisibility(View.VISIBLE);
            this.mFrame.setVisibility(View.GONE);
        }

    }
}
