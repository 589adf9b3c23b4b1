package unnamed;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

/** Asks the server whether a release newer than this app exists. */
public class UpdateChecker {

    public interface UpdateCheckCallback {
        /** Called only when there is a newer release: its file, its version and its web page. */
        void onUpdateAvailable(String url, String version, String pageUrl);
    }

    static class UpdateResponse extends ApiResponse {
        Data data;

        static class Data {
            int update;
            String version, url, pageUrl;
        }
    }

    /** The check is the app's own (its version from AppPrefs), whatever context asks. */
    public UpdateChecker(Context context) {
    }

    public void checkUpdate(final UpdateCheckCallback callback) {
        ApiParams.VersionParams params = new ApiParams.VersionParams();
        params.version = AppPrefs.getInstance().getAppVersion();
        RequestQueue.getInstance().add(new JsonRequest<UpdateResponse>("http://api.example/v2/app/check_update",
                AppContext.getInstance().sign(new Gson().toJson(params)), UpdateResponse.class,
                new Response.Listener<UpdateResponse>() {
                    @Override
                    public void onResponse(UpdateResponse response) {
                        if (response.isSuccess() && response.data.update == 1) {
                            callback.onUpdateAvailable(response.data.url, response.data.version, response.data.pageUrl);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }
}
