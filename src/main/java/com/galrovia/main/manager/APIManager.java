package com.galrovia.main.manager;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.DataProvider;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.CheckNewBean;
import com.galrovia.main.retbean.NoRetBean;
import com.galrovia.main.retbean.NoticeBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;

/**
 * Static helpers that send one API request each. Request failures are ignored: the error listeners
 * are empty, so the UI keeps its prior state.
 */
public class APIManager {

    /**
     * 点赞
     */
    public static void zanState(final Context context, final int postID, final boolean isZan) {
        // 登录才可点赞
        if (App.isLogin()) {
            final Params.LikeAddParam paramLike = new Params.LikeAddParam();
            paramLike.access_token = App.getConfig().getUserToken();
            paramLike.article_id = postID;
            String action = "";
            // 需要点赞还是取消点赞
            if (isZan) {
                action = "v2/like/drop";
            } else {
                action = "v2/like/add";
            }
            // 发送请求,若成功则修改数据
            DataProvider.getProvider(context).addRequest(context,
                    new GsonRequest<NoRetBean>("https://api.service.example/" + action, API.getParamsV25(new Gson()
                            .toJson(paramLike)), NoRetBean.class, new Response.Listener<NoRetBean>() {
                        @Override
                        public void onResponse(NoRetBean response) {
                            // A like request counts as applied only when body.status is also 0.
                            // isSuccess() alone is not enough here.
                            if (response != null && response.isSuccess()
                                    && response.body.status == 0) {
                                // Other screens get the new state, which is the inverse of the
                                // state passed in.
                                App.notifyZanState(postID, !isZan);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }));

        } else {
            // Logged-out users get the login prompt, and no request is made.
            CmDialog.loginPop(context);
        }
    }

    /**
     * Works without a login check. The token may be empty, and the request still goes out.
     */
    public static void checkUnRead(final Context context, final CmInterface.onUnReadNewsListener listener) {
        // 发送检查未读消息请求
        final Params.NewsParam paramCheck = new Params.NewsParam();
        paramCheck.city_id = App.getCurCityId();
        paramCheck.access_token = App.getConfig().getUserToken();
        paramCheck.curpage = 1;
        paramCheck.perpage = CmConstant.PERPAGE;
        paramCheck.read_status = 0;
        // Only messages since install are counted, and only unread ones (read_status 0).
        paramCheck.since_at = App.getInstallTime() ;
        paramCheck.message_type = -1;
        DataProvider.getProvider(context).addRequest(context,
                new GsonRequest<NoticeBean>("https://api.service.example/" + "v2/message/list", API.getParamsV25(new Gson().toJson(paramCheck)) , NoticeBean.class,
                new Response.Listener<NoticeBean>() {
                    @Override
                    public void onResponse(NoticeBean response) {
                        if (response != null && response.isSuccess()) {
                            // Example: 2 comments + 1 follow + 0 likes + 5 total - 8 stored
                            // locally = 0, so nothing is new.
                            int newInfoCount = response.body.unread_comment_message_count + response.body.unread_follow_message_count + response.body.unread_like_message_count + response.body.total_message_count - App.getMessageCountFromLocal();

                            if (newInfoCount > 0) {
                                // The values 0 and 4 equal View.VISIBLE and View.INVISIBLE.
                                listener.onUnReadNewsChanged(0);
                            } else {
                                listener.onUnReadNewsChanged(4);
                            }
                            
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }

    /**
     * Does nothing when logged out: no request and no login prompt.
     */
    public static void checkNewFollow(final Context context, final CmInterface.onUnReadFollowListener listener) {
        if (App.isLogin()) {
            final Params.CheckNewParam checkNewParam = new Params.CheckNewParam();
            checkNewParam.access_token = App.getConfig().getUserToken();
            // Each check asks only for items after the previous response's timeStamp.
            checkNewParam.since_at =  App.getLastCheckMessage();
            checkNewParam.city_id = App.getCurCityId() ;
            DataProvider.getProvider(context).addRequest(context,
                    new GsonRequest<CheckNewBean>("https://api.service.example/" + "v2/index/index_checknew", API.getParamsV25(new Gson().toJson(checkNewParam)) , CheckNewBean.class,
                    new Response.Listener<CheckNewBean>() {
                        @Override
                        public void onResponse(CheckNewBean response) {
                            if(response != null){
                                // This only ever sets the flag to true. Clearing it is left to
                                // other code.
                                if(response.body.pUnreadCount > 0){
                                    App.setIsHasUnreadFollow(true) ;
                                }
                                // The checkpoint advances on every non-null response, even when
                                // nothing is unread.
                                App.setLastCheckMessage(response.body.timeStamp);
                                
                                listener.onUnReadFollowChanged();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }));
        }
    }

    public static void followState(final Context context, final int target_id, final boolean isFollow, final CmInterface.onFollowStateListener listener) {
        if (App.isLogin()) {
            // Following yourself is skipped without any feedback or callback.
            if (target_id != App.getConfig().getUID()) {

                final Params.AddFollowParam addParam = new Params.AddFollowParam();
                addParam.access_token = App.getConfig().getUserToken();
                addParam.follow_id = target_id;

                // isFollow is the current state, so true sends an unfollow.
                String action = isFollow ? "v2/user/unfollow" : "v2/user/follow";

                DataProvider.getProvider(context).addRequest(context, new GsonRequest<NoRetBean>("https://api.service.example/" + action, API.getParamsV25(new Gson().toJson(addParam)), NoRetBean.class, new Response.Listener<NoRetBean>() {
                    @Override
                    public void onResponse(NoRetBean response) {
                        if (response != null && response.isSuccess()) {
                            // The listener receives the new state.
                            listener.onFollowStateChanged(!isFollow) ;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
            }
        } else {
            CmDialog.loginPop(context);
        }
    }

    public static void collectState(final Context context, final int sectionId , final boolean wasCollected , final CmInterface.onLikeStateListener listener) {
        if (App.isLogin()) {
            // 检查网络
            if (!Helper.isOnline(context)) {
                CmNotification.warnForNetworkDown();
            }
            String action = "";
            if (wasCollected) {
                action = "v2/favorite/drop";
            } else {
                action = "v2/favorite/add";
            }
            // 发送请求
            final Params.ParamCommon paramFavorite = new Params.ParamCommon();
            paramFavorite.section_id = sectionId;
            paramFavorite.access_token = App.getConfig().getUserToken();

            DataProvider.getProvider(context).addRequest(context, new GsonRequest<NoRetBean>("https://api.service.example/" + action, API.getParamsV25(new Gson().toJson(paramFavorite)), NoRetBean.class, new Response.Listener<NoRetBean>() {
                @Override
                public void onResponse(NoRetBean response) {
                    if (response != null && response.isSuccess()) {
                        // The listener receives wasCollected as passed in, which is the state before
                        // the request.
                        listener.onLikeStateChanged(sectionId, wasCollected);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }));
        } else {
            CmDialog.loginPop(context);
        }
    }

}
