/*
 * Search field built from search_bar_com with a clear button, relaying input events to the
 * listener set through setOnSearchListener. Text changes and taps on the field call onEditClick,
 * Enter with non-empty text calls showSearchResult and hides the keyboard, and the clear button
 * empties the field. The clear button shows a delete icon only while there is text, refreshed
 * after changes, key-ups and clears. mIsKeyUp and isSetText are one-shot flags that each suppress
 * one following click or text-change callback.
 */
package com.galrovia.main.customCom;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.LogUtils;

public class SearchCom extends LinearLayout {

    private EditText mSearchText;
    /**
     * Set after an Enter search so the next tap on the field is skipped once instead of calling
     * onEditClick again.
     */
    private boolean mIsKeyUp = false;
    private String mSearchStr="";
    private TextView mClearIcon;
    /**
     * Callers set this before changing the text to skip one onEditClick; the text watcher resets
     * it on every change.
     */
    public boolean isSetText = false;
    public static final String SEARCH_SP_PATH = "search_sp_path";
    public static final String SEARCH_TIPS = "search Tips";

    private CmInterface.onSearchComListener mSearchListenr;
    private boolean flag, isAdded;
    private Context mContext;

    public void setOnSearchListener(CmInterface.onSearchComListener l) {
        this.mSearchListenr = l;
    }

    public SearchCom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initLayout();
        // Runs after initLayout because it reads both views created there.
        ClearIconVisibility();
        setHint(SEARCH_TIPS);
        setViewListener();
    }

    private void initLayout() {
        removeAllViews();

        RelativeLayout barview = (RelativeLayout)((LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_bar_com, null);
        mSearchText = (EditText)barview.findViewById(R.id.searchtext);
        mClearIcon = (TextView)barview.findViewById(R.id.clearicon);
        addView(barview);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Always returns true, marking key-up as consumed by this layout after the base class has
        // seen it.
        ClearIconVisibility();
        super.onKeyUp(keyCode, event);
        return true;
    }

    public void setViewListener() {
        
        mSearchText.addTextChangedListener(getTextWatcher());
        mSearchText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsKeyUp) {
                    ClearIconVisibility();
                    mSearchText.setCursorVisible(true);
                    mSearchListenr.onEditClick();
                }
                mIsKeyUp = false;
            }
        });

        mSearchText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View view, int code, KeyEvent event) {

                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN: {
                        // Only the press of Enter starts a search; the key-up is not handled here.
                        if (code == KeyEvent.KEYCODE_ENTER) {
                            // 点击之后调用搜索接口
                            if (!mSearchText.getText().toString().equals("")) {
                                mIsKeyUp = true;
                                mSearchStr = mSearchText.getText().toString();
                                mSearchListenr.showSearchResult(mSearchStr);
                                clearSearchState();
                                mIsKeyUp = true;
                            }
                        }
                    }
                    break;
                }
                // Returning false leaves the key to the field's own handling, even after a search.
                return false;

            }

        });

        mClearIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the text fires the watcher, which calls onEditClick unless isSetText
                // was set first.
                mSearchText.setText("");
                mSearchText.setFocusable(true);
                mSearchText.setFocusableInTouchMode(true);
                mSearchText.requestFocus();
                ClearIconVisibility();
                mIsKeyUp = false;
            }
        });
    }

    public void selectTextEnd(EditText editText) {
        if (editText != null) {
            CharSequence text = editText.getText();
            // Only spannable text can hold a selection; the cursor is placed after the last
            // character, and a null field is ignored.
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable)text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }

    /**
     * Does not set isSetText itself, so the watcher still calls onEditClick unless the caller set
     * the flag beforehand.
     */
    public void setText(String str) {
        mSearchText.setText(str);
    }

    public void setHint(String conditiondesc) {
    }

    public void setOnEditorActionListener(
            android.widget.TextView.OnEditorActionListener onEditorActionListener) {
    }

    public Object getText() {
        return mSearchText.getText();
    }

    public TextWatcher getTextWatcher() {
        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 搜索框输入的回调
                LogUtils.d("nowTime1:" + System.currentTimeMillis());
                // mSearchListenr must be set before any text change reaches here.
                if(!isSetText) {
                    mSearchListenr.onEditClick();
                } 
                
                isSetText = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

                ClearIconVisibility();

            }
        };

        return mTextWatcher;
    }

    private void ClearIconVisibility() {
        if (mSearchText.getText().toString().equals("")) {
            // Passing 0 removes the background image while the view is hidden.
            mClearIcon.setBackgroundResource(0);
            mClearIcon.setVisibility(View.INVISIBLE);
        } else {
            mClearIcon.setBackgroundResource(R.drawable.deleteicon);
            mClearIcon.setVisibility(View.VISIBLE);
        }
    }

    public void clearSearchState() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard through the field's window token; the typed text is kept.
        inputMethodManager.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
    }

    public void clearFoucus() {
        mSearchText.clearFocus();
        mSearchText.setCursorVisible(false);
        // The icon stays hidden until the next text change, key-up or clear refreshes it.
        mClearIcon.setVisibility(View.INVISIBLE);
    }
}
