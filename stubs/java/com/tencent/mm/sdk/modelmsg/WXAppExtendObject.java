/* Stand-in for the old WeChat SDK's WXAppExtendObject (app data WeChat hands back, in extInfo). */
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
