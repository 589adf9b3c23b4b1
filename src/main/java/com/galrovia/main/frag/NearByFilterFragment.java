/*
 * Shows a two-level filter for the nearby section: a grid of tag groups above a list of tags, both
 * built from a CharacterTagBean.Body passed in the fragment arguments. Picking the first grid cell
 * restores the full tag list kept locally, while picking any other group asks the server for that
 * group's tags, and scrolling near the list's end fetches the next page. A shared
 * Params.SectionList carries the group id and page number between the click handlers, the scroll
 * handler and the request callbacks. Choosing a tag or pressing cancel passes the tag, or null, to
 * the listener from setFilterListener and hides the fragment.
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
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.NearbyGroupAdapter;
import com.galrovia.main.adapter.NearbyLabelAdapter;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.pojo.TagGroup;
import com.galrovia.main.retbean.CharacterTagBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近――分类筛选页面
 */
public class NearByFilterFragment extends BaseFragment {
	private GridView mGroupGV;
	private ListView mLabelLV;
	private View mParentView;
	private LinearLayout mGroupLL;

	private NearbyGroupAdapter mGroupAdapter;
	private NearbyLabelAdapter mLabelAdapter;

	private FragmentManager mFragmentManager;

	private CmInterface.onItemClickCallBack mListener;
	private CharacterTagBean.Body mBean;
	/**
	 * Copy of the initial tag list, so the first grid cell can restore it after server results
	 * have replaced the adapter rows.
	 */
	private ArrayList<Tag> mAllTagList = new ArrayList<Tag>();

	private LinearLayout mLoadingLL;
	private ImageView mLoadingIV;
	private Animation mRotateAnim;

	/**
	 * Request parameters reused by every request; group_id and curpage change with selection and
	 * paging, and getParams refreshes location and token before each request.
	 */
	private Params.SectionList mParam;

	/**
	 * Set when a request starts and cleared in both callbacks, so the scroll handler does not ask
	 * for another page while one is pending.
	 */
	private boolean mIsLoading;

	/**
	 * The bean is stored as a serializable argument under the key that onCreate reads back.
	 */
	public static Fragment getItem(CharacterTagBean.Body mBean) {
		NearByFilterFragment fragment = new NearByFilterFragment();
		Bundle args = new Bundle();
		args.putSerializable("nearby_tag_group", mBean);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fragments must be created through getItem, since without arguments getArguments returns
		// null here.
		mBean = (CharacterTagBean.Body) getArguments().getSerializable("nearby_tag_group");
		mAllTagList.addAll(mBean.pTagList);
		initParams();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.nearby_filter_frag, null);
		initView();
		initData();
		initListener();
		return mParentView;
	}

	private void initView() {
		mLabelLV = (ListView) mParentView.findViewById(R.id.lv_nearby_filter_label);
		mGroupGV = (GridView) mParentView.findViewById(R.id.gv_nearby_filter_group);
		mGroupLL = (LinearLayout) mParentView.findViewById(R.id.ll_nearby_filter_group);
		// The linear interpolator keeps the spinner turning at an even speed.
		mRotateAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				R.anim.like_rotate);
		mRotateAnim.setInterpolator(new LinearInterpolator());
		mLoadingLL = (LinearLayout) mParentView.findViewById(R.id.ll_loading);
		mLoadingIV = (ImageView) mParentView.findViewById(R.id.iv_loading);
		
		LinearLayout cancelBtn = (LinearLayout) mParentView.findViewById(R.id.ll_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Cancel reports null to the listener, meaning no tag was chosen.
				closeSelf();
				if (mListener != null)
					mListener.refreshList(null);
			}
		});
	}

	private void initData() {
		// The group strip is hidden when there are no groups, though the adapter still receives
		// the synthetic first cell.
		if (mBean.pTagGroupList.size() <= 0)
			mGroupLL.setVisibility(View.GONE);

		ArrayList<TagGroup> temp = new ArrayList<TagGroup>();
		// Synthetic first cell with id -1; the click handler recognizes it by position 0, not by
		// this id.
		TagGroup allTagGroup = new TagGroup();
		allTagGroup.pGroupId = -1;
		allTagGroup.pGroupName = "全部";
		temp.add(allTagGroup);
		temp.addAll(mBean.pTagGroupList);
		mGroupAdapter = new NearbyGroupAdapter(getActivity(), temp);
		mLabelAdapter = new NearbyLabelAdapter(getActivity(), mBean.pTagList, "nearBy");
		mLabelLV.setAdapter(mLabelAdapter);
		mGroupGV.setAdapter(mGroupAdapter);
	}

	private void initListener() {
		// Consuming every touch keeps taps from falling through this overlay to the views beneath
		// it.
		mParentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		mGroupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(getActivity(), "nearby_filter_group");
				mGroupAdapter.setSelectedPosition(position);
				// Position 0 needs no request: group_id returns to "0", the page to 1, and the
				// stored full list is shown again with paging state reset.
				if (position == 0) {
					mParam.group_id = "0";
					mParam.curpage = 1;
					mLabelAdapter.setState(0);
					mLabelAdapter.clear();
					mLabelAdapter.append(mAllTagList);
				} else {
					TagGroup tagGroup = (TagGroup) parent.getAdapter().getItem(position);
					// Any other group is loaded from the server from page 1, replacing the current
					// rows.
					mParam.group_id = "" + tagGroup.pGroupId;
					loadGroupData(false);
				}
			}
		});

		mLabelLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(getActivity(), "nearby_filter_label");
				Tag item = (Tag) parent.getAdapter().getItem(position);
				if (mListener != null)
					mListener.refreshList(item);
				closeSelf();
			}
		});
		mLabelLV.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// state 0: normal, more pages may follow
				if (mLabelAdapter.getState() == 0 && totalItemCount != 0 && !mIsLoading) {
					// Example: with 20 rows, first visible 10 and 8 visible, 20 - 10 - 8 = 2 is
					// below 3, so the next page is requested.
					boolean closeToEnd = false;
					if (totalItemCount - firstVisibleItem - visibleItemCount < 3)
						closeToEnd = true;
					boolean isEmpty = mLabelAdapter.getCount() == 0;
					if (closeToEnd && !isEmpty)
						loadGroupData(true);
				}
			}
		});
	}

	/**
	 * Swaps the list and the spinner; clearing before starting makes the animation restart from
	 * its beginning.
	 */
	public void showLoading(boolean isShow) {
		if (isShow) {
			mLabelLV.setVisibility(View.GONE);
			mLoadingLL.setVisibility(View.VISIBLE);
			mLoadingIV.clearAnimation();
			mLoadingIV.startAnimation(mRotateAnim);
		} else {
			mLabelLV.setVisibility(View.VISIBLE);
			mLoadingLL.setVisibility(View.GONE);
			mLoadingIV.clearAnimation();
		}
	}

	private void loadGroupData(final boolean isGetNext) {
		// A next-page load only advances the counter, while a fresh load resets it to page 1 and
		// shows the spinner in place of the list.
		mIsLoading = true;
		if (isGetNext)
			mParam.curpage++;
		else {
			mParam.curpage = 1;
			showLoading(true);
		}
			Response.Listener<CharacterTagBean> listener = new Response.Listener<CharacterTagBean>() {
				public void onResponse(CharacterTagBean bean) {
					mIsLoading = false;
					showLoading(false);
					mLabelAdapter.setState(0);
					// Only the first group in the response is read; its tag list is the page's
					// content.
					List<Tag> mList = bean.body.pTagGroupList.get(0).pTagList;
					// An empty page ends paging (state 3); an empty next page leaves the current rows
					// in place, an empty first page clears them.
					if (mList.size() > 0) {
						if (isGetNext){
							mLabelAdapter.append(mList);
						}else {
							mLabelAdapter.clear();
							mLabelAdapter.append(mList);
							// Scrolls back to the top so a newly chosen group starts at its first
							// row.
							mLabelLV.setSelection(0);
						}
					} else {
						if (!isGetNext)
							mLabelAdapter.clear();
						// state 3: no more data
						mLabelAdapter.setState(3);
					}
				}
			};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				// A failed next-page request rolls the counter back, so the next scroll retries
				// that page: if page 3 fails, curpage returns to 2 and the next attempt asks for 3
				// again.
				if (isGetNext)
					mParam.curpage--;
				showLoading(false);
			}
		};
		// Parameters go out as the JSON from getParams, wrapped by API.getParamsV25, and the
		// request is handed to the base class's query.
		GsonRequest<CharacterTagBean> request = new GsonRequest<CharacterTagBean>("https://api.service.example/v2/section/grouptaglist",
				API.getParamsV25(getParams()), CharacterTagBean.class, listener,
				errorListener);
		query(request);
	}

	private void initParams() {
		mParam = new Params.SectionList();
		mParam.tag_id = "-1";
		mParam.group_id = "0";
		mParam.curpage = 1;
		mParam.perpage = CmConstant.PERPAGE;
		mParam.sortway = "time";
		mParam.cat_type = "nearby";
	}

	private String getParams() {
		// Location, city and token are read at each call so every request carries the current
		// values.
		mParam.curlat = App.getCurLat();
		mParam.curlng = App.getCurLng();
		mParam.city_id = App.getCurCityId();
		mParam.access_token = App.getConfig().getUserToken();
		Gson gson = new Gson();
		return gson.toJson(mParam, Params.SectionList.class);
	}

	private void closeSelf() {
		// A nested fragment is hidden through its parent's child manager, and a top-level one through
		// the activity's. The fragment is hidden, not removed, so its state survives the next time
		// it is shown.
		if (getParentFragment() == null)
			mFragmentManager = getActivity().getSupportFragmentManager();
		else
			mFragmentManager = getParentFragment().getChildFragmentManager();
		// The hide is committed with a fade transition through whichever manager was chosen above.
		mFragmentManager.beginTransaction().hide(this)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}

	/**
	 * May be left unset; both callers check for null before reporting.
	 */
	public void setFilterListener(CmInterface.onItemClickCallBack listener) {
		this.mListener = listener;
	}
}
