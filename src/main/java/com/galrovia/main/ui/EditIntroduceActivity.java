/*
 * Lets the user edit a short introduction text, received in the "introduce" extra, with a counter
 * of characters left. The text is returned as the result only if it stays within MAX_LENGTH. The
 * intent text must be read before initView, which puts it in the field and moves the cursor to its
 * end.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrovia.main.R;
import com.umeng.analytics.MobclickAgent;

public class EditIntroduceActivity extends FragmentActivity implements View.OnClickListener {
	private TextView mSubmitBtn;
	private EditText mModifyIntroduceName;
	private String mIntroduceTxt;
	private ImageView mClear;
	private TextView mCountStr;
	/**
	 * Limit on introduction length, used both by the counter and by submit.
	 */
	protected static final int MAX_LENGTH = 20;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modify_introduce_frag);
		
		mIntroduceTxt = getIntent().getStringExtra("introduce");		
		initView();

		mModifyIntroduceName.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		mSubmitBtn = ((TextView) findViewById(R.id.title_bar_right_menu));
		mModifyIntroduceName = ((EditText) findViewById(R.id.tv_introduce_edit));
		mModifyIntroduceName.setText(mIntroduceTxt);
		// Puts the cursor after the preset text; this needs the "introduce" extra to be present.
		mModifyIntroduceName.setSelection(mIntroduceTxt.length());
		mCountStr = (TextView)findViewById(R.id.edit_count_show);
		mClear = (ImageView)findViewById(R.id.iv_nickname_clear);
		mClear.setOnClickListener(this);
		// Until the first edit, the counter shows the full MAX_LENGTH rather than what is left
		// after the preset text.
		mCountStr.setText(getString(R.string.profile_introduce_editcount)+MAX_LENGTH+getString(R.string.profile_introduce_editunit));
		mModifyIntroduceName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = mModifyIntroduceName.getText().toString();
					// Remaining count is MAX_LENGTH minus the current length; 23 characters shows
					// -3, because typing past the limit is allowed and only submit rejects it.
					mCountStr.setText(getString(R.string.profile_introduce_editcount)+" "+(MAX_LENGTH-content.length())+" "+getString(R.string.profile_introduce_editunit));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (R.id.title_bar_left_menu == v.getId()) {
			finish();
		} else if (R.id.title_bar_right_menu == v.getId()) {
			submit();
		} else if (R.id.iv_nickname_clear == v.getId()) {
			// Clearing the field fires the watcher, so the counter goes back to 20.
			mModifyIntroduceName.setText("");
		}

	}

	private void submit() {
		// Exactly 20 characters is accepted; 21 shows a toast and keeps the screen open.
		if(mModifyIntroduceName.getText().length() <= MAX_LENGTH){
			Intent it = new Intent();
			it.putExtra("introduce", mModifyIntroduceName.getText().toString());
			setResult(RESULT_OK, it);
			finish();
		}else
			Toast.makeText(this, "字数超限", Toast.LENGTH_SHORT).show();
	}

}
