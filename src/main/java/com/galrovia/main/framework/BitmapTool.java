/*
 * Loads bitmaps from a file path or over HTTP, shrinks them for sharing or upload, captures the
 * window, and writes PNG files to external storage. Each call runs on the calling thread and
 * blocks it, and the loaders and the saver catch exceptions, either returning null or printing the
 * trace.
 */
package com.galrovia.main.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片的读取、压缩、截屏与保存
 */
public class BitmapTool {

	/** 读取本地路径或网络地址的图片（阻塞），失败时返回 null */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		try {
			// Any string that does not start with http is read as a file path; https addresses
			// also start with http and so take the network branch.
			if (!url.startsWith("http")) {
				return BitmapFactory.decodeFile(url);
			}
			// The address goes through DataProvider.rewriteUrl, so a set app.backend.url redirects
			// image downloads too.
			HttpURLConnection conn = (HttpURLConnection) new URL(DataProvider.rewriteUrl(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** 网络图片压缩为微信分享用的缩略图（JPEG），失败时返回 null */
	public static byte[] url2Byte(String url) {
		Bitmap bmp = GetLocalOrNetBitmap(url);
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The image is forced to 150 by 150 pixels whatever its aspect ratio, then written as JPEG
		// at quality 80.
		Bitmap.createScaledBitmap(bmp, 150, 150, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** 截取当前界面；withStatusBar 为 false 时去掉状态栏 */
	public static Bitmap snatScreen(Activity activity, boolean withStatusBar) {
		View view = activity.getWindow().getDecorView();
		// Math.max keeps the size at least 1, because a view that has not been laid out has zero
		// size, which createBitmap rejects.
		Bitmap bmp = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		if (withStatusBar) {
			return bmp;
		}
		android.graphics.Rect frame = new android.graphics.Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The status bar height is taken as the visible frame's top, clamped to 0 through height
		// minus 1 so that at least one row is left for createBitmap.
		int top = Math.min(Math.max(frame.top, 0), bmp.getHeight() - 1);
		return Bitmap.createBitmap(bmp, 0, top, bmp.getWidth(), bmp.getHeight() - top);
	}

	/** 缩小到最长边不超过 800 像素 */
	public static Bitmap comp(Bitmap image) {
		int max = Math.max(image.getWidth(), image.getHeight());
		if (max <= 800) {
			return image;
		}
		// Example: 1600 by 1200 gives a scale of 0.5 and a result of 800 by 600; the shorter side
		// is truncated by the int cast.
		float scale = 800f / max;
		return Bitmap.createScaledBitmap(image, (int) (image.getWidth() * scale),
				(int) (image.getHeight() * scale), true);
	}

	/** 以 PNG 保存到 filePath，dir 为其在存储卡下的目录 */
	public static void bitmap2File(Bitmap bitmap, String dir, String filePath) {
		// Only the directory under the storage root is created; filePath is opened exactly as
		// given, so it has to lie in a directory that exists.
		new File(getSDCardPath() + dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
