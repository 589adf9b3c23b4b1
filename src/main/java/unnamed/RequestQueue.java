package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.galrovia.main.framework.DataProvider;

/** Version B's entry to the app's one Volley queue (framework.DataProvider). */
public class RequestQueue {
    private static final RequestQueue INSTANCE = new RequestQueue();
    private Context context;

    public static RequestQueue getInstance() {
        return INSTANCE;
    }

    /** MainApplication passes the application context before any request is added. */
    public void init(Context context) {
        this.context = context;
    }

    public void add(Request<?> request) {
        DataProvider.getProvider(context).addRequest(context, request);
    }
}
