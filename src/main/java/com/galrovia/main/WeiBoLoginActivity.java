/*
 * Runs a Weibo single sign-on and then either logs the user in to the app's server or binds Weibo
 * to the current account. onCreate calls login, which starts SSO authorization; the result comes
 * back through onActivityResult into the SsoHandler, then to AuthCallback. On a valid token,
 * loadUserInfo fetches the Weibo profile, and requestListener checks LoginManager to pick
 * loginToServer or bindWeibo. Both requests send a signed JSON body built by buildLoginParams from
 * the shared accessToken and userInfo fields, so those two fields must be filled first. Each
 * finished request shows a message and closes the activity.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;

import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import unnamed.LoadingManager;
import unnamed.LoginManager;
import unnamed.LoginResponse;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;
import com.galrovia.main.utils.AccessTokenKeeper;
import unnamed.ToastManager;

public class WeiBoLoginActivity extends BaseActivity{

    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken accessToken;
    private AuthInfo authInfo;
    private SsoHandler ssoHandler;
    private UsersAPI usersApi;
    /**
     * Filled only when the profile request succeeds, and read by buildLoginParams.
     */
    protected User userInfo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flow starts as soon as the activity is created, with nothing shown first.
        login();
    }
    
    /**
     * Builds the AuthInfo from the app key, a redirect URL and a comma-separated list of requested
     * scopes. loadUserInfo passes the same app key to UsersAPI.
     */
    public void login(){
        // 创建微博实例
        authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.weibo.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this, authInfo);
        // authorize returns at once. The outcome arrives only after onActivityResult forwards the
        // result to this handler, which then calls AuthCallback.
        ssoHandler.authorize(new AuthCallback());
    }
    
    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。
     * 
     * @see {@link Activity#onActivityResult}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    /**
     * Receives the outcome of SSO authorization. A valid token leads to the profile request, while
     * a cancel or an invalid token closes the activity.
     */
    class AuthCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // The parsed token is stored only when it is valid. Only a valid session goes on
            // to the profile request; otherwise the activity is closed.
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);// 保存accessToken，供以后使用
                loadUserInfo();
            } else {
                finish();
            }
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast toast = Toast.makeText(WeiBoLoginActivity.this, 
                    "error" + e.toString(), Toast.LENGTH_LONG);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast((Toast) toast);
            }
        }

    }
    
    private void loadUserInfo() {
        // The profile call uses the token that AuthCallback just saved, so it must run only after
        // a valid onComplete.
        usersApi = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", accessToken);
        // The token's uid is parsed as a decimal long, so a non-numeric uid throws
        // NumberFormatException here.
        long uid = Long.parseLong(accessToken.getUid()) ;
        // The request runs asynchronously, and its result goes to requestListener.
        usersApi.show(uid, requestListener);
      }
    
    /**
     * Listener for the profile request. A Weibo error here shows a message and closes the
     * activity.
     */
    private RequestListener requestListener = new RequestListener() {

        @Override
        public void onWeiboException(WeiboException e) {
            ToastManager.getInstance().show(
                    getResources().getString(R.string.login_failed)+getResources().getString(R.string.please_relogin));//登陆失败，请重新登陆
            finish();
        }
        
        @Override
        public void onComplete(String response) {
            // The parsed profile is kept in userInfo so that buildLoginParams can read it in
            // either branch below.
            userInfo = User.parse(response);
            // If the user is not logged in, the app logs in through Weibo. If the user is logged
            // in but Weibo is not bound, the account is bound. If the user is logged in and
            // already bound, neither request is sent.
            if(LoginManager.getInstance().isLoggedIn() == false){//用户未登陆则用微博登陆
                loginToServer();//登陆服务器
            }else if(LoginManager.getInstance().getUserInfo().isWeiboBound() == false){//用户已登陆但未绑定微博
                bindWeibo();//绑定微博
            }
        }
    };
    
    /**
     * Copies the Weibo token and profile into the server's parameter object. Appending "" turns
     * the numeric and boolean profile values into text. bind decides whether the current app
     * session travels with the request.
     */
    private ApiParams.ProfileParams buildLoginParams(final boolean bind){
        ApiParams.ProfileParams params = new ApiParams.ProfileParams();
        params.token = accessToken.getToken();
        params.avatarLarge = userInfo.avatar_large + "";
        params.city = userInfo.city + "";
        params.description = userInfo.description;
        params.favouritesCount = userInfo.favourites_count + "";
        params.followersCount = userInfo.followers_count + "";
        params.friendsCount = userInfo.friends_count + "";
        params.gender = userInfo.gender;
        params.location = userInfo.location;
        params.province = userInfo.province + "";
        params.type = "2";
        params.idStr = userInfo.idstr;
        params.screenName = userInfo.screen_name;
        params.statusesCount = userInfo.statuses_count + "";
        params.verified = userInfo.verified + "";
        params.verifiedReason = userInfo.verified_reason;
        // Binding must tell the server which existing account to attach Weibo to, so it sends the
        // LoginManager token. A plain login sends an empty session id.
        if(bind){
            params.sessionId = LoginManager.getInstance().getToken();
        }else{
            params.sessionId = "";
        }
        return params;
    }
    
    private void loginToServer(){
        // The loading indicator is dismissed on both the response path and the error path before
        // the activity closes.
        LoadingManager.getInstance().show();
        // The params are serialized with Gson, signed by AppContext, and queued. The reply is
        // parsed into LoginResponse.
        RequestQueue.getInstance().add(new JsonRequest("https://userv2.service.example/v2/user/weibo_login", 
                AppContext.getInstance().sign(new Gson().toJson(buildLoginParams(false))),
                LoginResponse.class, 
                new Response.Listener<LoginResponse>(){

                    @Override
                    public void onResponse(LoginResponse response) {
                        LoadingManager.getInstance().dismiss();
                        if(response.isSuccess()){//登陆成功
                            // The server token is stored with false here, while a successful bind
                            // in bindWeibo stores it with true.
                            LoginManager.getInstance().saveLogin(response.data.token,false);
                            finish();
                        }else{
                            ToastManager.getInstance().show(
                                    getResources().getString(R.string.login_failed)+getResources().getString(R.string.please_relogin));//登陆失败，请重新登陆
                            finish();
                        }
                    }
                    
                },
                new Response.ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        LoadingManager.getInstance().dismiss();
                        e.printStackTrace();
                        ToastManager.getInstance().show(
                                getResources().getString(R.string.login_failed)+getResources().getString(R.string.please_relogin));//登陆失败，请重新登陆
                        finish();
                    }
                    
                }));
    }
    
    private void bindWeibo(){
        LoadingManager.getInstance().show();
        // Same signed-request pattern as loginToServer, but it uses buildLoginParams(true) so the
        // current session id is sent.
        RequestQueue.getInstance().add(new JsonRequest("https://apiv417.service.example/v2/user/bind_weibo", 
                AppContext.getInstance().sign(new Gson().toJson(buildLoginParams(true))),
                LoginResponse.class, 
                new Response.Listener<LoginResponse>(){

                    @Override
                    public void onResponse(LoginResponse response) {
                        LoadingManager.getInstance().dismiss();
                        if(response.isSuccess()){
                            ToastManager.getInstance().show(getResources().getString(R.string.bind_sucess));
                            LoginManager.getInstance().saveLogin(response.data.token,true);
                            finish();
                        }else if(response.code == 3000012){
                            ToastManager.getInstance().show(
                                    getResources().getString(R.string.bind_failed_tip1)+getResources().getString(R.string.bind_failed_tip2));
                            finish();
                        }else{
                            ToastManager.getInstance().show(getResources().getString(R.string.bind_failed));
                            finish();
                        }
                    }
                    
                },
                new Response.ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        LoadingManager.getInstance().dismiss();
                        e.printStackTrace();
                        ToastManager.getInstance().show(getResources().getString(R.string.bind_failed));
                        finish();
                    }
                    
                }));
    }
}
