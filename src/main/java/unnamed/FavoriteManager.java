package unnamed;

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

    /** Sent as FocusManager sends its actions: the user's token and the id. */
    private static void send(String url, int goodId, final Listener listener) {
        FocusManager.getInstance().act(url, goodId, new FocusManager.ActionCallback() {
            @Override
            public void onSuccess() {
                listener.onResult(true);
            }

            @Override
            public void onFailure() {
                listener.onResult(false);
            }
        });
    }
}
