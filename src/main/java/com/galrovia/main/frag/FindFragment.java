/*
 * Shows a discovery screen with two grids, categories and zones, both filled from one network
 * request for the current city. A tap in either grid is turned into filter values that are
 * serialized to JSON and passed to the list screen. onCreate builds both adapters with tap
 * callbacks that write into the shared mParam and read the shared mBean. onCreateView inflates the
 * layout and binds the views, and onResume runs the request only once per instance. The fragment
 * also listens for unread-message changes between onCreateView and onDestroy to toggle a red dot
 * in the title bar.
 */
package com.galrovia.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.ResideMenu.ResideMenu;
import com.galrovia.main.adapter.FindGridAdapter;
import com.galrovia.main.customCom.CusNoScrollGridView;
import com.galrovia.main.utils.API;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.FindBean;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.ui.FindActivity;
import com.galrovia.main.ui.FindFitlerSubActivity;
import com.galrovia.main.ui.MainActivity;
import com.galrovia.main.ui.SearchActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.LogUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FindFragment extends BaseFragment implements View.OnClickListener, CmInterface.onCheckNewMessageListener{

    //Fragment的根布局
    private View mParentView;
    //发现页的滚动区域
    private View mFindView;
    /**
     * Category grid adapter; its position 0 is an extra "all categories" entry, so category list
     * indexes are shifted by one (see the tap handler in onCreate).
     */
    private FindGridAdapter mCatAdapter;
    private FindGridAdapter mZoneAdapter;
    private CusNoScrollGridView gv_find_category;
    private CusNoScrollGridView gv_find_zone;
    /**
     * One filter object reused for every tap; each path into jumpFindPage sets the same seven
     * fields, so values from an earlier tap are always overwritten.
     */
    private Params.Find4ActExtras mParam;
    private MainActivity mAct;
    private ResideMenu mResideMenu;
    /**
     * 标题栏右侧的搜索按钮
     */
    private TextView mRightBtn;
    /**
     * Set only by a successful response in loadFindData; until then it keeps its default null.
     */
    private FindBean.Body mBean;
    private final Gson mGson = new Gson();
    private ImageView mReadDot;
    /**
     * Makes onResume load data only on the first resume of this instance; later resumes keep the
     * grids as they are.
     */
    private boolean isFirst = true;
    public ScrollView v;
    
    /**
     * The discovery request sends only the city, read from App.getCurrentCity() at call time.
     */
    private Map<String, String> getFindParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", App.getCurrentCity());
        return params;
    }

    /**
     * Shows progress, sends the request through query(), and hides progress on both success and
     * error. An ok response is stored in the FindBean singleton; the category adapter gets the
     * singleton, the zone adapter gets the raw body. A non-ok or null response leaves both
     * adapters unchanged.
     */
    private void loadFindData() {
        showProgress("");
        GsonRequest<FindBean> data = new GsonRequest<FindBean>(
                "http://api.example/v2/discover/city", API.getParams(getFindParams()),
                FindBean.class, new Response.Listener<FindBean>() {

                    @Override
                    public void onResponse(FindBean response) {
                        hideProgress();
                        if (response != null && response.isOk()) {
                            // The singleton is initialised first so mBean refers to the populated
                            // instance that the tap handlers read.
                            FindBean.getInstance().init(response.body);
                            FindFragment.this.mBean = FindBean.getInstance();
                            mCatAdapter.setData(mBean);
                            mZoneAdapter.setData(response.body);
                            mZoneAdapter.notifyDataSetChanged();
                            mCatAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                    }
                });
        query(data);

    }

    /**
     * Adapters are created here, before any view exists, so that initData in onCreateView only has
     * to attach them.
     */
    @Override
    /**
     * 创建Fragment
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParam = new Params.Find4ActExtras();
        mCatAdapter = new FindGridAdapter(false, getActivity(), new CmInterface.onRefreshByFilter() {

            @Override
            public void refresh(int position) {
                MobclickAgent.onEvent(getActivity(), "find_CatClick");
                Intent intent = new Intent();
                intent.setClass(getActivity(), FindFitlerSubActivity.class);
                LogUtils.d("ssss" + position);
                // 第一项为全部分类,直接跳转到发现列表页面
                if (position == 0) {
                    // Position 0 clears every filter to -1 and sorts by SORTWAY[2], then opens the
                    // list directly.
                    mParam.catid = -1 + "";
                    mParam.childcatid = (-1) + "";
                    mParam.catName = "分类";
                    mParam.sortway = CmConstant.SORTWAY[2];
                    mParam.sortName = "最热";
                    mParam.areaid = -1 + "";
                    mParam.areaName = "地区";
                    jumpFindPage();
                }
                // 判断是否有二级菜单
                else if (mBean.getCatList().get(position - 1).getChildInfoList()
                        .size() == 0) {
                    // Other positions read catList at position - 1; for example, position 3 uses
                    // entry 2. With no child categories the list opens at once with childcatid -1
                    // and SORTWAY[0].
                    mParam.catid = mBean.getCatList().get(position - 1).pCatId
                            + "";
                    mParam.childcatid = "-1";
                    mParam.catName = mBean.getCatList().get(position - 1).pCatName;
                    mParam.sortway = CmConstant.SORTWAY[0];
                    mParam.sortName = "排序";
                    mParam.areaid = -1 + "";
                    mParam.areaName = "地区";
                    jumpFindPage();
                } else {
                    // A category that has children opens the sub-filter screen instead, passing
                    // the grid position so that screen can pick the child.
                    intent.putExtra("catPosition", position);
                    startActivity(intent);
                }
            }
        });

        // Zone positions map to areaList with no offset; category is reset to -1 and only the area
        // is filled in.
        mZoneAdapter = new FindGridAdapter(true, getActivity(),
                new CmInterface.onRefreshByFilter() {

                    @Override
                    public void refresh(int position) {
                        MobclickAgent.onEvent(getActivity(), "find_ZoneClick");
                        mParam.catid = -1 + "";
                        mParam.childcatid = (-1) + "";
                        mParam.catName = "分类";
                        mParam.sortway = CmConstant.SORTWAY[0];
                        mParam.sortName = "排序";
                        mParam.areaid = mBean.getAreaList().get(position).pAreaId
                                + "";
                        mParam.areaName = mBean.getAreaList().get(position).pAreaName;
                        jumpFindPage();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 注册并添加监听
        App.registMessageListener(this);
        // Views are inflated before initView, which must run before initData because initData uses
        // the grids that initView looks up.
        mParentView = inflater.inflate(R.layout.find_frag, container, false);
        initView();
        updateTop();
        setListener();
        initData();
        return mParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            loadFindData();
            isFirst = false;
        }
    }
    private void initView() {
        // The cast requires the host to be MainActivity; its ResideMenu is used by the left title
        // button.
        mAct = (MainActivity) getActivity();
        mResideMenu = mAct.getResideMenu();
        mFindView = mParentView.findViewById(R.id.sv_find);
        gv_find_category = (CusNoScrollGridView) mParentView
                .findViewById(R.id.gv_find_category);
        gv_find_zone = (CusNoScrollGridView) mParentView
                .findViewById(R.id.gv_find_zone);
    }

    private void updateTop() {
        TextView title = (TextView) mParentView
                .findViewById(R.id.tv_middle_title);
        title.setText(getResources().getString(R.string.frag_find_title));
        mRightBtn = (TextView) mParentView
                .findViewById(R.id.title_bar_right_menu);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setBackgroundResource(R.drawable.search_icon);
        mReadDot = (ImageView) mParentView
                .findViewById(R.id.iv_item_redicon);
        // The dot is only shown here, from the state at creation; later changes arrive through
        // onMessageStateChanged.
        if (App.getIsHasUnreadMessage()) {
            mReadDot.setVisibility(View.VISIBLE);
            
        }
    }

    public void jumpFindPage() {
        // The whole filter is sent as one JSON string under the "find_params" extra rather than as
        // separate extras.
        String str = mGson.toJson(mParam, Params.Find4ActExtras.class);
        Intent intent = new Intent();
        intent.setClass(getActivity(), FindActivity.class);
        intent.putExtra("find_params", str);
        this.startActivity(intent);
    }

    private void initData() {
        gv_find_category.setAdapter(mCatAdapter);
        gv_find_zone.setAdapter(mZoneAdapter);

    }

    private void setListener() {
        // Touches that reach the root view are consumed here, so they are not passed on to its
        // parent.
        mParentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
        mParentView.findViewById(R.id.title_bar_left_menu).setOnClickListener(
                this);
        mParentView.findViewById(R.id.title_bar_right_menu).setOnClickListener(
                this);

    }

    @Override
    public void onClick(View v) {

        // The left title button opens the side menu; the right one opens the search screen.
        if (R.id.title_bar_left_menu == v.getId()) {
            mResideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
        } else if (R.id.title_bar_right_menu == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreateView.
        App.unregistMessageListener(this);
    }

    // Interface Implement
    @Override
    public void onMessageStateChanged(int isHas) {
        // The int is used directly as a View visibility value.
        mReadDot.setVisibility(isHas);
    }
}
