/*
 * A horizontal, centred row of a TextView followed by an ImageView that switches between a normal
 * and a selected look. A tap on an unselected button calls markSelected and then onSelected; a tap
 * on a selected one calls reset, which itself calls onUnselected. Calling markSelected from code
 * changes only the look, without telling the listener, while calling reset from code always tells
 * it.
 */
package com.galrovia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab with its text on the left and its icon on the right. A tap selects it (or, when selected,
 * resets it); the listener hears both.
 */
public class LRTabButton extends LinearLayout {
    private final TextView textView;
    private final ImageView iconView;
    private OnSwitchListener switchListener;
    private int normalImageId, pressedImageId;
    /**
     * Both colors start as the same gray, so the text looks the same when selected until
     * setPressedTextColor is called.
     */
    private int normalTextColor = Color.parseColor("#666666");
    private int pressedTextColor = Color.parseColor("#666666");
    private boolean selected;

    public interface OnSwitchListener {
        void onSelected();

        void onUnselected();
    }

    public LRTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        iconView = new ImageView(context);
        addView(textView);
        addView(iconView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected flag, not the view's own selected state, decides which way a tap
                // switches.
                if (selected) {
                    reset();
                } else {
                    markSelected();
                    if (switchListener != null) {
                        switchListener.onSelected();
                    }
                }
            }
        });
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        switchListener = listener;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        // Setting text also applies the normal color, even while the button is selected.
        textView.setText(text);
        textView.setTextColor(normalTextColor);
    }

    public void setNormalImageId(int id) {
        normalImageId = id;
        // Only the normal icon is shown at once; the pressed icon appears at the next
        // markSelected.
        iconView.setImageResource(id);
    }

    public void setPressedImageId(int id) {
        pressedImageId = id;
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
    }

    public void setPressedTextColor(int color) {
        pressedTextColor = color;
    }

    public void markSelected() {
        selected = true;
        textView.setTextColor(pressedTextColor);
        // Uses the pressed image id stored so far, so setPressedImageId must run before selection
        // for it to show.
        iconView.setImageResource(pressedImageId);
    }

    public void reset() {
        selected = false;
        textView.setTextColor(normalTextColor);
        iconView.setImageResource(normalImageId);
        if (switchListener != null) {
            switchListener.onUnselected();
        }
    }
}
