/*
 * Shows another user's public profile. The user id arrives as the "profile_id" intent extra,
 * loadData requests that user's info, and the success callback replaces mBean and fills the views
 * through updateUI. updateUI writes to the views that initView looks up, so those lookups must be
 * done before any response is handled. The collect and goto buttons open list screens for the same
 * user id, and the title bar's left menu closes the screen.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.utils.API;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.User;
import com.galrovia.main.pojo.UserBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private TextView mName;
    private TextView mUserCategory;
    private TextView mIntroduce;
    private TextView mLocation;
    private LinearLayout mCollect;
    private LinearLayout mGoto;
    /**
     * Empty means no user was passed; loadData then sends no request and the screen keeps its
     * layout defaults.
     */
    private String mUserId = "";
    /**
     * The empty User made in onCreate is a placeholder until a successful response replaces it
     * with the response body.
     */
    private User mBean;
    private CusCircleImageView mHeadPortrait;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private TextView mCollectTv;
    private TextView mGotoTv;
    private ImageView mbg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_main);
        mBean = new User();
        mImageLoader = ImageLoader.getInstance();
        // A missing or failing avatar URL shows default_bg instead, and loaded images are cached
        // in memory and on disc.
        mOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.default_bg)
        .showImageOnFail(R.drawable.default_bg)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
        if(getIntent().getExtras() != null)
          mUserId = getIntent().getExtras().getString("profile_id", "");
        // loadData only starts the request; the views it later fills are looked up by initView in
        // the next step.
        loadData();
        initView();
        initTitle();
        setListener(); 
    }

    private void setListener() {
    	mCollect.setOnClickListener(this);
    	mGoto.setOnClickListener(this);
		findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void updateUI() {
    	mName.setText(mBean.pUname);
	        // A signature of "0" means none, so the layout's default introduction text stays.
	        if(!mBean.pSignature.equals("0")) {
	        	mIntroduce.setText(mBean.pSignature);
	        }
        // Province and area are joined by one space, so "A" and "B" give "A B".
        mLocation.setText(mBean.pProvincename +" " + mBean.pArea);
        // Only pIsExpUser == 1 shows the tag; INVISIBLE rather than GONE keeps its space in the
        // layout.
        mUserCategory.setVisibility(mBean.pIsExpUser == 1?View.VISIBLE:View.INVISIBLE);
        if(mBean.pAvatar != null) {
        	// The same avatar fills both the round icon and the background image.
        	mImageLoader.displayImage(mBean.pAvatar, mHeadPortrait, mOptions);
            mImageLoader.displayImage(mBean.pAvatar, mbg, mOptions);
        }
        
        // A count of 0 leaves the layout text untouched; a count of 3 gives the collect prefix, a
        // space, then 3.
        if(mBean.pCollectionN!=0){
        	mCollectTv.setText("收藏 "+mBean.pCollectionN);
        }
        
        if(mBean.pCommentCount!=0){
        	// Unlike the collect label, no space separates prefix and count, so 5 gives 去过5.
        	mGotoTv.setText("去过"+mBean.pCommentCount);
        }
	}
	

	private void initView() {
        mName = (TextView)findViewById(R.id.tv_profile_name);
        mUserCategory =(TextView) findViewById(R.id.tv_profile_logo);
        mIntroduce = (TextView) findViewById(R.id.tv_profile_introduce);
        mLocation = (TextView) findViewById(R.id.tv_profile_location);
        mCollect = (LinearLayout) findViewById(R.id.ll_collect_btn);
        mCollectTv = (TextView) findViewById(R.id.tv_collect_btn);
        mGoto = (LinearLayout) findViewById(R.id.ll_goto_btn);
        mGotoTv = (TextView) findViewById(R.id.tv_goto_btn);
        mHeadPortrait = (CusCircleImageView) findViewById(R.id.iv_profile_icon);
        mbg = (ImageView) findViewById(R.id.iv_profile_bg);
	}

	private void initTitle() {
        TextView title = (TextView)findViewById(R.id.tv_middle_title);
        title.setText(getResources().getString(R.string.frag_profile_title_user));
        
        TextView icon = (TextView)findViewById(R.id.tv_left_icon);
        icon.setBackgroundResource(R.drawable.back_icon);
        
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_top);
        // Resource id 0 clears the top bar's background.
        layout.setBackgroundResource(0);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Both buttons pass the shown user's id under the same "profile_id" key that onCreate
		// reads.
		Intent in = new Intent();
		in.putExtra("profile_id", mUserId);
		if (id == R.id.ll_collect_btn) {
			in.setClass(this, CollectListActivity.class);
			startActivity(in);
		} else if (id == R.id.ll_goto_btn) {
			in.setClass(this, GotoListActivity.class);
			startActivity(in);
		}
	}
	public void loadData(){
    	if(!mUserId.equals("")){
    		Map<String, String> params = new HashMap<String, String>();
    		params.put("user_id", mUserId);
    		GsonRequest<UserBean> countRequest = new GsonRequest<UserBean>("http://api.example/v2/user/info",API.getParams(params), 
            		UserBean.class, new Response.Listener<UserBean>() {
            	@Override
            	public void onResponse(UserBean bean) {
            		// Only a non-null response whose isOk is true replaces mBean; any other
            		// response leaves the screen as it was.
            		if(bean != null && bean.isOk()) {
            			mBean = bean.body;
            			updateUI();
            		}
            	}
    		}, new Response.ErrorListener() {
    			@Override
    			public void onErrorResponse(VolleyError error) {
    			}
    		});
            query(countRequest);
    	}
    }
}
