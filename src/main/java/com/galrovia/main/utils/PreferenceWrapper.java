package com.galrovia.main.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 的简单包装
 */
public class PreferenceWrapper {
	private final SharedPreferences mSp;

	private PreferenceWrapper(SharedPreferences sp) {
		mSp = sp;
	}

	public static PreferenceWrapper getDefault(Context context) {
		return new PreferenceWrapper(PreferenceManager.getDefaultSharedPreferences(context));
	}

	public String getString(String key, String defValue) {
		return mSp.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mSp.getInt(key, defValue);
	}

	public boolean contains(String key) {
		return mSp.contains(key);
	}

	public EditorWrapper edit() {
		return new EditorWrapper(mSp.edit());
	}

	public static class EditorWrapper {
		private final SharedPreferences.Editor mEditor;

		private EditorWrapper(SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		public EditorWrapper putString(String key, String value) {
			mEditor.putString(key, value);
			return this;
		}

		public EditorWrapper putInt(String key, int value) {
			mEditor.putInt(key, value);
			return this;
		}

		public EditorWrapper remove(String key) {
			mEditor.remove(key);
			return this;
		}

		public void apply() {
			mEditor.apply();
		}

		public boolean commit() {
			return mEditor.commit();
		}
	}
}
