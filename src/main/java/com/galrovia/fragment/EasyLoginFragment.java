/*
 * Signs the user in by mobile number and SMS code, or hands off to WeChat or Weibo login. The code
 * button validates the number and posts a body from AppContext.buildSmsBody; on success the number
 * field is locked and the button hidden. The login button posts the signed JSON from
 * buildLoginRequest while a loading indicator shows, then saves the returned token through
 * LoginManager and finishes the activity held by AppContext. The WeChat and Weibo icons finish the
 * host activity first and then start their own flows, and the Weibo result is expected back under
 * request code 1.
 */
package com.galrovia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galrovia.main.R;
import com.galrovia.main.WeiBoLoginActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import unnamed.LoadingManager;
import unnamed.LoginManager;
import unnamed.LoginResponse;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;
import unnamed.ToastManager;
import com.galrovia.main.framework.WxWbTool;

/**
 * Easy login fragment
 */
@Instrumented
public class EasyLoginFragment extends Fragment {

    private View rootView;
    private EditText mobileEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    private Button loginButton;
    private ImageView weixinView;
    private ImageView weiboView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.easy_login_fragment_layout, container, false);

        mobileEdit = (EditText)rootView.findViewById(R.id.easy_login_mobile_edittext);
        codeEdit = (EditText)rootView.findViewById(R.id.easy_login_validate_code_edittext);
        sendCodeButton = (Button)rootView.findViewById(R.id.easy_login_send_validate_code_button);
        loginButton = (Button)rootView.findViewById(R.id.easy_login_login_button);

        // 发送验证码
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The number is checked before any request is made; an invalid one only shows a
                // toast.
                if (AppContext.getInstance().isValidMobile(mobileEdit.getText().toString())) {
                    String request = AppContext.getInstance().buildSmsBody(mobileEdit.getText().toString());
                    RequestQueue.getInstance().add(new JsonRequest("https://userv2.service.example/v2/user/send_sms", request, LoginResponse.class,
                            new Response.Listener<LoginResponse>() {
                        @Override
                        public void onResponse(LoginResponse response) {
                            // A reply with isSuccess() false shows the server's message and leaves
                            // the field editable for another try.
                            if (response.isSuccess()) {
                                // Locking the field means the login request sends the same number
                                // that the code went to.
                                mobileEdit.setEnabled(false);
                                sendCodeButton.setVisibility(View.GONE);
                            } else 
                                ToastManager.getInstance().show(response.message);
                            
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError response) {
                            // A failed request prints the trace and shows a toast; the button
                            // stays.
                            ToastManager.getInstance().show("发送失败");
                            response.printStackTrace();

                        }
                    }));
                } else 
                    ToastManager.getInstance().show("请输入正确手机号");
            }
        });
        
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The body is built from the field contents at click time.
                final String request = buildLoginRequest();
                
                // Shown before the request; both listeners below dismiss it.
                LoadingManager.getInstance().show();
                
                RequestQueue.getInstance().add(new JsonRequest("https://userv2.service.example/v2/user/mobile_login", request,
                        LoginResponse.class, new Response.Listener<LoginResponse>() {
                            @Override
                            public void onResponse(LoginResponse response) {
                                LoadingManager.getInstance().dismiss();
                                if (response.isSuccess()) {
                                    // 缓存 token
                                    LoginManager.getInstance().saveLogin(response.data.token, false);
                                    // Finishes whichever activity AppContext currently holds.
                                    AppContext.getInstance().getActivity().finish();
                                } else
                                    ToastManager.getInstance().show(response.message);
                            }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError response) {
                        LoadingManager.getInstance().dismiss();
                        ToastManager.getInstance().show("登陆失败");
                        response.printStackTrace();
                    }
                }));
            }
        });
        
        weixinView = (ImageView)rootView.findViewById(R.id.eays_login_weixin_imageview);
        weixinView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // When this check fails, the click does nothing.
                if(WxWbTool.isWXAppInstalledAndSupportedNoToast(AppContext.getInstance().getActivity())){
                    // The host activity is finished before the auth request is built and sent.
                    getActivity().finish();
                    IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getInstance().getActivity(), "YOUR_WECHAT_APP_ID", true);
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    SendAuth.Req req = new SendAuth.Req();
                    // snsapi_userinfo asks for profile access; the state value "wechat_login"
                    // comes back unchanged with the auth reply.
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_login";

                    api.sendReq(req);
                }
            }
        });

        weiboView = (ImageView)rootView.findViewById(R.id.eays_login_weibo_imageview);
        weiboView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                getActivity().finish();
                Intent intent = new Intent();
                intent.setClass(AppContext.getInstance().getActivity(), WeiBoLoginActivity.class);
                // Started from AppContext's activity with request code 1, the code that
                // onActivityResult checks.
                AppContext.getInstance().getActivity().startActivityForResult(intent, 1);
            }
        });
        
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on; any other result code for request 1 leaves everything open.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 1:
                    AppContext.getInstance().getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds LoginParams from the two fields, sets password and extra to empty strings, serializes
     * the params with Gson and returns what AppContext.sign makes of that JSON. Gson writes the
     * empty strings out as "" fields rather than omitting them.
     */
    private String buildLoginRequest() {
        ApiParams.LoginParams params = new ApiParams.LoginParams();
        params.mobile = mobileEdit.getText().toString();
        params.password = "";
        params.validateCode = codeEdit.getText().toString();
        params.extra = "";

        Gson serializer = new Gson();
        String json = serializer.toJson(params);
        return AppContext.getInstance().sign(json);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
