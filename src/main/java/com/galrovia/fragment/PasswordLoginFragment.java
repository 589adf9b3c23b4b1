/*
 * Signs a user in with a mobile number and password, and offers links to the registration and
 * password-recovery screens. The login button checks the mobile number, then the password, with
 * AppContext's validators, shows the shared loading indicator and posts the signed parameters from
 * buildLoginParams. A successful response stores the token through LoginManager and finishes the
 * host activity with result code 3027. A failed response or a network error dismisses the
 * indicator and shows a toast.
 */
package com.galrovia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galrovia.main.ForgetPasswordActivity;
import com.galrovia.main.R;
import com.galrovia.main.RegistActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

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

@Instrumented
public class PasswordLoginFragment extends Fragment {

    private View rootView;
    private EditText mobileEdit;
    /**
     * codeEdit holds the password text, which the login button validates and buildLoginParams
     * hashes.
     */
    private EditText codeEdit;
    private Button loginButton;
    private ImageView registerImage;
    private ImageView forgetImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.password_login_fragment_layout, container, false);
        mobileEdit = (EditText)rootView.findViewById(R.id.password_login_mobile_edittext);
        codeEdit = (EditText)rootView.findViewById(R.id.password_login_validate_code_edittext);
        loginButton = (Button)rootView.findViewById(R.id.password_login_login_button);
        registerImage = (ImageView)rootView.findViewById(R.id.new_user_register_imageview);
        forgetImage = (ImageView)rootView.findViewById(R.id.forget_password_imageview);

        registerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent = new Intent();
                // The intent is built with the application context from AppContext, while
                // startActivity runs on the fragment.
                intent.setClass(AppContext.getInstance().getContext(), RegistActivity.class);
                startActivity(intent);
            }
        });

        forgetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent = new Intent();
                intent.setClass(AppContext.getInstance().getContext(), ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The mobile number is checked first, so an invalid number gets its own message
                // even when the password is also invalid.
                if(AppContext.getInstance().isValidMobile(mobileEdit.getText().toString())) {
                    if(AppContext.getInstance().isValidPassword(codeEdit.getText().toString())) {
                        // The indicator is shown only after both checks pass, and both response
                        // paths below dismiss it.
                        LoadingManager.getInstance().show();
                        String params = buildLoginParams();
                        RequestQueue.getInstance().add(new JsonRequest<LoginResponse>("https://user.example/v2/user/mobile_login",
                                params,
                                LoginResponse.class,
                                new Response.Listener<LoginResponse>() {
                                    @Override
                                    public void onResponse(LoginResponse response) {
                                        LoadingManager.getInstance().dismiss();
                                        if(response.isSuccess()) {
                                            // The token is saved before the activity is touched,
                                            // so it is stored even if the fragment has been
                                            // detached by the time the response arrives.
                                            LoginManager.getInstance().saveLogin(response.data.token, true);
                                            // getActivity returns null once the fragment is
                                            // detached, and then the result and finish are
                                            // skipped.
                                            if(getActivity() != null) {
                                                getActivity().setResult(3027);
                                                getActivity().finish();
                                            }
                                        } else {
                                            // Shows the server's message text unchanged.
                                            ToastManager.getInstance().show(response.message);
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        LoadingManager.getInstance().dismiss();
                                        error.printStackTrace();
                                        ToastManager.getInstance().show("登录失败，请检查网络后重试");
                                    }
                                }));
                    } else {
                        ToastManager.getInstance().show("密码格式错误.");
                    }
                } else {
                    ToastManager.getInstance().show("请输入正确手机号");
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The password goes into the parameters only as the output of AppContext.hashPassword, while
     * validateCode and extra are set to empty strings.
     */
    private String buildLoginParams() {
        ApiParams.LoginParams params = new ApiParams.LoginParams();
        params.mobile = mobileEdit.getText().toString();
        params.password = AppContext.hashPassword(codeEdit.getText().toString());
        params.validateCode = "";
        params.extra = "";
        Gson serializer = new Gson();
        String txt = serializer.toJson(params);
        // The Gson JSON is signed by AppContext, and the signed string becomes the request
        // parameters.
        return AppContext.getInstance().sign(txt);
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
