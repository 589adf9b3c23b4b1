/*
 * Row with a title and a count, built from text_with_count_bar_item, whose two text colours are
 * always switched together by the selection methods. The starting title is the first attribute of
 * the TextWithCountBarAttr styleable.
 */
package com.galrovia.main.customCom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;

public class TextWithCountBar extends LinearLayout{
    private TextView mText, mCount;
    private LinearLayout mParent;
    private LayoutInflater mInflater;
    private Context mContext;
    private String titleText;
    
    public TextWithCountBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        TypedArray typeArr = context.obtainStyledAttributes(attrs,
                R.styleable.TextWithCountBarAttr);
        // Null when the attribute is absent, in which case the title starts empty.
        titleText = typeArr.getString(0);
        typeArr.recycle();
        
        initLayout();
    }
    
    private void initLayout() {
        mInflater = LayoutInflater.from(mContext);
        removeAllViews();
        mParent = (LinearLayout)mInflater.inflate(R.layout.text_with_count_bar_item, null);
        mText = (TextView)mParent.findViewById(R.id.tv_text);
        mCount = (TextView)mParent.findViewById(R.id.tv_count);
        mText.setText(titleText);
        addView(mParent);
    }
    
    public void setTitle(String str) {
        mText.setText(str);
    }
    
    public void setCount(long count) {
        // Shown as a plain decimal, for example 1200 becomes "1200".
        mCount.setText(count+"");
    }
    
    /**
     * Looks the text up as a string resource id.
     */
    public void setTitle(int strId) {
        mText.setText(strId);
    }
    
    public void setCountVisible(int visibility) {
        // Takes a View visibility constant and affects only the count.
        mCount.setVisibility(visibility);
    }
    
    public void setSelectedNormal(int colorId) {
        // setTextColor expects a colour value, so callers pass a resolved colour rather than a
        // resource id.
        mText.setTextColor(colorId);
        mCount.setTextColor(colorId);
    }
    
    public void releaseSelected() {
        // Restores both texts to the find_item colour.
        mText.setTextColor(getResources().getColor(R.color.find_item));
        mCount.setTextColor(getResources().getColor(R.color.find_item));
    }
    
    public void setSelectedWhite() {
        mText.setTextColor(getResources().getColor(R.color.white));
        mCount.setTextColor(getResources().getColor(R.color.white));
    }
    
    public void releaseSelectedWhite() {
        // Sets both texts to white, the same result as setSelectedWhite.
        mText.setTextColor(getResources().getColor(R.color.white));
        mCount.setTextColor(getResources().getColor(R.color.white));
    }
}
