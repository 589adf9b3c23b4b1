package com.galrovia.widget.swipe;

import java.util.ArrayList;
import java.util.List;

/** The buttons a row shows when swiped to the left. */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
