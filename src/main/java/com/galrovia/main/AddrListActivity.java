/*
 * Lists the user's addresses, lets one be chosen, and returns it to the caller. The list is loaded
 * once in onCreate, because pulling is disabled. An inner adapter holds the rows and the index of
 * the chosen entry. The edit button toggles editMode, which controls how getView binds rows. In
 * edit mode a row shows a delete button and a tap opens AddAddrActivity for that id. Otherwise a
 * tap moves the selection. The add button starts AddAddrActivity with request code 1, and the
 * saved address it returns is appended. Back, by button or system, returns the selected AddrInfo
 * under "addr" in an "extra_addr_info" bundle.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import unnamed.AddrDelResponse;
import unnamed.AddrInfo;
import unnamed.AddrListResponse;
import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import unnamed.LoginManager;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;

public class AddrListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    private ImageView backButton;
    private TextView editButton;
    private Button addButton;
    private PullToRefreshListView listView;
    private AddrListActivity.AddrAdapter adapter;
    /**
     * Read by getView on every bind, so toggling it needs notifyDataSetChanged to redraw the rows.
     */
    private boolean editMode = false;
    /**
     * Id of the address to preselect; 0 makes setData mark the first entry instead.
     */
    private int addrId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addrlist);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        editButton = (TextView) findViewById(R.id.edit);
        editButton.setOnClickListener(this);

        addButton = (Button) findViewById(R.id.add_new_addr);
        addButton.setOnClickListener(this);

        addrId = getIntent().getIntExtra("extra_addr_id", 0);

        listView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
        // Pulling is disabled, so the two refresh callbacks below are never used to reload.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(this);
        listView.setEmptyView(findViewById(R.id.empty));

        loadAddrList();
    }

    /**
     * Empty because the OnRefreshListener2 interface requires it.
     */
    @Override
    public void onRefresh(PullToRefreshBase tPullToRefreshBase) {
    }

    @Override
    public void onPullbeforeRefresh(PullToRefreshBase tPullToRefreshBase, boolean b) {

    }

    /**
     * Only the token is set; the id of IdParams is left unassigned for the list call.
     */
    private String buildRequest(){
        ApiParams.IdParams baseParams = new ApiParams.IdParams();
        baseParams.token = LoginManager.getInstance().getToken();
        String dataString = new Gson().toJson(baseParams);
        return  AppContext.getInstance().sign(dataString);
    }

    private void loadAddrList(){
        String request = buildRequest();
        String url = "https://apiv417.service.example/address/list";
        JsonRequest jsonRequest = new JsonRequest(url, request,
                AddrListResponse.class, new Response.Listener<AddrListResponse>() {
            @Override
            public void onResponse(AddrListResponse response) {
                Log.d("AddrListActivity", "AddrListBean:"+response.code);
                // The adapter is created on the first successful response, so it is null before
                // that or after a failed load; hence the null checks in onClick, onActivityResult
                // and returnResult.
                if(adapter == null){
                    adapter = new AddrListActivity.AddrAdapter();
                    listView.setAdapter(adapter);
                }
                // setData appends to the rows already held rather than replacing them.
                adapter.setData(response.data);
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged; the empty view stays visible and the adapter stays
                // null.
                Log.d("AddrListActivity", "onErrorResponse");
                volleyError.printStackTrace();
            }
        });
        RequestQueue.getInstance().add(jsonRequest);
    }

    /**
     * The row is removed locally only when the server answers code 0; any other reply or a network
     * error leaves the list as it was.
     */
    private void deleteAddr(final int addrIdToDelete){
        ApiParams.IdParams params = new ApiParams.IdParams();
        params.token = LoginManager.getInstance().getToken();
        params.id = addrIdToDelete;
        String requestData = new Gson().toJson(params);
        String request = AppContext.getInstance().sign(requestData);

        String url = "https://apiv417.service.example/address/del";
        JsonRequest jsonRequest = new JsonRequest(url, request, AddrDelResponse.class,
                new Response.Listener<AddrDelResponse>() {
                    @Override
                    public void onResponse(AddrDelResponse response) {
                        if(response.code == 0){
                            // adapter is set here, because delete buttons exist only in rows the
                            // adapter has bound.
                            adapter.removeById(addrIdToDelete);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        RequestQueue.getInstance().add(jsonRequest);
    }

    /**
     * Only request code 1, from the add button, is handled. Row edits use startActivity, so their
     * results never arrive here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 1){
            editMode = false;
            // AddAddrActivity always supplies this bundle, but "addr" is null when the user left
            // without saving, hence the null check.
            Bundle bundle = data.getBundleExtra("extra_addr_info");
            AddrInfo info = (AddrInfo) bundle.getSerializable("addr");
            if(info != null && adapter != null){
                // The new entry goes to the end, and the selected index is left unchanged.
                adapter.addItem(info);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Log.d("AddrListActivity", "onclick:"+v);
        // Views are matched by identity against the stored fields.
        if(v == backButton){
            returnResult();
            finish();
        }else if(v == editButton){
            editMode = !editMode;
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }else if(v == addButton){
            Intent intent = new Intent();
            intent.setClass(this, AddAddrActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Sends the adapter's selected entry, or null when no list has loaded or the index is out of
     * range.
     */
    public void returnResult(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("addr", adapter != null ? adapter.getSelected() : null);
        intent.putExtra("extra_addr_info", bundle);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        returnResult();
        super.onBackPressed();
    }

    /**
     * An inner class so that it can read addrId, editMode and adapter and call deleteAddr.
     */
    public class AddrAdapter extends BaseAdapter{

        private ArrayList<AddrInfo> addrList = new ArrayList<>();
        private LayoutInflater inflater = getLayoutInflater();
        /**
         * Index used by getSelected(): the entry setData marks, then the row tapped outside edit
         * mode. It moves up when a row above it is deleted.
         */
        private int selected;

        // marks the address passed in by the caller, or the first one, as selected
        public void setData(ArrayList<AddrInfo> datas){
            // If addrId matches no entry, nothing is flagged and the index keeps its value (0 at
            // first), so getSelected returns the first row even though its check icon is off.
            if(addrId != 0){
                for(AddrInfo info : datas){
                    if(info.id == addrId){
                        info.selected = 1;
                        // Offset by the current size because datas is appended after existing
                        // rows; with 0 rows held and the match at index 2, selected becomes 2.
                        selected = addrList.size() + datas.indexOf(info);
                        break;
                    }
                }
            }else if(!datas.isEmpty()){
                datas.get(0).selected = 1;
            }


            addrList.addAll(datas);
        }

        @Override
        public int getCount() {
            return addrList.size();
        }

        @Override
        public Object getItem(int index) {
            return addrList.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Positions double as ids, so ids shift when rows are added or removed.
            return index;
        }

        public AddrInfo getSelected(){
            Log.d("AddrListActivity", "mSelect:"+selected);
            // Returns null when the stored index is beyond the list, e.g. an empty list or a
            // chosen last row that was deleted.
            return addrList.size() > selected ? addrList.get(selected) : null;
        }

        /**
         * Appends without touching any selected flag or the selected index.
         */
        public void addItem(AddrInfo addr){
            Log.d("AddrListActivity", "add new  addr:"+addr);
            addrList.add(addr);
            notifyDataSetChanged();
        }

        /**
         * Only the first entry with that id is removed. The break is required: changing the list
         * inside for-each would throw ConcurrentModificationException on the next step. Example:
         * selected 3, removing index 1 gives selected 2, the same entry. Removing the selected row
         * itself leaves the index in place, so it then refers to the following row.
         */
        public void removeById(int id){
            for(AddrInfo info : addrList){
                if(info.id == id){
                    if(addrList.indexOf(info) < selected)
                        selected--;
                    addrList.remove(info);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {

            final AddrInfo info = addrList.get(index);
            Log.d("AddrListActivity", "index:"+index+", addrInfo:"+info);
            ViewHolder holder;

            if (convertView == null) {
                // No parent is passed, so the list sets the row's layout params.
                convertView = inflater.inflate(R.layout.addr_list_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.nameView.getPaint().setFakeBoldText(true);
                holder.addrView = (TextView) convertView.findViewById(R.id.addr);
                holder.telView = (TextView) convertView.findViewById(R.id.tel);
                holder.delButton = (ImageView) convertView.findViewById(R.id.edit_del);
                holder.checkView = (ImageView) convertView.findViewById(R.id.choose);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(info.name);
            holder.telView.setText(info.phone);
            // Region and detail are joined with no separator.
            holder.addrView.setText(info.region+info.addrDetail);
            // The check icon follows each entry's own selected flag, not the adapter's index.
            if(info.selected == 1){
                holder.checkView.setImageResource(R.drawable.pay_selected);
            }else{
                holder.checkView.setImageResource(R.drawable.pay_unselected);
            }

            if(editMode){
                // The tag carries this row's id to the shared-looking listener and is rewritten on
                // each bind, so a recycled view never deletes the previous row's address.
                holder.delButton.setTag(info.id);
                holder.delButton.setVisibility(View.VISIBLE);
                holder.delButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        deleteAddr((Integer)v.getTag());
                    }
                });

                // Started without a result, so changes made there do not reach this list.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Intent intent = new Intent();
                        intent.setClass(AddrListActivity.this, AddAddrActivity.class);
                        intent.putExtra("extra_addr_id", info.id);
                        startActivity(intent);
                    }
                });
            }else{
                holder.delButton.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // The old entry's flag is cleared before the index moves, so only one row
                        // shows as selected; previous is null when the index is out of range.
                        AddrInfo previous = adapter.getSelected();
                        if(previous != null){
                            previous.selected = 0;
                        }
                        // index is the position captured when this row was bound.
                        selected = index;
                        info.selected = 1;
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the row's child views in the row's tag so recycled rows skip findViewById.
         */
        public class ViewHolder{
            public TextView nameView;
            public TextView addrView;
            public TextView telView;
            public ImageView delButton;
            public ImageView checkView;
        }
    }
}
