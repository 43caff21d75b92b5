/*
 * Builds URL-encoded query strings and sends requests, resolving relative paths against
 * Globals.BASE_URL. post wraps request for form bodies, encoding the form and decoding the reply
 * as UTF-8.
 */
package com.daltalin.client.android.utils;

import com.daltalin.client.android.config.Globals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 与后台服务通信：地址为Globals.BASE_URL加上路径
 */
public class HttpUtils {

	/**
	 * @param params 参数名与参数值交替
	 */
	public static String query(String... params) throws IOException {
		StringBuilder query = new StringBuilder();
		// Reads the arguments as name and value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException; a null value is encoded as the text null. Example:
		// ("code", "a b") gives code=a+b.
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
		}
		return query.toString();
	}

	/**
	 * 返回应答内容；找不到时抛出FileNotFoundException，其他错误抛出IOException
	 */
	public static byte[] request(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				url.startsWith("http") ? url : Globals.BASE_URL + url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		try {
			// A null body sends a GET with no Content-Type. Any other body turns on output, which
			// makes HttpURLConnection send a POST.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	public static String post(String path, String form) throws IOException {
		return new String(request(path, "application/x-www-form-urlencoded", form.getBytes("UTF-8")), "UTF-8");
	}
}
