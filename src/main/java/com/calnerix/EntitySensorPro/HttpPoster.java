/*
 * Sends a form-encoded POST and returns the whole reply as UTF-8 text. post first builds and
 * encodes the body from the map, then writes it, then copies the response stream into memory in 1
 * KB chunks. The connection is disconnected in the finally block whether reading succeeds or
 * throws, and any IOException goes to the caller.
 */
package com.calnerix.EntitySensorPro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts form fields to a URL and returns the response body.
 */
public final class HttpPoster {

	public final String post(String url, HashMap<String, String> fields) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// The ampersand goes before every pair except the first, so two fields give a=1&b=2 in
			// map iteration order.
			if (form.length() > 0) form.append('&');
			// A null value is sent as an empty string, so key x with a null value becomes x= in
			// the body.
			form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
				.append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = con.getOutputStream();
			os.write(body);
			os.close();
			InputStream is = con.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = is.read(buffer)) != -1) response.write(buffer, 0, n);
			is.close();
			return response.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
