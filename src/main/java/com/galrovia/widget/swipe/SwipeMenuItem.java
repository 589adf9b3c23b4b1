/*
 * Stores one swipe-menu button's look in package-visible fields that only the setters write; the
 * constructor keeps nothing from its context, so unset numbers stay 0 and unset references null.
 */
package com.galrovia.widget.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu. */
public class SwipeMenuItem {
    Drawable background;
    int width, titleSize, titleColor;
    String title;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
