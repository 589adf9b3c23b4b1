/*
 * Drives phone-number registration in two network steps. The code button checks the number through
 * AppContext and posts an SMS request. The next-step button posts the mobile number, hashed
 * password and code as a signed JSON body. Both requests go on the shared RequestQueue, with a
 * LoadingManager spinner shown before sending and dismissed in every callback. A successful
 * registration saves the returned token through LoginManager and hands over to the
 * personal-information screen.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

/**
 * 注册界面
 */
public class RegistActivity extends BaseActivity {

    /**
     * Holds the code input; it starts with whatever visibility the layout gives it and is made
     * visible once a code is requested.
     */
    private RelativeLayout validateCodeLayout;
    private EditText mobileEditText;
    private EditText validateCodeEditText;
    private EditText newPasswordEditText;
    private Button validateCodeButton;
    private Button nextStepButton;
    private ImageView backImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_activity_layout);

        // The back arrow only closes the screen, discarding anything typed.
        backImageView = (ImageView) findViewById(R.id.regist_back_imageview);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // VdsAgent.onClick runs first in each click listener, so the GrowingIO agent sees
                // the tap before the handler's own work.
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        validateCodeLayout = (RelativeLayout) findViewById(R.id.regist_activity_validate_code_layout);
        mobileEditText = (EditText) findViewById(R.id.regist_activity_mobile_edittext);
        validateCodeEditText = (EditText) findViewById(R.id.regist_activity_validate_code_edittext);
        newPasswordEditText = (EditText) findViewById(R.id.regist_activity_set_new_password_edittext);

        validateCodeButton = (Button) findViewById(R.id.regist_activity_valida_code_button);
        validateCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Only a number that AppContext.isValidMobile accepts starts a request; otherwise
                // a toast asks for a correct number and nothing is sent.
                if (AppContext.getInstance().isValidMobile(mobileEditText.getText().toString())) {
                    LoadingManager.getInstance().show();
                    // The code field is revealed as soon as the request is queued, before the
                    // server replies, so it stays visible even when sending fails.
                    validateCodeLayout.setVisibility(View.VISIBLE);
                    String url = "https://user.api.example/v2/user/send_sms";
                    // The request body comes from AppContext.buildSmsBody applied to the raw text
                    // of the mobile field.
                    String content = AppContext.getInstance().buildSmsBody(mobileEditText.getText().toString());
                    // The reply is parsed as LoginResponse; the success and error callbacks both
                    // dismiss the spinner shown above.
                    RequestQueue.getInstance().add(new JsonRequest(url, content, LoginResponse.class,
                            new Response.Listener<LoginResponse>() {
                                @Override
                                public void onResponse(LoginResponse response) {
                                    LoadingManager.getInstance().dismiss();
                                    if (response.isSuccess()) {
                                        // 使手机号码输入框变为不可写，使验证码按钮消失
                                        mobileEditText.setEnabled(false);
                                        validateCodeButton.setVisibility(View.GONE);
                                    } else {
                                        // A refusal from the server shows the server's own message
                                        // unchanged.
                                        ToastManager.getInstance().show(response.message);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network or HTTP error the mobile field stays editable
                                    // and the code button stays visible, so the user can tap it
                                    // again.
                                    LoadingManager.getInstance().dismiss();
                                    error.printStackTrace();
                                    ToastManager.getInstance().show("发送失败");
                                }
                            }));
                } else {
                    ToastManager.getInstance().show("请输入正确手机号");
                }
            }
        });

        nextStepButton = (Button) findViewById(R.id.regist_activity_next_step_button);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // No field checks run here; whatever the three inputs hold goes into the body
                // built by buildRegisterRequest.
                LoadingManager.getInstance().show();

                String url = "https://user.api.example/v2/user/mobile_register";
                String content = buildRegisterRequest();
                RequestQueue.getInstance().add(new JsonRequest(url, content, LoginResponse.class,
                        new Response.Listener<LoginResponse>() {
                            @Override
                            public void onResponse(LoginResponse response) {
                                LoadingManager.getInstance().dismiss();

                                if (response.isSuccess()) {
                                    /**
                                     * 保存accesstoken,转向完善个人信息页面
                                     */
                                    LoginManager.getInstance().saveLogin(response.data.token, true);

                                    // The personal-information screen is started and this one
                                    // finished, so Back from there does not return to
                                    // registration.
                                    Intent intent = new Intent();
                                    intent.setClass(RegistActivity.this, PerfectPersonalInformationActivity.class);
                                    startActivity(intent);

                                    finish();
                                } else {
                                    // A null or empty message falls back to a fixed retry prompt,
                                    // so a failed registration never shows a blank toast.
                                    if (response.message == null || response.message.equals("")) {
                                        ToastManager.getInstance().show("未注册成功,请再试一次.");
                                    } else {
                                        ToastManager.getInstance().show(response.message);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Errors here only dismiss the spinner and log the trace; unlike
                                // the SMS request, no toast is shown.
                                LoadingManager.getInstance().dismiss();
                                error.printStackTrace();
                            }
                        }));
            }
        });
    }

    /**
     * Reads the mobile, password and code fields at call time, leaves the invite code empty,
     * serializes the object with Gson and returns the JSON after it passes through
     * AppContext.sign; that returned string is the body posted to mobile_register.
     */
    private String buildRegisterRequest() {
        ApiParams.LoginParams param = new ApiParams.LoginParams();
        param.mobile = mobileEditText.getText().toString();//手机号码
        // The typed password is replaced by the AppContext.hashPassword result before
        // serialization, so only the hash goes into the body.
        param.password = AppContext.hashPassword(newPasswordEditText.getText().toString());//设置新密码
        param.validateCode = validateCodeEditText.getText().toString();//验证码
        param.inviteCode = "";//邀请码
        String content = new Gson().toJson(param);
        return AppContext.getInstance().sign(content);
    }

}
