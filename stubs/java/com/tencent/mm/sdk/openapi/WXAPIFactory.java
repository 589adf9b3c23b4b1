/*
 * Stand-in for the old WeChat SDK's WXAPIFactory and the IWXAPI it makes (WeChat sign-in, share and
 * pay, not served by any registry). WeChat counts as installed and supporting the API. It answers a
 * request as WeChat does, by starting the app's entry activity with the answer: a sign-in (SendAuth)
 * as when the user agrees, wxapi.WXEntryActivity with a code naming this device's WeChat account
 * (the system property sns.stub.account, default "1"; the backend stand-in turns the code into the
 * account); a share (SendMessageToWX) as sent (errCode 0), the request kept in {@link #sent}; a pay
 * request (PayReq) wxapi.WXPayEntryActivity, here always unpaid. handleIntent turns the extras of
 * the intent WeChat starts an entry activity with into the SDK's objects and hands them to the
 * handler:
 *   "wx_type" (int)     1 sign-in answer, 2 share answer, 5 pay answer, 4 a message WeChat asks to show;
 *   "wx_errcode" (int)  the answer's errCode (default 0); a pay answer is always unpaid (ERR_COMM);
 *   "wx_code"           the sign-in code (type 1);
 *   "wx_ext_info"       the extInfo of the WXAppExtendObject shown (type 4).
 * Without "wx_type" the intent is not WeChat's: nothing is called and false is returned.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WXAPIFactory {
    static final int PAY = 5;
    /** The last share sent to WeChat (its message and scene), for a run to read what was shared. */
    public static SendMessageToWX.Req sent;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static class PayResp extends BaseResp {
        @Override
        public int getType() {
            return PAY;
        }
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req.getType() == PAY) {
                Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                context.startActivity(answer.putExtra("wx_type", PAY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
            if (req.getType() != SendAuth.TYPE && req.getType() != SendMessageToWX.TYPE) {
                return false;
            }
            Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            if (req instanceof SendMessageToWX.Req) {
                sent = (SendMessageToWX.Req) req;
            } else {
                answer.putExtra("wx_code", System.getProperty("sns.stub.account", "1"));
            }
            context.startActivity(answer.putExtra("wx_type", req.getType()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("wx_type")) {
                return false;
            }
            int type = intent.getIntExtra("wx_type", 0);
            if (type == ShowMessageFromWX.TYPE) {
                WXAppExtendObject obj = new WXAppExtendObject();
                obj.extInfo = intent.getStringExtra("wx_ext_info");
                ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                req.message = new WXMediaMessage(obj);
                handler.onReq(req);
                return true;
            }
            BaseResp resp;
            if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("wx_code");
                resp = auth;
            } else if (type == SendMessageToWX.TYPE) {
                resp = new SendMessageToWX.Resp();
            } else if (type == PAY) {
                resp = new PayResp();
            } else {
                return false;
            }
            resp.errCode = type == PAY ? BaseResp.ErrCode.ERR_COMM : intent.getIntExtra("wx_errcode", 0);
            handler.onResp(resp);
            return true;
        }
    }
}
