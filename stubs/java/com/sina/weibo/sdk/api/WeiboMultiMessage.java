/* Stand-in for the old Weibo SDK's WeiboMultiMessage (a Weibo share: text and picture). */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
