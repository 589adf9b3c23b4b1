package com.galrovia.main.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.frag.IndexFragment;
import com.galrovia.main.frag.NewsFragment;
import com.galrovia.main.frag.SearchFragment;
import com.galrovia.main.frag.UserFragment;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.framework.GsonRequest4Normal;
import com.galrovia.main.manager.APIManager;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.NoRetBean;
import com.galrovia.main.retbean.UserBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.WAPreferences;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CmMainAct extends BaseActivity implements View.OnClickListener ,
		CmInterface.onCheckNewMessageListener{

	private RelativeLayout mRlTab1, mRlTab2, mRlTab3, mRlTab4;
	private ImageView mIvTab1, mIvTab2, mIvTab3, mIvTab4, mIvTab1Red1, mIvTab1Red3;
	private Fragment IndexFragment, SearchFragment, NewsFragment, MeFragment;
	private Params.UserParam mParam;
	private RelativeLayout mFirstInstallTip;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_main_act);
        CityManager.showGpsDialog(this);
        UmengUpdateAgent.update(this);
        mParam = new Params.UserParam();
        String mSelectCityName = WAPreferences.readPreference(CmMainAct.this,"com.galrovia.main.select_city","select_city");
    	if("".equals(mSelectCityName)) {
    		mSelectCityName = "北京";
    		WAPreferences.writePreference(CmMainAct.this,"com.galrovia.main.select_city","select_city", mSelectCityName);
    	}
        int city_code= CityManager.reflectN2C(mSelectCityName);
        App.setCurCityId(city_code);
		if(App.isLogin()){
			loadUserInfo();
		}
        pushToken();
		CityManager.checkCity(this, App.getLocationWatcher().getLocation(), true);
        initView();
		initEvent();
		setTabSelect(0);

		if (App.isFirstInstall()) {
			App.setFirstInstall();
			mFirstInstallTip.setVisibility(View.VISIBLE);
			mFirstInstallTip.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					mFirstInstallTip.setVisibility(View.GONE);
					return false;
				}
			});
			mFirstInstallTip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mFirstInstallTip.setVisibility(View.GONE);
				}
			});
		}
	}
    private void initView() {
    	mRlTab1 = (RelativeLayout) findViewById(R.id.rl_tab1);
    	mRlTab2 = (RelativeLayout) findViewById(R.id.rl_tab2);
    	mRlTab3 = (RelativeLayout) findViewById(R.id.rl_tab3);
    	mRlTab4 = (RelativeLayout) findViewById(R.id.rl_tab4);
    	mIvTab1 = (ImageView) findViewById(R.id.iv_tab1);
		mIvTab1Red1 = (ImageView)findViewById(R.id.iv_item_redicon1);
    	mIvTab2 = (ImageView) findViewById(R.id.iv_tab2);
    	mIvTab3 = (ImageView) findViewById(R.id.iv_tab3);
		mIvTab1Red3 = (ImageView) findViewById(R.id.iv_item_redicon3);
    	mIvTab4 = (ImageView) findViewById(R.id.iv_tab4);
		mFirstInstallTip = (RelativeLayout)findViewById(R.id.rl_first_install_tip);
    }
    
    private void initEvent() {
		mRlTab1.setOnClickListener(this);
		mRlTab2.setOnClickListener(this);
		mRlTab3.setOnClickListener(this);
		mRlTab4.setOnClickListener(this);
	}
    
    @Override
    public void onStart() {
    	super.onStart();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_tab1:
			MobclickAgent.onEvent(CmMainAct.this, "v25_main_index_click");
			setTabSelect(0);
			break;
		case R.id.rl_tab2:
			MobclickAgent.onEvent(CmMainAct.this, "v25_main_search_click");
			setTabSelect(1);
			break;
		case R.id.rl_tab3:
			MobclickAgent.onEvent(CmMainAct.this, "v25_main_news_click");
			setTabSelect(2);
			break;
		case R.id.rl_tab4:
			MobclickAgent.onEvent(CmMainAct.this, "v25_main_user_click");
			setTabSelect(3);
			break;

		default:
			break;
		}
	}

    @Override
    public void onPause() {
    	super.onPause();
    	App.getLocationWatcher().onPause();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
        	this.moveTaskToBack(true) ;
			return true ;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void setTabSelect(int index) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager
				.beginTransaction();
		resetTab();
		switch (index) {
		// 第一个tab
		case 0:
			IndexFragment = manager.findFragmentByTag("TAG1");
			hideTab(transaction);
			if (IndexFragment == null) {
				IndexFragment = new IndexFragment();
				transaction.add(R.id.content,IndexFragment , "TAG1");
			} else {
				transaction.show(IndexFragment);
			}
			mIvTab1.setImageResource(R.drawable.index_selected);
			break;
		// 第二个tab
		case 1:
			SearchFragment = manager.findFragmentByTag("TAG2");
			hideTab(transaction);
			if (SearchFragment == null) {
				SearchFragment = new SearchFragment();
				transaction.add(R.id.content, SearchFragment,"TAG2");
			} else {
				transaction.show(SearchFragment);
			}
			mIvTab2.setImageResource(R.drawable.search_selected);
			break;
		// 第三个tab
		case 2:
			NewsFragment = manager
					.findFragmentByTag("TAG3");
			hideTab(transaction);
			if (NewsFragment == null) {
				NewsFragment = new NewsFragment();
				transaction.add(R.id.content, NewsFragment , "TAG3");
			} else {
				transaction.show(NewsFragment);
			}
			mIvTab3.setImageResource(R.drawable.news_selected);
			break;

		// 第四个tab
		case 3:
			MeFragment = manager.findFragmentByTag("TAG4");
			hideTab(transaction);
			if (MeFragment == null) {
				MeFragment = new UserFragment();
				transaction.add(R.id.content,MeFragment, "TAG4");
			} else {
				transaction.show(MeFragment);
			}
			mIvTab4.setImageResource(R.drawable.me_selected);
			break;
		}
		transaction.commit();
	}

    private void resetTab() {
		mIvTab1.setImageResource(R.drawable.index_normal);
		mIvTab2.setImageResource(R.drawable.search_normal);
		mIvTab3.setImageResource(R.drawable.news_normal);
		mIvTab4.setImageResource(R.drawable.me_normal);
	}
    
 // 隐藏tab
 	private void hideTab(FragmentTransaction transaction) {
 		if (IndexFragment != null) {
 			transaction.hide(IndexFragment);
 		}
 		if (SearchFragment != null) {
 			transaction.hide(SearchFragment);
 		}
 		if (NewsFragment != null) {
 			transaction.hide(NewsFragment);
 		}
 		if (MeFragment != null) {
 			transaction.hide(MeFragment);
 		}
 	}

	@Override
	protected void onResume() {
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        LogUtils.d("TPush", "onResumeXGPushClickedResult:" +click);
        if(click != null){
        	String pushContent = click.getCustomContent();//用户定义推送内容
        	if(pushContent != null && pushContent.length() != 0){
        		try {
					JSONObject jObject = new JSONObject(pushContent);
					int jump_url_type = 3;
					if(!jObject.isNull("jump_url_type"))
						jump_url_type = Integer.parseInt(jObject.getString("jump_url_type"));
					//我的播单
					if(jump_url_type == 6){
						setTabSelect(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        }
		if(CityManager.cityCode == 0)
			CityManager.checkCity(this, App.getLocationWatcher().getLocation(), true);
		checkUnRead();
		super.onResume();
	}
	
	 private void pushToken() {
	        query(new GsonRequest4Normal<NoRetBean>("http://user.backend.example/android_updatetoken", getPushParams(), NoRetBean.class,
	                new Response.Listener<NoRetBean>() {
	                    @Override
	                    public void onResponse(NoRetBean retBean) {
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    }
	                }));
	    }
	    private Map<String, String> getPushParams() {
	    	final Map<String, String> params = new HashMap<String, String>();
	        params.put("access_token", App.getConfig().getUserToken());
	        params.put("device_token", XGPushConfig.getToken(getApplicationContext()));
	        params.put("city_id", ""+App.getCurCityId());
	        return params;
	    }
	 //获取用户信息
		 private void loadUserInfo() {
		        query(new GsonRequest<UserBean>("http://apiv25.backend.example/v2/user/info",API.getParamsV25(getRequestParams()), UserBean.class, new Response.Listener<UserBean>() {
		            @Override
		            public void onResponse(UserBean retBean) {
		                if (retBean != null && retBean.isSuccess()) {
		                	App.getConfig().setUesr(retBean.body.pUser);
		                }
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            }
		        }));
		    }
	 public String getRequestParams() {
			mParam.access_token = App.getConfig().getUserToken();
			mParam.city_id = App.getCurCityId();
			mParam.other_uid = 0;
			Gson gson = new Gson();
			return gson.toJson(mParam);
		}
	@Override
	public void onMessageStateChanged(int isHas) {
		mIvTab1Red3.setVisibility(isHas);
	}
	
	protected void checkUnRead() {
		APIManager.checkNewFollow(this, new CmInterface.onUnReadFollowListener() {
			
			@Override
			public void onUnReadFollowChanged() {
				setNewFollowState();
			}
		});
		APIManager.checkUnRead(this, new CmInterface.onUnReadNewsListener() {
			
			@Override
			public void onUnReadNewsChanged(int visible) {
				setNewsStated(visible);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	public void setNewFollowStated() {
		if (App.getIsHasUnreadFollw())
			mIvTab1Red1.setVisibility(View.VISIBLE);
		else
			mIvTab1Red1.setVisibility(View.GONE);
	}
		private void setNewFollowState() {
			if (App.getIsHasUnreadFollw())
				mIvTab1Red1.setVisibility(View.VISIBLE);
			else
				mIvTab1Red1.setVisibility(View.GONE);
			if (IndexFragment != null)
				((IndexFragment) IndexFragment).setNewFollowStated();
		
	}
	public void setNewsStated(int visibility) {
		mIvTab1Red3.setVisibility(visibility);
	}
}
