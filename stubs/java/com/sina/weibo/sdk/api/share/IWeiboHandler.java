/* Stand-in for the old Weibo SDK's IWeiboHandler (receives Weibo's answers to shares). */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
