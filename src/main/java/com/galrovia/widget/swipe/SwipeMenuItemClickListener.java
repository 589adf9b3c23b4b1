package com.galrovia.widget.swipe;

/** Hears a tap on button index of row position's swipe menu. */
public interface SwipeMenuItemClickListener {
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
