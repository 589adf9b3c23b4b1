/*
 * Shows a city's tag groups as wrapped rows of tappable labels, and lets each of four groups
 * expand past its first three rows. onCreateView inflates the layout and registers for city
 * changes. Through initView it binds the views and calls loadData, which posts a Volley request
 * for the current city and hands a successful response to initCharacterLabel. That method either
 * lays out all tags in one flat list, or fills one container per group and records in the mCount
 * fields the last row index that initContainer returns. onClick uses those counts and the mFlag
 * fields to show or hide rows 3 and up, and a city change reruns loadData.
 */
package com.galrovia.main.frag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.pojo.TagGroup;
import com.galrovia.main.retbean.CharacterTagBean;
import com.galrovia.main.ui.LabelActivity;
import com.galrovia.main.ui.SearchActivity;
import com.galrovia.main.ui.TagActivity;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SearchSepcailFragment extends BaseFragment implements View.OnClickListener,CmInterface.onCityStateListener {
	/**
	 * Group names compared against pGroupName from the response. They are also the prefix of each
	 * row's view tag, which is the name followed by the row index.
	 */
	private final String mEat="吃";
	private final String mDrink="喝";
	private final String mPlay="玩";
	private final String mStroll="逛";
	private RelativeLayout mShowAllEat;
	private RelativeLayout mShowAllDrink;
	private RelativeLayout mShowAllPlay;
	private RelativeLayout mShowAllStroll;
	/**
	 * Per-group expanded state: true while rows from mShowLabelCount on are shown. hide resets it
	 * to false.
	 */
	private boolean mFlagEat;
	private boolean mFlagDrink;
	private boolean mFlagPlay;
	private boolean mFlagStroll;
	/**
	 * Put-away links are visible only while their group is expanded, and a click on one always
	 * collapses that group.
	 */
	private TextView mEatPutAway;
	private TextView mDrinkPutAway;
	private TextView mPlayPutAway;
	private TextView mStrollPutAway;
	private LinearLayout mEatContainer;
	private LinearLayout mDrinkContainer;
	private LinearLayout mPlayContainer;
	private LinearLayout mStrollContainer;
	/**
	 * Width in pixels that tags are wrapped against, set to the screen width in initView.
	 */
	private int mContainerWidth;
	/**
	 * Right margin after each tag and top margin between rows, both 16dp converted to pixels in
	 * onCreateView.
	 */
	private int mitemMargins;
	private int mLineMargins;
	private View mParentView;
	/**
	 * Index of the last row initContainer built for each group. Rows mShowLabelCount through this
	 * index are the collapsible ones, so a value of 0 to 2 leaves nothing to collapse.
	 */
	private int mCountEat;
	private int mCountDrink;
	private int mCountPlay;
	private int mCountStroll;
	/**
	 * Rows with an index below this stay visible when a group is collapsed; with 3, rows 0, 1 and
	 * 2 show.
	 */
	private int mShowLabelCount=3;
	private LayoutInflater mInflater;
	/**
	 * Single flat container used instead of the four group containers when ten or fewer tags
	 * arrive.
	 */
	private LinearLayout mTotalContainer;
	/**
	 * Overlay holding the spinning loading icon and the retry row, switched by showLoading and
	 * showRefresh.
	 */
	private RelativeLayout mRefreshCon;
	private Animation mRotateAnim;
	private ImageView mIvLoading;
	private TextView mRefreshBtn;
	private LinearLayout mRefreshBtnLL;
	private ScrollView mSvTotalContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The animation and margins must be set before initView, because initView calls loadData:
		// showLoading starts mRotateAnim and the row layout uses both margins.
		mRotateAnim = Helper.getAnimation(getActivity());
		mitemMargins=SizeFactory.dip2Px(16);
		mLineMargins=SizeFactory.dip2Px(16);
		mParentView=inflater.inflate(R.layout.find_characteristic_label, container, false);
		mInflater=inflater;
		initView();
		// Paired with the unregister in onDestroyView, so city changes trigger reloads only while
		// this view exists.
		App.registCityStateListener(this);
		return mParentView;
	}
	@Override
	public void onClick(View view) {
		if(view!=null){
			// Each group has a show-all bar that toggles its hidden rows and a put-away link that
			// only collapses them. Both pass the group's last row index recorded by
			// initCharacterLabel.
			switch(view.getId()){
			case R.id.rl_find_search:
				Intent intent=new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_refresh_btn:
				loadData();
				break;
			case R.id.rv_show_all_eat:
				resultClick(R.id.iv_show_all_eat_image, mEatContainer, mCountEat, mEat);
				break;
			case R.id.tv_eat_put_away:
				hide(R.id.iv_show_all_eat_image, mEatContainer, mCountEat, mEat);
				break;
			case R.id.rv_show_all_drink:
				resultClick(R.id.iv_show_all_drink_image, mDrinkContainer, mCountDrink, mDrink);
				break;
			case R.id.tv_drink_put_away:
				 hide(R.id.iv_show_all_drink_image, mDrinkContainer, mCountDrink, mDrink);
				break;
			case R.id.rv_show_all_play:
				resultClick(R.id.iv_show_all_play_image, mPlayContainer, mCountPlay, mPlay);
				break;
			case R.id.tv_play_put_away:
				hide(R.id.iv_show_all_play_image, mPlayContainer, mCountPlay, mPlay);
				break;
			case R.id.rv_show_all_stroll:
				resultClick(R.id.iv_show_all_stroll_image, mStrollContainer, mCountStroll, mStroll);
				break;
			case R.id.tv_stroll_put_away:
				hide(R.id.iv_show_all_stroll_image, mStrollContainer, mCountStroll, mStroll);
				break;
			}
		}
	}
	
	
	/**
	 * Collapses one group. It hides rows mShowLabelCount through Count, clears the arrow's
	 * selected state, hides the put-away link and clears the group's flag. Row i sits at child
	 * index i and carries the tag type plus i; findViewWithTag also matches the view it is called
	 * on, so it returns the row itself. With Count 4, rows 3 and 4 hide; with Count below 3 the
	 * loop does not run and only the state is reset.
	 */
	private void hide(int id,LinearLayout container,int Count,String type) {
		for(int i=mShowLabelCount;i<=Count;i++){
			View tempContainer = container.getChildAt(i);
			View tv = tempContainer.findViewWithTag(type+i);
			tv.setVisibility(View.GONE);
		}
		View tempRelative=mParentView.findViewById(id);
		tempRelative.setSelected(false);
		if(mEat.equals(type)){
			mEatPutAway.setVisibility(View.GONE);
			mFlagEat=false;
		}else if(mDrink.equals(type)){
			mDrinkPutAway.setVisibility(View.GONE);
			mFlagDrink=false;
		}else if(mPlay.equals(type)){
			mPlayPutAway.setVisibility(View.GONE);
			mFlagPlay=false;
		}else if(mStroll.equals(type)){
			mStrollPutAway.setVisibility(View.GONE);
			mFlagStroll=false;
		}
	}	
	/**
	 * Toggles one group between expanded and collapsed according to its flag. The four branches
	 * differ only in which flag and put-away link they touch. Expanding shows rows mShowLabelCount
	 * through Count, marks the arrow selected and shows the put-away link; collapsing reverses the
	 * same steps exactly as hide does.
	 */
	private void resultClick(int id,LinearLayout container,int Count,String type) {
			if(mEat.equals(type)){
				if(!mFlagEat){
					for(int i=mShowLabelCount;i<=Count;i++){
						View tempContainer = container.getChildAt(i);
						View tv = tempContainer.findViewWithTag(type+i);
						tv.setVisibility(View.VISIBLE);
					}
					View tempRelative=mParentView.findViewById(id);
					tempRelative.setSelected(true);
					mEatPutAway.setVisibility(View.VISIBLE);
					mFlagEat=true;
				}else{
					for(int i=mShowLabelCount;i<=Count;i++){
						View tempContainer = container.getChildAt(i);
						View tv = tempContainer.findViewWithTag(type+i);
						tv.setVisibility(View.GONE);
					}
					View tempRelative=mParentView.findViewById(id);
					tempRelative.setSelected(false);
					mEatPutAway.setVisibility(View.GONE);
					mFlagEat=false;
				}
			}else if(mDrink.equals(type)){
				if(!mFlagDrink){
					for(int i=mShowLabelCount;i<=Count;i++){
						View tempContainer = container.getChildAt(i);
						View tv = tempContainer.findViewWithTag(type+i);
						tv.setVisibility(View.VISIBLE);
					}
					View tempRelative=mParentView.findViewById(id);
					tempRelative.setSelected(true);
					mDrinkPutAway.setVisibility(View.VISIBLE);
					mFlagDrink=true;
				}else{
					for(int i=mShowLabelCount;i<=Count;i++){
						View tempContainer = container.getChildAt(i);
						View tv = tempContainer.findViewWithTag(type+i);
						tv.setVisibility(View.GONE);
					}
					View tempRelative=mParentView.findViewById(id);
					tempRelative.setSelected(false);
					mDrinkPutAway.setVisibility(View.GONE);
					mFlagDrink=false;
				}
			}else if(mPlay.equals(type)){
				if(!mFlagPlay){
					for(int i=mShowLabelCount;i<=Count;i++){
						View tempContainer = container.getChildAt(i);
						View tv = tempContainer.findViewWithTag(type+i);
						tv.setVisibility(View.VISIBLE);
					}
					View tempRelative=mParentView.findViewById(id);
					tempRelative.setSelected(true);
					mPlayPutAway.setVisibility(View.VISIBLE);
					mFlagPlay=true;
				}else{
					for(int i=mShowLabelCount;i<=Count;i++){
						View tempContainer = container.getChildAt(i);
						View tv = tempContainer.findViewWithTag(type+i);
						tv.setVisibility(View.GONE);
					}
					View tempRelative=mParentView.findViewById(id);
					tempRelative.setSelected(false);
					mPlayPutAway.setVisibility(View.GONE);
					mFlagPlay=false;
				}
			}else if(mStroll.equals(type)){
				if(!mFlagStroll){
					for(int i=mShowLabelCount;i<=Count;i++){
						View tempContainer = container.getChildAt(i);
						View tv = tempContainer.findViewWithTag(type+i);
						tv.setVisibility(View.VISIBLE);
					}
					View tempRelative=mParentView.findViewById(id);
					tempRelative.setSelected(true);
					mStrollPutAway.setVisibility(View.VISIBLE);
					mFlagStroll=true;
				}else{
					for(int i=mShowLabelCount;i<=Count;i++){
						View tempContainer = container.getChildAt(i);
						View tv = tempContainer.findViewWithTag(type+i);
						tv.setVisibility(View.GONE);
					}
					View tempRelative=mParentView.findViewById(id);
					tempRelative.setSelected(false);
					mStrollPutAway.setVisibility(View.GONE);
					mFlagStroll=false;
				}
			}
	}
	/**
	 * Request parameters, rebuilt by getParams on every load.
	 */
	private Params.SearchTagParam mParam;
	private void loadData(){
		// Hides the content and starts the spinner until one of the two listeners calls
		// showLoading(false).
		showLoading(true);
		
		GsonRequest<CharacterTagBean> request = new GsonRequest<CharacterTagBean>(
				"http://api.tagservice.example/v2/discover/grouptaglist",
				API.getParamsV25(getParams()), CharacterTagBean.class,
				new Response.Listener<CharacterTagBean>() {
					@Override
					public void onResponse(CharacterTagBean bean) {
						showLoading(false);
						// A null or unsuccessful bean leaves the previous rows in place, and the
						// overlay stays hidden.
						if (bean != null && bean.isSuccess()) {
							mSvTotalContainer.setVisibility(View.VISIBLE);
							initCharacterLabel(bean);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// showLoading(false) makes the scroll view visible first. showRefresh then
						// brings the overlay back with the retry button, whose click calls
						// loadData again.
						showLoading(false);
						showRefresh();
					}
				});

		query(request);
	
	}
	/**
	 * Reads the first four groups of pTagGroupList and chooses a layout from their combined tag
	 * count. With ten or fewer tags, for example 3+2+4+1, all of them are copied in group order
	 * into one list and laid out in mTotalContainer without a show-all entry. With more, each
	 * group goes to the container whose constant matches its pGroupName and gets a leading
	 * show-all tag.
	 */
	private void initCharacterLabel(CharacterTagBean bean) {
			int totalLabels=0;
			List<TagGroup> allBody = bean.body.pTagGroupList;
			List<Tag> totalTags=new ArrayList<Tag>();
			if(allBody.size()>0){
		    	for(int i=0;i<4;i++){
		    		TagGroup body = allBody.get(i);
		    		List<Tag> allTag = body.getTagList();
		    		totalLabels+=allTag.size();
		    	}
		    	if(totalLabels<=10){
		    		mTotalContainer.setVisibility(View.VISIBLE);
		    		// The scroll view holding the four group containers is hidden in favour of the
		    		// flat list.
		    		mSvTotalContainer.setVisibility(View.GONE);
		    		for(int i=0;i<4;i++){
		    			TagGroup body = allBody.get(i);
		    			List<Tag> allTag = body.getTagList();
		    			int tagSize = allTag.size();
		    			if(tagSize>0){
					    	for(int j=0;j<tagSize;j++){
					    		totalTags.add(allTag.get(j));
					    	}
		    			}
		    		}
		    		// Group id -1 and totalFlag false mean no show-all tag is added and no row is
		    		// hidden, so the returned row index is not kept.
		    		initContainer(mInflater, mTotalContainer, totalTags, mContainerWidth, "总", getActivity(),-1,false);
		    	}else{
		    		mTotalContainer.setVisibility(View.GONE);
			    	for(int i=0;i<4;i++){
				    		TagGroup body = allBody.get(i);
				    		String groupName = body.pGroupName;
				    		List<Tag> allTag = body.getTagList();
				    		// A group whose name matches none of the four constants gets no
				    		// container.
				    		if(mEat.equals(groupName)){
				    			// Count 0 makes hide skip its row loop, so this only resets the
				    			// arrow, the put-away link and the flag, and the rebuilt group
				    			// starts collapsed.
				    			hide(R.id.iv_show_all_eat_image, mEatContainer, 0, mEat);
				    			// The returned last row index is what later show-all and put-away
				    			// clicks use to reach the hidden rows. The group id passed here is
				    			// stored in the show-all tag.
				    			mCountEat = initContainer(mInflater, mEatContainer, allTag, mContainerWidth, mEat, getActivity(),1,true);
				    		}else if(mDrink.equals(groupName)){
				    			hide(R.id.iv_show_all_drink_image, mDrinkContainer, 0, mDrink);
				    			mCountDrink = initContainer(mInflater, mDrinkContainer, allTag, mContainerWidth,mDrink, getActivity(),2,true);
				    		}else if(mPlay.equals(groupName)){
				    			hide(R.id.iv_show_all_play_image, mPlayContainer, 0, mPlay);
				    			mCountPlay = initContainer(mInflater, mPlayContainer, allTag, mContainerWidth, mPlay, getActivity(),3,true);
				    		}else if(mStroll.equals(groupName)){
				    			hide(R.id.iv_show_all_stroll_image, mStrollContainer, 0, mStroll);
				    			mCountStroll = initContainer(mInflater, mStrollContainer, allTag, mContainerWidth, mStroll, getActivity(),4,true);
				    		}
			    	}
		    	}
			}
	}
	/**
	 * Serializes the current city id, group id -1 and page 1 to JSON, which loadData passes to
	 * API.getParamsV25.
	 */
	private String getParams() {
		mParam = new Params.SearchTagParam();
		mParam.city_id = App.getCurCityId();
		mParam.group_id = -1;
		mParam.curpage = 1;
		return new Gson().toJson(mParam, Params.SearchTagParam.class);
	}
	/**
	 * Binds the overlay, the containers, the show-all bars and the put-away links, and routes
	 * their clicks to onClick. It starts the first load last, because showLoading touches
	 * mSvTotalContainer and the overlay views bound above.
	 */
	private void initView() {
		mRefreshCon = (RelativeLayout) mParentView.findViewById(R.id.rl_refresh);
		mIvLoading = (ImageView) mParentView.findViewById(R.id.iv_loading);
		mRefreshBtnLL = (LinearLayout) mParentView.findViewById(R.id.ll_refresh_btn_con);
		mRefreshBtn   = (TextView) mParentView.findViewById(R.id.tv_refresh_btn);
		mContainerWidth=SizeFactory.getScreenWidth();
		mEatContainer=(LinearLayout)mParentView.findViewById(R.id.ll_eat_container);
		mDrinkContainer=(LinearLayout)mParentView.findViewById(R.id.ll_drink_container);
		mPlayContainer=(LinearLayout)mParentView.findViewById(R.id.ll_play_container);
		mStrollContainer=(LinearLayout)mParentView.findViewById(R.id.ll_stroll_container);
		mTotalContainer=(LinearLayout)mParentView.findViewById(R.id.ll_total_container);
		mSvTotalContainer=(ScrollView)mParentView.findViewById(R.id.sv_total_container);
		
		mEatPutAway =(TextView)mParentView.findViewById(R.id.tv_eat_put_away);
		mDrinkPutAway =(TextView)mParentView.findViewById(R.id.tv_drink_put_away);
		mPlayPutAway =(TextView)mParentView.findViewById(R.id.tv_play_put_away);
		mStrollPutAway =(TextView)mParentView.findViewById(R.id.tv_stroll_put_away);
		
		mShowAllEat=(RelativeLayout)mParentView.findViewById(R.id.rv_show_all_eat);
		mShowAllDrink=(RelativeLayout)mParentView.findViewById(R.id.rv_show_all_drink);
		mShowAllPlay=(RelativeLayout)mParentView.findViewById(R.id.rv_show_all_play);
		mShowAllStroll=(RelativeLayout)mParentView.findViewById(R.id.rv_show_all_stroll);
		
		mEatPutAway.setOnClickListener(this);
		mDrinkPutAway.setOnClickListener(this);
		mPlayPutAway.setOnClickListener(this);
		mStrollPutAway.setOnClickListener(this);
		
		mShowAllEat.setOnClickListener(this);
		mShowAllDrink.setOnClickListener(this);
		mShowAllPlay.setOnClickListener(this);
		mShowAllStroll.setOnClickListener(this);
		
		mRefreshBtn.setOnClickListener(this);
		loadData();
	}
	
	/**
	 * Wraps tags into horizontal rows inside Container and returns the index of the last row. A
	 * sample textview_item supplies the text size and horizontal padding, so a tag's width is its
	 * measured text plus that padding plus mitemMargins. A tag joins the current row only while
	 * the remaining width is strictly greater than that sum; otherwise it opens a new row.
	 */
	private int initContainer(LayoutInflater inflater,ViewGroup Container,List<Tag> list,int containerWidth,String type,Activity activity,int group_id,boolean totalFlag) {
		Paint paint = new Paint();
		TextView textView = (TextView) inflater.inflate(R.layout.textview_item, null);
		int tvHorizontalMargins = textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParams.setMargins(0, 0, mitemMargins, 0);
		paint.setTextSize(textView.getTextSize());
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.linearlayout_item,null);
		ViewGroup parent = (ViewGroup) layout.getParent();
		if(parent != null){
			parent.removeAllViews();
		}
		// Clearing first makes a reload replace the previous rows instead of appending to them.
		Container.removeAllViews();
		Container.addView(layout);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, mLineMargins, 0, 0);
		int row = 0;
		// The margin is subtracted once per row, so with a 1080px width and a 48px margin each row
		// starts with 1032px.
		int remainWidth = containerWidth-mitemMargins;
		if(totalFlag){
			// With totalFlag, the show-all entry takes space on the first row. Its Tag has pTagId
			// -1, and addItemView's click handler uses that value to open LabelActivity instead of
			// TagActivity.
			float totalWidth = paint.measureText("全部") + tvHorizontalMargins + mitemMargins;
			remainWidth = remainWidth -(int)(totalWidth);
			Tag tag=new Tag();
			tag.pGroupId=group_id;
			tag.pTagName=type;
			tag.pTagId=-1;
			addItemView(inflater, layout, tvParams, "全部", tag);
		}
		if(list.size() != 0){
			for(int i=0;i<list.size();i++){
				Tag tag = list.get(i);
				String tagName=tag.pTagName;
				// Example: text measuring 100px with 60px padding and a 48px margin gives 208.
				// With 1032px left the tag fits and leaves 824.
				float textWidth = paint.measureText(tagName) + tvHorizontalMargins + mitemMargins;
				if(remainWidth > textWidth){
					addItemView(inflater, layout, tvParams, tagName, tag);
				}else{
					// Tag doesn't fit: start a new row; rows past the third stay hidden until expanded
					row = row + 1;
					// Removes the right margin from the last tag of the row being closed, so the
					// row ends without a trailing gap.
					resetTextViewMarginsRight(layout);
					layout = (LinearLayout) inflater.inflate(R.layout.linearlayout_item,null);
					// hide and resultClick look this tag up to toggle the row.
					String tag_layout=type+row;
					layout.setTag(tag_layout);
					layout.setLayoutParams(params);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					// In a grouped layout, once a row past index 2 appears, every later row is also hidden and the
					// show-all bar stays visible at 40dp. The 16dp invisible bar only keeps
					// spacing. If nothing wraps, the bar is never touched.
					if(row > 2 && totalFlag){
						layout.setVisibility(View.GONE);
						if(mEat.equals(type)){
							mShowAllEat.setLayoutParams(height(mShowAllEat, 40));
							mShowAllEat.setVisibility(View.VISIBLE);
						}else if(mDrink.equals(type)){
							mShowAllDrink.setLayoutParams(height(mShowAllDrink, 40));
							mShowAllDrink.setVisibility(View.VISIBLE);
						}else if(mPlay.equals(type)){
							mShowAllPlay.setLayoutParams(height(mShowAllPlay, 40));
							mShowAllPlay.setVisibility(View.VISIBLE);
						}else if(mStroll.equals(type)){
							mShowAllStroll.setLayoutParams(height(mShowAllStroll, 40));
							mShowAllStroll.setVisibility(View.VISIBLE);
						}
					}else{
						if(mEat.equals(type)){
							mShowAllEat.setVisibility(View.INVISIBLE);
							mShowAllEat.setLayoutParams(height(mShowAllEat, 16));
						}else if(mDrink.equals(type)){
							mShowAllDrink.setVisibility(View.INVISIBLE);
							mShowAllDrink.setLayoutParams(height(mShowAllDrink, 16));
						}else if(mPlay.equals(type)){
							mShowAllPlay.setVisibility(View.INVISIBLE);
							mShowAllPlay.setLayoutParams(height(mShowAllPlay, 16));
						}else if(mStroll.equals(type)){
							mShowAllStroll.setVisibility(View.INVISIBLE);
							mShowAllStroll.setLayoutParams(height(mShowAllStroll, 16));
						}
					}
					addItemView(inflater, layout, tvParams, tagName, tag);
					ViewGroup oldLayoutParent = (ViewGroup) layout.getParent();
					if (oldLayoutParent != null) {
						oldLayoutParent.removeAllViews();
					}
					Container.addView(layout);
					// Resetting here lets the subtraction below charge the tag that opened this
					// row against the fresh width.
					remainWidth=containerWidth-mitemMargins;
			}
			remainWidth=(int)(remainWidth-textWidth);
			}
		}
		// Closes the final row the same way, including the first row when no tag ever wrapped.
		resetTextViewMarginsRight(layout);
		// 0 means every tag fit on one row.
		return row;
	}
	 /**
	  * Replaces the last child's layout params with plain wrap_content ones, which drops the right
	  * margin set through tvParams. getChildAt returns null for an empty group, so an empty row is
	  * left unchanged.
	  */
	 private static void resetTextViewMarginsRight(ViewGroup viewGroup) {
	        TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup.getChildCount() - 1);
	        if (tempTextView != null) {
	            tempTextView.setLayoutParams(new LinearLayout.LayoutParams(
	                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        }
	    }
	 /**
	  * Inflates one tag view, stores its Tag as the view tag for the click handler, and appends it
	  * with the shared margin params.
	  */
	 private void addItemView(LayoutInflater inflater,ViewGroup viewGroup,ViewGroup.LayoutParams params,String tagName,Tag tag) {
		TextView tvItem = (TextView)inflater.inflate(R.layout.textview_item, null);
	 	tvItem.setText(tagName);
	 	tvItem.setTag(tag);
 		tvItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(view!=null){
					Tag tag=(Tag) view.getTag();
					// -1 marks the show-all tag built in initContainer. Real tags open TagActivity
					// by id; the show-all tag passes its whole Tag, carrying the group id and
					// name, to LabelActivity.
					if(tag.pTagId!=-1){
						Intent in=new Intent(getActivity(),TagActivity.class);
						in.putExtra("tagId", tag.pTagId);
						startActivity(in);
					}else{
						Intent in=new Intent(getActivity(),LabelActivity.class);
						in.putExtra("taginfo", tag);
						startActivity(in);
					}
				}
					
			}
		});
 		ViewGroup oldParent = (ViewGroup) tvItem.getParent();
 		if (oldParent != null) {
 			oldParent.removeAllViews();
		}
 		viewGroup.addView(tvItem,params);
	 }
	 /**
	  * Used after a failed request: it shows the overlay with the retry row but without the
	  * spinner.
	  */
	 protected void showRefresh() {
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}
	 /**
	  * true covers the content with the spinning icon and hides the retry row. false shows the
	  * content, stops the animation and hides the whole overlay. The retry row set visible in that
	  * case only appears once showRefresh makes the overlay visible again.
	  */
	 public void showLoading(boolean isShow) {
			if(isShow){
				mSvTotalContainer.setVisibility(View.GONE);
				mRefreshCon.setVisibility(View.VISIBLE);
				mIvLoading.setVisibility(View.VISIBLE);
				mRefreshBtnLL.setVisibility(View.GONE);
				// Clearing before starting makes a load that begins while another is spinning
				// restart the animation from the beginning.
				mIvLoading.clearAnimation();
				mIvLoading.startAnimation(mRotateAnim);
			}else{
				mSvTotalContainer.setVisibility(View.VISIBLE);
				mIvLoading.clearAnimation();
				mRefreshCon.setVisibility(View.GONE);
				mIvLoading.setVisibility(View.GONE);
				mRefreshBtnLL.setVisibility(View.VISIBLE);
			}
		};
		@Override
		public void onCityChanged(int citycode) {
			loadData();
		
		}
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			App.unregistCityStateListener(this);
		}
		
		/**
		 * Sets the view's existing layout params to the given height, converted from dp to pixels,
		 * and returns that same object for setLayoutParams to apply. The cast requires the view's
		 * parent to be a LinearLayout.
		 */
		private LinearLayout.LayoutParams height(View item,float height){
			int dp2px = SizeFactory.dp2px(height);
			LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams)item.getLayoutParams();
			lp.height = dp2px;
			return lp;
		}
}
