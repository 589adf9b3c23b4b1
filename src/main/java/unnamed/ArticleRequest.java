package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

/**
 * Base of version B's data sources. A source asks the server with post(...) and hands the reply to
 * the callback: the parsed reply when the server reports success, null on any failure.
 */
public abstract class ArticleRequest {

    public interface DataSourceCallback {
        void onDataLoaded(ApiResponse response);
    }

    /** Loads the first page. */
    public abstract void load(DataSourceCallback callback);

    /** Loads the next page; a source without pages has nothing more and answers null. */
    public void loadMore(DataSourceCallback callback) {
        callback.onDataLoaded(null);
    }

    /** Sends params (as signed JSON) to url and delivers the reply parsed as type. */
    protected <T extends ApiResponse> void post(String url, Object params, Class<T> type,
            final DataSourceCallback callback) {
        String body = AppContext.getInstance().sign(new Gson().toJson(params));
        RequestQueue.getInstance().add(new JsonRequest<T>(url, body, type, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                callback.onDataLoaded(response != null && response.isSuccess() ? response : null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onDataLoaded(null);
            }
        }));
    }
}
