/*
 * Shows the detail screen for one tag: it reads a Tag from the launch intent, shows its name as
 * the title and places a LabelListFragment in the fl_frag container. The fragment is given the tag
 * and a query built from the user token, current location and city. The left title-bar button
 * closes the screen.
 */
package com.galrovia.main.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.frag.LabelListFragment;
import com.galrovia.main.framework.FragmentTool;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;

/**
 * 标签详情页面
 */
public class LabelActivity extends BaseActivity{

	private TextView mTitle;
	private Tag mTag;
	private LabelListFragment frag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label);
		// An empty Tag is used when the intent carries no taginfo extra.
		mTag = new Tag();
		if(getIntent()!=null){
			if(getIntent().getSerializableExtra("taginfo")!=null){
				mTag = (Tag)getIntent().getSerializableExtra("taginfo");
			}
		}
		initView();
	}
	
	private void initView(){
		mTitle = (TextView) findViewById(R.id.title);
		initData();
	}

	private void initData() {
		mTitle.setText(""+mTag.pTagName);
		frag = LabelListFragment.getItem(
				getSectionParam(), mTag);
		setListener();
		FragmentTool.showFragment(getSupportFragmentManager(),
				R.id.fl_frag, frag, "label_frag");
		
	}

	/**
	 * Asks for the first page sorted by time, with tag_id fixed at "-1" and the tag's group id
	 * sent as group_id under the "tag" category type.
	 */
	private Params.SectionList getSectionParam() {
		Params.SectionList param = new Params.SectionList();
		param.access_token = App.getConfig().getUserToken();
		param.tag_id = "-1";
		param.curlat = App.getCurLat();
		param.curlng = App.getCurLng();
		param.curpage = 1;
		param.perpage = CmConstant.PERPAGE;
		param.sortway = "time";
		param.other_uid = 0;
		param.group_id= mTag.pGroupId+"";
		param.city_id = App.getCurCityId();
		param.cat_type = "tag";
		return param;
	}

	private void setListener() {
		findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

}
