/* Stand-in for the old Weibo SDK's BaseResponse (Weibo's answer to a share; 0 = sent). */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
