/*
 * Static helpers shared across screens: formatting Unix-second server times, distances, prices and
 * counts for display, building drawables and a spinner animation, opening the user and map screens
 * by class name, showing a user's badge, checking connectivity, reading and writing Gson JSON
 * caches, and splitting phone strings. No method keeps state between calls, and each date format
 * builds its own SimpleDateFormat rather than sharing one.
 */
package com.galrovia.main.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrovia.main.R;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Poi;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 通用的静态工具方法。服务器返回的时间为 Unix 秒。
 */
public class Helper {

	/** 发布时间的相对显示：刚刚、N分钟前、N小时前、N天前，超过 30 天显示日期 */
	public static String getShowTime(long time) {
		// time is in seconds, so the current milliseconds are divided by 1000 first; a post 7200 s
		// old gives 7200 / 3600 = "2小时前". A time in the future gives a negative diff and shows as
		// "刚刚".
		long diff = System.currentTimeMillis() / 1000 - time;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 30 * 86400L) {
			return diff / 86400 + "天前";
		}
		// Past 30 days (2,592,000 s) the seconds are turned back into milliseconds for the date.
		return format("yyyy-MM-dd", time * 1000);
	}

	/**
	 * Takes Unix seconds, unlike formatRequstNoYear, which takes milliseconds.
	 */
	public static String timeFormat(long time) {
		return format("yyyy-MM-dd HH:mm", time * 1000);
	}

	/** 毫秒时间，不带年份 */
	public static String formatRequstNoYear(long millis) {
		return format("MM-dd HH:mm", millis);
	}

	/**
	 * Today's local date as eight digits in year, month, day order.
	 */
	public static String format4Passdate() {
		return format("yyyyMMdd", System.currentTimeMillis());
	}

	/**
	 * Locale.CHINA fixes the digits and separators whatever the device locale is.
	 */
	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/**
	 * Returns milliseconds since the epoch, so its result must not be passed to getShowTime, which
	 * expects seconds.
	 */
	public static long getCurUnixTime() {
		return System.currentTimeMillis();
	}

	/** 距离（米）：未知为空串，1 公里内按米，其余按公里保留一位小数 */
	public static String transDistance(long distance) {
		// Zero or a negative distance is treated as unknown.
		if (distance <= 0) {
			return "";
		} else if (distance < 1000) {
			return distance + "m";
		}
		// Locale.US keeps the decimal point a dot; 2345 m gives 2.345, printed as "2.3km".
		return String.format(Locale.US, "%.1fkm", distance / 1000.0);
	}

	/** 价格去掉多余的 .0 */
	public static String d2i(double d) {
		// A whole value such as 12.0 equals its long cast and prints as "12"; 12.5 prints as
		// "12.5".
		if (d == (long) d) {
			return String.valueOf((long) d);
		}
		return String.valueOf(d);
	}

	public static String num2String(int num) {
		// Counts above 999 show as "999+"; num2String99 does the same at 99.
		return num > 999 ? "999+" : String.valueOf(num);
	}

	public static String num2String99(int num) {
		return num > 99 ? "99+" : String.valueOf(num);
	}

	/** 供 setCompoundDrawables 使用的图标，已设置好边界 */
	public static Drawable getTextViewIcon(Context context, int resId) {
		// setCompoundDrawables uses the bounds as given, so they are set here to the drawable's
		// minimum size.
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}

	/** 加载中图标的旋转动画 */
	public static Animation getAnimation(Context context) {
		// A full turn about the view's own centre (0.5, 0.5 relative), once per second, repeated
		// without end at constant speed.
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		return anim;
	}

	/** 打开用户主页 */
	public static void cmJumpUserCenter(Context context, Bundle extras, int uid) {
		// The activity is named by a string, so renaming that class breaks this jump without any
		// compile error.
		Intent intent = new Intent().setClassName(context, "com.galrovia.main.ui.UserCenterActivity");
		if (extras != null) {
			intent.putExtras(extras);
		}
		// user_id is put after the extras, so it overrides any user_id they carry.
		intent.putExtra("user_id", uid);
		context.startActivity(intent);
	}

	/** 打开大地图，地点以 JSON 放在 map_poi_info 中 */
	public static void jumpMainMap(Context context, Poi poi) {
		Intent intent = new Intent().setClassName(context, "com.galrovia.main.ui.MainMapActivity");
		// The receiving screen must parse map_poi_info back into the same Poi class with Gson.
		intent.putExtra("map_poi_info", new Gson().toJson(poi, Poi.class));
		context.startActivity(intent);
	}

	/** 达人标识：类型 0 不显示，1、2 用内置图标（size 为 57 时用大图），其余加载 utitle_url */
	public static void setLiferIcon(CMUser user, ImageView iv, int size) {
		// A null user or type 0 hides the icon and returns before any pending load is cancelled.
		if (user == null || user.user_type == 0) {
			iv.setVisibility(View.INVISIBLE);
			return;
		}
		// Cancels a pending image load for this view, so a recycled view can't later get an
		// earlier user's URL image over the built-in icon.
		ImageLoader.getInstance().cancelDisplayTask(iv);
		if (user.user_type == 1) {
			// Only size 57 picks the large icon; any other size picks the small one.
			iv.setImageResource(size == 57 ? R.drawable.collectors_lifer_icon57 : R.drawable.collectors_lifer_icon);
		} else if (user.user_type == 2) {
			iv.setImageResource(size == 57 ? R.drawable.collectors_lifehome_icon57 : R.drawable.collectors_lifehome_icon);
		} else {
			// Any other type loads the badge from utitle_url, so pExpuserInfo must be non-null for
			// such users.
			UILManager.displayNoLoad(user.pExpuserInfo.utitle_url, iv);
		}
		iv.setVisibility(View.VISIBLE);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/** 读取 JSON 文件缓存，没有或读取失败时返回 null */
	public static <T> T read(File file, Class<T> clazz) {
		// A missing file, bad encoding or malformed JSON all end in the catch and give null.
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				return new Gson().fromJson(reader, clazz);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** 将对象以 JSON 写入文件缓存 */
	public static void write(File file, Object obj) {
		try {
			// FileOutputStream replaces the file's earlier content; failures are only logged, so
			// callers can't tell a write failed.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				new Gson().toJson(obj, writer);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			LogUtils.d("write cache failed: " + e);
		}
	}

	/** 省市列表（JSON，见 res/raw/region.json） */
	public static String readFile(Context context) {
		// Any error while opening or reading gives an empty string, never null.
		try {
			InputStream in = context.getResources().openRawResource(R.raw.region);
			try {
				byte[] buf = new byte[in.available()];
				in.read(buf);
				return new String(buf, "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return "";
		}
	}

	/** 各城市（北京、上海、广州、深圳、香港）的区，首尾留空供滚轮显示 */
	public static String[][] cityInfo() {
		// Rows follow the order Beijing, Shanghai, Guangzhou, Shenzhen, Hong Kong and differ in
		// length (12, 12, 11, 10, 10), so index each row by its own length; a new array is built
		// on every call.
		return new String[][] {
				{ "", "东城区", "西城区", "朝阳区", "海淀区", "丰台区", "石景山区", "通州区", "昌平区", "大兴区", "顺义区", "" },
				{ "", "黄浦区", "徐汇区", "长宁区", "静安区", "普陀区", "虹口区", "杨浦区", "浦东新区", "闵行区", "宝山区", "" },
				{ "", "越秀区", "荔湾区", "海珠区", "天河区", "白云区", "黄埔区", "番禺区", "花都区", "南沙区", "" },
				{ "", "福田区", "罗湖区", "南山区", "盐田区", "宝安区", "龙岗区", "龙华区", "坪山区", "" },
				{ "", "中西区", "湾仔区", "东区", "南区", "油尖旺区", "深水埗区", "九龙城区", "沙田区", "" } };
	}

	public static void copy(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has no label and replaces whatever is on the clipboard.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** 标签颜色，如 "#ff8800" 或 "ff8800"；无法解析时为灰色 */
	public static int getColor(String color) {
		try {
			// Adds the # when missing; a null color throws inside the try and so also gives gray.
			return Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (Exception e) {
			return Color.GRAY;
		}
	}

	/** 分类图标 */
	public static int CatReflect(String catId) {
		// Every category id maps to the same default icon.
		return R.drawable.cat_default;
	}

	/** 筛选分组图标 */
	public static int getFilterPic(int groupId, boolean isSelected) {
		// Only the selection state picks the icon; every group gets the same pair.
		return isSelected ? R.drawable.filter_group_selected : R.drawable.filter_group_normal;
	}

	/** 以 # 分隔的多个号码，显示时换成空格 */
	public static String splitbysharp(String str) {
		return str == null ? "" : str.replace("#", " ");
	}

	/** 拆出号码（以 #、逗号、空格或斜杠分隔） */
	public static String[] parsePhoneNumber(String str) {
		if (str == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		// Splits on runs of #, ASCII or full-width commas and semicolons, slashes and spaces;
		// "a#，b" gives ["a", "b"]. Leading separators leave an empty first token, which the length
		// check drops.
		for (String s : str.split("[#,，;；/ ]+")) {
			if (s.length() > 0) {
				list.add(s);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/** 随机的字母数字串（临时文件名用） */
	public static String getNextString(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		// Each character is picked uniformly from the 36 above; length 0 gives an empty string.
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
