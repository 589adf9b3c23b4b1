package unnamed;

import android.widget.Toast;

import com.galrovia.main.utils.App;

/** Shows short messages, e.g. the server's message after a request. */
public class ToastManager {
    private static final ToastManager INSTANCE = new ToastManager();

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    /** A null message (a reply without one) shows nothing. */
    public void show(String message) {
        if (message != null) {
            Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
