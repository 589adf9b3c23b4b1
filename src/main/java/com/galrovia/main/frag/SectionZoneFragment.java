/*
 * Shows a grid of area tags for a section, loaded over the network with Volley, and reports the
 * tapped tag to a bar-click listener under FRAG_ID04 before hiding itself. getItem stores the
 * section params as arguments, onCreate reads them and builds the adapter, and onCreateView
 * inflates the layout and runs initView, then initData, then loadData. loadData shows a rotating
 * loading icon and posts the params as JSON; on success the adapter gets the area list plus an
 * extra tag with id -1, and on a Volley error a refresh button replaces the grid and retries the
 * load. Cancel reports a null tag with the flag true.
 */
package com.galrovia.main.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.AreaGridAdapter;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.CharacterTagBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;

public class SectionZoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sent as the first argument of every refreshByFilter call from this panel; its value 5
     * differs from the sort panel's 2.
     */
    public static final int  FRAG_ID04 = 5;
    private View             mParentView;
    private AreaGridAdapter  mZoneAdapter;
    private GridView         mGridView;
    private CmInterface.onBarClick mBarListener;
    /**
     * Read from the arguments in onCreate, so the fragment must be created through getItem.
     */
    private Params.SectionList mParam;

    private RelativeLayout   mBg;
    private RelativeLayout   mRefreshCon;
    private LinearLayout     mRefreshBtnLL;
    private TextView         mRefreshBtn;
    private ImageView        mIvLoading;
    private Animation        mRotateAnim;
    
    private FragmentManager  mFragmentManager;

    
    public void setOnBarClickListener(CmInterface.onBarClick listener) {
        this.mBarListener = listener;
    }

    /**
     * Arguments stored in a Bundle are restored when the framework re-creates the fragment, which
     * plain constructor arguments would not be.
     */
    public static Fragment getItem(Params.SectionList param) {
        SectionZoneFragment fragment = new SectionZoneFragment();
        Bundle args = new Bundle();
        args.putSerializable("params", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParam = (Params.SectionList) getArguments().getSerializable("params");
        // The adapter is created once per fragment instance, while onCreateView may run again;
        // each view re-creation attaches this same adapter.
        mZoneAdapter = new AreaGridAdapter(getActivity(), false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be ready before initView, because initView leads straight into loadData, and
        // showLoading starts this animation at once.
        mRotateAnim = Helper.getAnimation(getActivity());
        mParentView = inflater.inflate(R.layout.search_area_frag, container, false);
        initView();
        return mParentView;
    };

    private void initView() {
        LinearLayout cancelBtn = (LinearLayout) mParentView.findViewById(R.id.ll_cancel);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(this);
        mGridView = (GridView) mParentView.findViewById(R.id.gv_find_zone);
        mBg = (RelativeLayout) mParentView.findViewById(R.id.rl_zone_con);
        mBg.setBackgroundResource(R.drawable.gaosi_bg2);
        mRefreshCon = (RelativeLayout) mParentView.findViewById(R.id.rl_refresh);
        // Clears the refresh container's own background so the background set on mBg shows behind
        // the loading and refresh views.
        mRefreshCon.setBackgroundResource(0);
        mIvLoading = (ImageView) mParentView.findViewById(R.id.iv_loading);
        mRefreshBtnLL = (LinearLayout) mParentView.findViewById(R.id.ll_refresh_btn_con);
        mRefreshBtn = (TextView) mParentView.findViewById(R.id.tv_refresh_btn);
        mRefreshBtn.setOnClickListener(this);
        // Runs last because loadData toggles the visibility of every view found above.
        initData();
    }

    private void initData(){
        // The adapter is attached before loadData so that updateUI only has to fill it.
        mGridView.setAdapter(mZoneAdapter);
        setListener();
        loadData();
    }
    
    private void setListener() {
        // consume touches so they don't reach the views underneath
        mParentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is cast to Tag; the extra entry added in updateUI reports
                // pTagId -1.
                Tag  tag = (Tag) parent.getAdapter().getItem(position);
                mBarListener.refreshByFilter(FRAG_ID04, tag, false);
                closeSelf();
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
    }

    private void loadData() {
        showLoading(true);
        // The body is the JSON from getParams, wrapped by API.getParamsV25; Volley calls both
        // listeners on the main thread, so they may touch views directly.
        GsonRequest<CharacterTagBean> request = new GsonRequest<CharacterTagBean>("http://api.example/v2/section/grouptaglist",
                API.getParamsV25(getParams()), CharacterTagBean.class, new Response.Listener<CharacterTagBean>() {

                    @Override
                    public void onResponse(CharacterTagBean resp) {
                        showLoading(false);
                        // A null or unsuccessful response only hides the loading view; the refresh
                        // state is shown for Volley errors alone.
                        if(resp != null  && resp.isSuccess()){
                            updateUI(resp);
                        } 
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The order matters: showLoading(false) hides mRefreshCon, and showRefresh
                        // then shows it again with only the refresh button and no grid.
                        showLoading(false);
                        showRefresh();
                    }
                });
        query(request);
    }

    private void updateUI(CharacterTagBean resp) {
        // This extra tag is added after setData fills the adapter with the server's area list.
        Tag allCity = new Tag();
        allCity.pTagName = "全城";
        allCity.pTagId = -1;
        mZoneAdapter.setData(resp.body.pAreaList);
        mZoneAdapter.insertHead(allCity);
    }

    private String getParams() {
        // tag_id is changed on the object from clone() while the check reads mParam; for example,
        // when cat_type is not "tag", a tag_id of "7" is sent as "-1". cat_type must not be null,
        // because equals is called on it.
        Params.SectionList tempParam = mParam.clone();
        if(!mParam.cat_type.equals("tag")){
            tempParam.tag_id ="-1";
        }
        Gson gson = new Gson();
        return gson.toJson(tempParam);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.ll_cancel:
                    // Cancel reports a null tag with the flag true, then hides the panel.
                    mBarListener.refreshByFilter(FRAG_ID04, null, true);
                    closeSelf();
                    break;
                case R.id.tv_refresh_btn:
                    // Retrying runs the whole load again, so the grid is hidden and the spinner
                    // shows until the new response arrives.
                    loadData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the refresh button in place of both the spinner and the grid.
     */
    protected void showRefresh() {
        mRefreshCon.setVisibility(View.VISIBLE);
        mIvLoading.setVisibility(View.GONE);
        mRefreshBtnLL.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
    }

    /**
     * When isShow is true, the grid is hidden and the icon spins; clearAnimation before
     * startAnimation restarts the rotation if it was already running. When false, the grid shows
     * and the whole refresh container is hidden.
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            mGridView.setVisibility(View.GONE);
            mRefreshCon.setVisibility(View.VISIBLE);
            mIvLoading.setVisibility(View.VISIBLE);
            mRefreshBtnLL.setVisibility(View.GONE);
            mIvLoading.clearAnimation();
            mIvLoading.startAnimation(mRotateAnim);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            mIvLoading.clearAnimation();
            mRefreshCon.setVisibility(View.GONE);
            mIvLoading.setVisibility(View.GONE);
            mRefreshBtnLL.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Hides rather than removes the panel, so the loaded grid is kept for the next time it is
     * shown; a nested fragment uses its parent's child manager.
     */
    private void closeSelf() {
        if (getParentFragment() == null) {
            mFragmentManager = getActivity().getSupportFragmentManager();
        } else {
            mFragmentManager = getParentFragment().getChildFragmentManager();
        }
        mFragmentManager.beginTransaction().hide(this).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }
}
