/*
 * Shows the user's notices in a pull-to-refresh list, loading pages from the server and keeping a
 * per-city copy of the last response on disk. onCreate builds the adapter and fills it from the
 * cache file before any view exists. onResume calls autoRefresh, and a pull-to-refresh calls
 * refresh, which reloads page one and replaces the list. The latest response is kept in backup and
 * written back to the cache in onDestroy. Tapping an item marks it read and opens a detail or tag
 * screen, and manage mode reveals a button that clears all notices locally and on the server after
 * confirmation.
 */
package com.galrovia.main.frag;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.ResideMenu.ResideMenu;
import com.galrovia.main.adapter.NoticeListAdapter;
import com.galrovia.main.utils.API;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.NoResultBean;
import com.galrovia.main.retbean.NoticeBean;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.LabelActivity;
import com.galrovia.main.ui.MainActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NoticeFragment extends BaseFragment implements View.OnClickListener{

	private MainActivity mAct;
	
	private View mParentView;
	
	private ResideMenu mResideMenu;
	
	private PullToRefreshListView mNoticeList;
	
	private TextView mEditBtn,mNoticeClear;
	
	private LinearLayout mEditLL;
	
	/**
	 * Manage-mode flag, flipped by the right title-bar button and passed to the adapter so it can
	 * draw its per-item delete controls.
	 */
	private boolean isManage=false;
	
	private LinearLayout mNoNotice;
	
	private NoticeListAdapter mNoticeAdapter;
	
	private NoticeBean mBean;
	
	/**
	 * Page number kept as a string because it is sent as-is in the curpage parameter; refresh
	 * resets it to "1" and onLoadMore increments it numerically.
	 */
	private String mRequestPage="1";
	
	protected String mNextPage;
	
	/**
	 * Last NoticeBean received or read from cache; it refills an empty adapter before a request,
	 * is written to disk on destroy, and is cleared by deleteAll.
	 */
	private NoticeBean backup;
	
	/**
	 * Id of the last tapped item, read by getRead2SParams, so it must be set before
	 * pushRead2Server is called.
	 */
	private int mPushReadId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBean=new NoticeBean();
		// The adapter's refresh callback hands over a message id, and that id is forwarded to
		// deleteItem for the server-side delete.
		mNoticeAdapter=new NoticeListAdapter(getActivity(),mBean,new CmInterface.onListDeleteListener() {
			
			@Override
			public void refresh(int messageId) {
				deleteItem(messageId);
			}
			
			@Override
			public void delete(int position, int id) {
				
			}
		});
		// Cached notices are appended here, before onCreateView attaches the adapter, so the list
		// shows old data at once.
		loadHistory();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView=inflater.inflate(R.layout.notice_frag, container,false);
		// initView must run first because initData and setListener use the views it assigns.
		initView();
		initData();
		setListener();
		return mParentView;
	}
	
	private void initView(){
		mAct=(MainActivity) getActivity();
		mResideMenu=mAct.getResideMenu();
		mNoticeList=(PullToRefreshListView) mParentView.findViewById(R.id.lv_notice);
		mNoNotice=(LinearLayout) mParentView.findViewById(R.id.ll_no_notice);
		mEditLL=(LinearLayout) mParentView.findViewById(R.id.title_bar_right_menu);
		mEditBtn=(TextView) mParentView.findViewById(R.id.tv_bar_right_menu);
		mNoticeClear=(TextView) mParentView.findViewById(R.id.tv_notice_clear);
	}
	
	private void initData(){
		mNoticeList.setAdapter(mNoticeAdapter);
	}
	
	private void setListener() {
		mNoticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MobclickAgent.onEvent(getActivity(), "notice_item_click");
				// The item is read through the adapter that raised the click, so arg2 is
				// interpreted in that adapter's indexing.
				NoticeBean.Body.NoticeItem item=(NoticeBean.Body.NoticeItem) ((Adapter)arg0.getAdapter()).getItem(arg2);
				// The adapter is updated at once, so the item shows as read without waiting for
				// any server reply.
				mNoticeAdapter.updateState(item.pMessageId, true);
				mPushReadId=item.pMessageId;
				// Type 1 messages are recorded as read locally; every other type is reported to
				// the server using mPushReadId, which was assigned just above.
				if(item.pMessageType==1){
					App.writeMessage2Local(item.pMessageId);
				}else{
					pushRead2Server();
				}
				Intent intent=new Intent();
				int type=item.pJumpUrlType;
				// Jump type 1 opens DetailActivity with the section id, type 2 opens LabelActivity
				// with the tag id, and any other value opens nothing.
				switch (type) {
				case 1:
					intent.putExtra("section_id", item.pSectionId);
					intent.setClass(getActivity(), DetailActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(getActivity(), LabelActivity.class);
					intent.putExtra("tagId", item.pTagId);
					startActivity(intent);
					break;
					
				}
			}
		});
		mNoticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullbeforeRefresh(PullToRefreshBase<ListView> refreshView,
					boolean isOver) {
			}

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});
		mParentView.findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		mEditLL.setOnClickListener(this);
		mNoticeClear.setOnClickListener(this);
	}
	
	/**
	 * The read report is fire-and-forget: both the success and the error callbacks ignore their
	 * result.
	 */
	protected void pushRead2Server(){
		String url = "http://api.example/v2/message/read";
		GsonRequest<NoResultBean> request = new GsonRequest<NoResultBean>(url,
				API.getParams(getRead2SParams()), NoResultBean.class,
				new Response.Listener<NoResultBean>() {

					@Override
					public void onResponse(NoResultBean bean) {

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		query(request);
	}
	
	private Map<String, String> getRead2SParams(){
		Map<String, String> params=new HashMap<String, String>();
		// Only the single tapped id goes in push_id_list, as a decimal string, and message_id_list
		// is sent empty.
		params.put("push_id_list", mPushReadId+"");
		params.put("access_token", App.getConfig().getUserToken());
		params.put("message_id_list", "");
		return params;
	}
	
	/**
	 * isNext true appends the fetched page, false clears the list first; before the request, an
	 * empty adapter is refilled from backup so the list is not blank while waiting.
	 */
	private void getNoticeData(final boolean isNext){
		if(mNoticeAdapter.getCount()==0&&backup!=null){
			mNoticeAdapter.append(backup);
		}
		String url="http://api.example/v2/message/list";
		GsonRequest<NoticeBean> request=new GsonRequest<NoticeBean>(url, API.getParams(initParams()), NoticeBean.class, new Response.Listener<NoticeBean>() {

			@Override
			public void onResponse(NoticeBean bean) {
				// The refresh indicator is stopped on both the success and the error path.
				mNoticeList.onRefreshComplete();
				if (bean != null) {
					if(isNext){
						mNoticeAdapter.append(bean);
					}else{
						mNoticeAdapter.clear();
						mNoticeAdapter.append(bean);
					}
					// The empty-state view appears when no items remain; the manage button appears
					// only when there are items and the user is logged in.
					if(mNoticeAdapter.getCount()==0){
						mNoNotice.setVisibility(View.VISIBLE);
						mEditLL.setVisibility(View.GONE);
					}else{
						mNoNotice.setVisibility(View.GONE);
						if(App.isLogin()){
							mEditLL.setVisibility(View.VISIBLE);
						}else{
							mEditLL.setVisibility(View.GONE);
						}
					}
					// backup holds only the latest response, not all pages: after refresh it is
					// page 1, and after one onLoadMore it becomes page 2, which is then what
					// saveState writes.
					backup=bean;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On error the adapter keeps its current items and only a network warning is
				// shown.
				mNoticeList.onRefreshComplete();
				CmNotification.warnForNetworkDown();
			}
		});
		query(request);
	}
	
	private Map<String, String> initParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", App.getCurrentCity());
		params.put("access_token", App.getConfig().getUserToken());
		params.put("curpage", mRequestPage);
		params.put("perpage", CmConstant.PERPAGE + "");
		params.put("read_status", -1+"");
		params.put("since_at", App.getInstallTime()+"");
		return params;
	}

	@Override
	public void onClick(View v) {
		if(R.id.title_bar_right_menu==v.getId()){
			// Each tap toggles the mode, switches the label between its two texts, shows or hides
			// the clear button, and redraws the list through the adapter.
			isManage=!isManage;
			if(isManage){
				mEditBtn.setText("完成");
				mNoticeClear.setVisibility(View.VISIBLE);
			}else{
				mEditBtn.setText("管理");
				mNoticeClear.setVisibility(View.GONE);
			}
			mNoticeAdapter.setIsManage(isManage);
			mNoticeAdapter.notifyDataSetChanged();
		}else if(R.id.title_bar_left_menu==v.getId()){
			mResideMenu.openMenu(0);
		}else if(R.id.tv_notice_clear==v.getId()){
			MobclickAgent.onEvent(getActivity(), "notice_clear_all");
			// Nothing is deleted here; deleteAll runs only if the confirmation dialog's OK button
			// is pressed.
			clearToast(getActivity());
		}
	}
	
	public void autoRefresh(){
		// Posting to the list view runs this on the UI thread 500 ms later, putting the list into
		// its refreshing state.
		mNoticeList.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mNoticeList.setRefreshing(true);
			}
		}, 500);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		autoRefresh();
	}
	
	private void refresh(){
		mRequestPage = "1";
		getNoticeData(false);
	}
	
	public void onLoadMore(){
		// The page string must hold an integer: "1" parses to 1 and becomes "2" before the append
		// request is sent.
		mNextPage = String.valueOf(Integer.parseInt(mRequestPage) + 1);
		mRequestPage = mNextPage;
		getNoticeData(true);
	}
	
	private File getCacheFile(){
		// The cache name includes the current city, so for a city value X the file is
		// NoticebeanX.data and each city keeps its own history.
		return new File(getActivity().getCacheDir(), String.format("Noticebean%s.data", App.getCurrentCity()));
	}
	
	private void loadHistory(){
		NoticeBean history = (NoticeBean)Helper.read(getCacheFile(), NoticeBean.class);
		// Helper.read's result is null-checked before appending, and backup takes that value even
		// when it is null.
		if(history != null)
			mNoticeAdapter.append(history);
		backup = history;
	}
	
	private void saveState(){
		// With no backup nothing is written, so after deleteAll no new cache file appears on
		// destroy.
		if(null != backup)
			Helper.write(getCacheFile(), backup);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		saveState();
	}
	
	/**
	 * Only sends the server delete; removing the row from the list is left to the adapter, and the
	 * response is ignored.
	 */
	private void deleteItem(int messageId){
		Map<String, String> params=new HashMap<String, String>();
		params.put("access_token", App.getConfig().getUserToken());
		params.put("message_id", messageId+"");
		String url="http://api.example/v2/message/delete";
		GsonRequest<NoResultBean> request=new GsonRequest<NoResultBean>(url, API.getParams(params), NoResultBean.class, new Response.Listener<NoResultBean>() {

			@Override
			public void onResponse(NoResultBean arg0) {
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		});
		query(request);
	}
	
	private void deleteAllItem(){
		Map<String, String> params=new HashMap<String, String>();
		params.put("access_token", App.getConfig().getUserToken());
		String url="http://api.example/v2/message/deleteall";
		GsonRequest<NoResultBean> request=new GsonRequest<NoResultBean>(url, API.getParams(params), NoResultBean.class, new Response.Listener<NoResultBean>() {

			@Override
			public void onResponse(NoResultBean arg0) {
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		});
		query(request);
	}
	
	public void  clearToast(Context context) {
		Context cx = context;
		LayoutInflater factory = LayoutInflater.from(cx);
		View v = factory.inflate(R.layout.notice_clear_tip, null);
		// The dialog cannot be cancelled with Back, so only its two buttons close it; its width is
		// 280 dip converted to pixels.
		final Dialog dialog = new Dialog(cx, R.style.loading_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(v, new ActionBar.LayoutParams(SizeFactory.dip2Px(280),
				ActionBar.LayoutParams.WRAP_CONTENT));

		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons share this listener; only OK triggers deleteAll, and either one
				// dismisses the dialog.
				if (v.getId() == R.id.maintab_ok) {
					deleteAll();
				}
				dialog.dismiss();

			}
		};

		v.findViewById(R.id.maintab_cancel).setOnClickListener(l);
		v.findViewById(R.id.maintab_ok).setOnClickListener(l);
		((TextView) v.findViewById(R.id.maintab_city_txt))
				.setText("是否清除全部消息");
		dialog.show();
	}
	
	private void deleteAll(){
		// Local state is cleared first: the list, backup, then the cache file. Setting backup to
		// null stops onDestroy from writing the cache again. The server request comes last.
		mNoticeAdapter.clear();
		mNoticeAdapter.notifyDataSetChanged();
		backup = null;
		getCacheFile().delete();
		deleteAllItem();
	}
	
}
