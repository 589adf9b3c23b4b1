/* Stand-in for the old Weibo SDK's RequestListener (outcome of a Weibo open-API call). */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
