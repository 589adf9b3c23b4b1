/* Stand-in for the old Weibo SDK's WeiboException (a failed Weibo call). */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
