package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/** The loading dialog over the current activity, and the picture-source chooser. */
public class LoadingManager {
    private static final LoadingManager INSTANCE = new LoadingManager();
    private ProgressDialog dialog;
    private LoadingCallback callback;

    public interface LoadingCallback {
        /** 0 = pick a picture from the gallery. */
        void onResult(int result);
    }

    public static LoadingManager getInstance() {
        return INSTANCE;
    }

    public void show() {
        Activity activity = AppContext.getInstance().getActivity();
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        dialog.show();
    }

    /** May be called from any thread: the dialog dismisses itself on its own thread. */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void setCallback(LoadingCallback callback) {
        this.callback = callback;
    }

    public void showChooser() {
        new AlertDialog.Builder(AppContext.getInstance().getActivity())
                .setItems(new String[] {"从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onResult(which);
                    }
                }).setNegativeButton("取消", null).show();
    }
}
