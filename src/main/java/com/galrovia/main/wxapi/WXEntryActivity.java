/*
 * Receives callbacks from the WeChat SDK and handles WeChat login, account binding and links
 * opened from shared WeChat messages. onCreate hands the launching intent to the API, which calls
 * back onReq or onResp. A successful auth response starts a chain of queued requests: the code is
 * traded for an access token and open id, those fetch the profile, and the profile is saved to the
 * user config. Then a bind call for the signed-in account or a WeChat login follows, ending in
 * finishOk. The code, token, open id and profile sit in fields so that each asynchronous step can
 * read what the step before produced.
 */
package com.galrovia.main.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.framework.GsonRequest4Get;
import com.galrovia.main.framework.GsonRequest4Normal;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Login;
import com.galrovia.main.retbean.NoRetBean;
import com.galrovia.main.retbean.WXBean;
import com.galrovia.main.retbean.WxRetBean;
import com.galrovia.main.ui.ArticleActivity;
import com.galrovia.main.ui.BaseActivity;
import com.galrovia.main.ui.CmMainAct;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.GoodsActivity;
import com.galrovia.main.ui.LifersInfoActivity;
import com.galrovia.main.ui.TagActivity;
import com.galrovia.main.ui.UserCenterActivity;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.LogUtils;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.LoginManager;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    /**
     * Starts as an empty bean and is replaced by the profile response; getWxParams reads its
     * fields.
     */
    protected WxRetBean retBean;
    private String code;
    private String accessToken;
    private String openId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retBean = new WxRetBean();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // Dispatches the intent back to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Only type 4 is handled, and because of the cast below it must be a
        // ShowMessageFromWX.Req; other requests are ignored.
        switch (req.getType()) {
            case 4:
                // 收到微信的信息
                LogUtils.d("获取到了微信的信息");
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }

    }

    @Override
    public void onResp(BaseResp resp) {
        // result stays 0 for the auth case and for unmatched success types, so no toast is shown
        // for them.
        int result = 0;

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The auth response is the one cast to SendAuth.Resp; its code starts the token
                // chain, while type 2 only sets the success toast.
                if (resp.getType() == 1) {
                    code = ((SendAuth.Resp) resp).code;
                    getAccessToken();
                    break;
                }
                if (resp.getType() == 2) {
                    result = R.string.errcode_success;
                    LogUtils.d("yyalex:wxshare");
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        if (result != 0) {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }

        LogUtils.i("wx_", resp.errCode + "");

        // finish() is reached in every branch, including the auth one right after the token
        // request is queued, so the rest of the login runs only in the request callbacks.
        finish();
    }

    /**
     * 获取到了code之后，就执行这个方法
     */
    private void getAccessToken() {

        Response.Listener<WXBean.Code2Token> listener = new Response.Listener<WXBean.Code2Token>() {
            @Override
            public void onResponse(WXBean.Code2Token arg0) {
                Gson gson = new Gson();
                String json = gson.toJson(arg0, WXBean.Code2Token.class);
                LogUtils.d("getAccessToken" + json);

                // Kept in fields because getUserInfo builds its URL from them.
                accessToken = arg0.access_token;
                openId = arg0.openid;
                getUserInfo();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                arg0.printStackTrace();

                // On failure the chain stops here with a toast.
                Toast.makeText(WXEntryActivity.this, arg0.toString(), Toast.LENGTH_LONG).show();
            }
        };

        GsonRequest4Get<WXBean.Code2Token> request = new GsonRequest4Get<WXBean.Code2Token>(Request.Method.GET,
                API.getWXAccessToken(code), WXBean.Code2Token.class, listener, errorListener);

        query(request);
    }

    /**
     * 获取到了token之后，就执行这个方法
     */
    private void getUserInfo() {
        Response.Listener<WxRetBean> l = new Response.Listener<WxRetBean>() {

            @Override
            public void onResponse(WxRetBean arg0) {
                retBean = arg0;
                Gson gson = new Gson();
                String json = gson.toJson(arg0, WxRetBean.class);
                LogUtils.d("getuserinfo" + json);

                // Saved to the config before branching, because the bind path rereads the profile
                // through getWxUsr rather than retBean.
                App.getConfig().setWxUsr(retBean);

                // App.isBind acts as a one-shot flag: it is cleared before binding, so a later
                // WeChat auth takes the normal login path.
                if (App.isBind) {
                    App.isBind = false;
                    wbloginbindwx();
                } else {
                    wxLogin();
                }

            }
        };

        Response.ErrorListener e = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                arg0.printStackTrace();
                LogUtils.d("getAccessToken" + arg0.toString());
                Toast.makeText(WXEntryActivity.this, arg0.toString(), Toast.LENGTH_LONG).show();
            }
        };

        GsonRequest4Get<WxRetBean> r = new GsonRequest4Get<WxRetBean>(Request.Method.GET,
                API.getWXInfo(accessToken, openId), WxRetBean.class, l, e);

        query(r);
    }

    private Map<String, String> getWxParams() {
        Map<String, String> params = new HashMap<String, String>();
        // These values come from retBean, so this map is meaningful only after the profile
        // response has replaced the empty bean.
        params.put("country", retBean.country);
        params.put("headimgurl", retBean.headimgurl);
        params.put("openid", retBean.pOpenId);
        params.put("unionid", retBean.unionid);
        params.put("province", retBean.province);
        params.put("city", retBean.city);
        params.put("privilege", "");
        LogUtils.d(">>>>>>>>>>>>" + retBean.nickname);
        params.put("nickname", retBean.nickname);
        params.put("sex", retBean.sex + ",");
        params.put("registerway", "2");
        params.put("app_cityid", 11 + "");

        return params;
    }

    public void wxLogin() {
        Response.Listener<Login.LoginBean> listener = new Response.Listener<Login.LoginBean>() {
            @Override
            public void onResponse(Login.LoginBean arg0) {
                // A response whose isLogin() is false only hides the progress and logs; nothing
                // else happens.
                if (arg0 != null) {
                    hideProgress();
                    Gson gson = new Gson();
                    String json = gson.toJson(arg0, Login.LoginBean.class);
                    LogUtils.d("response: " + json);

                    if (arg0.isLogin()) {
                        finishOk(arg0.pUser, false);
                    }
                } else {
                    LogUtils.d("response:  null");

                    hideProgress();
                }
            }
        };

        Response.ErrorListener errL = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Errors only hide the progress and log; no message is shown.
                hideProgress();
                LogUtils.d("response: error");
            }
        };

        GsonRequest4Normal<Login.LoginBean> req = new GsonRequest4Normal<Login.LoginBean>(
                "https://user.api.example/wx_login", getWxParams(), Login.LoginBean.class, listener, errL);
        query(req);
    }

    public void finishSelf() {
        finish();
    }

    private void wbloginbindwx() {
        GsonRequest4Normal<Login.LoginBean> req = new GsonRequest4Normal<Login.LoginBean>(
                "https://user.api.example/wbloginbindwx",
                getwbloginbindwxParams(), Login.LoginBean.class, new Response.Listener<Login.LoginBean>() {
                    @Override
                    public void onResponse(Login.LoginBean bean) {
                        hideProgress();
                        // Binding checks isSuccess() rather than isLogin(); any other outcome
                        // shows the failure toast and finishes.
                        if (bean != null && bean.isSuccess()) {
                            finishOk(bean.pUser, true);
                            Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.login_wlogin_fail, Toast.LENGTH_SHORT)
                                    .show();
                            finishSelf();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        hideProgress();
                        Toast.makeText(getApplicationContext(), R.string.login_wlogin_fail, Toast.LENGTH_SHORT).show();
                        finishSelf();
                        arg0.printStackTrace();
                    }
                });
        query(req);
    }

    private Map<String, String> getwbloginbindwxParams() {
        // Takes the profile through the config, which getUserInfo set just before, and sends it
        // with the currently stored access token.
        WxRetBean wxBean = App.getConfig().getWxUsr();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", App.getConfig().getUserToken());
        params.put("country", wxBean.country);
        params.put("headimgurl", wxBean.headimgurl);
        params.put("openid", wxBean.pOpenId);
        params.put("unionid", wxBean.unionid);
        params.put("province", wxBean.province);
        params.put("city", wxBean.city);
        params.put("privilege", "");
        LogUtils.d(">>>>>>>>>>>>" + wxBean.nickname);
        params.put("nickname", wxBean.nickname);
        params.put("platform", "2");

        return params;
    }

    /**
     * Stores the new session in order: saveLogin, then the config user and both display names,
     * then notifyUsrState, so listeners see the updated config.
     */
    public void finishOk(CMUser bean, boolean isBind) {
        Gson gson = new Gson();
        String json = gson.toJson(bean, CMUser.class);
        LogUtils.d(json);
        // Version B's login gets the same token (it fills the config's user too, so this comes first).
        LoginManager.getInstance().saveLogin(bean.pAccessToken, isBind);
        App.getConfig().setUesr(bean);
        App.getConfig().setWbName(bean.wbName);
        App.getConfig().setWxName(bean.wxName);
        App.notifyUsrState();

        // Only the non-bind login uploads the push device token.
        if (!isBind)
            pushToken();

        finish();
    }

    /**
     * Fire-and-forget: both listeners are empty, so a failed upload goes unnoticed.
     */
    private void pushToken() {
        GsonRequest4Normal<NoRetBean> req = new GsonRequest4Normal<NoRetBean>(
                "https://user.api.example/android_updatetoken", getPushParams(), NoRetBean.class,
                new Response.Listener<NoRetBean>() {
            @Override
            public void onResponse(NoRetBean arg0) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
        query(req);
    }

    private Map<String, String> getPushParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Read after finishOk has called setUesr, so the token of the user just saved can be
        // picked up here.
        params.put("access_token", App.getConfig().getUserToken());
        params.put("device_token", XGPushConfig.getToken(getApplicationContext()));
        params.put("city_id", App.getCurCityId() + "");
        return params;
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        // The cast assumes the message carries a WXAppExtendObject.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        StringBuffer msgExtInfo = new StringBuffer();
        msgExtInfo.append(obj.extInfo);

        Intent intent = new Intent();
        ArrayList<String> urlItem = new ArrayList<String>();
        String[] url = null;
        // Each &-separated part keeps the text after its first '='; a part with no '=' is kept
        // whole, because indexOf returns -1. The example below becomes [weixin_webview, article,
        // 320, 11] and opens ArticleActivity with article_id 320.
        if (obj.extInfo != null && !obj.extInfo.equals("")) {
            url = msgExtInfo.toString().split("&");

            for (int i = 0; i < url.length; i++) {
                urlItem.add(url[i].substring(url[i].indexOf("=") + 1));
            }
        }

        // extInfo 形如 src=weixin_webview&type=article&id=320&app_cityid=11
        if (url == null) {
            // url is null when extInfo is null or empty. An extInfo made only of separators, such
            // as "&&", splits into an empty array and takes the next branch.
            intent.setClass(this, CmMainAct.class);
        } else if (url.length == 0) {
            intent.setClass(this, CmMainAct.class);
        } else if (urlItem.get(0).equals("weixin_webview")) {
            // Items are read by position: index 1 picks the screen, index 2 is its numeric id and,
            // for section, index 3 is the poi id. A branch that finds fewer parts than it reads,
            // or a non-numeric id, throws.
            if (urlItem.get(1).equals("section")) {
                intent.setClass(this, DetailActivity.class);
                intent.putExtra("section_id", Integer.parseInt(urlItem.get(2).toString()));
                intent.putExtra("poi_id", Integer.parseInt(urlItem.get(3).toString()));
            } else if (urlItem.get(1).equals("tag")) {
                intent.setClass(this, TagActivity.class);
                intent.putExtra("tagId", Integer.parseInt(urlItem.get(2).toString()));
                intent.putExtra("is_show_share", false);
            } else if (urlItem.get(1).equals("article")) {
                intent.setClass(this, ArticleActivity.class);
                intent.putExtra("article_id", Integer.parseInt(urlItem.get(2).toString()));
            } else if (urlItem.get(1).equals("goods")) {
                intent.setClass(this, GoodsActivity.class);
                intent.putExtra("goods_id", Integer.parseInt(urlItem.get(2).toString()));
            } else if (urlItem.get(1).equals("user")) {
                intent.setClass(this, UserCenterActivity.class);
                intent.putExtra("user_id", Integer.parseInt(urlItem.get(2).toString()));
            } else if (urlItem.get(1).equals("expuser")) {
                intent.setClass(this, LifersInfoActivity.class);
                intent.putExtra("user_id", Integer.parseInt(urlItem.get(2).toString()));
            } else {
                intent.setClass(this, CmMainAct.class);
            }
        } else {
            // Any other source value falls back to the main screen, as an unrecognised type does
            // above.
            intent.setClass(this, CmMainAct.class);
        }
        // The chosen screen starts and this entry activity closes.
        startActivity(intent);
        finish();
    }

}
