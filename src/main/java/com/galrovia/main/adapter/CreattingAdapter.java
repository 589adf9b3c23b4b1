/*
 * Backs a list that edits an article as a sequence of CreattingItem rows. Each row uses one of
 * four layouts, chosen from the item's own type: a read-only text block, a text block being
 * edited, an image, or a shared row offering to add text or a picture. The list is replaced
 * through setData and reordered by change. getView binds each row and forwards taps on add,
 * delete, confirm and edit controls to listeners, passing the item's id rather than its position.
 * While a row is in edit mode, typing writes straight back into its CreattingItem and updates a
 * counter against the 300-character limit, and checkData finds the first read-only text item over
 * that limit.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.pojo.CreattingItem;
import com.galrovia.main.utils.SizeFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Description: 创建文章适配器
 */
public class CreattingAdapter extends BaseAdapter {
    /** 文字 */
    public static final int VIEW_TEXT = 0;
    /** 正在编辑文字 */
    public static final int VIEW_EDIT_TEXT = 1;
    /** 图片 */
    public static final int VIEW_IMAGE = 2;
    /** 共用部分 */
    public static final int VIEW_COMMON = 3;
    /**
     * Must match the number of VIEW_ constants (0 to 3). ListView keeps a separate recycle pool
     * per type, so a recycled row only comes back to a position of the same type, which is what
     * makes the holder casts in getView valid.
     */
    private static final int VIEW_TYPE_N = 4;
    /**
     * Character limit for a text item; rows over it get the red background and counter, and
     * checkData reports them.
     */
    private static final int MAX_NUM = 300;

    /**
     * The adapter's own list: setData copies the references into it, so later changes to the
     * caller's list are not seen, though the CreattingItem objects themselves are shared and the
     * edit watcher mutates them.
     */
    private ArrayList<CreattingItem> mList = new ArrayList<CreattingItem>();
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private Context mContext;
    private BtnClickListener mBtnClickListener;
    private AddClickListener mAddClickListener;
    private AfterTextChangeListener mAfterTextChangeListener;
    /**
     * When true, the edit button on image rows is hidden; it is read only inside getView, so a
     * change shows only after the list is redrawn.
     */
    public boolean isEditStatus = false;
    private NeedChangeItemStatusListener mNeedChangeItemStatusListener;

    public void setNeedChangeItemStatusListener(NeedChangeItemStatusListener needChangeItemStatusListener) {
        mNeedChangeItemStatusListener = needChangeItemStatusListener;
    }

    public CreattingAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance();
        // Empty or failing image URIs fall back to default_bg, and loaded images are cached in
        // memory and on disk.
        mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_bg)
                                                    .showImageOnFail(R.drawable.default_bg)
                                                    .cacheInMemory(true)
                                                    .cacheOnDisk(true)
                                                    .build();
        mContext = context;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_N;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null items yield -1, which matches no case in getView's
        // switch.
        if (position >= 0 && position < mList.size()) {
            CreattingItem bean = mList.get(position);
            if (bean != null) {
                return bean.getType();
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CreattingItem getItem(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Listeners created below capture this bean, so a tap reports the id of the item most
        // recently bound to the row.
        final CreattingItem bean = getItem(position);
        HolderForText holdForText = null;
        HolderForTextEdit holdForEditText = null;
        HolderForImg holdForImg = null;
        HolderForCommon holdForCommon = null;
        int type = getItemViewType(position);
        // Converted from dp on each call; text rows get 14dp on the top, left and bottom and 23dp
        // on the right.
        final int padding = SizeFactory.dp2px(14f);
        final int rightPadding = SizeFactory.dp2px(23f);
        switch (type) {
        case VIEW_COMMON:
            if (convertView == null) {
                holdForCommon = new HolderForCommon();
                convertView = mInflater.inflate(R.layout.create_article_common_item, parent, false);
                holdForCommon.mText = (TextView) convertView.findViewById(R.id.tv_text);
                holdForCommon.mPic = (TextView) convertView.findViewById(R.id.tv_pic);
                convertView.setTag(holdForCommon);
            } else {
                holdForCommon = (HolderForCommon) convertView.getTag();
            }
            // Click listeners are reset on every bind, recycled or not, because the captured bean
            // changes with the position.
            holdForCommon.mText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAddItemClickListener != null) {
                        mAddItemClickListener.onAddTextClickListener(bean.getId());
                    }
                }
            });
            holdForCommon.mPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAddItemClickListener != null) {
                        mAddItemClickListener.onAddImageClickListener(bean.getId());
                    }
                }
            });
            break;
        case VIEW_TEXT:
            if (convertView == null) {
                holdForText = new HolderForText();
                convertView = mInflater.inflate(R.layout.create_article_text_item, parent, false);
                holdForText.mTvText = (TextView) convertView.findViewById(R.id.tv_text);
                holdForText.mDelete = (ImageView) convertView.findViewById(R.id.tv_delete);
                holdForText.mAdd = (ImageView) convertView.findViewById(R.id.iv_add);
                holdForText.mTextCount = (TextView) convertView.findViewById(R.id.tv_text_count);
                convertView.setTag(holdForText);
            } else {
                holdForText = (HolderForText) convertView.getTag();
            }

            // Delete on a text row goes through BtnClickListener with this item's id.
            setOnDelClickListener(holdForText.mDelete, bean.getId());
            String text = getItem(position).getText().toString();
            if (!"".equals(text) && text != null) {
                holdForText.mTvText.setText(text);
            } else {
                // Empty text shows a placeholder prompt instead of the item's text.
                holdForText.mTvText.setText("请输入文字");
            }
            holdForText.mTvText.setPadding(padding, padding, rightPadding, padding);
            // Measures what the TextView now holds. For example, 320 characters shows the counter
            // as "320" in red with the red background, while 300 or fewer hides the counter but
            // keeps its space (INVISIBLE).
            if (holdForText.mTvText.length() > MAX_NUM) {
                holdForText.mTextCount.setVisibility(View.VISIBLE);
                holdForText.mTextCount.setTextColor(Color.parseColor("#f26d6d"));
                holdForText.mTextCount.setText("" + holdForText.mTvText.getText().length());
                holdForText.mTvText.setBackgroundResource(R.drawable.create_article_red_bg);
            } else {
                holdForText.mTextCount.setVisibility(View.INVISIBLE);
                holdForText.mTvText.setBackgroundResource(R.drawable.create_article_bg);
            }

            holdForText.mAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAddClickListener != null) {
                        mAddClickListener.onAddClick(bean.getId());
                    }
                }
            });
            break;
        case VIEW_EDIT_TEXT:
            if (convertView == null) {
                holdForEditText = new HolderForTextEdit();
                convertView = mInflater.inflate(R.layout.create_article_edit_item, parent, false);
                holdForEditText.mEText = (EditText) convertView.findViewById(R.id.et_text);
                holdForEditText.mConfrim = (ImageView) convertView.findViewById(R.id.tv_confirm);
                holdForEditText.mDelete = (ImageView) convertView.findViewById(R.id.tv_delete);
                holdForEditText.mAdd = (ImageView) convertView.findViewById(R.id.iv_add);
                holdForEditText.mTextCount = (TextView) convertView.findViewById(R.id.tv_text_count);
                convertView.setTag(holdForEditText);
            } else {
                holdForEditText = (HolderForTextEdit) convertView.getTag();
            }
            // Final copy so the watcher and click listeners below can reach this holder.
            final HolderForTextEdit edt = holdForEditText;
            // A recycled edit row still carries the watcher of the item it showed before; removing
            // it first stops the setText below, and any later typing, from writing into that
            // earlier item.
            if (edt.mWatcher != null) {
                edt.mEText.removeTextChangedListener(edt.mWatcher);
            }
            // Set before the new watcher is attached, so loading the item's text neither calls the
            // after-text listener nor rewrites the counter.
            edt.mEText.setText(bean.getText());
            edt.mWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change is reported with the item's id before the local checks run.
                    if (mAfterTextChangeListener != null) {
                        mAfterTextChangeListener.afterTextChangeListener(s, bean.getId());
                    }
                    // Text is stored back and the counter refreshed only while the item is still
                    // in edit mode; once its type changes, further edits are neither counted nor
                    // saved.
                    if (bean.getType() == VIEW_EDIT_TEXT) {
                        int padding = SizeFactory.dp2px(14f);
                        int rightPadding = SizeFactory.dp2px(23f);
                        edt.mEText.setPadding(padding, padding, rightPadding, padding);
                        // With MAX_NUM 300: 320 characters formats over_text_num with 20 and turns
                        // the field red, while 250 characters formats input_text_num with 50
                        // remaining in the find_item color.
                        if (s.length() > MAX_NUM) {
                            edt.mTextCount.setTextColor(Color.parseColor("#f26d6d"));
                            String str = mContext.getResources().getString(R.string.over_text_num, s.length() - MAX_NUM);
                            edt.mTextCount.setText(str);
                            edt.mEText.setBackgroundResource(R.drawable.create_article_red_bg);
                        } else {
                            edt.mTextCount.setTextColor(mContext.getResources().getColor(R.color.find_item));
                            String str = mContext.getResources().getString(R.string.input_text_num, MAX_NUM - s.length());
                            edt.mTextCount.setText(str);
                            edt.mEText.setBackgroundResource(R.drawable.create_article_bg);
                        }
                        // Writes the live text into the shared CreattingItem, so later rebinds see
                        // it without a separate save step.
                        bean.setText(s.toString());
                    }
                }
            };
            edt.mEText.addTextChangedListener(edt.mWatcher);

            EditText et = edt.mEText;
            // Every bind of an edit row takes focus, shows the cursor and forces the soft keyboard
            // open.
            et.requestFocus();
            et.setCursorVisible(true);
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
            // Sets all four sides to 14dp; the watcher widens the right side to 23dp once the text
            // changes.
            et.setPadding(padding, padding, padding, padding);
            // Places the cursor at the end of the item's text, which setText has just loaded.
            et.setSelection(bean.getText().length());
            setOnDelClickListener(edt.mDelete, bean.getId());
            setOnConfirmClickListener(edt.mConfrim, bean.getId());
            edt.mAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAddClickListener != null) {
                        mAddClickListener.onAddClick(bean.getId());
                    }
                }
            });
            break;
        case VIEW_IMAGE:
            if (convertView == null) {
                holdForImg = new HolderForImg();
                convertView = mInflater.inflate(R.layout.create_article_image_item, parent, false);
                holdForImg.mDefaultView = (ImageView) convertView.findViewById(R.id.iv_image);
                holdForImg.mAdd = (ImageView) convertView.findViewById(R.id.iv_add);
                holdForImg.mIbEdit = (ImageView) convertView.findViewById(R.id.ib_edit);
                holdForImg.mDelete = (ImageView) convertView.findViewById(R.id.ib_delete);
                convertView.setTag(holdForImg);
            } else {
                holdForImg = (HolderForImg) convertView.getTag();
            }
            // The edit button is hidden on every image row while isEditStatus is set.
            if (isEditStatus) {
                holdForImg.mIbEdit.setVisibility(View.GONE);
            } else {
                holdForImg.mIbEdit.setVisibility(View.VISIBLE);
            }
            // Loads the item's URI with mOptions, so an empty URI or a failed load shows
            // default_bg.
            mImageLoader.displayImage(bean.getUri(), holdForImg.mDefaultView, mOptions);
            setOnDelClickListener(holdForImg.mDelete, bean.getId());
            setOnEditClickListener(holdForImg.mIbEdit, bean.getId());
            holdForImg.mAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAddClickListener != null) {
                        mAddClickListener.onAddClick(bean.getId());
                    }
                }
            });
            break;
        }
        return convertView;
    }

    /**
     * Swaps the two items in place, and does nothing if either index is outside the list. For
     * example, change(0, 2) on [A, B, C] gives [C, B, A]. It does not call notifyDataSetChanged
     * itself; the only follow-up is the needChangeItemStatusListener callback.
     */
    public void change(int fromPosition, int toPosition) {
        if (toPosition < 0 || toPosition >= mList.size() || fromPosition < 0 || fromPosition >= mList.size()) {
            return;
        }
        CreattingItem fromBean = mList.get(fromPosition);
        CreattingItem toBean = mList.get(toPosition);
        mList.set(fromPosition, toBean);
        mList.set(toPosition, fromBean);
        if (mNeedChangeItemStatusListener != null) {
            mNeedChangeItemStatusListener.needChangeItemStatusListener();
        }
    }

    /**
     * Replaces the rows with the given list's items, or empties the list when it is null, then
     * redraws.
     */
    public void setData(ArrayList<CreattingItem> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Holders cache the child views looked up for one row type and are stored in the row's tag.
     */
    private static class HolderForText {
        TextView mTvText;
        ImageView mDelete;
        public ImageView mAdd;
        TextView mTextCount;
    }

    private static class HolderForTextEdit {
        EditText mEText;
        /**
         * Watcher currently attached to mEText, kept so the next bind can remove it.
         */
        TextWatcher mWatcher;
        public ImageView mConfrim;
        public ImageView mDelete;
        public ImageView mAdd;
        TextView mTextCount;
    }

    private static class HolderForImg {
        ImageView mDefaultView;
        ImageView mDelete;
        ImageView mIbEdit;
        ImageView mAdd;
    }

    private static class HolderForCommon {
        TextView mText;
        TextView mPic;
    }

    /**
     * The confirm, delete and edit helpers call mBtnClickListener directly, so setBtnClickListener
     * must have been called before any of these controls is tapped.
     */
    private void setOnConfirmClickListener(View view, final long id) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBtnClickListener.onConfirmBtnClick(id);
            }
        });
    }

    private void setOnDelClickListener(View view, final long id) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBtnClickListener.onDelBtnClick(id);
            }
        });
    }

    private void setOnEditClickListener(View view, final long id) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBtnClickListener.onEditBtnClick(id);
            }
        });
    }

    public void setAddClickListener(AddClickListener addClickListener) {
        mAddClickListener = addClickListener;
    }

    /**
     * Receives taps on the shared row's add-text and add-picture entries; separate from
     * mAddClickListener, which serves the add control on text and image rows.
     */
    private AddItemClickListener mAddItemClickListener;

    public void setAddItemClickListener(AddItemClickListener addItemClickListener) {
        mAddItemClickListener = addItemClickListener;
    }

    public void setBtnClickListener(BtnClickListener btnClickListener) {
        mBtnClickListener = btnClickListener;
    }

    public void setAfterTextChangeListener(AfterTextChangeListener afterTextChangeListener) {
        mAfterTextChangeListener = afterTextChangeListener;
    }

    public interface AddClickListener {
        void onAddClick(long id);
    }

    public interface AfterTextChangeListener {
        void afterTextChangeListener(Editable s, long id);
    }

    public interface BtnClickListener {
        void onDelBtnClick(long id);

        void onConfirmBtnClick(long id);

        void onEditBtnClick(long id);
    }

    /**
     * Fired after change swaps two items.
     */
    public interface NeedChangeItemStatusListener {
        void needChangeItemStatusListener();

    }

    public interface AddItemClickListener {
        public void onAddImageClickListener(long id);

        public void onAddTextClickListener(long id);
    }

    /**
     * Returns the position of the first read-only text item longer than MAX_NUM, or -1 if there is
     * none; edit-mode text and images are skipped. For example, with text lengths 120, 350 and 400
     * at positions 0 to 2, it returns 1.
     */
    public int checkData() {
        for (int i = 0; i < mList.size(); i++) {
            CreattingItem bean = mList.get(i);
            if (bean != null && bean.getType() == VIEW_TEXT) {
                if (bean.getText().length() > MAX_NUM) {
                    return i;
                }
            }
        }
        return -1;
    }

}
