/*
 * Lets the user edit one text value and hands it back to the caller. onCreate fills the field from
 * the intent, and the right title button checks the trimmed text before setResult(RESULT_OK) and
 * finish. The left button closes without setting a result, so the caller gets RESULT_CANCELED, and
 * the clear button only empties the field.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrovia.main.R;

/**
 * Edits one line of the profile: the nickname, or, with "isemail", the e-mail under the title
 * "profileModifyTitle". The text comes in and goes back under "nickname".
 */
public class EditNickActivity extends FragmentActivity implements View.OnClickListener {
	private EditText mNickEdit;
	private boolean mIsEmail;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modify_nickname_frag);
		mIsEmail = getIntent().getBooleanExtra("isemail", false);
		if (getIntent().getStringExtra("profileModifyTitle") != null) {
			((TextView) findViewById(R.id.tv_middle_title)).setText(getIntent().getStringExtra("profileModifyTitle"));
		}
		mNickEdit = (EditText) findViewById(R.id.tv_nick_edit);
		if (mIsEmail) {
			mNickEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		mNickEdit.setText(getIntent().getStringExtra("nickname"));
		// Puts the cursor after the prefilled text; with no nickname extra the field is empty and
		// the cursor sits at 0.
		mNickEdit.setSelection(mNickEdit.length());
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		findViewById(R.id.title_bar_right_menu).setOnClickListener(this);
		findViewById(R.id.iv_nickname_clear).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (R.id.title_bar_left_menu == v.getId()) {
			finish();
		} else if (R.id.iv_nickname_clear == v.getId()) {
			mNickEdit.setText("");
		} else if (R.id.title_bar_right_menu == v.getId()) {
			String text = mNickEdit.getText().toString().trim();
			// In e-mail mode the whole trimmed text has to match Patterns.EMAIL_ADDRESS; otherwise
			// any non-empty text is accepted. A failing value shows a toast and keeps the screen
			// open.
			if (mIsEmail ? !Patterns.EMAIL_ADDRESS.matcher(text).matches() : text.length() == 0) {
				Toast.makeText(this, mIsEmail ? R.string.profile_email_wrong : R.string.profile_nick_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it = new Intent();
			// An e-mail goes back under the same key as a nickname, so the caller has to know
			// which one it asked for.
			it.putExtra("nickname", text);
			setResult(RESULT_OK, it);
			finish();
		}
	}
}
