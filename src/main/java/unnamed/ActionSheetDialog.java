/*
 * Builds a dialog anchored to the bottom of the screen whose content is a white vertical
 * LinearLayout of centred text rows. setup() must run first, because setCancelable,
 * setCanceledOnTouchOutside, addButton and show all use the dialog or sheet it creates. Each
 * addButton appends a row whose listener receives its 1-based index. show() appends the grey
 * cancel row and then displays the dialog, so rows added after show() land below cancel.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of buttons at the bottom of the screen with a cancel button under them: build it with
 * setup(), add the buttons, then show(). A tap runs the button's listener and closes the sheet.
 */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout sheet;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog setup() {
        sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context);
        dialog.setContentView(sheet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Anchors the window at the bottom edge, so the sheet rises from there.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Buttons count from 1 in the order they are added. */
    public ActionSheetDialog addButton(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The index is the row count before this row plus one: the third button sees two children
        // and gets 3. It is captured now, so rows added later do not shift it.
        final int which = sheet.getChildCount() + 1;
        addItem(text, color.color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed first, and then the listener runs with this row's index.
                dialog.dismiss();
                listener.onClick(which);
            }
        });
        return this;
    }

    public void show() {
        addItem("取消", "#333333").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private TextView addItem(String text, String color) {
        TextView item = new TextView(context);
        item.setText(text);
        // Color.parseColor throws IllegalArgumentException for a malformed colour string.
        item.setTextColor(Color.parseColor(color));
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        // Top and bottom padding of 14 dp, converted for screen density: at density 2.0 that is
        // (int)(14 * 2.0 + 0.5) = 28 px.
        int padding = AppContext.dpToPx(context, 14);
        item.setPadding(0, padding, 0, padding);
        sheet.addView(item);
        return item;
    }
}
