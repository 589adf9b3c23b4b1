/*
 * TextView that always shows the category label background drawable, whichever constructor creates
 * it.
 */
package com.galrovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrovia.main.R;

public class CategoryLabel extends TextView {

    public CategoryLabel(Context context) {
        super(context);
        setBackgroundResource(R.drawable.category_label_background);
    }
    public CategoryLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.category_label_background);
    }
    
}
