/*
 * Form for creating or editing an address with six text fields. A nonzero "extra_addr_id" extra
 * switches it to edit mode: the stored address is fetched and copied into the fields. Saving
 * requires a name and phone. It then sends add or edit parameters, signed through AppContext. On a
 * success code it keeps the server's AddrInfo and finishes. Leaving the screen, by saving, the
 * back button or system back, always calls returnResult, which puts addrInfo under "addr" in an
 * "extra_addr_info" bundle. The loading overlay is shown before each request and dismissed in both
 * listeners.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import unnamed.AddrInfo;
import unnamed.AddrInfoResponse;
import unnamed.AddrSaveResponse;
import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import unnamed.LoadingManager;
import unnamed.LoginManager;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;
import unnamed.ToastManager;

public class AddAddrActivity extends BaseActivity {

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText regionEdit;
    private EditText addrDetailEdit;
    private EditText postEdit;
    private EditText extraEdit;
    private TextView saveButton;
    /**
     * Zero means a new address and any other value the address being edited; it also picks
     * EditParams over AddParams in saveAddr.
     */
    private int addrId;

    /**
     * Stays null until a save succeeds, so leaving without saving still sends RESULT_OK, but with
     * a null "addr".
     */
    private AddrInfo addrInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_addr_layout);
        // A missing extra gives 0, which starts the form in new-address mode.
        addrId = getIntent().getIntExtra("extra_addr_id", 0);
        nameEdit = (EditText) findViewById(R.id.name);
        phoneEdit = (EditText) findViewById(R.id.phone);
        regionEdit = (EditText) findViewById(R.id.region);
        addrDetailEdit = (EditText) findViewById(R.id.addr_detail);
        postEdit = (EditText) findViewById(R.id.post);
        extraEdit = (EditText) findViewById(R.id.extra);

        saveButton = (TextView) findViewById(R.id.save_info);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only name and phone are checked; the other fields may be empty and are sent as
                // empty strings.
                if(TextUtils.isEmpty(nameEdit.getText().toString()) || TextUtils.isEmpty(phoneEdit.getText().toString())){
                    Toast toast = Toast.makeText(AddAddrActivity.this, "请输入姓名和电话", Toast.LENGTH_LONG);
                    // the toast is shown through the analytics agent
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast((Toast) toast);
                    }
                }else{
                    saveAddr();
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                returnResult();
                finish();
            }
        });

        // Editing only; the fields stay blank until the info response arrives.
        if(addrId != 0){
            loadAddr();
        }
    }

    /**
     * setResult must run before finish() or super.onBackPressed() for the caller to receive it,
     * which is why both exits call this first.
     */
    public void returnResult(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("addr", addrInfo);
        intent.putExtra("extra_addr_info", bundle);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        returnResult();
        super.onBackPressed();
    }

    /**
     * Sends the token and addrId as signed JSON to the info endpoint and fills the form from the
     * reply.
     */
    private void loadAddr(){
        LoadingManager.getInstance().show();
        ApiParams.IdParams params = new ApiParams.IdParams();
        params.token = LoginManager.getInstance().getToken();
        params.id = addrId;
        String requestData = new Gson().toJson(params);
        String request = AppContext.getInstance().sign(requestData);

        String url = "https://apiv417.service.example/address/info";
        JsonRequest jsonRequest = new JsonRequest(url, request,
                AddrInfoResponse.class, new Response.Listener<AddrInfoResponse>() {
            @Override
            public void onResponse(AddrInfoResponse response) {
                LoadingManager.getInstance().dismiss();
                // The server's id replaces the extra, and later saves use it.
                addrId = response.data.id;
                nameEdit.setText(response.data.name);
                phoneEdit.setText(response.data.phone);
                regionEdit.setText(response.data.region);
                addrDetailEdit.setText(response.data.addrDetail);
                // Concatenating with an empty string gives the text form of postCode, e.g. 100000
                // becomes "100000", before it is shown.
                postEdit.setText(response.data.postCode+"");
                extraEdit.setText(response.data.extra);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the overlay closes and the form stays blank, with no message.
                LoadingManager.getInstance().dismiss();
            }
        });

        RequestQueue.getInstance().add(jsonRequest);
    }

    /**
     * Both branches send the token and the current text of all six fields; only the edit branch
     * adds the id.
     */
    private void saveAddr(){
        LoadingManager.getInstance().show();
        String requestData;

        if(addrId != 0){
            ApiParams.EditParams editParams = new ApiParams.EditParams();
            editParams.token = LoginManager.getInstance().getToken();
            editParams.name = nameEdit.getText().toString();
            editParams.phone = phoneEdit.getText().toString();
            editParams.region = regionEdit.getText().toString();
            editParams.addrDetail = addrDetailEdit.getText().toString();
            editParams.postCode = postEdit.getText().toString();
            editParams.extra = extraEdit.getText().toString();
            editParams.id = addrId;
            requestData = new Gson().toJson(editParams);
        }else{
            ApiParams.AddParams params = new ApiParams.AddParams();
            params.token = LoginManager.getInstance().getToken();
            params.name = nameEdit.getText().toString();
            params.phone = phoneEdit.getText().toString();
            params.region = regionEdit.getText().toString();
            params.addrDetail = addrDetailEdit.getText().toString();
            params.postCode = postEdit.getText().toString();
            params.extra = extraEdit.getText().toString();
            requestData = new Gson().toJson(params);
        }

        String request = AppContext.getInstance().sign(requestData);
        // both new and edited addresses are sent to the same endpoint
        JsonRequest jsonRequest = new JsonRequest("https://apiv417.service.example/address/add", request, AddrSaveResponse.class,
                new Response.Listener<AddrSaveResponse>() {
                    @Override
                    public void onResponse(AddrSaveResponse awsResponse) {
                        LoadingManager.getInstance().dismiss();
                        // Code 0 is success; any other code shows two concatenated string
                        // resources and keeps the screen open for another try.
                        if (awsResponse.code == 0) {
                            ToastManager.getInstance().show("信息修改成功");
                            // Keeping the server's copy means the caller gets the stored id and
                            // data, not the typed text.
                            addrId = awsResponse.data.id;
                            addrInfo = awsResponse.data;
                            returnResult();
                            finish();
                        } else {
                            String message = getResources().getString(R.string
                                    .complish_user_info_failed1) + getResources().getString(R.string
                                    .complish_user_info_failed2);
                            ToastManager.getInstance().show(message);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures only close the overlay; the form keeps its input so the user
                // can save again.
                LoadingManager.getInstance().dismiss();
            }
        });

        RequestQueue.getInstance().add(jsonRequest);
    }

}
