/*
 * Sends user actions (follow, like and collect, and their reverses) and yes/no state queries to
 * the server, each as a signed JSON body with the user's token and one id. Every public call goes
 * through act or query, and both of these go through send. act needs only a success code, while
 * query also needs status 1. A network error and a negative answer both end in onFailure, so a
 * caller cannot tell them apart. The single shared instance keeps no state between calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.ArticleCommentActivity;
import com.google.gson.Gson;

/**
 * Follows users, likes and collects articles, asks the server for those states and opens an
 * article's comments. Callbacks come on the main thread.
 */
public class FocusManager {
    private static final FocusManager INSTANCE = new FocusManager();

    public interface ActionCallback {
        void onSuccess();

        void onFailure();
    }

    public interface FocusCallback {
        void onFollowed();

        void onUnfollowed();
    }

    public interface CollectCallback {
        void onCollected();

        void onUncollected();
    }

    /** The reply of a state query: status 1 = yes. */
    public static class StateResponse extends BaseResponse2 {
        public int status;
    }

    public static FocusManager getInstance() {
        return INSTANCE;
    }

    public void follow(int userId, ActionCallback callback) {
        act("http://api.example/v2/user/follow", userId, callback);
    }

    public void unfollow(int userId, ActionCallback callback) {
        act("http://api.example/v2/user/unfollow", userId, callback);
    }

    public void like(int articleId, ActionCallback callback) {
        act("http://api.example/v2/like/add", articleId, callback);
    }

    public void unlike(int articleId, ActionCallback callback) {
        act("http://api.example/v2/like/drop", articleId, callback);
    }

    public void collect(int articleId, ActionCallback callback) {
        act("http://api.example/v2/favorite/add_article", articleId, callback);
    }

    public void uncollect(int articleId, ActionCallback callback) {
        act("http://api.example/v2/favorite/drop_article", articleId, callback);
    }

    /** onSuccess when the user likes the article, else onFailure. */
    public void observeZan(int articleId, ActionCallback callback) {
        query("http://api.example/v2/like/state", articleId, callback);
    }

    /**
     * onFollowed only for a successful reply with status 1; a failed request, an error code or any
     * other status gives onUnfollowed.
     */
    public void queryFollowState(int userId, final FocusCallback callback) {
        query("http://api.example/v2/user/follow_state", userId, new ActionCallback() {
            @Override
            public void onSuccess() {
                callback.onFollowed();
            }

            @Override
            public void onFailure() {
                callback.onUnfollowed();
            }
        });
    }

    /**
     * Same mapping as queryFollowState, but for whether the user has collected the article.
     */
    public void queryCollectState(int articleId, final CollectCallback callback) {
        query("http://api.example/v2/favorite/article_state", articleId, new ActionCallback() {
            @Override
            public void onSuccess() {
                callback.onCollected();
            }

            @Override
            public void onFailure() {
                callback.onUncollected();
            }
        });
    }

    /** Opens the article's comments page (which reads no more than the article id). */
    public void openComments(int articleId, int flag) {
        // The launching context is AppContext's current activity, so one must be set before this
        // is called.
        Activity activity = AppContext.getInstance().getActivity();
        activity.startActivity(new Intent(activity, ArticleCommentActivity.class).putExtra("article_id", articleId));
    }

    /**
     * Package-private so that FavoriteManager can reuse it. A reply with code 0 counts as success
     * whatever its status field holds.
     */
    void act(String url, int id, final ActionCallback callback) {
        send(url, id, new Response.Listener<StateResponse>() {
            @Override
            public void onResponse(StateResponse response) {
                if (response.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }, callback);
    }

    private void query(String url, int id, final ActionCallback callback) {
        send(url, id, new Response.Listener<StateResponse>() {
            @Override
            public void onResponse(StateResponse response) {
                // Both checks are needed: code 0 with status 0 is the server answering "no", and
                // it must not read as yes.
                if (response.isSuccess() && response.status == 1) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }, callback);
    }

    /** Sends the user's token and the id; a failed request counts as onFailure. */
    private void send(String url, int id, Response.Listener<StateResponse> listener, final ActionCallback callback) {
        ApiParams.IdParams params = new ApiParams.IdParams();
        params.token = LoginManager.getInstance().getToken();
        params.id = id;
        // The params are turned into JSON and passed through AppContext.sign, and the result is
        // sent as the request body.
        String body = AppContext.getInstance().sign(new Gson().toJson(params));
        RequestQueue.getInstance().add(new JsonRequest<StateResponse>(url, body, StateResponse.class, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors go to the caller's onFailure and not to the listener, so the
                        // reply readers in act and query only ever see replies that arrived.
                        callback.onFailure();
                    }
                }));
    }
}
