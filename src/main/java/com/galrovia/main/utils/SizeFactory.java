/*
 * Converts dp and sp to pixels using display metrics that the constructor stores in a static
 * field, so one SizeFactory must be constructed before any static method is called.
 */
package com.galrovia.main.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算，App 启动时用应用的 DisplayMetrics 初始化。
 */
public class SizeFactory {
	private static DisplayMetrics sMetrics;

	public SizeFactory(Context context) {
		sMetrics = context.getResources().getDisplayMetrics();
	}

	public static int dp2px(float dp) {
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dp * sMetrics.density + 0.5f);
	}

	public static int dip2Px(float dp) {
		return dp2px(dp);
	}

	public static int sp2Px(float sp) {
		return (int) (sp * sMetrics.scaledDensity + 0.5f);
	}

	public static int getScreenWidth() {
		return sMetrics.widthPixels;
	}
}
