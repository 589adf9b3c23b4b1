/*
 * Fetches share pictures and dispatches shares to Weibo and WeChat. share downloads the picture on
 * a new thread and posts it to the caller's Handler in a Message whose what is the share type, so
 * handling happens on that Handler's thread. The object it produces, a Bitmap for type 1 and a
 * byte array otherwise, matches what shareRoute casts ShareContent.picObject to for each type.
 */
package com.galrovia.main.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.galrovia.main.framework.BitmapTool;
import com.galrovia.main.framework.WxWbTool;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public class ShareManager {

    public static final String SHARE_CM = "galrovia_";

    /**
     * Example: postID 12 encodes "galrovia_12". NO_WRAP keeps the result on one line.
     */
    public static String getBase64Url(int postID) {
        return Base64.encodeToString((SHARE_CM + postID).getBytes(), Base64.NO_WRAP);
    }

    public static void share(final int shareType, final String shareUrl, final Handler shareHandler) {
        Thread downThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = shareType;

                // Type 1 (Weibo) needs a Bitmap. Other types get raw bytes from the URL with
                // "_wx150" appended, so "pic" is fetched as "pic_wx150".
                if (shareType == 1) {
                    msg.obj = BitmapTool.GetLocalOrNetBitmap(shareUrl);
                } else {
                    msg.obj = BitmapTool.url2Byte(shareUrl + "_wx150");
                }
                shareHandler.sendMessage(msg);
            }
        });
        downThread.start();
    }

    public static void shareRoute(Context context, IWeiboShareAPI mWeiboShareAPI, ShareContent shareContent) {
        switch (shareContent.shareType) {
        case 1:
            // picObject must be a Bitmap here and a byte array for types 2 and 3, or the cast
            // throws ClassCastException. context must also be an Activity for Weibo. An unknown
            // type does nothing.
            WxWbTool.shareWb((Bitmap) shareContent.picObject, (Activity) context, mWeiboShareAPI, shareContent.title + " @示例 ",
                    shareContent.url);
            break;
        case 2:
            // Types 2 and 3 differ only in this boolean, false for type 2 and true for type 3.
            WxWbTool.shareWx((byte[]) shareContent.picObject, context, false, shareContent.title, shareContent.desc, shareContent.url);
            break;
        case 3:
            WxWbTool.shareWx((byte[]) shareContent.picObject, context, true, shareContent.title, shareContent.desc, shareContent.url);
            break;
        default:
            break;
        }
    }

    public static class ShareContent {
        public int shareType; // 1 微博 2微信朋友 3朋友圈
        public Object picObject;
        public String title ;
        public String desc ;
        public String url ;
    }
}
