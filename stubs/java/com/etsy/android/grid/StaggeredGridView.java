/*
 * Stand-in for Etsy's AndroidStaggeredGrid StaggeredGridView (the served library has no header
 * methods under the names the app calls): a real ListView in one column, whose a(View) adds a
 * header view and b(View) removes it.
 */
package com.etsy.android.grid;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

public class StaggeredGridView extends ListView {

    public StaggeredGridView(Context context) {
        super(context);
    }

    public void a(View header) {
        addHeaderView(header);
    }

    public void b(View header) {
        removeHeaderView(header);
    }
}
