package com.galrovia.main.frag;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galrovia.main.R;
import com.galrovia.main.adapter.SortGridAdapter;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.WAPreferences;

import java.util.ArrayList;

/**
 * 首页分类过滤器
 */
public class NearBySortFragment extends Fragment {
	/**
	 * Label and drawable id for one grid cell.
	 */
	public static class Recommend {
		public String pName;
		public int pIcon;

		public Recommend(String name, int resId) {
			pName = name;
			pIcon = resId;
		}

	}

	private FragmentManager FragmentManager;
	private CmInterface.onBarClick mBarListener;
	private View mParentView;
	private ArrayList<Recommend> mRmds;
	private SortGridAdapter mAdapter;

	/**
	 * The framework re-creates fragments through this no-argument constructor; such an instance
	 * has no bar listener.
	 */
	public NearBySortFragment() {

	}

	public NearBySortFragment(CmInterface.onBarClick t) {
		this.mBarListener = t;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.nearby_sort_frag, container, false);
		mParentView.setOnTouchListener(new View.OnTouchListener() {// 设置成可以拦截触碰，使得下面的层无法接收它的触碰事件。
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		GridView gv_nearby_filter = (GridView) mParentView.findViewById(R.id.tv_nearby_sort_item);
		mRmds = new ArrayList<Recommend>();
		// The index of each entry is the key into CmConstant.SORTWAY and the stored preference, so
		// the order must match SORTWAY.
		mRmds.add(new Recommend("最新", R.drawable.nearby_fitler_latest));
		mRmds.add(new Recommend("最近", R.drawable.nearby_filter_nearby));
		mRmds.add(new Recommend("最热", R.drawable.nearby_fitler_hot));
		mAdapter = new SortGridAdapter(getActivity(), mRmds, new CmInterface.onRefreshByFilter() {
			@Override
			public void refresh(int i) {
				// The selected index is stored as a decimal string, e.g. 2 becomes "2".
				WAPreferences.writePreference(getActivity(), "com.galrovia.main.nearby_adapter",
						"nearbySortSelected", i + "");
				mAdapter.notifyDataSetChanged();
				closeSelf();
				if (mBarListener != null) {
					mBarListener.refreshByFilter(CmConstant.SORTWAY[i], "",
							mRmds.get(i).pName.toString());
				}
			}
		});
		gv_nearby_filter.setAdapter(mAdapter);
		return mParentView;
	}

	/**
	 * Hides rather than removes the fragment, using the activity's manager when it is top level or
	 * the parent's child manager when it is nested.
	 */
	private void closeSelf() {
		if (getParentFragment() == null) {
			FragmentManager = getActivity().getSupportFragmentManager();
		} else {
			FragmentManager = getParentFragment().getChildFragmentManager();
		}
		FragmentManager.beginTransaction().hide(NearBySortFragment.this)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns a new ARGB_8888 blurred copy of the same size and recycles the input, so the caller
	 * must not use the passed bitmap afterwards.
	 */
	public Bitmap blurBitmap(Bitmap bitmap) {
		// Let's create an empty bitmap with the same size of the bitmap we want
		// to blur
		Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		// Instantiate a new Renderscript
		RenderScript rs = RenderScript.create(getActivity().getApplicationContext());

		// Create an Intrinsic Blur Script using the Renderscript
		ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

		// Create the Allocations (in/out) with the Renderscript and the in/out
		// bitmaps
		Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
		Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

		// Set the radius of the blur
		blurScript.setRadius(25.f);

		// Perform the Renderscript
		blurScript.setInput(allIn);
		blurScript.forEach(allOut);

		// Copy the final bitmap created by the out Allocation to the outBitmap
		allOut.copyTo(outBitmap);

		// recycle the original bitmap
		bitmap.recycle();

		// After finishing everything, we destroy the Renderscript.
		rs.destroy();

		return outBitmap;

	}

}
