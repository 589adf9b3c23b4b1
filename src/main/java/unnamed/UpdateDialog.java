/*
 * Asks whether to download a new release and reports the answer as a number: 1 from the update
 * button, 0 from the later button. The builder is made once in the constructor and shown on
 * demand.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Asks whether to download the new release: the listener hears 1 (update) or 0 (later). */
public class UpdateDialog {
    private final AlertDialog.Builder builder;

    public interface UpdateDialogListener {
        void onAction(int action);
    }

    public UpdateDialog(Activity activity, final UpdateDialogListener listener) {
        // Only the builder is kept, so each show call creates and shows a new dialog from it.
        builder = new AlertDialog.Builder(activity).setMessage("发现新版本,是否更新?")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positive button maps to 1, which the listener treats as the choice to
                        // update.
                        listener.onAction(1);
                    }
                }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Negative button maps to 0, which means the update is put off.
                        listener.onAction(0);
                    }
                });
    }

    public void show() {
        builder.show();
    }
}
