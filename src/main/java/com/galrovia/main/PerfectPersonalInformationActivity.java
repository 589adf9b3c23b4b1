/*
 * Lets the logged-in user edit profile fields, which are pre-filled from the UserInfo that
 * LoginManager returns, change the avatar, and save. The save handler copies the form into that
 * UserInfo object. updateUserInfo then sends it as a signed JSON request and, on success, stores
 * the returned user through LoginManager and closes the screen. An avatar change goes from a
 * chooser to the image picker under REQ_AVATAR_CROP, then to onActivityResult, which uploads the
 * file as multipart and writes the returned URL into userInfo.avatar so the next save sends it.
 * City and district come from AppPrefs when it holds a city; otherwise the city comes from the
 * location spinner.
 */
package com.galrovia.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrovia.widget.RoundImageViewByXfermode;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.AppPrefs;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import unnamed.LoadingManager;
import unnamed.LoginManager;
import unnamed.LoginResponse;
import unnamed.MultipartRequest;
import unnamed.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import unnamed.ToastManager;
import unnamed.UploadAvatarResponse;
import unnamed.UserInfo;

public class PerfectPersonalInformationActivity extends BaseActivity {
	// request code for picking a new avatar image
	private static final int REQ_AVATAR_CROP = 3021;
	private EditText nameEdit;
	private EditText descEdit;
	private EditText mobileEdit;
	private EditText emailEdit;
	private Spinner sexSpinner;
	private Spinner locationSpinner;
	private TextView locationText;
	/**
	 * The object returned by LoginManager; the save and avatar-upload handlers change its fields
	 * directly, and updateUserInfo reads them back into the request.
	 */
	private UserInfo userInfo;
	private RelativeLayout weixinLayout;
	private RelativeLayout weiboLayout;
	private ImageView weixinLogo;
	private ImageView weiboLogo;
	private ImageView changeAvatarButton;
	private RoundImageViewByXfermode avatarImage;
	private TextView saveInfoText;
	/**
	 * URL returned by the last successful upload; avatarUri holds the picked image's URI as a
	 * string.
	 */
	private String avatarUrl;
	private String avatarUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perfect_personal_information_activity_layout);

		userInfo = LoginManager.getInstance().getUserInfo();
		avatarImage = (RoundImageViewByXfermode) findViewById(R.id.perfect_information_user_imageview);
		changeAvatarButton = (ImageView) findViewById(R.id.perfect_information_change_user_imageview);
		nameEdit = (EditText) findViewById(R.id.perfect_information_user_name_edittext);
		descEdit = (EditText) findViewById(R.id.perfect_information_user_description_edittext);
		mobileEdit = (EditText) findViewById(R.id.perfect_information_user_mobile_edittext);
		emailEdit = (EditText) findViewById(R.id.perfect_information_user_email_edittext);
		sexSpinner = (Spinner) findViewById(R.id.perfect_information_user_sex_spinner);
		locationSpinner = (Spinner) findViewById(R.id.perfect_information_user_location_spinner);
		locationText = (TextView) findViewById(R.id.perfect_information_user_location_edittext);
		saveInfoText = (TextView) findViewById(R.id.save_info);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		
		weixinLayout = (RelativeLayout) findViewById(R.id.perfect_information_weixin_layout);
		weiboLayout = (RelativeLayout) findViewById(R.id.perfect_information_weibo_layout);

		weixinLogo = (ImageView) findViewById(R.id.perfect_information_weixin_logo_imageview);
		weiboLogo = (ImageView) findViewById(R.id.perfect_information_weibo_logo_imageview);

		// Bound accounts switch to the colored logo; unbound ones keep the layout's default image.
		if (userInfo.isWechatBound()) {
			weixinLogo.setImageResource(R.drawable.settings_wechat_color);
		}
		if (userInfo.isWeiboBound()) {
			weiboLogo.setImageResource(R.drawable.settings_weibo_color);
		}

		emailEdit.setText(userInfo.email);
		AppContext.getInstance();
		AppContext.loadImage(userInfo.avatar, avatarImage);
		nameEdit.setText(userInfo.nickname);
		descEdit.setText(userInfo.description);
		mobileEdit.setText(userInfo.mobile);
		saveInfoText.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				userInfo.nickname = nameEdit.getText().toString();
				userInfo.description = descEdit.getText().toString();
				// The AppPrefs city takes priority over the spinner. The district is copied only
				// when AppPrefs holds both a city and a district, so on the spinner path any
				// district already on userInfo is kept.
				if (AppPrefs.getInstance().getCity() != null) {
					userInfo.city = AppPrefs.getInstance().getCity();
					if (AppPrefs.getInstance().getDistrict() != null) {
						userInfo.district = AppPrefs.getInstance().getDistrict();
					}
				} else {
					userInfo.city = locationSpinner.getSelectedItem()
							.toString();
				}
				userInfo.email = emailEdit.getText().toString();
				// Gender becomes 1 when "男" (the first entry) is selected and 0 otherwise,
				// matching the setup below, where gender 1 selects index 0.
				if (sexSpinner.getSelectedItem().toString().equals("男")) {
					userInfo.gender = 1;
				} else {
					userInfo.gender = 0;
				}
				updateUserInfo();
			}
		});
		avatarImage.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				pickAvatar();
			}
		});
		changeAvatarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				pickAvatar();
			}
		});
		String[] sexs = {"男", "女"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sexs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSpinner.setAdapter(adapter);
		// Index 0 is "男" and index 1 is "女", so any gender other than 1, including 0, shows the
		// second item.
		if(userInfo.gender == 1)
			sexSpinner.setSelection(0, true);
		else
			sexSpinner.setSelection(1, true);

		// The stored city is shown with the stored district, or else the AppPrefs district. With
		// no stored city, the AppPrefs city and district are used. With neither, the text is
		// hidden and the spinner is shown, and the save handler then reads the spinner.
		if (userInfo.city != null) {
			String location = userInfo.city;
			if (userInfo.district != null) {
				location = location + " " + userInfo.district;
			} else if (AppPrefs.getInstance().getDistrict() != null) {
				location = location + " " + AppPrefs.getInstance().getDistrict();
			}
			locationText.setText(location);
		}else if (AppPrefs.getInstance().getCity() != null) {
			String cityText = AppPrefs.getInstance().getCity();
			if (AppPrefs.getInstance().getDistrict() != null) {
				cityText = cityText + " " + AppPrefs.getInstance().getDistrict();
			}
			locationText.setText(cityText);
		} else {
			locationText.setVisibility(View.INVISIBLE);
			locationSpinner.setVisibility(View.VISIBLE);
		}
		locationText.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				 // Tapping the text refreshes it from AppPrefs, or swaps to the spinner when
				 // AppPrefs has no city.
				 if (AppPrefs.getInstance().getCity() != null) {
						String cityText = AppPrefs.getInstance().getCity();
						if (AppPrefs.getInstance().getDistrict() != null) {
							cityText = cityText + " " + AppPrefs.getInstance().getDistrict();
						}
						locationText.setText(cityText);
					}else{
					locationText.setVisibility(View.INVISIBLE);
					locationSpinner.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	
	/**
	 * The callback registered on LoadingManager receives the chooser result. Only a result of 0
	 * opens the image picker, whose result comes back to onActivityResult under REQ_AVATAR_CROP.
	 */
	private void pickAvatar() {
		LoadingManager.getInstance().setCallback(new LoadingManager.LoadingCallback() {

			@Override
			public void onResult(int result) {
				if (result == 0)
					AppContext.getInstance().pickImage(PerfectPersonalInformationActivity.this,
							REQ_AVATAR_CROP);
			}

		});
		LoadingManager.getInstance().showChooser();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;

		// Only the avatar request code is handled; any other successful result is ignored.
		switch (requestCode) {
		case REQ_AVATAR_CROP:
			Uri uri = data.getData();
			avatarUri = uri.toString();
			// The picked URI is turned into a file path through AppContext, and that file is
			// uploaded.
			String path = AppContext.getInstance().getPath(uri);
			File file = new File(path);
			uploadAvatar(file);
			break;
		}
	}
	/**
	 * Builds the multipart parameters with the image file under the form field "avatar".
	 */
	private ApiParams.Params createAvatarParams(File file) {
		ApiParams.Params params = new ApiParams.Params();

		// add file parameter
		params.fileParams.put("avatar", file);

		return params;
	}
	private void uploadAvatar(File file) {
		LoadingManager.getInstance().show();
		ApiParams.Params params = createAvatarParams(file);
		
		MultipartRequest request = new MultipartRequest(params,
				"http://user.app.example/v2/user/upload_avatar",
				"", UploadAvatarResponse.class,
				new Response.Listener<UploadAvatarResponse>() {
					@Override
					public void onResponse(UploadAvatarResponse bean) {
						LoadingManager.getInstance().dismiss();
						// A non-empty URL replaces the avatar in userInfo and on screen. A null
						// URL resets the image to the default and shows a retry toast. An empty
						// URL changes nothing.
						if (bean.data.url != null) {
							if (!bean.data.url.equals("")) {
								avatarUrl = bean.data.url;
								userInfo.avatar = avatarUrl;
								AppContext.loadImage(avatarUrl, avatarImage);
								ToastManager.getInstance().show("图像上传成功");
							}
						} else {
							avatarImage.setImageResource(R.drawable.unlogin_user);
							ToastManager.getInstance().show("信息处理繁忙,请再试一次.");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingManager.getInstance().dismiss();
						// On a network error the avatar falls back to the default image, but
						// userInfo.avatar keeps its previous value.
						avatarImage.setImageResource(R.drawable.unlogin_user);
						ToastManager.getInstance().show("信息处理繁忙,请再试一次.");
						error.printStackTrace();
					}
				});
		RequestQueue.getInstance().add(request);
	}
	
	/**
	 * Copies the fields from userInfo, including any uploaded avatar URL, into UpdateUserParams,
	 * sends gender as a string, and signs the JSON body the same way as the other requests.
	 */
	private void updateUserInfo() {
		LoadingManager.getInstance().show();
		ApiParams.UpdateUserParams params = new ApiParams.UpdateUserParams();
		params.token = LoginManager.getInstance().getToken();
		params.avatar = userInfo.avatar;
		params.district = userInfo.district;
		params.description = userInfo.description;
		params.email = userInfo.email;
		params.city = userInfo.city;
		params.nickname = userInfo.nickname;
		params.gender = userInfo.gender + "";
		
		String content = new Gson().toJson(params);
		content = AppContext.getInstance().sign(content);

		JsonRequest request = new JsonRequest("http://user.app.example/v2/user/update_user_info",
				content,
				LoginResponse.class, new Response.Listener<LoginResponse>() {
					@Override
					public void onResponse(LoginResponse bean) {
						LoadingManager.getInstance().dismiss();
						// On success the returned user replaces the stored one through
						// LoginManager and the screen closes; on failure two string resources are
						// joined into a toast and the form stays open.
						if (bean.isSuccess()) {
							LoginManager.getInstance().setUserInfo(bean.data.user, true);
							ToastManager.getInstance().show("信息修改成功");
							finish();
						} else {
							ToastManager.getInstance().show(
									getResources().getString(
											R.string.complish_user_info_failed1)
											+ getResources().getString(
													R.string.complish_user_info_failed2));
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors only dismiss the loader and show a toast; userInfo keeps
						// the edited values.
						LoadingManager.getInstance().dismiss();
						ToastManager.getInstance().show("信息处理繁忙,请再试一次.");
					}
				});
		RequestQueue.getInstance().add(request);
	}

}
