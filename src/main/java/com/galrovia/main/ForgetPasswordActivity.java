/*
 * Resets a forgotten password by mobile number in two steps. The send-code button checks the
 * number and posts an SMS request; on success it locks the number field and hides itself. The
 * modify button then checks that a code was typed and that the new password has a valid format,
 * and posts the mobile number, hashed password and code as a signed JSON body. A successful reset
 * closes the screen. Server failures show the response message, and network errors show a retry
 * prompt.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.BaseResponse2;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;
import unnamed.ToastManager;

public class ForgetPasswordActivity extends BaseActivity {

	private ImageView backButton;
	private EditText mobileEdit, validateCodeEdit, newPasswordEdit;
	private Button sendCodeButton, modifyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_activity_layout);

		backButton = (ImageView) findViewById(R.id.forget_password_back_imageview);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		mobileEdit = (EditText) findViewById(R.id.forget_password_mobile_edittext);
		validateCodeEdit = (EditText) findViewById(R.id.forget_password_validate_code_edittext);
		newPasswordEdit = (EditText) findViewById(R.id.forget_password_set_new_password_edittext);
		sendCodeButton = (Button) findViewById(R.id.forget_password_send_validate_code_button);
		modifyButton = (Button) findViewById(R.id.forget_password_modify_button);

		sendCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Only a number that passes isValidMobile is sent; anything else gets a toast and
				// no request is made.
				if (AppContext.getInstance().isValidMobile(mobileEdit.getText().toString())) {

					String params = AppContext.getInstance().buildSmsBody(mobileEdit.getText().toString());
					RequestQueue.getInstance().add(
							new JsonRequest("https://userv2.sample-app.example/v2/user/send_sms", params, BaseResponse2.class, new Response.Listener<BaseResponse2>() {

								@Override
								public void onResponse(BaseResponse2 response) {
									// Freezing the mobile field after the code is sent means
									// buildResetParams later reads the same number the code went
									// to.
									if (response.isSuccess()) {
										mobileEdit.setEnabled(false);
										sendCodeButton.setVisibility(View.GONE);
									} else {
										ToastManager.getInstance().show(response.message);
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									error.printStackTrace();
									ToastManager.getInstance().show("验证码发送失败，请重试");
								}
							}));

				} else {
					ToastManager.getInstance().show("请输入正确手机号");
				}
			}
		});

		modifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The checks run in order: an empty code stops first, then a bad password format,
				// and the reset request is queued only when both pass.
				if (!TextUtils.isEmpty(validateCodeEdit.getText().toString())) {

					if (AppContext.getInstance().isValidPassword(newPasswordEdit.getText().toString())) {
						String params = buildResetParams();
						RequestQueue.getInstance().add(
								new JsonRequest("https://userv2.sample-app.example/v2/user/mobile_reset_password", params, BaseResponse2.class, new Response.Listener<BaseResponse2>() {

									@Override
									public void onResponse(BaseResponse2 response) {
										if (response.isSuccess()) {
											ToastManager.getInstance().show("设置新密码成功");
											// The activity finishes only on success, so after a
											// failure the user can correct the input and try
											// again.
											finish();
										} else {
											ToastManager.getInstance().show(response.message);
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										error.printStackTrace();
										ToastManager.getInstance().show("设置新密码失败，请重试");
									}
								}));
					} else {
						ToastManager.getInstance().show("密码格式错误");
					}
				} else {
					ToastManager.getInstance().show("请输入验证码");
				}

			}
		});
	}

	/**
	 * Reads the three fields at call time and sets only the hashed form of the new password from
	 * AppContext.hashPassword. It then serializes the LoginParams to JSON with Gson and returns
	 * the result of signing that JSON.
	 */
	private String buildResetParams() {
		ApiParams.LoginParams mainParams = new ApiParams.LoginParams();
		mainParams.mobile = mobileEdit.getText().toString();
		mainParams.password = AppContext.hashPassword(newPasswordEdit.getText().toString());
		mainParams.validateCode = validateCodeEdit.getText().toString();

		return AppContext.getInstance().sign(new Gson().toJson(mainParams));
	}

}
