/*
 * TextView that always shows the hot-tag background drawable, whichever constructor creates it.
 */
package com.galrovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrovia.main.R;

public class HotTagLabel extends TextView {

    public HotTagLabel(Context context) {
        super(context);
        setBackgroundResource(R.drawable.hot_tag_label);
    }
    public HotTagLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.hot_tag_label);
    }
    
}
