/*
 * Wraps a SharedPreferences file, the default one or one chosen by name, with typed getters and a
 * chained editor. String lists are stored as a JSON array string under one key, so getStringList
 * and putStringList must be used as a pair. Changes made through edit() take effect only once
 * apply or commit is called on the returned EditorWrapper.
 */
package com.galrovia.main.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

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

	/** 指定名称的 SharedPreferences 文件 */
	public static PreferenceWrapper of(Context context, String name) {
		return new PreferenceWrapper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public String getString(String key, String defValue) {
		return mSp.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mSp.getInt(key, defValue);
	}

	/** 以 JSON 数组保存的字符串列表；没有时为空列表，可直接修改 */
	public List<String> getStringList(String key) {
		// With nothing stored, Gson parses null and returns null, which becomes a new empty
		// ArrayList; a stored value that is not a JSON string array throws.
		List<String> list = new Gson().fromJson(mSp.getString(key, null), new TypeToken<List<String>>() {
		}.getType());
		return list != null ? list : new ArrayList<String>();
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

		public EditorWrapper putStringList(String key, List<String> value) {
			// A null list is written as the text "null", which getStringList reads back as an
			// empty list.
			mEditor.putString(key, new Gson().toJson(value));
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

		/**
		 * apply writes to disk in the background with no result; commit blocks and reports whether
		 * the write succeeded.
		 */
		public void apply() {
			mEditor.apply();
		}

		public boolean commit() {
			return mEditor.commit();
		}
	}
}
