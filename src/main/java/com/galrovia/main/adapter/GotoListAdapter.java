/*
 * Lists goto entries from a GotoBean.Body that the adapter holds by reference and changes in place
 * through clear, append and remove. Tapping a row's time label expands it, flipping the arrow and
 * showing a delete area; the expanded flag lives on the item, so recycled rows come back in the
 * right state. Tapping delete opens a confirmation dialog, and only its OK button leads to the
 * listener's delete callback with the row position and the item's id.
 */
package com.galrovia.main.adapter;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.pojo.GotoBean;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;

/**
 * Goto列表类
 */
public class GotoListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private GotoBean.Body mData;
	/**
	 * Stored and returned by getState, and setState redraws the list, but getView does not read
	 * it.
	 */
	private int state = 0;
	public CmInterface.onListDeleteListener mlistener;
	private Context mContext;
	/**
	 * Set by the dialog buttons: true after OK, false after cancel; test acts only while it is
	 * true.
	 */
	protected boolean isOk = false;

	public GotoListAdapter(Context ctx, GotoBean.Body data, CmInterface.onListDeleteListener listener) {
		mInflater = LayoutInflater.from(ctx);
		mData = data;
		mlistener = listener; // 回调
		mContext = ctx;
	}

	@Override
	public int getCount() {
		return mData.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mData.getItemList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GotoBean.Body.GotoItem item = (GotoBean.Body.GotoItem) getItem(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goto_list, null);

			holder = new ViewHolder();

			holder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
			holder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_evaluate_person);
			holder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_show);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_goto_profile_icon);
			holder.ll_delete = (RelativeLayout) convertView.findViewById(R.id.ll_goto_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_item1.setText(item.pContent);
		// A row with no content drops that text view entirely, while an empty place name below
		// only hides its view and keeps its space in the layout.
		if (item.pContent.equals(""))
			holder.tv_item1.setVisibility(View.GONE);
		else
			holder.tv_item1.setVisibility(View.VISIBLE);

		if (item.pPoiName.equals(""))
			holder.tv_item2.setVisibility(View.INVISIBLE);
		else {
			holder.tv_item2.setText(item.pPoiName);
			holder.tv_item2.setVisibility(View.VISIBLE);
		}
		holder.tv_item3.setText(Helper.getShowTime(item.pCreatedAt));
		// Type 1 shows the smile icon; every other type value shows the cry icon.
		holder.iv.setImageResource(item.pType == 1 ? R.drawable.goto_smile_icon : R.drawable.goto_cry_icon);
		if (item.expanded)
			holder.expand(Helper.getTextViewIcon(mContext, R.drawable.edit_zone_uparrow));
		else
			holder.fold(Helper.getTextViewIcon(mContext, R.drawable.edit_zone_downarrow));
		final ViewHolder h = holder;
		final int index = position;
		h.tv_item3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The item's flag is toggled along with the view, so the state survives when this
				// row view is recycled for another position.
				if (item.expanded) {
					Drawable d = Helper.getTextViewIcon(mContext, R.drawable.edit_zone_downarrow);
					item.toggleExpandedMark();
					h.fold(d);
				} else {
					Drawable d = Helper.getTextViewIcon(mContext, R.drawable.edit_zone_uparrow);
					item.toggleExpandedMark();
					h.expand(d);
				}
			}
		});
		h.ll_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showConfirmDialog(mContext, index, h);
			}
		});
		return convertView;
	}

	/** 确认删除 */
	public void test(int position, ViewHolder h) {
		// Before delete is called, the row is folded and the item's expanded flag cleared. The
		// item stays in the list; test never removes it, so taking it out is up to the caller, for
		// example through remove.
		if (mlistener != null && isOk == true) {
			Drawable d = Helper.getTextViewIcon(mContext, R.drawable.edit_zone_downarrow);
			((GotoBean.Body.GotoItem) getItem(position)).toggleExpandedMark();
			h.fold(d);
			if (mlistener != null)
				mlistener.delete(position, ((GotoBean.Body.GotoItem) getItem(position)).pId);
		}
	}

	/** 确认删除对话框 */
	public void showConfirmDialog(Context context, final int position, final ViewHolder h) {
		final Context cx = context;
		View v = LayoutInflater.from(cx).inflate(R.layout.delete_confirm_view, null);
		final Dialog dialog = new Dialog(cx, R.style.loading_dialog);
		// The dialog cannot be closed with the back key or an outside tap; it closes only through
		// its OK or cancel button, both handled by the listener below.
		dialog.setCancelable(false);
		dialog.setContentView(v, new ActionBar.LayoutParams(SizeFactory.dip2Px(280.0F), ActionBar.LayoutParams.WRAP_CONTENT));

		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.maintab_ok) {
					isOk = true;
					test(position, h);
				} else {
					isOk = false;
				}
				dialog.dismiss();
			}
		};

		v.findViewById(R.id.maintab_cancel).setOnClickListener(l);
		v.findViewById(R.id.maintab_ok).setOnClickListener(l);
		dialog.show();
	}

	public void clear() {
		// Empties the data in place without notifying the list; the view refreshes on the next
		// append, remove or setState.
		mData.clean();
	}

	public void append(GotoBean arg0) {
		mData.append(arg0);
		this.notifyDataSetChanged();
	}

	public int getState() {
		return state;
	}

	public void setState(int s) {
		state = s;
		this.notifyDataSetChanged();
	}

	public void remove(int i) {
		this.mData.getItemList().remove(i);
		this.notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView tv_item1;
		TextView tv_item2;
		TextView tv_item3;
		ImageView iv;
		RelativeLayout ll_delete;

		/**
		 * setCompoundDrawables uses the drawable's existing bounds, so the drawable passed here
		 * needs its bounds already set.
		 */
		public void expand(Drawable d) {
			tv_item3.setCompoundDrawables(null, null, d, null);
			ll_delete.setVisibility(View.VISIBLE);
		}

		public void fold(Drawable d) {
			Log.d("fold", "folding...");
			tv_item3.setCompoundDrawables(null, null, d, null);
			ll_delete.setVisibility(View.GONE);
		}
	}
}
