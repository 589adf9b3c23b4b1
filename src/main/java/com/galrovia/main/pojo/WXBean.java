/*
 * Holds the Code2Token model, which maps the fields of a code-for-token exchange reply: access and
 * refresh tokens, expiry, open and union ids, scope, and an error code and message.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.drivers.CmInterface;
import com.google.gson.annotations.SerializedName;

public class WXBean extends StatusBean implements CmInterface.IViewType {
    public static class Code2Token implements CmInterface.IViewType {
        @SerializedName("access_token") public String access_token;
        @SerializedName("expires_in") public long expires_in;
        @SerializedName("refresh_token") public String refresh_token;
        @SerializedName("openid") public String openid;
        @SerializedName("scope") public String scope;
        @SerializedName("unionid") public String unionid;
        /**
         * errcode is kept as a string, and Gson's string reading accepts a JSON number here and
         * keeps it as its text.
         */
        @SerializedName("errcode") public String errcode;
        @SerializedName("errmsg") public String errmsg;
        @Override
        public int getType() {
            return 1;
        }
    }
    @Override
    public int getType() {
        return 1;
    }
}
