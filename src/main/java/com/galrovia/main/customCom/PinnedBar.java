/*
 * Segmented bar that builds one clickable text item per title, with separators dip2Px(1) wide
 * between them. Titles come from a string array picked by a layout attribute or by a type code,
 * and nothing is built until an updateLayout call. A tap toggles that item's selected state,
 * clears the rest and passes the index to the listener; setItemText, clearState and reset adjust
 * the built items afterwards.
 */
package com.galrovia.main.customCom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.SizeFactory;

import java.util.ArrayList;

public class PinnedBar extends LinearLayout implements View.OnClickListener {
	private String[] titleArr;

	private int mNum = 0;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * One instance is shared by every item; initLayout sets weight 1 so the items split the width
	 * equally.
	 */
	private final LayoutParams llparams = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	private final LayoutParams llparams1 = new LayoutParams(
			SizeFactory.dip2Px(1), LayoutParams.MATCH_PARENT);
	
	private CmInterface.onPinnedBarClick mListener;

	private ArrayList<TextView> mItemList;

	private ArrayList<LinearLayout> mSeperatorList;

	/**
	 * Type codes accepted by updateLayout(int). Any other value uses the default pinnedbar_item
	 * titles.
	 */
	public static final int BIG_CAT_TYPE = 1;
	public static final int AREA_CAT_TYPE = 3;
	public static final int SPECAIL_CAT_TYPE = 4;
	private int mType;
	/** The index of the item whose panel is open (A-old's screens), -1 for none. */
	public int showItem = -1;
	public PinnedBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray typeArr = context.obtainStyledAttributes(attrs,
				R.styleable.bar);
		// Index 0 is the first attribute of the bar styleable; without it the default
		// pinnedbar_item array is used.
		int id = typeArr.getResourceId(0, R.array.pinnedbar_item);
		typeArr.recycle();
		titleArr = context.getResources().getStringArray(id);
	}
	
	public ArrayList<TextView> getmItemList() {
		return mItemList;
	}
	
	public ArrayList<LinearLayout> getmSeperatorList() {
		return mSeperatorList;
	}

	public void setListener(CmInterface.onPinnedBarClick l) {
		mListener = l;
	}
	
	public void setItemText(int id, String text) {
		// Ids outside the built range are ignored; before any build mNum is 0, so every id is.
		if (id >= 0 && id < mNum) {
			mItemList.get(id).setText(text);
		}
	}

	public void updateLayout() {
		// With fewer than two titles, the current children, lists and count stay as they were.
		// updateLayout(int) builds in every case.
		if(titleArr.length>1) {
			mNum = titleArr.length;
			initLayout();
		}
	}
	public void updateLayout(int type) {
		mType = type;
		// BIG_CAT_TYPE and any unknown code keep the default array.
		int id = R.array.pinnedbar_item;
		if(type ==AREA_CAT_TYPE) {
			id  = R.array.pinnedbar_item_nearby;
		} else if(type == SPECAIL_CAT_TYPE){
			id  = R.array.pinnedbar_item_no_special;
		}
		titleArr = mContext.getResources().getStringArray(id);
		mNum = titleArr.length;
		initLayout();
	}

	private void initLayout() {
		mInflater = LayoutInflater.from(mContext);
		llparams.weight = 1;
		removeAllViews();

		mItemList = new ArrayList<TextView>();
		mSeperatorList = new ArrayList<LinearLayout>();
		// With three titles the children become item0, sep0, item1, sep1, item2; each item's tag
		// is its index, read back in onClick.
		for (int i = 0; i < mNum; i++) {
			TextView item = (TextView) mInflater.inflate(R.layout.pinnedbar_item,
					null);
			LinearLayout seperator = (LinearLayout) mInflater.inflate(
					R.layout.pinnedbar_seperator, null);
			
			item.setTag(i);
			mItemList.add(item);
			mItemList.get(i).setLayoutParams(llparams);
			if (i != mNum - 1) {
				seperator.setTag(i);
				mSeperatorList.add(seperator);
				mSeperatorList.get(i).setLayoutParams(llparams1);
			}
			// A single title gets the left background, because the first-item test comes before
			// the last-item test.
			if (i == 0) {
				mItemList.get(i).setBackgroundResource(
						R.drawable.pinnedbar_item_selector_l);
			} else if (i == mNum - 1) {
				mItemList.get(i).setBackgroundResource(
						R.drawable.pinnedbar_item_selector_r);
			} else {
				mItemList.get(i).setBackgroundResource(
						R.drawable.pinnedbar_item_selector_m);
			}
			addView(mItemList.get(i));

			if(i != mNum -1)
				addView(mSeperatorList.get(i));

			mItemList.get(i).setOnClickListener(this);
			mItemList.get(i).setText(titleArr[i].toString());
		}
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		
		for(int i = 0; i < mNum; i++) {
			if(i == index) {
				// Tapping the selected item again deselects it, so at most one item is selected
				// after any tap.
				if(mItemList.get(index).isSelected()){ 
					mItemList.get(index).setSelected(false);
				} else {
					mItemList.get(index).setSelected(true);
				}
			}  else {
				mItemList.get(i).setSelected(false);
			} 
		}
		
		// showItem is not touched here; in this class only clearState resets it.
		mListener.pinnedBarCallBack(index);
	}
	
	/** Deselects one item and marks no panel as open. */
	public void clearState(int index) {
		mItemList.get(index).setSelected(false);
		showItem = -1;
	}

	public void reset() {
		for(int i = 0; i < mItemList.size(); i++) {
			mItemList.get(i).setSelected(false);
			// Titles are restored from titleArr, undoing setItemText; this relies on the lists
			// having been built from the current array.
			mItemList.get(i).setText(titleArr[i].toString());
		}
		for(int j = 0; j < mSeperatorList.size(); j++) {
			mSeperatorList.get(j).setVisibility(View.VISIBLE);
		}
	}
}
