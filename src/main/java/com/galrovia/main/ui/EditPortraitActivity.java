/*
 * Shows the image at the "imgpath" extra in a clipping view, after shrinking it with
 * BitmapTool.comp. On finish, the clipped bitmap is encoded as JPEG and returned as a byte array
 * in the "portrait" extra; cancel closes without a result. The main layout is hidden until loading
 * has been tried.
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
import com.galrovia.main.customCom.ClipImageView;
import com.galrovia.main.framework.BitmapTool;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;

@SuppressLint("SdCardPath")
public class EditPortraitActivity extends BaseActivity implements
		View.OnClickListener {

	private ClipImageView imageView;

	private Bitmap bitmap;

	private TextView mCancel;

	private TextView mChoose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_portrait);
		final RelativeLayout mainV = (RelativeLayout)findViewById(R.id.main);
		// Hidden while the file is decoded and shown afterwards, even if decoding failed.
		mainV.setVisibility(View.GONE);
		imageView = (ClipImageView) findViewById(R.id.src_pic);
		mChoose = (TextView) findViewById(R.id.edit_portrait_finish);
		mCancel = (TextView) findViewById(R.id.edit_portrait_cancel);
		mCancel.setOnClickListener(this);
		mChoose.setOnClickListener(this);
		if (getIntent() != null) {
			bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(
					"imgpath"));
			// decodeFile gives null for an unreadable path, and then the view is left without an
			// image.
			if (bitmap != null) {
				Bitmap compBmp = BitmapTool.comp(bitmap);
				imageView.setImageBitmap(compBmp);
			}
			mainV.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(this, "please choose other one", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.edit_portrait_cancel) {
			finish();
		} else if (id == R.id.edit_portrait_finish) {

			Bitmap bitmap = imageView.clip();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 keeps the clip as sharp as JPEG allows, and the whole byte array travels
			// inside the result intent.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bitmapByte = baos.toByteArray();

			Intent it = new Intent();
			it.putExtra("portrait", bitmapByte);
			setResult(RESULT_OK, it);
			finish();
		}
	}

}
