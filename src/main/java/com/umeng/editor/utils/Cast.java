/*
 * Wraps a String as a CharSequence through CSString and returns null unchanged.
 */
package com.umeng.editor.utils;

public class Cast {
	
	public final static CharSequence toCharSequence(final String s) {
		return s == null ? null : new CSString(s);
	}
}
