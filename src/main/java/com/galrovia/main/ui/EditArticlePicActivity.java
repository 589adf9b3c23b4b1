/*
 * Walks through the image paths passed in the "edit_article_image_paths" extra one at a time,
 * showing each in a square clipping view. Each tap on the right title button saves the current
 * clip as a PNG and then either advances or, on the last picture, returns every saved path.
 * onCreate must run initView, initData and updateActionBar before showCurPic, because showCurPic
 * uses imageView, mTotalCnt, mImgPaths, rightIcon and mTitle. mCurPicIndex is shared by
 * showCurPic, updateSelectCnt and onClick.
 */
package com.galrovia.main.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrovia.main.R;
import com.galrovia.main.customCom.ClipSquareImageView;
import com.galrovia.main.framework.BitmapTool;
import com.galrovia.main.utils.Helper;

import java.util.ArrayList;

@SuppressLint("SdCardPath")
public class EditArticlePicActivity extends BaseActivity implements
		View.OnClickListener {

	private ClipSquareImageView imageView;

	private Bitmap bitmap;

	/**
	 * One-based position of the picture on screen, so the array is read at mCurPicIndex - 1; with
	 * 3 paths it runs 1, 2, 3.
	 */
	private int mCurPicIndex = 1;
	private TextView rightIcon;

	private TextView mTitle;

	private int mTotalCnt;

	private String[] mImgPaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_article_pic);
		initView();
		initData();
		updateActionBar();
		showCurPic();
	}

	private void initView() {
		imageView = (ClipSquareImageView) findViewById(R.id.src_pic);
	}

	/**
	 * Paths of the saved clips, in the order the pictures were confirmed; editFinish returns them.
	 */
	ArrayList<String> mRetPath = new ArrayList<String>();

	private void initData() {
		mRetPath.clear();
		if (getIntent() != null) {
			mImgPaths = getIntent().getStringArrayExtra(
					"edit_article_image_paths");
			mTotalCnt = mImgPaths.length;
		} else {
			Toast.makeText(this, "please choose other one", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void updateActionBar() {
		TextView leftIcon = (TextView) findViewById(R.id.tv_left_icon);
		rightIcon = (TextView) findViewById(R.id.title_bar_right_menu);
		mTitle = (TextView) findViewById(R.id.tv_middle_title);
		leftIcon.setText(getResources().getString(R.string.multi_gallery));
		rightIcon
				.setText(getResources().getString(R.string.edit_pic_next_index));
		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.title_bar_left_menu))
				.setOnClickListener(this);
	}

	private void showCurPic() {
		// With no paths nothing is decoded and the image view stays empty.
		if (mTotalCnt > 0) {
			bitmap = BitmapFactory.decodeFile(mImgPaths[mCurPicIndex - 1]);
			imageView.setImageBitmap(bitmap);
			updateSelectCnt(mCurPicIndex);
		}
	}

	private void updateSelectCnt(int count) {

		// On the last picture the right button switches to the submit label; with 3 paths this
		// happens when count is 3.
		if (count == mTotalCnt) {
			rightIcon.setText(getResources().getString(
					R.string.frag_profile_submit));
		}
		// The progress title is formatted from the current position and the total, for example 2
		// and 3.
		CharSequence text = getString(R.string.edit_pic_progress, count,
				mTotalCnt);
		mTitle.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.title_bar_right_menu:

			// The clip is saved before the index moves, so it belongs to the picture currently
			// shown.
			cacheLocal();
			// With 3 pictures, the third tap finishes; the first two advance and decode the next
			// path.
			if (mCurPicIndex == mTotalCnt) {
				editFinish();
			} else {
				mCurPicIndex++;
				showCurPic();
			}
			break;
		default:
			break;
		}
	}

	private void cacheLocal() {

		// The file name joins the SD card path, a fixed folder, a string from
		// Helper.getNextString(10) and ".png".
		String clipPath = BitmapTool.getSDCardPath() + "/Cm/ArticleImages"
				+ "/edit_pic_" + Helper.getNextString(10) + ".png";
		BitmapTool.bitmap2File(imageView.clip(), "/Cm/ArticleImages",
				clipPath);
		mRetPath.add(clipPath);

	}

	private void editFinish() {
		Intent intent = new Intent();
		// One path is added per tap and the last tap is the one at mTotalCnt, so the count matches
		// the returned array's length.
		intent.putExtra("edit_pic_count", mTotalCnt);
		intent.putExtra("edit_article_image_paths", mRetPath.toArray(new String[mRetPath.size()]));
		setResult(RESULT_OK, intent);
		finish();
	}
}
