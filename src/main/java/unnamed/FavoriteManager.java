package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

/** Adds a goods item to the user's favourites or takes it out; the listener hears the outcome. */
public class FavoriteManager {

    public interface Listener {
        void onResult(boolean success);
    }

    public static void add(int goodId, Listener listener) {
        send("http://api.example/good/fav_add", goodId, listener);
    }

    public static void remove(int goodId, Listener listener) {
        send("http://api.example/good/fav_del", goodId, listener);
    }

    private static void send(String url, int goodId, final Listener listener) {
        ApiParams.IdParams params = new ApiParams.IdParams();
        params.token = LoginManager.getInstance().getToken();
        params.id = goodId;
        String body = AppContext.getInstance().sign(new Gson().toJson(params));
        RequestQueue.getInstance().add(new JsonRequest<BaseResponse2>(url, body, BaseResponse2.class,
                new Response.Listener<BaseResponse2>() {
                    @Override
                    public void onResponse(BaseResponse2 response) {
                        listener.onResult(response.isSuccess());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onResult(false);
                    }
                }));
    }
}
