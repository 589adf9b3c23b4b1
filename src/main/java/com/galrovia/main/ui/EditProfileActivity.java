/*
 * Shows the signed-in user's profile for editing and sends every change to the profile service.
 * The CMUser is taken from the app config in onCreate and painted by updateUI. Tapping a row opens
 * an editor activity for a result, and onActivityResult writes the returned value into both the
 * view and the user. Text and gender edits then post the whole profile through userInfoChange. A
 * new avatar goes from gallery pick to crop to a PNG file, and uploadImage posts it as a multipart
 * request on a worker thread.
 */
package com.galrovia.main.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.framework.BitmapTool;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest4Normal;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Login;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.UploadUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Each request code sent to startActivityForResult is matched by a case in onActivityResult; the
 * nick and email codes both open EditNickActivity and differ only by code and extras.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_NICK = 100;
    private static final int REQUEST_CODE_PORTRAIT = 101;
    private static final int REQUEST_CODE_INTRODUCE = 102;
    private static final int REQUEST_CODE_LOC = 103;
    private static final int REQUEST_CODE_EMAIL = 104;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;

    private TextView mIntroduceTxt;
    private TextView mLocationTxt;
    private TextView mEmailTxt;
    private TextView mNickTxt;
    private LinearLayout mNickBtn;
    private LinearLayout mIntroduceBtn;
    private LinearLayout mLocation;
    private TextView mSexyMen;
    private TextView mSexyWomen;
    private LinearLayout mEmail;

    // 头像
    private CusCircleImageView mProtraitIcon;
    /**
     * The config's user, edited field by field in place, so each later request resends every
     * earlier edit along with the new one.
     */
    private CMUser user;
    private TextView mModifyIcon;
    /**
     * The PNG written after cropping, which is then handed to uploadImage.
     */
    private File myFile;// 修改头像图片文件

    /** 开始视图 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.edit_profile_frag);

	// The user must be loaded before updateUI runs, since every row reads its fields.
	user = App.getConfig().getUesr();

	initData();
	initView();
	updateUI();
    }

    @Override
    public void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
    }

    public void initData() {

    }

    private void initView() {
	mNickBtn = (LinearLayout) findViewById(R.id.ll_profile_nickname_btn);
	mNickTxt = (TextView) findViewById(R.id.tv_nick_btn);

	mModifyIcon = (TextView) findViewById(R.id.tv_profile_icon_modify);
	mProtraitIcon = (CusCircleImageView) findViewById(R.id.iv_profile_icon);

	mSexyMen = (TextView) findViewById(R.id.tv_sexymen_btn);
	mSexyWomen = (TextView) findViewById(R.id.tv_sexywomen_btn);

	mIntroduceBtn = (LinearLayout) findViewById(R.id.ll_profile_introduce_btn);
	mIntroduceTxt = (TextView) findViewById(R.id.tv_introduce_btn);

	mLocation = (LinearLayout) findViewById(R.id.ll_profile_location_btn);
	mLocationTxt = (TextView) findViewById(R.id.tv_location_btn);

	mEmail = (LinearLayout) findViewById(R.id.ll_profile_email_btn);
	mEmailTxt = (TextView) findViewById(R.id.tv_email_btn);

	mEmail.setOnClickListener(this);
	mLocation.setOnClickListener(this);
	mIntroduceBtn.setOnClickListener(this);
	mSexyMen.setOnClickListener(this);
	mSexyWomen.setOnClickListener(this);
	mNickBtn.setOnClickListener(this);

	findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
	mModifyIcon.setOnClickListener(this);
	mProtraitIcon.setOnClickListener(this);

    }

    private void updateUI() {
	mNickTxt.setText(user.pName);
	mIntroduceTxt.setText(user.pSignature);
	((TextView) findViewById(R.id.tv_location_btn)).setText(user.pProvince + user.pArea);
	// Gender 1 highlights the male button and 0 the female one; any other value leaves both
	// buttons as the layout defines them.
	if (user.pGender == 1) {
	    Drawable dMen = Helper.getTextViewIcon(this, R.drawable.profile_gender_man_selected);
	    Drawable dWomen = Helper.getTextViewIcon(this, R.drawable.profile_gender_woman_normal);
	    mSexyMen.setCompoundDrawables(dMen, null, null, null);
	    mSexyWomen.setCompoundDrawables(dWomen, null, null, null);
	    mSexyMen.setTextColor(this.getResources().getColor(R.color.app_base));
	    mSexyWomen.setTextColor(this.getResources().getColor(R.color.find_item));

	} else if (user.pGender == 0) {
	    Drawable dMen = Helper.getTextViewIcon(this, R.drawable.profile_gender_man_normal);
	    Drawable dWomen = Helper.getTextViewIcon(this, R.drawable.profile_gender_woman_selected);
	    mSexyMen.setCompoundDrawables(dMen, null, null, null);
	    mSexyWomen.setCompoundDrawables(dWomen, null, null, null);
	    mSexyMen.setTextColor(this.getResources().getColor(R.color.find_item));
	    mSexyWomen.setTextColor(this.getResources().getColor(R.color.app_base));

	}
	UILManager.displayUnlogin200(user.pAvatar, mProtraitIcon);

	mEmailTxt.setText(user.pEmail);
	// An empty email gets a prompt hint instead of blank text.
	if (mEmailTxt.getText().equals("")) {
	    mEmailTxt.setHintTextColor(getResources().getColor(R.color.filter_count));
	    mEmailTxt.setHint("请留下你的邮箱");
	}

    }

    @Override
    public void onClick(View v) {
	Intent intent = new Intent();
	if (R.id.title_bar_left_menu == v.getId()) {
	    finish();
	} else if (R.id.ll_profile_nickname_btn == v.getId()) {
	    intent.putExtra("nickname", mNickTxt.getText().toString());
	    intent.setClass(this, EditNickActivity.class);
	    this.startActivityForResult(intent, REQUEST_CODE_NICK);

	} else if (R.id.ll_profile_introduce_btn == v.getId()) {

	    intent.putExtra("introduce", mIntroduceTxt.getText().toString());
	    intent.setClass(this, EditIntroduceActivity.class);
	    this.startActivityForResult(intent, REQUEST_CODE_INTRODUCE);

	} else if (R.id.ll_profile_location_btn == v.getId()) {
	    intent.setClass(this, EditLocActivity.class);
	    this.startActivityForResult(intent, REQUEST_CODE_LOC);
	} else if (R.id.ll_profile_email_btn == v.getId()) {
	    // The email editor reuses the nickname screen: the email goes in under the "nickname" key,
	    // "isemail" switches the screen's mode, and the answer comes back under "nickname" too.
	    intent.putExtra("nickname", mEmailTxt.getText().toString());
	    intent.putExtra("profileModifyTitle", getResources().getString(R.string.profile_icon_edit_email));
	    intent.putExtra("isemail", true);
	    intent.setClass(this, EditNickActivity.class);
	    this.startActivityForResult(intent, REQUEST_CODE_EMAIL);
	} else if (R.id.tv_profile_icon_modify == v.getId()) {

	    showChoosePic();

	} else if (R.id.iv_profile_icon == v.getId()) {
	    showChoosePic();
	} else if (R.id.tv_sexymen_btn == v.getId()) {
	    // A gender tap repaints the buttons as updateUI does and saves at once; it needs no editor
	    // screen.
	    user.pGender = 1;
	    Drawable dMen = Helper.getTextViewIcon(this, R.drawable.profile_gender_man_selected);
	    Drawable dWomen = Helper.getTextViewIcon(this, R.drawable.profile_gender_woman_normal);
	    mSexyMen.setCompoundDrawables(dMen, null, null, null);
	    mSexyWomen.setCompoundDrawables(dWomen, null, null, null);
	    mSexyMen.setTextColor(this.getResources().getColor(R.color.app_base));
	    mSexyWomen.setTextColor(this.getResources().getColor(R.color.find_item));
	    userInfoChange();
	} else if (R.id.tv_sexywomen_btn == v.getId()) {

	    user.pGender = 0;
	    Drawable dMen = Helper.getTextViewIcon(this, R.drawable.profile_gender_man_normal);
	    Drawable dWomen = Helper.getTextViewIcon(this, R.drawable.profile_gender_woman_selected);
	    mSexyMen.setCompoundDrawables(dMen, null, null, null);
	    mSexyWomen.setCompoundDrawables(dWomen, null, null, null);
	    mSexyMen.setTextColor(this.getResources().getColor(R.color.find_item));
	    mSexyWomen.setTextColor(this.getResources().getColor(R.color.app_base));
	    userInfoChange();

	}

    }

    private void showChoosePic() {
	// Only choice 0 of the pick dialog opens the gallery; any other index does nothing.
	mDialog.setDialogCallback(new CmDialog.Dialogcallback() {

	    @Override
	    public void dialogFeedback(int index) {
		if (index == 0) {
		    doPickPhotoFromGallery();
		}

	    }
	});
	mDialog.showPickPicDialog();

    }

    public static Intent getPhotoPickIntent() {
	// ACTION_GET_CONTENT limited to image types; the picked item comes back as a content Uri
	// through onActivityResult under PHOTO_PICKED_WITH_DATA.
	Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
	intent.setType("image/*");
	intent.putExtra("return-data", true);
	return intent;
    }

    protected void doPickPhotoFromGallery() {
	try {
	    final Intent intent = getPhotoPickIntent();
	    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

	} catch (final ActivityNotFoundException e) {
	    // Reached when no installed app can handle the pick intent.
	    Toast.makeText(this, "failed", Toast.LENGTH_LONG).show();
	}
    }

    public void changeFragment(Fragment targetFragment) {
	getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, targetFragment, "fragment")
	        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    public Bitmap Bytes2Bimap(byte[] b) {
	// An empty array gives null instead of calling the decoder.
	if (b.length != 0) {
	    return BitmapFactory.decodeByteArray(b, 0, b.length);
	} else {
	    return null;
	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

	// Results that are not RESULT_OK, such as a cancelled editor, are ignored and nothing is sent.
	if (resultCode == RESULT_OK) {
	    switch (requestCode) {

	    case REQUEST_CODE_NICK:
		// Each text case sets the view, copies the value into user and then posts the full
		// profile.
		mNickTxt.setText(data.getExtras().getString("nickname").toString());
		user.pName = data.getExtras().getString("nickname").toString();
		LogUtils.d(user.pName);
		userInfoChange();
		break;
	    case REQUEST_CODE_PORTRAIT:

		// The crop screen returns the image as encoded bytes; they are decoded for display and
		// written to a fixed file name, so each new avatar replaces the previous file.
		byte[] test = data.getByteArrayExtra("portrait");
		Bitmap bitmap = BitmapFactory.decodeByteArray(test, 0, test.length);
		if (bitmap != null) {
		    mProtraitIcon.setImageBitmap(bitmap);
		}
		String filePath = BitmapTool.getSDCardPath() + "/Cm/ScreenImages/" + "avater_1.png";
		BitmapTool.bitmap2File(bitmap, "/Cm/ScreenImages", filePath);
		myFile = new File(filePath);
		uploadImage(myFile);

		break;
	    case REQUEST_CODE_INTRODUCE:
		mIntroduceTxt.setText(data.getStringExtra("introduce").toString());
		user.pSignature = data.getStringExtra("introduce").toString();

		userInfoChange();

		break;
	    case REQUEST_CODE_LOC:
		mLocationTxt.setText(data.getStringExtra("province").toString() + " " + data.getStringExtra("area").toString());
		user.pProvince = data.getStringExtra("province").toString();
		user.pArea = data.getStringExtra("area").toString();
		userInfoChange();

		break;
	    case REQUEST_CODE_EMAIL:
		mEmailTxt.setText(data.getExtras().getString("nickname").toString());
		user.pEmail = data.getExtras().getString("nickname").toString();
		userInfoChange();
		break;

	    // Avatar flow: gallery Uri, then the file path (the DATA column) of the first row, then
	    // EditPortraitActivity, whose bytes return under REQUEST_CODE_PORTRAIT and are uploaded.
	    case PHOTO_PICKED_WITH_DATA:
		Uri uri = data.getData();
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// A picture the gallery no longer has (no row) is not cropped.
		if (cursor == null || !cursor.moveToFirst()) {
		    if (cursor != null) {
			cursor.close();
		    }
		    break;
		}
		String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // 图片文件路径
		cursor.close();
		Intent intent = new Intent();
		intent.putExtra("imgpath", imgPath);
		intent.setClass(this, EditPortraitActivity.class);
		this.startActivityForResult(intent, REQUEST_CODE_PORTRAIT);
		break;

	    default:

		break;
	    }
	}
    }

    private void uploadImage(File myFile) {
	final Map<String, String> params = new HashMap<String, String>();
	// Unlike getChangeParams, this request leaves out u_avatar as text plus province and city, and
	// sends the image file under u_avatar instead.
	params.put("access_token", App.getConfig().getUserToken());

	params.put("u_name", user.pName);
	params.put("u_email", user.pEmail);
	params.put("u_describe", user.pSignature);
	params.put("u_gender", "" + user.pGender);

	final Map<String, File> files = new HashMap<String, File>();
	files.put("u_avatar", myFile);
	showProgress("");
	// The upload blocks, so it runs on a new thread; the result is applied to user and the config
	// through runOnUiThread.
	new Thread(new Runnable() {// 开启线程上传文件

	    @Override
	    public void run() {
		try {
		    String request = UploadUtil.post("https://user.profile-service.example/updateuserinfo", params, files, "u_avatar");

		    LogUtils.d(request);
		    // The answer is the updated user: its new avatar URL is kept, so later edits resend it.
		    final Login.LoginBean bean = new Gson().fromJson(request, Login.LoginBean.class);
		    runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    // The avatar and config are updated only when the answer parses and isLogin()
			    // holds; otherwise the screen shows the new picture but user keeps its old avatar
			    // URL.
			    if (bean != null && bean.isLogin()) {
				user.pAvatar = bean.pUser.pAvatar;
				App.getConfig().setUesr(bean.pUser);
				App.notifyUsrState();
			    }
			}
		    });

		    hideProgress();

		} catch (IOException e) {
		    // On an IOException the progress indicator is hidden and nothing else changes.
		    e.printStackTrace();
		    hideProgress();
		}
	    }
	}).start();
    }

    /**
     * 当用户传入改变之后
     */
    private void userInfoChange() {
	// Queues an update through the base class's query with the full profile map; the progress
	// shown after queueing is hidden by either listener. On success the config user is replaced by
	// the server's copy, while the local user field keeps being used for later edits.
	query(new GsonRequest4Normal<Login.LoginBean>("https://user.profile-service.example/updateuserinfo", getChangeParams(),
	        Login.LoginBean.class, new Response.Listener<Login.LoginBean>() {
		    @Override
		    public void onResponse(Login.LoginBean bean) {
			hideProgress();
			if (bean != null) {
			    App.getConfig().setUesr(bean.pUser);
			    App.notifyUsrState();
			}
		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError arg0) {
			hideProgress();
			// A failed update leaves the local edits in place, so the next successful request
			// resends them.
			CmNotification.showMyToast(R.drawable.modify_profile_fail);
			arg0.printStackTrace();
		    }
		}));

	showProgress("");
    }

    /**
     * 包装传入参数
     */
    private Map<String, String> getChangeParams() {
	// Gender goes as its decimal string, so 1 becomes "1"; pArea is sent under the key u_city.
	Map<String, String> params = new HashMap<String, String>();
	params.put("access_token", App.getConfig().getUserToken());

	params.put("u_name", user.pName);
	params.put("u_avatar", user.pAvatar);
	params.put("u_email", user.pEmail);
	params.put("u_describe", user.pSignature);
	params.put("u_gender", "" + user.pGender);
	params.put("u_province", user.pProvince);
	params.put("u_city", user.pArea);

	return params;
    }

}
