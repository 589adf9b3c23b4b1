/*
 * Shows the child categories of one category from the FindBean singleton in a grid, and a tap on a
 * cell opens FindActivity filtered to that choice. The "catPosition" extra is 1-based, so index -
 * 1 selects the list entry; for example, catPosition 3 reads entry 2. The chosen filter is built
 * as Find4ActExtras, serialized with Gson and sent in the "find_params" extra that FindActivity
 * parses.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.galrovia.main.R;
import com.galrovia.main.adapter.FindSubGridAdapter;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.pojo.FindBean;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.LogUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

public class FindFitlerSubActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView mGridView;
	private FindSubGridAdapter mAdapterSub;
	private final Gson mGson = new Gson();
	private FindBean.Body mBean;
	private Params.Find4ActExtras mParam;
	private int index;
	private String json;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_filter_sub_act);
		mBean = FindBean.getInstance();
		mParam = new Params.Find4ActExtras();

		Bundle data = getIntent().getExtras();
		// 1-based position of the parent category; each use subtracts 1.
		index = data.getInt("catPosition");

		initView();
		initData();
		setListener();

	}

	private void setListener() {
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.gv_find_sub);

	}

	private void initData() {
		LogUtils.d("sdfdf" + index + json);
		mAdapterSub = new FindSubGridAdapter(this, mBean.getCatList().get(
				index - 1), new CmInterface.onRefreshByFilter() {

			@Override
			public void refresh(int position) {
				MobclickAgent
						.onEvent(FindFitlerSubActivity.this, "find_CatChildClick");
				mParam.catid = "-1";
				// Position 0 selects the whole parent category with childcatid "-1"; any other
				// position selects that child by tag id with catid "-1".
				if (position == 0) {
					mParam.catid = mBean.getCatList().get(index - 1).pCatId + "";
					mParam.childcatid = "-1";
					mParam.catName = mBean.getCatList().get(index - 1).pCatName;
				} else {
					mParam.catid = "-1";
					mParam.childcatid = mBean.getCatList().get(index - 1)
							.getChildInfoList().get(position).pTagId + "";
					mParam.catName = mBean.getCatList().get(index - 1)
							.getChildInfoList().get(position).pName;

				}

				// Sort and area go back to their defaults: the first SORTWAY entry, areaid "-1"
				// and fixed labels for the bar.
				mParam.sortway = CmConstant.SORTWAY[0];
				mParam.sortName = "排序";
				mParam.areaid = "-1";
				mParam.areaName = "地区";
				String paramStr = mGson.toJson(mParam,
						Params.Find4ActExtras.class);
				Intent intent = new Intent();
				intent.setClass(FindFitlerSubActivity.this, FindActivity.class);
				intent.putExtra("find_params", paramStr);
				startActivity(intent);

			}
		});

		mGridView.setAdapter(mAdapterSub);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		}
	}
}
