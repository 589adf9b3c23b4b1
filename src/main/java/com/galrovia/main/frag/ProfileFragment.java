/*
 * Shows the current user's profile and opens the edit, collect and goto screens from the title bar
 * and two buttons. onCreateView registers the fragment for unread-message changes, requests user
 * info, binds views, sets up the title bar and red dot, and attaches click handlers. onResume
 * reads the stored registered user from App's config each time and fills in the name, signature,
 * location, gender icon, badge and avatar. The message listener is removed again in onDestroy.
 */
package com.galrovia.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.ResideMenu.ResideMenu;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.utils.API;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.drivers.SharedNotification;
import com.galrovia.main.pojo.RegUserBean;
import com.galrovia.main.pojo.UserBean;
import com.galrovia.main.ui.EditProfileActivity;
import com.galrovia.main.ui.MainActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ProfileFragment extends BaseFragment implements View.OnClickListener,CmInterface.onCheckNewMessageListener{
	
	private View mParentView;
	
	private ResideMenu mResideMenu;
	
	private MainActivity mAct;
	
	private TextView mName,mUserCategory,mIntroduce,mLocation;
	
	private LinearLayout mCollect,mGoto;
	
	private CusCircleImageView mHeadPortrait;
	
	private TextView mRightBtn;
	
	private ImageLoader mImageLoader;
	
	private DisplayImageOptions mOptions;
	
	private ImageView mbg;
	
	/**
	 * Re-read from App's config on every onResume; updateUI dereferences it, so it must be set
	 * before that call.
	 */
	private RegUserBean user;
	
	private ImageView mReadDot;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader=ImageLoader.getInstance();
		// One placeholder image is used for loading, empty URL and failure, and images are cached
		// in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.unlogin_200)
		.showImageForEmptyUri(R.drawable.unlogin_200)
		.showImageOnFail(R.drawable.unlogin_200).cacheInMemory(true)
		.cacheOnDisc(true).build();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered here and removed in onDestroy; the callback uses mReadDot, which is assigned
		// later in this method by updateTop.
		App.registMessageListener(this);
		mParentView=inflater.inflate(R.layout.profile_frag, container,false);
		loadData();
		initView();
		// updateTop assigns mRightBtn, which setListener then uses, so the two must stay in this
		// order.
		updateTop();
		setListener();
		return mParentView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		user=App.getConfig().getRegUsr();
		updateUI();
	}
	
	private void initView(){
		mAct=(MainActivity) getActivity();
		mResideMenu=mAct.getResideMenu();
		mbg=(ImageView) mParentView.findViewById(R.id.iv_profile_bg);
		mName=(TextView) mParentView.findViewById(R.id.tv_profile_name);
		mUserCategory=(TextView) mParentView.findViewById(R.id.tv_profile_logo);
		mIntroduce=(TextView) mParentView.findViewById(R.id.tv_profile_introduce);
		mLocation=(TextView) mParentView.findViewById(R.id.tv_profile_location);
		mCollect=(LinearLayout) mParentView.findViewById(R.id.ll_collect_btn);
		mGoto=(LinearLayout) mParentView.findViewById(R.id.ll_goto_btn);
		mHeadPortrait=(CusCircleImageView) mParentView.findViewById(R.id.iv_profile_icon);
	}
	
	private void updateTop(){
		RelativeLayout layoutTop=(RelativeLayout) mParentView.findViewById(R.id.layout_top);
		// Passing 0 removes the top bar's background resource.
		layoutTop.setBackgroundResource(0);
		mRightBtn=(TextView) mParentView.findViewById(R.id.title_bar_right_menu);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(getResources().getString(R.string.frag_profile_edit));
		TextView title=(TextView) mParentView.findViewById(R.id.tv_middle_title);
		title.setText(getResources().getString(R.string.frag_profile_title));
		
		mReadDot=(ImageView) mParentView.findViewById(R.id.iv_item_redicon);
		boolean isHas=App.getIsHasUnreadMessage();
		// The dot is only made visible here; later changes come through onMessageStateChanged.
		if(isHas){
			mReadDot.setVisibility(View.VISIBLE);
		}
	}
	
	private void setListener(){
		mCollect.setOnClickListener(this);
		mGoto.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mParentView.findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if (R.id.title_bar_right_menu==id) {
			MobclickAgent.onEvent(getActivity(), "editClickBtn");
			// Offline users get a network warning instead of the edit screen.
			if(!Helper.isOnline(getActivity())){
				SharedNotification.warnForNetworkDown(getActivity());
			}else{
				Intent i = new Intent();
				i.setClass(getActivity(), EditProfileActivity.class);
				startActivity(i);
			}
		}else if(R.id.title_bar_left_menu==v.getId()){
			mResideMenu.openMenu(0);
		}else if(id==R.id.ll_collect_btn){
			// A new fragment instance is created on every tap and handed to MainActivity to
			// display.
			mAct.changeFragment(new CollectFragment());
		}else if(id==R.id.ll_goto_btn){
			mAct.changeFragment(new GotoFragment());
		}
	}
	
	private void updateUI(){
	
			mName.setText(user.pName);
			// A signature of "0" is treated as not set, and the text view then keeps its current
			// text.
			if(!user.pSignature.equals("0")){
				mIntroduce.setText(user.pSignature);
			}
			mLocation.setText(user.pProvince + " " + user.pArea);
			int isUser=user.isExpUser;
			// INVISIBLE, not GONE, keeps the badge's space in the layout when isExpUser is not 1.
			mUserCategory.setVisibility(isUser==1?View.VISIBLE:View.INVISIBLE);
			// Gender 1 gets the male icon and 0 the female icon; any other value leaves the
			// drawables unchanged.
			if(user.pGender == 1)
				mLocation.setCompoundDrawables(null, null,Helper.getTextViewIcon(getActivity(), R.drawable.profile_gender_man_normal), null);
			else if(user.pGender == 0)
				mLocation.setCompoundDrawables(null, null,Helper.getTextViewIcon(getActivity(), R.drawable.profile_gender_woman_normal), null);
			// The same avatar URL fills both the round icon and the background image.
			mImageLoader.displayImage(user.pAvatar, mHeadPortrait, mOptions);
			mImageLoader.displayImage(user.pAvatar, mbg, mOptions);
	}
	
	public void loadData(){
		// The request is sent only when a non-zero user id is stored.
		if(App.getConfig().getUID()!=0){
			String url="http://api.example/v2/user/info";
			Map<String,String> params=new HashMap<String, String>();
			params.put("user_id", App.getConfig().getUID()+"");
			GsonRequest<UserBean> request=new GsonRequest<UserBean>(url, API.getParams(params), UserBean.class, new Response.Listener<UserBean>() {
	
				@Override
				public void onResponse(UserBean bean) {
					if(bean!=null&&bean.isOk()){
					}
				}
			}, new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			});
			query(request);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		App.unregistMessageListener(this);
	}

	@Override
	public void onMessageStateChanged(int isHas) {
		// The value goes straight to setVisibility, so callers must pass a View visibility
		// constant such as View.VISIBLE or View.GONE.
		mReadDot.setVisibility(isHas);
	}

	
}
