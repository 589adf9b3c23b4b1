/*
 * Feeds a list view from a private copy of CreattingItem entries and picks each row's look from
 * the item's type code. setData replaces the copy and refreshes the list. getView inflates one
 * shared row layout and then, by type, shows either the text view or the square image container,
 * with images loaded through UILManager.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.customCom.SquareLayout;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.CreattingItem;

import java.util.ArrayList;

public class LiferInfoAdapter extends BaseAdapter
{
	public static final int VIEW_TEXT = 0;
	public static final int VIEW_EDIT_TEXT = 1;
	public static final int VIEW_IMAGE = 2;
	public static final int VIEW_COMMON = 3;
	/**
	 * Number of type codes, 0 through 3. getViewTypeCount reports it so the list keeps a separate
	 * recycling pool for each type.
	 */
	private static final int VIEW_TYPE_N = 4;

	private ArrayList<CreattingItem> mList = new ArrayList<CreattingItem>();

	private LayoutInflater mInflater;

	public LiferInfoAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount()
	{
		return VIEW_TYPE_N;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The bounds and null checks keep bad positions and null items from throwing; those cases
		// fall through to -1.
		if (position >= 0 && position < mList.size())
		{
			CreattingItem item = mList.get(position);
			if (null != item)
			{
				return item.getType();
			}
		}
		return -1;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public CreattingItem getItem(int position)
	{
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CreattingItem item = getItem(position);
		int type = getItemViewType(position);
		HolderForReview holder = null;
		// A recycled row already carries its holder in the tag, so the view lookups run only once
		// for each inflated row.
		if (null == convertView)
		{
			holder = new HolderForReview();
			convertView = mInflater.inflate(R.layout.review_article_item, parent, false);
			holder.mText = (TextView) convertView.findViewById(R.id.tv_review_text);
			holder.mPic = (ImageView) convertView.findViewById(R.id.iv_review_pic);
			holder.mSl = (SquareLayout) convertView.findViewById(R.id.sl_con);
			convertView.setTag(holder);
		}
		else
		{
			holder = (HolderForReview) convertView.getTag();
		}
		switch (type)
		{
		case VIEW_TEXT:
			// Both visibilities are set on every bind because a recycled row may last have shown
			// an image item.
			holder.mText.setVisibility(View.VISIBLE);
			holder.mText.setText(item.getText());
			holder.mSl.setVisibility(View.GONE);
			break;
		case VIEW_EDIT_TEXT:

			break;
		case VIEW_IMAGE:
			// This is the mirror of the text case: the text is hidden, and the square container is
			// shown before the image is loaded into it.
			holder.mText.setVisibility(View.GONE);
			holder.mSl.setVisibility(View.VISIBLE);
			UILManager.displayImage(item.getUri(), holder.mPic);
			break;
		default:
			break;
		}
		return convertView;
	}

	private static class HolderForReview
	{
		TextView mText;
		ImageView mPic;
		SquareLayout mSl;
	}

	/**
	 * Copies the entries instead of keeping the caller's list, so later changes to that list do
	 * not reach the adapter. A null list leaves the adapter empty.
	 */
	public void setData(ArrayList<CreattingItem> list)
	{
		mList.clear();
		if (null != list)
		{
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

}
