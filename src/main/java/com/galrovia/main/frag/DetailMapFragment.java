/*
 * Builds the detail view for one section: the chosen branch's address, hours and phones, the
 * section's attribute rows, a wrapped row of clickable tags, a fixed preview map with a marker,
 * and a row of collector avatars. initData turns the DetailBean.Body getInstance object into
 * ShopInfo rows for two list adapters. onCreateView then inflates the layout, wires the views and
 * listeners, and draws the marker. Tags are laid out on the first global layout pass. Collectors
 * are fetched over the network into the SectionCollectorBean.Body instance and redrawn on each
 * collect-state callback. Picking a branch in the bottom dialog writes the index back through
 * setChoosePoi and refreshes the marker and branch rows.
 */
package com.galrovia.main.frag;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.ChooseSubShopAdapter;
import com.galrovia.main.adapter.ShopInfoListAdapter;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.customCom.CusNoScrollListView;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Poi;
import com.galrovia.main.pojo.ShopInfo;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.DetailBean;
import com.galrovia.main.retbean.SectionCollectorBean;
import com.galrovia.main.ui.CollectorsActivity;
import com.galrovia.main.ui.MainMapActivity;
import com.galrovia.main.ui.TagActivity;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Map taps open the full map, and collect-state callbacks reload the collector row.
 */
public class DetailMapFragment extends BaseFragment implements AMap.OnMapClickListener, CmInterface.onCollectStateChangeLintener
{
    /***** CONSTANTS *****/

    // arguments
    private static String ARG_SECTION_ID = "section_id";

    /**
     * Pixel gap to the right of each tag view. The same amount is also subtracted from the
     * remaining row width after every tag, so the wrap test accounts for it.
     */
    final int itemMargins = 30;
    /**
     * Top margin, in pixels, given to every tag row after the first.
     */
    final int lineMargins = 30;

    /***** DATA *****/

    private int mSectionId;

    /**
     * Rebuilt by getParams for each collector request.
     */
    private Params.ParamCommon param;

    // 采集者信息
    private List<View> vList = new ArrayList<View>();
    /**
     * Holds the collector list and the favourite count. The collector response overwrites both
     * fields before updateCollectorsUI reads them.
     */
    private SectionCollectorBean.Body mSectionCollectorBean;

    /**
     * Source of the branches (pPoiList), the chosen branch index, the tags and the section
     * attributes. The branch dialog writes its choice back here through setChoosePoi.
     */
    private DetailBean.Body mDetailBodyBean;

    /**
     * Rows for the branch list: at most three (location, hours, phones), all for the chosen
     * branch.
     */
    private List<ShopInfo> mDataPoiInfo = new ArrayList<ShopInfo>();
    /**
     * One row per section attribute, in attribute order. The section list's click handler relies
     * on this to index pSectionAttrList by row position.
     */
    private ArrayList<ShopInfo> mDataSecInfo = new ArrayList<ShopInfo>();

    /***** VIEWS *****/

    // main
    private View mParentView;

    // container
    private ViewGroup container = null;
    /**
     * True until the tag rows are built. initData sets it again so that a newly created view lays
     * its tags out once.
     */
    private boolean isFristTime = true;
    private boolean isHasTags = true;

    /**
     * MapView needs each lifecycle call forwarded to it: onCreate, onResume, onPause,
     * onSaveInstanceState and onDestroy.
     */
    private MapView mapView;

    /**
     * Stays null when the section hides the map, which updateShopInfo checks before redrawing the
     * marker.
     */
    private AMap aMap;
    private UiSettings us;

    /**
     * Built by addmarker and read later by the handler h, which adds it to the map.
     */
    protected MarkerOptions markerOption;
    private Poi mMarkerPoi;

    private CusNoScrollListView mPoiInfoLV;
    private ShopInfoListAdapter mPoiInfoAdapter;

    private CusNoScrollListView mSecInfoLV;
    private ShopInfoListAdapter mSecInfoAdapter;

    private ChooseSubShopAdapter mSubAdapter;

    private LinearLayout mCollectors;
    private RelativeLayout mCantainerMap;
    private TextView mSubShop;

    private DisplayImageOptions mOptions;

    /**
     * Each tag TextView takes its index in this list as its view id, and the click handler maps
     * the id back to the Tag.
     */
    private ArrayList<Tag> tags = new ArrayList<Tag>();

    /**
     * Creating the fragment through this factory puts the section id into the arguments. The
     * framework keeps the arguments when it re-creates the fragment, so onCreate can read the id
     * back.
     */
    public static Fragment getItem(int sectionId)
    {
        DetailMapFragment fragment = new DetailMapFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_ID, sectionId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires construction through getItem; otherwise there is no argument bundle to read.
        mSectionId = getArguments().getInt(ARG_SECTION_ID);

        // The same placeholder image shows while an avatar loads, when its URL is empty, and when
        // loading fails. Disk caching keeps downloaded avatars across reloads.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.unlogin_35)
                .showImageForEmptyUri(R.drawable.unlogin_35)
                .showImageOnFail(R.drawable.unlogin_35)
                .cacheOnDisk(true)
                .build();


        // The adapters are created here, before any view exists, so initView can attach them.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtils.d("onCreateView");
        // Registered in onCreateView and removed in onDestroyView. A collect-state change requests the
        // collector list again.
        App.registupdateCollectorsListner(this);
        // When the view is re-created the fragment still holds the old root, so it is detached
        // from its former parent before a fresh layout is inflated.
        if(mParentView != null && mParentView.getParent() != null)
        {
            ((ViewGroup)mParentView.getParent()).removeView(mParentView);
        }
        // Runs only on a second or later view. Rebuilding the data also resets isFristTime, so the
        // tags are laid out again in the new container.
        if(mParentView != null)
            initData();
        // The previous MapView is destroyed before its replacement is taken from the new layout.
        if(mapView != null)
            mapView.onDestroy();
        mParentView = inflater.inflate(R.layout.detail_map_frag, container, false);

        mapView = (MapView)mParentView.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        // Order matters: initView attaches the adapters and starts the collector request,
        // setListener needs the views initView found, and initMap needs mapView.
        initView();
        setListener();

        initMap();

        return mParentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogUtils.d("onResume");
        mapView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LogUtils.d("onPause");
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        App.unregistupdateCollectorsListner(this);

        // These lists belong to this fragment and are rebuilt by initData when the view is created
        // again.
        mDataPoiInfo.clear();
        mDataSecInfo.clear();
        tags.clear();

        // aMap is null when the section hides the map.
        if(aMap != null)
            aMap.clear();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
        mapView = null;
    }

    private void initData()
    {

        // Re-arms the one-time tag layout in onWindowFocusChanged.
        isFristTime = true;
        mSectionCollectorBean = SectionCollectorBean.Body.getInstance();
        mDetailBodyBean = DetailBean.Body.getInstance();

        mDataPoiInfo.clear();
        mDataSecInfo.clear();
        tags.clear();
        // 初始化tag
        tags.addAll(mDetailBodyBean.getSectionInfo().pSpecialList);
        // With no tags, initView hides the features heading and onWindowFocusChanged builds
        // nothing.
        if(tags.size() == 0)
        {
            isHasTags = false;
        }

        List<Poi> alPoi = mDetailBodyBean.pPoiList;
        int size = alPoi.size();
        // Branch rows are built only for the chosen branch, and only when its index is inside the
        // list. An index past the end leaves the rows empty.
        if(size >= 1)
        {
            int selectIndex = mDetailBodyBean.getChoosePoi();
            // check index 保证不越界
            if(selectIndex <= (size - 1))
            {
                Poi poiInfo = alPoi.get(selectIndex);
                // Each of the three rows is added only when its field is non-empty. A branch with
                // a name, no hours and one phone gives two rows: LOCATION, then TELEPHONE.
                if(!"".equals(poiInfo.pName))
                {
                    ShopInfo bean = new ShopInfo();
                    bean.setType(ShopInfo.TYPE.LOCATION);
                    // Area and address are joined with nothing between them.
                    bean.setAddress(poiInfo.pArea+poiInfo.pAddress);
                    bean.setTitle(poiInfo.pName);
                    bean.setDistance(poiInfo.pDistance);
                    mDataPoiInfo.add(bean);
                }
                if(!"".equals(poiInfo.pPoiHour))
                {
                    ShopInfo bean = new ShopInfo();
                    bean.setType(ShopInfo.TYPE.TIME);
                    bean.setTitle(poiInfo.pPoiHour);
                    mDataPoiInfo.add(bean);
                }
                if(poiInfo.pPoiTels.size() != 0)
                {
                    ShopInfo bean = new ShopInfo();
                    bean.setType(ShopInfo.TYPE.TELEPHONE);
                    String str = "";
                    // Phones are joined with newlines and no trailing one, so ["A","B","C"] gives
                    // "A\nB\nC". The phone click handler later splits this text with
                    // Helper.parsePhoneNumber.
                    if(poiInfo.pPoiTels.size() > 1)
                    {
                        for(int j = 0; j < (poiInfo.pPoiTels.size()-1); j++)
                            str += poiInfo.pPoiTels.get(j).toString()+"\n";

                        str += poiInfo.pPoiTels.get(poiInfo.pPoiTels.size()-1).toString();
                    }
                    else
                        str = poiInfo.pPoiTels.get(0).toString();

                    bean.setTitle(str);
                    mDataPoiInfo.add(bean);
                }
            }
        }

        // Each attribute adds exactly one row, which keeps row position equal to attribute index.
        for(int i=0; i < mDetailBodyBean.getSectionInfo().pSectionAttrList.size(); i++)
        {
            DetailBean.Body.SecInfo.SectionAttr temp = mDetailBodyBean.getSectionInfo().pSectionAttrList.get(i);
            ShopInfo tmp = new ShopInfo();
            // When the content parses to more than one number, each number is followed by a
            // newline, so "x" and "y" become "x\ny\n". A single number keeps the raw content.
            // These rows use the NET_ICON type, like the rows that have an action.
            if(temp.pKey.equals("c2")){  //电话需要判断是否是多个呼叫号码
                tmp.setType(ShopInfo.TYPE.NET_ICON);

                String[] numbers= Helper.parsePhoneNumber(temp.getStringContent());
                String arrPhone="";
                if(numbers.length>1){
                    for(int j=0;j<numbers.length;j++)
                        arrPhone = arrPhone + numbers[j]+"\n";
                    tmp.setTitle(arrPhone);
                }else{
                    tmp.setTitle(temp.getStringContent());
                }
                tmp.setInfoIcon(temp.pIcon);
                mDataSecInfo.add(tmp);

            }else{
                // Rows whose parser has an action show the parser's content as NET_ICON. Plain
                // rows show the raw string content as STR.
                if(temp.getParser().hasAction()) // 有跳转动作
                {
                    tmp.setType(ShopInfo.TYPE.NET_ICON);
                    tmp.setInfoIcon(temp.pIcon);
                    tmp.setTitle(temp.getParser().getContent());
                    mDataSecInfo.add(tmp);
                }
                else
                {
                    tmp.setType(ShopInfo.TYPE.STR);
                    tmp.setInfoIcon(temp.pIcon);
                    tmp.setTitle(temp.getStringContent());
                    mDataSecInfo.add(tmp);
                }
            }
        }

        // The adapters wrap the same lists that updateData and onDestroyView later change in
        // place.
        mPoiInfoAdapter = new ShopInfoListAdapter(getActivity(), mDataPoiInfo);
        mSecInfoAdapter = new ShopInfoListAdapter(getActivity(), mDataSecInfo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        LogUtils.d("onSaveInstance");
        mapView.onSaveInstanceState(outState);
    }

    private void initView()
    {
        if(!isHasTags)
        {
            ((TextView)mParentView.findViewById(R.id.detail_info_features)).setVisibility(View.GONE);
        }
        // 采集者列表
        mCollectors = (LinearLayout)mParentView.findViewById(R.id.ll_detail_map_collectors);
        container = (ViewGroup) mParentView.findViewById(R.id.container);
        mCantainerMap = (RelativeLayout)mParentView.findViewById(R.id.rl_map_container);

        mSecInfoLV = (CusNoScrollListView)mParentView.findViewById(R.id.lv_detail_section_info);
        mPoiInfoLV = (CusNoScrollListView)mParentView.findViewById(R.id.lv_detail_poi_info);
        mSubShop   = (TextView)mParentView.findViewById(R.id.tv_sub_shop);

        // This global-layout listener stays registered and fires on every layout pass. The
        // isFristTime flag inside onWindowFocusChanged makes the tag rows build only once, after
        // the container has a measured width.
        ViewTreeObserver vto = container.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                onWindowFocusChanged(true);
            }
        });
        // 设置adpater
        mPoiInfoLV.setAdapter(mPoiInfoAdapter);
        mSecInfoLV.setAdapter(mSecInfoAdapter);

        // The collector request starts here, so the avatars appear only after the response
        // arrives.
        initCollectors();
        // The branch switch is shown only when there are two or more branches. Its text is the
        // count followed by a fixed suffix.
        if(mDetailBodyBean.pPoiList.size()<=1)mSubShop.setVisibility(View.GONE);
        else
            mSubShop.setText(mDetailBodyBean.pPoiList.size()+"家分店");
    }

    private void setListener()
    {
        // LOCATION rows open the full map. TELEPHONE rows open a dial dialog with the numbers
        // parsed from the row text. Other rows do nothing.
        mPoiInfoLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopInfo.TYPE type = mPoiInfoAdapter.getDataType(position);
                if(type == ShopInfo.TYPE.LOCATION)
                    jumpMainMap();
                else if(type == ShopInfo.TYPE.TELEPHONE)
                {
                    ShopInfo bean = (ShopInfo)mPoiInfoAdapter.getItem(position);
                    String[] numbers = Helper.parsePhoneNumber(bean.getTitle());
                    // Dialing is skipped when parsing returns null.
                    if(numbers!=null)CmDialog.startDialDialog(numbers,getActivity());
                }
            }
        });

        mSecInfoLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position indexes the attributes directly. This holds because initData adds
                // one row per attribute in the same order.
                DetailBean.Body.SecInfo.SectionAttr attr =  mDetailBodyBean.getSectionInfo().pSectionAttrList.get(position);
                // "c5" rows do nothing on click, "c2" rows open the dial dialog, and any other row
                // runs its parser's action.
                if(!"c5".equals(attr.pKey))
                {
                    if("c2".equals(attr.pKey)){
                        //动作可以跳转到拨电话界面
                        Log.i("--->", "string content:" + attr.getStringContent());
                        String[] numbers = Helper.parsePhoneNumber(attr.getStringContent());
                        if(numbers!=null)CmDialog.startDialDialog(numbers,getActivity());
                    }else attr.getParser().startAction(getActivity());
                }
            }
        });

        mSubShop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                ArrayList<ShopInfo> rmdsSub = new ArrayList<ShopInfo>();
                ShopInfo bean;
                for(int i=0;i<mDetailBodyBean.pPoiList.size();i++)
                {
                    bean = new ShopInfo();
                    bean.setAddress(mDetailBodyBean.pPoiList.get(i).pAddress);
                    bean.setTitle(mDetailBodyBean.pPoiList.get(i).pName);
                    bean.setDistance(mDetailBodyBean.pPoiList.get(i).pDistance);
                    rmdsSub.add(bean);
                }
                // The adapter receives the branch list and the current chosen index.
                mSubAdapter = new ChooseSubShopAdapter(DetailMapFragment.this.getActivity());
                mSubAdapter.setData(mDetailBodyBean.pPoiList);
                View view	=	LayoutInflater.from(DetailMapFragment.this.getActivity()).inflate(R.layout.sub_shop_pop, null);
                final Dialog dialog	=	new Dialog(DetailMapFragment.this.getActivity(),R.style.common_dialog_bg);
                dialog.setCancelable(false);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setContentView(view, params);
                dialog.setCanceledOnTouchOutside(true);
                ListView lv	=	(ListView) view.findViewById(R.id.lv_goto_sub_shop);
                mSubAdapter.selectIndex = mDetailBodyBean.getChoosePoi();
                lv.setAdapter(mSubAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Choosing a branch saves its index into the detail body, then
                        // updateShopInfo refreshes the marker and the branch rows.
                        dialog.dismiss();
                        mMarkerPoi = mDetailBodyBean.pPoiList.get(position);
                        mDetailBodyBean.setChoosePoi(position);
                        updateShopInfo();
                    }
                });
                // The dialog is anchored to the bottom of the window.
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
                localLayoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.show();
            }
        });
    }

    /**
     * The marker is skipped when the map is hidden, but the branch rows are always rebuilt.
     */
    private void updateShopInfo() {
        if(aMap != null)
            addmarker();
        updateData();
    }

    /**
     * Rebuilds only the branch rows for the current choice; the section rows stay as they are.
     * Phones are joined the same way as in initData, so "A" and "B" give "A\nB".
     */
    private void updateData(){
        mDataPoiInfo.clear();
        if(mDetailBodyBean.pPoiList.size() != 0){
            Poi poiInfo = mDetailBodyBean.pPoiList.get(mDetailBodyBean.getChoosePoi());
            if(!poiInfo.pName.equals("")){
                ShopInfo bean = new ShopInfo();
                bean.setType(ShopInfo.TYPE.LOCATION);
                bean.setAddress(poiInfo.pArea+poiInfo.pAddress);
                bean.setTitle(poiInfo.pName);
                bean.setDistance(poiInfo.pDistance);
                mDataPoiInfo.add(bean);
            }
            if(!poiInfo.pPoiHour.equals("")){
                ShopInfo bean = new ShopInfo();
                bean.setType(ShopInfo.TYPE.TIME);
                bean.setTitle(poiInfo.pPoiHour);
                mDataPoiInfo.add(bean);
            }
            if(poiInfo.pPoiTels.size() != 0){
                ShopInfo bean = new ShopInfo();
                bean.setType(ShopInfo.TYPE.TELEPHONE);
                String str = "";
                for(int j = 0; j < poiInfo.pPoiTels.size(); j++){
                    if(j > 0) str += "\n";
                    str += poiInfo.pPoiTels.get(j).toString();
                }
                bean.setTitle(str);
                mDataPoiInfo.add(bean);
            }
        }
        // The adapter holds this same list object, so notifying it is enough to redraw.
        mPoiInfoAdapter.notifyDataSetChanged();
    }

    // 做动态绘图
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Called from the global-layout listener in initView, not by the system. The body runs
        // only once per initData, and only when tags exist.
        if(isFristTime && isHasTags)
        {
            isFristTime = false;
            //　获取可用空间宽度
            int containerWidth = mParentView.getMeasuredWidth() - container.getPaddingRight() - container.getPaddingLeft();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Text is measured with a Paint set to the tag view's text size. Adding the compound
            // padding gives each tag's width on screen.
            Paint paint=new Paint();
            TextView textView = (TextView)inflater.inflate(R.layout.item_textview, null);
            int itemPadding = textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvParams.setMargins(0,0, itemMargins, 0);
            paint.setTextSize(textView.getTextSize());
            // 第一条线
            // 开始布局
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(layout);
            // 行与行之间的间隔
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, lineMargins, 0, 0);
            // 某个触发增加的TextView的宽度
            float itemWidth;
            // Greedy wrap. Take containerWidth 600, itemPadding 20 and text widths 100 and 430.
            // The first tag is 120 wide and fits (120 < 600), leaving (int)(600-120+0.5)-30 = 450.
            // The second tag is 450 wide, which is not less than 450, so a new row starts with it,
            // and the remainder becomes 600-450-30 = 120.
            for(int i=0,remainWidth=containerWidth; i<tags.size(); i++)
            {
                String text = tags.get(i).pTagName;

                // A tag that does not fit always starts a new row, even when it is wider than the
                // container. If the very first tag is too wide, the first row stays empty.
                if(((itemWidth= paint.measureText(text)+itemPadding)) < remainWidth)
                {
                    addItemView(inflater, layout, tvParams, text, i);
                }
                else
                {
                    // 在换行之前去掉最后一个TextView的右边距
                    resetTextViewMarginsRight(layout);
                    // Every new row gets lineMargins above it.
                    layout = new LinearLayout(getActivity());
                    layout.setLayoutParams(params);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    addItemView(inflater, layout, tvParams, text, i);
                    container.addView(layout);
                    remainWidth = containerWidth;
                }
                // Rounds the leftover to the nearest pixel and deducts the tag's right margin.
                remainWidth = (int) (remainWidth-itemWidth+0.5f) - itemMargins;
            }

            // 在换行之前去掉最后一个TextView的右边距
            resetTextViewMarginsRight(layout);
        }
    }

    /**
     * Replaces the last child's params with plain wrap-content ones, which drops its right margin.
     * On an empty row getChildAt returns null, and the null check covers that.
     */
    private void resetTextViewMarginsRight(ViewGroup viewGroup)
    {
        TextView tempTextView = (TextView)viewGroup.getChildAt(viewGroup.getChildCount()-1);
        if(tempTextView != null)
        {
            tempTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The view id is the tag's index in tags, and the click handler reads it back. A click logs an
     * analytics event and opens TagActivity with the tag id.
     */
    private void addItemView(final LayoutInflater inflater, ViewGroup viewGroup, ViewGroup.LayoutParams params, String text, int id)
    {
        TextView tvItem = (TextView)inflater.inflate(R.layout.item_textview, null);
        tvItem.setId(id);
        tvItem.setText(text);
        tvItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tag tag = tags.get(v.getId());
                MobclickAgent.onEvent(getActivity(), "detail_infoSpecailTagClick");
                Intent in = new Intent(DetailMapFragment.this.getActivity(), TagActivity.class);
                in.putExtra("tagId", tag.pTagId);
                startActivity(in);
            }
        });
        viewGroup.addView(tvItem, params);
    }

    /***** 地图 *****/
    /**
     * 初始化AMap对象，绘制标记
     */
    private void initMap()
    {
        // A nonzero pCanShowMap shows the map. Zero hides the map's container and leaves aMap
        // null.
        if(mDetailBodyBean.getSectionInfo().pCanShowMap != 0)
        {
            aMap = null;
            aMap = mapView.getMap();
            setUpMap();
        }
        else
            mCantainerMap.setVisibility(View.GONE);
    }


    // 坐标为空时使用当前位置
    public String isEmptytrans(String poiloc)
    {
        return poiloc.equals("")?App.getCurLat():poiloc;
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap(){

        aMap.setOnMapClickListener(this);
        us=aMap.getUiSettings();
        // All gestures and the zoom and scale controls are off, so the map is a fixed preview.
        // Taps still reach onMapClick.
        us.setAllGesturesEnabled(false);
        us.setScaleControlsEnabled(false);
        us.setZoomControlsEnabled(false);
        us.setZoomGesturesEnabled(false);

        addmarker();

    }

    /**
     * 往地图上添加marker
     */
    private void addmarker(){
        // Clearing first removes the previous branch's marker. The method returns with an empty
        // map when there are no branches or the chosen index is past the end: with 3 branches,
        // index 3 gives 3+1 > 3.
        aMap.clear();
        if(mDetailBodyBean.pPoiList.size() ==0||mDetailBodyBean.getChoosePoi()+1>mDetailBodyBean.pPoiList.size())
        {
            return;
        }
        mMarkerPoi = mDetailBodyBean.pPoiList.get(mDetailBodyBean.getChoosePoi());
        markerOption = new MarkerOptions();
        markerOption.position(new LatLng(Double.parseDouble(isEmptytrans(mMarkerPoi.pLat)),
                Double.parseDouble(isEmptytrans(mMarkerPoi.pLng))));
        markerOption.title(mMarkerPoi.pName);
        markerOption.draggable(true);
        // The marker icon is a bitmap rendered from an inflated layout.
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView4Marker(R.drawable.default_marker)))).draggable(true);

        LatLng center = new LatLng(Double.parseDouble(isEmptytrans(mMarkerPoi.pLat)), Double.parseDouble(isEmptytrans(mMarkerPoi.pLng)));
        // The camera centres on the branch at zoom level 14.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 14));
        // The marker itself is added later, when h handles this message.
        h.sendEmptyMessage(0);
    }
    /**
     * Created with the fragment, so it handles messages on the thread that constructed it. It adds
     * whatever markerOption holds when the message is handled.
     */
    private Handler h = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            DetailMapFragment.this.aMap.addMarker(markerOption);
            return false;
        }
    });

    /**
     * 获取要在地图上显示的View
     * */
    public View getView4Marker(int resourceId){
        View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.detailmap_marker_view, null);
        return view;
    }

    /**
     * 获取View的bitmap,用于设置marker
     */
    public static Bitmap getViewBitmap(View v) {
        // Measuring with UNSPECIFIED lets the view take its natural size. Layout then gives it
        // those bounds, so the drawing cache has a non-zero size to render.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        v.buildDrawingCache();
        // Returns the view's drawing cache itself rather than a separate copy.
        Bitmap bitmap = v.getDrawingCache();
        return bitmap;
    }

    /***** 采集者 *****/
    private void initCollectors(){

        // The divider and title are shown before the request, even if it fails or returns no
        // collectors.
        mParentView.findViewById(R.id.v_collector_line).setVisibility(View.VISIBLE);
        mParentView.findViewById(R.id.tv_collector_title).setVisibility(View.VISIBLE);
        // 发起请求拿到头像
        GsonRequest<SectionCollectorBean> sectionCollectVo = new GsonRequest<SectionCollectorBean>("https://api.app.example/v2/section/favoriteuserlist", API.getParamsV25(getParams()), SectionCollectorBean.class, new Response.Listener<SectionCollectorBean>() {

            @Override
            public void onResponse(SectionCollectorBean bean) {
                // The new list and count overwrite the shared body, then the avatar row is
                // rebuilt. Errors are ignored and the old views stay.
                mSectionCollectorBean.pCollectList = bean.body.pCollectList;
                mSectionCollectorBean.pFavCount = bean.body.pFavCount;
                updateCollectorsUI();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) ;

        query(sectionCollectVo);


    }

    /**
     * Each view's id is its index in vList. For avatars this equals the user's index in
     * pCollectList, which the click handler uses to find the user.
     */
    public void build(){
        mCollectors.removeAllViews();
        int index =0;
        for(View v:vList){
            v.setId(index++);
            mCollectors.addView(v);
        }

        int num;
        // At most five avatars get user clicks. With six views, the sixth is the "more" item,
        // which opens CollectorsActivity for this section.
        if(vList.size() > 5)num = 5;
        else num = vList.size();

        for(int i =0;i<num;i++){
            vList.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "detail_collectorIconClick");
                    Helper.cmJumpUserCenter(getActivity(), null, mSectionCollectorBean.pCollectList.get(v.getId()).pUID);
                }
            });
        }

        if(vList.size()>5){
            vList.get(num).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "detail_collectorsListClick");
                    Intent intent = new Intent();
                    intent.putExtra("SectionId", mSectionId);
                    intent.setClass(getActivity(),CollectorsActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        MobclickAgent.onEvent(getActivity(), "detail_infoMapClick");
        jumpMainMap();
    }

    // 跳转到大地图
    public void jumpMainMap()
    {
        // Does nothing when there are no branches. Otherwise the chosen branch is serialised with
        // Gson and passed under "map_poi_info".
        if(mDetailBodyBean.pPoiList.size() !=0)
        {
            mMarkerPoi = mDetailBodyBean.pPoiList.get(mDetailBodyBean.getChoosePoi());
            Gson gson = new Gson();
            String json = gson.toJson(mMarkerPoi,Poi.class);
            Intent intent = new Intent();
            intent.putExtra("map_poi_info", json);
            intent.setClass(getActivity(), MainMapActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Asks for page 1 of collectors for this section, with the user's token and the shared page
     * size, serialised as JSON.
     */
    private String getParams(){
        param = new Params.ParamCommon();
        param.curpage = 1;
        param.access_token = App.getConfig().getUserToken();
        param.section_id = mSectionId;
        param.perpage = CmConstant.PERPAGE;
        return new Gson().toJson(param);
    }

    protected void updateCollectorsUI() {
        // vList is rebuilt from scratch on each call, so the old views are dropped first.
        vList.clear();
        int num = mSectionCollectorBean.pCollectList.size();
        // With no collectors this removes the old views from mCollectors and returns before
        // build().
        if(num ==0){
            mCollectors.removeAllViews();
            return;
        }
        // The loop stops after the fifth user. With 8 collectors it creates 5 avatars and one
        // "more" item, 6 views in all. With exactly 5 collectors there is no "more" item.
        for(int i=0;i<num;i++){
            CMUser tempInfo = mSectionCollectorBean.pCollectList.get(i);
            if(i >= 5){
                createCollectors(null);
                break;
            }
            createCollectors(tempInfo);
        }
        build();
    }

    public void createCollectors(CMUser user){
        // Spreads five avatars and the count item across the screen. If dp2px scales by 3 on a
        // 1080-wide screen: margins 120, wei 6, images 5×114 = 570, count 105. The leftover is
        // 1080-120-570-105-6 = 279, and 279/5 = 55.8, which rounds half up to 56 px of right
        // margin per avatar.
        int width		 	= SizeFactory.getScreenWidth();
        int marginLeftRight	= SizeFactory.dp2px(40);
        int wei				= SizeFactory.dp2px(2);
        int imageWidth		= SizeFactory.dp2px(38);
        int numWidth		= SizeFactory.dp2px(35);
        float remainWidth		= width-marginLeftRight-imageWidth*5-numWidth-wei;
        float marginRightF		= (float)remainWidth/(float)5;
        String s = marginRightF + "";
        // The float goes through its string form into BigDecimal, which rounds half up to a whole
        // pixel.
        BigDecimal bd = new BigDecimal(s).setScale(0, BigDecimal.ROUND_HALF_UP);
        int marginRight = bd.intValue();

        // 加图片的Item，就是带头像的那个控件
        if(user != null)
        {
            LinearLayout ll_item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.colletor_item, null);
            LinearLayout.LayoutParams marginRightParam	=	new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            marginRightParam.setMargins(0, 0, marginRight, 0);
            ll_item.setLayoutParams(marginRightParam);
            // 头像
            CusCircleImageView iv = (CusCircleImageView) ll_item.findViewById(R.id.cc_iv_collector_item);
            // 采集者类型
            ImageView iv_lifer = (ImageView) ll_item.findViewById(R.id.iv_lifer);
            ImageLoader.getInstance().displayImage(user.getAvatar200(), iv,mOptions);

            // 根据用户类型显示标识
            int user_type = user.user_type;
            if(user_type == 0)
                iv_lifer.setVisibility(View.INVISIBLE);
            else if(user_type == 1)
                iv_lifer.setImageResource(R.drawable.collectors_lifer_icon);
            else if(user_type == 2)
                iv_lifer.setImageResource(R.drawable.collectors_lifehome_icon);
            else
                ImageLoader.getInstance().displayImage(user.pExpuserInfo.utitle_url, iv_lifer, UILManager.getDefaultNoLoadOptions(0));

            if(user_type!=0)iv_lifer.setVisibility(View.VISIBLE);
            vList.add(ll_item);
        }
        // 这里已经做超过5个采集者显示操作了。最后个按钮
        else
        {
            // The "more" item gets the fixed width numWidth. It shows the total favourite count
            // formatted by Helper.num2String, not the number of hidden users.
            FrameLayout ll_item = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.colletor_item_withtext , null);
            FrameLayout.LayoutParams param	= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.width = numWidth;
            ll_item.setLayoutParams(param);
            CusCircleImageView iv = (CusCircleImageView) ll_item.findViewById(R.id.cc_iv_collector_item);
            iv.setImageResource(R.drawable.collectors_more);

            TextView tv = (TextView) ll_item.findViewById(R.id.tv_collector_count);
            String sSollecters = Helper.num2String((int)mSectionCollectorBean.pFavCount);
            tv.setText(sSollecters);
            vList.add(ll_item);
        }
    }

    @Override
    public void onCollectStateChanged() {
        initCollectors();
    }


}
