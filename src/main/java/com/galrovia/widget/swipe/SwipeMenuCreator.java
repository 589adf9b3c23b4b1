package com.galrovia.widget.swipe;

/** Fills the swipe menu of each row. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
