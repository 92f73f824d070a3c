/*
 * Performs one blocking HTTP GET or POST with form-encoded parameters and returns the body decoded
 * as UTF-8. Both a non-200 status and any exception return null. The connection is disconnected in
 * every case.
 */
package mivevo.instapicaso.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Makes one HTTP call and returns the response body, or null when the call fails.
 */
public class HttpServiceHandler {
	public static final int GET = 1;
	public static final int POST = 2;

	/**
	 * method 1 sends a GET with the params in the query string, 2 a POST with them as a form.
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			String form = encode(params);
			// GET parameters are appended to the query, joined with & when the URL already has
			// one; an empty or null list leaves the URL as it is. Any method value other than GET
			// or POST sends a plain request with no parameters.
			if (method == GET && form.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + form;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 20 s per read. A timeout throws, so it also returns null.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(20 * 1000);
			if (method == POST) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Only 200 counts as success; 201, 204 and every error status return null without
			// reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Builds name=value pairs joined by &, with each side URL-encoded as UTF-8. Null or empty
	 * params give an empty string.
	 */
	private String encode(List<NameValuePair> params) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return form.toString();
	}
}
