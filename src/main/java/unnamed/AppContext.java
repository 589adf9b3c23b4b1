package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galrovia.main.TAActivity;
import com.galrovia.main.TAFansOrFocusActivity;
import com.galrovia.main.framework.WxWbTool;
import com.galrovia.main.utils.API;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import java.util.regex.Pattern;

/**
 * Version B's app helper: the current activity (each BaseActivity registers itself), screen and
 * unit sizes, images, request signing and the opening of screens.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private Activity activity;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        this.activity = activity;
    }

    /** The current activity. */
    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getScreenWidth() {
        return metrics(activity).widthPixels;
    }

    public int getScreenHeight() {
        return metrics(activity).heightPixels;
    }

    public int getStatusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public static int pxToSp(Context context, float px) {
        return (int) (px / metrics(context).scaledDensity + 0.5f);
    }

    public static void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /** Shows the progress bar while the image loads. */
    public static void loadImage(String url, ImageView imageView, final ProgressBar progressBar) {
        ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public static void setImageResource(int resId, ImageView imageView) {
        ImageLoader.getInstance().displayImage("drawable://" + resId, imageView);
    }

    /** The request body for the JSON of an ApiParams bean: the signed fields of API.getParamsV25. */
    public String sign(String json) {
        return new Gson().toJson(API.getParamsV25(json));
    }

    /** The signed body that asks the server to text a code to the mobile number. */
    public String buildSmsBody(String mobile) {
        ApiParams.LoginParams params = new ApiParams.LoginParams();
        params.mobile = mobile;
        return sign(new Gson().toJson(params));
    }

    public boolean isValidMobile(String mobile) {
        return mobile != null && Pattern.matches("1\\d{10}", mobile);
    }

    /** 6 to 16 characters, no spaces. */
    public boolean isValidPassword(String password) {
        return password != null && Pattern.matches("\\S{6,16}", password);
    }

    /** Passwords leave the app only as this digest. */
    public static String hashPassword(String password) {
        return API.md5(password);
    }

    /** Opens a detail screen on url; the screen reads bean back from DataStore "detailBean". */
    public void openActivity(Class<?> cls, String url, Object bean) {
        DataStore.getInstance().put("detailBean", bean);
        activity.startActivity(new Intent(activity, cls).putExtra("url", url));
    }

    /** Another user's page. */
    public void openUserProfile(int userId) {
        activity.startActivity(new Intent(activity, TAActivity.class).putExtra("user_id", userId));
    }

    /** The user's fans; the screen's title comes from DataStore "mine_fans_title". */
    public void openFansList(int userId) {
        activity.startActivity(new Intent(activity, TAFansOrFocusActivity.class).putExtra("user_id", userId)
                .putExtra("type", 0));
    }

    /** Whom the user follows; the screen's title comes from DataStore "mine_focus_title". */
    public void openFocusList(int userId) {
        activity.startActivity(new Intent(activity, TAFansOrFocusActivity.class).putExtra("user_id", userId)
                .putExtra("type", 1));
    }

    /** Opens a web link in the phone's browser. */
    public void openUrl(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Shares a page to Weibo: the title and the link (the description is not sent). */
    public void share(String url, String title, String description, IWeiboShareAPI weiboApi) {
        WxWbTool.shareWb(null, activity, weiboApi, title, url);
    }

    public void pickImage(Activity from, int requestCode) {
        from.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                requestCode);
    }

    /** The file path of a picture's content Uri (a file Uri's own path). */
    public String getPath(Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
