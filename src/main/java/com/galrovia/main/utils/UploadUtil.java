/*
 * Sends form fields and files as a multipart/form-data POST over HttpURLConnection and returns the
 * reply body as UTF-8 text. post writes each field, then each file, then the closing boundary,
 * reads the status, and throws IOException for any status other than 200. A random UUID serves as
 * the boundary. The call blocks until the upload and reply finish, each step bounded by the
 * 20-second connect and read timeouts.
 */
package com.galrovia.main.utils;

import com.galrovia.main.framework.DataProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以 multipart/form-data 同步上传文件（在工作线程中调用），返回应答正文。
 */
public class UploadUtil {
	private static final String LINE_END = "\r\n";
	private static final int TIME_OUT = 20000;

	/**
	 * @param params        普通表单字段
	 * @param files         要上传的文件，都以 fileFieldName 为字段名
	 */
	public static String post(String url, Map<String, String> params, Map<String, File> files,
			String fileFieldName) throws IOException {
		// The boundary must not occur inside any part's bytes; a random UUID makes that unlikely.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(DataProvider.rewriteUrl(url)).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					out.write(("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\""
							+ e.getKey() + "\"" + LINE_END + LINE_END).getBytes("UTF-8"));
					// String.valueOf sends a null value as the text "null".
					out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			if (files != null) {
				// Only the map's values are sent; its keys never appear in the request.
				for (File file : files.values()) {
					out.write(("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\""
							+ fileFieldName + "\"; filename=\"" + file.getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			// The final boundary has two trailing dashes, marking the end of the body.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}
		int code;
		try {
			// If reading the status fails, the connection is released before the exception is
			// rethrown.
			code = conn.getResponseCode();
		} catch (IOException e) {
			conn.disconnect();
			throw e;
		}
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("upload failed: HTTP " + code);
		}
		// The whole reply is buffered in memory before it is decoded.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			copy(in, body);
		} finally {
			in.close();
			conn.disconnect();
		}
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
		// Copies in 8 KB chunks until end of stream; neither stream is closed here.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
