/*
 * Shows a full-screen overlay with a grid of nearby categories and, above it, a wrapped row layout
 * of hot tags. Tapping the first grid cell clears the filter. Tapping a category that has children
 * swaps in a sub-category grid; tapping one without children hides the overlay and reports the
 * category through the bar listener. Each choice is written to the
 * "com.galrovia.main.nearby_adapter" preferences, and the sub-grid reads the stored main position
 * back. Hot tags are laid out on the first global layout, and tapping a tag opens LabelActivity.
 */
package com.galrovia.main.frag;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.adapter.NearbyGridAdapter;
import com.galrovia.main.adapter.NearbySubGridAdapter;
import com.galrovia.main.customCom.CusNoScrollGridView;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.pojo.CategoryBean;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.SectionBean;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.ui.LabelActivity;
import com.galrovia.main.utils.SizeFactory;
import com.galrovia.main.utils.WAPreferences;

import java.util.ArrayList;

public class NearByCategoryFragment extends BaseFragment {
	private CusNoScrollGridView gv_nearby_filter;
	private GridView gv_nearby_filter_sub;

	private Params.CategoryNearBy p;

	/**
	 * Both start at -1 and are touched only by their getters and setters in this class.
	 */
	private int mFilterSelected = -1;
	private int mFilterSubSelected = -1;

	private CmInterface.onBarClick mBarListener;

	private FragmentManager FragmentManager;

	private NearbyGridAdapter mAdapter;
	private NearbySubGridAdapter mAdapterSub;
	/**
	 * itemMargins is the right margin in pixels after each tag and is also subtracted from a row's
	 * remaining width. lineMargins is the top margin of every wrapped row after the first.
	 */
	final int itemMargins = 30;
	final int lineMargins = 50;

	private View mParentView;
	private FrameLayout mBg;
	private ViewGroup mContainer;
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
	
	private TextView mHotTag;
	private ArrayList<Tag> tags;
	
	public NearByCategoryFragment() {

	}

	/**
	 * With the no-arg constructor, mBean, mBarListener and mData stay null, so onCreate hands the
	 * adapter a null body and turns tags off.
	 */
	public NearByCategoryFragment(SectionBean sepicalData,CmInterface.onBarClick listener) {
		mBean=CategoryBean.getInstance();
		mBarListener = listener;
		mData = sepicalData;
	}

	private CategoryBean.Body mBean;

	private SectionBean mData ;
	
	@Deprecated
	public void updateNotify() {

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Position 0 of the main grid is the "all" cell, and position n maps to pCatList.get(n -
		// 1). For example, a tap on 3 reads pCatList.get(2).
		mAdapter = new NearbyGridAdapter(false, getActivity(), mBean,
				new CmInterface.onRefreshByFilter() {
					@Override
					public void refresh(int position) {
						WAPreferences.writePreference(getActivity(),
								"com.galrovia.main.nearby_adapter",
								"nearbyCategorySelected", position + "");

						mAdapter.notifyDataSetChanged();
						// The return is needed because the lookups below would use index -1 for
						// position 0.
						if (position == 0) {
							closeSelf();
							mBarListener
									.refreshByFilter(
											"-1",
											"-1",
											getActivity()
													.getResources()
													.getString(
															R.string.frag_nearby_category));
							return;
						} else {
							
							WAPreferences.writePreference(
									getActivity(),
									"com.galrovia.main.nearby_adapter",
									"nearbyCategoryName",
									mBean.pCatList.get(position - 1).pCatName
											+ "");
							WAPreferences.writePreference(
									getActivity(),
									"com.galrovia.main.nearby_adapter",
									"nearbyCategoryId", mBean.pCatList.get(
											position - 1).pCatId
											+ "");

						}
						// A category with children opens the sub-grid. A category without children
						// hides the overlay at once and reports "-1" as the child id.
						if (mBean.pCatList.get(position - 1).pChildInfoList
								.size() > 0) {
							showSubView(true, position);
						} else {
							closeSelf();
							mBarListener.refreshByFilter(
									mBean.pCatList.get(position - 1).pCatId
											+ "",
									"-1",
									mBean.pCatList.get(position - 1).pCatName);
						}
					}
				});
		
		// isHasTags starts true, so only a missing SectionBean or an empty tag list switches the
		// tag label off.
		if(mData != null)
		{
			tags = new ArrayList<Tag>();
			tags.addAll(mData.body.pTagList);
			
			if(tags.size()==0)
			{
				isHasTags=false;
			}
			
		}
		else
		{
			isHasTags=false;
		}
		
		
	}
	/**
	 * Rebuilds the tag copy from mData. The tag layout still runs only while isFristTime is true,
	 * so rows are built at most once per fragment instance.
	 */
	public void updateHotTags(SectionBean temp)
	{
		if (mData.body.pTagList.size() != 0) {
			tags = new ArrayList<Tag>();
			tags.addAll(mData.body.pTagList);
			
			if(tags.size()==0)
			{
				isHasTags=false;
			}
			else {
				isHasTags=true;
			}
			
		}
		else
		{
			isHasTags=false;
		}
		
		if(isHasTags)
		{
			mHotTag.setVisibility(View.VISIBLE);
			onWindowFocusChanged(true);
		}
	}

	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            					Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.nearby_category_frag, container, false);
		mBg = (FrameLayout) mParentView.findViewById(R.id.fl_nearby_bg);
		
		// The label stays hidden unless tags exist; its default visibility comes from the layout
		// file.
		mHotTag = (TextView) mParentView.findViewById(R.id.tv_label);
		if(isHasTags)
		{
			mHotTag.setVisibility(View.VISIBLE);
		}
		
		// swallow touches so they don't reach views below this overlay
		mParentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		gv_nearby_filter = (CusNoScrollGridView) mParentView.findViewById(R.id.gv_nearby_filter);
		gv_nearby_filter.setAdapter(mAdapter);
		gv_nearby_filter_sub = (GridView) mParentView.findViewById(R.id.gv_nearby_filter_sub);
		mContainer = (ViewGroup) mParentView.findViewById(R.id.container);
		
		// The listener is registered on the container's observer. It calls the tag layout on every
		// global layout until the rows are built, then removes itself.
		ViewTreeObserver vto = container.getViewTreeObserver();
		mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onWindowFocusChanged(true);
				if (!isFristTime) {
					mParentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		};
		vto.addOnGlobalLayoutListener(mLayoutListener);
        return mParentView;
    }

	@Override
	public void onDestroyView() {
		if (mLayoutListener != null && mParentView != null) {
			// Removing the listener here stops callbacks from reaching views that no longer belong
			// to the fragment.
			mParentView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
			mLayoutListener = null;
		}
		super.onDestroyView();
	}

	/**
	 * When b is true, the main grid goes INVISIBLE so it keeps its space, the tags and label go
	 * GONE, and a sub-grid is built for category position - 1. When b is false, the main grid,
	 * tags and label are restored.
	 */
	protected void showSubView(boolean b, int position) {

		if (b) {
			mContainer.setVisibility(View.GONE);
			mHotTag.setVisibility(View.GONE);
			gv_nearby_filter.setVisibility(View.INVISIBLE);
			gv_nearby_filter_sub.setVisibility(View.VISIBLE);

			mAdapterSub = new NearbySubGridAdapter(getActivity(),
					(CategoryBean.Body.Cat) mBean.getCatList().get(position - 1),
					new CmInterface.onFilterClick() {
						@Override
						public void refresh(int position, int catchildId,String name) {
							// Sub position 0 acts as a back button to the main grid.
							if (position == 0) {
								showSubView(false, position);
							} else {
								// The main position saved by the main grid's callback is read
								// back. It is stored with the sub position as "sub_main", so sub 2
								// under main 3 gives "2_3".
								String catPosition = WAPreferences
										.readPreference(
												getActivity(),
												"com.galrovia.main.nearby_adapter",
												"nearbyCategorySelected");
								WAPreferences.writePreference(getActivity(),
										"com.galrovia.main.nearby_adapter",
										"nearbySubCategorySelected",
										position + "_" + catPosition);
								mAdapterSub.notifyDataSetChanged();
								closeSelf();
								
								// Sub position 1 selects the whole parent category: the child id
								// becomes -1 and the name is the parent's. For example,
								// catPosition "3" reads getCatList().get(2).
								if (1 == position) {
									catchildId = -1;
									name=mBean.getCatList().get(Integer.parseInt(catPosition)-1).pCatName;
								}
								
								mBarListener
										.refreshByFilter(
												mBean.getCatList()
														.get(Integer
																.parseInt(catPosition)-1).pCatId
														+ "",
												catchildId+"",name);
							}
						}
					});

			gv_nearby_filter_sub.setAdapter(mAdapterSub);
		} else {
			gv_nearby_filter.setVisibility(View.VISIBLE);
			gv_nearby_filter_sub.setVisibility(View.GONE);
			mContainer.setVisibility(View.VISIBLE);
			if(isHasTags)
			{
				mHotTag.setVisibility(View.VISIBLE);
			}
			
		}
	}

	/**
	 * Uses the parent's child manager when this fragment is nested and the activity's manager
	 * otherwise. The fragment is hidden, not removed, so its views and state remain for the next
	 * show.
	 */
	private void closeSelf() {
		if(getParentFragment() == null)
		{
			FragmentManager = getActivity().getSupportFragmentManager();
		}
		else
		{
			FragmentManager = getParentFragment().getChildFragmentManager();
		}
		FragmentManager
				.beginTransaction()
				.hide(this)
				.setTransition(
						FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}

	public int getmFilterSelected() {
		return mFilterSelected;
	}

	public void setmFilterSelected(int mFilterSelected) {
		this.mFilterSelected = mFilterSelected;
	}

	public int getmFilterSubSelected() {
		return mFilterSubSelected;
	}

	public void setmFilterSubSelected(int mFilterSubSelected) {
		this.mFilterSubSelected = mFilterSubSelected;
	}
	
	private boolean isHasTags = true;
	private boolean isFristTime=true;

	// lays out the hot tags once, wrapping them into rows that fit the container width
	public void onWindowFocusChanged(boolean hasFocus) {
		
		
		if (hasFocus)
			if (isFristTime&&isHasTags) {
				isFristTime = false;
				// The usable width is the overlay's measured width minus the container's
				// horizontal padding and 48dp.
				final int containerWidth = mParentView.getMeasuredWidth()
						- mContainer.getPaddingRight()
						- SizeFactory.dp2px(48f)
						- mContainer.getPaddingLeft();
				int preWidth = containerWidth;
				LayoutInflater mInfalter = getActivity().getLayoutInflater();

				Paint textPaint = new Paint();

				TextView vTag = (TextView) mInfalter.inflate(
						R.layout.item_textview_hotlabel, null);
				// The compound padding is added to the measured text width to estimate each tag's
				// full width.
				int itemPadding = vTag.getCompoundPaddingLeft()
						+ vTag.getCompoundPaddingRight();
				LinearLayout.LayoutParams vtagParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				vtagParams.setMargins(0, 0, itemMargins, 0);

				textPaint.setTextSize(vTag.getTextSize());

				float itemWidth = 0;
				LinearLayout linearLayout = new LinearLayout(getActivity());
				linearLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				// The first row keeps plain params with no top margin; only the rows added later
				// use llParams.
				mContainer.addView(linearLayout);// first line
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				llParams.setMargins(0, lineMargins, 0, 0);
				for (int i = 0; i < tags.size(); i++) {
					String cutTxt = tags.get(i)
							.pTagName;
					itemWidth = textPaint.measureText(cutTxt) + itemPadding;
					// Rows wrap greedily. With a width of 600 and tags 200 wide: 600 → 370 → 140,
					// then the third tag does not fit, so a new row starts, the width resets to
					// 600 and drops to 370 after that tag.
					if (preWidth > itemWidth) {
						addItemView(mInfalter, linearLayout, vtagParams, cutTxt,
								i);
					} else {
						// The full row's last tag loses its right margin before the next row
						// begins.
						resetTextViewMarginsRight(linearLayout);
						linearLayout = new LinearLayout(getActivity());
						linearLayout.setLayoutParams(llParams);
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						addItemView(mInfalter, linearLayout, vtagParams, cutTxt,
								i);
						mContainer.addView(linearLayout);
						preWidth = containerWidth;
					}
					// Adding 0.5f before the cast rounds the remaining width to the nearest pixel.
					preWidth = (int) (preWidth - itemWidth + 0.5f);
					preWidth -= itemMargins;

				}
				// reset last textview's rightmargin as 0
				resetTextViewMarginsRight(linearLayout);

			}
	}
	
	/**
	 * Plain WRAP_CONTENT params drop the margin. An empty row returns early, because
	 * getChildAt(-1) yields null.
	 */
	private void resetTextViewMarginsRight(ViewGroup current) {
		TextView tempTextView = (TextView) current.getChildAt(current
				.getChildCount() - 1);
		if (tempTextView == null) {
			return;
		}
		tempTextView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	private void addItemView(LayoutInflater mInfalter, ViewGroup current,
			ViewGroup.LayoutParams vtagParams, String content, int i) {
		TextView tv = (TextView) mInfalter.inflate(
				R.layout.item_textview_hotlabel, null);
		// The view id is set to the tag's index so the click handler can find its tag through
		// v.getId().
		tv.setId(i);
		tv.setText(content);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getActivity(),
						LabelActivity.class);
				// The tag id is sent as a long, and sharing is turned off for the label screen.
				in.putExtra("tagId",
						(long) tags.get(v.getId()).pTagId);
				
				in.putExtra("is_show_share", false);
				startActivity(in);
			}
		});
		
		current.addView(tv, vtagParams);
	}

	
	
}
