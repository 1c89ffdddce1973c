package com.telnenex.estl.model.dao.web;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/**
 * Calls the plant's web service. A call spec from API_MAP.webapiMap is "method, param1, param2...":
 * the method is posted to SERVER/service/method with the values as a form body, in the order of the
 * names, as the callers give them.
 */
public class WebAccessor {

	/**
	 * The server address.
	 */
	public static String SERVER = "http://127.0.0.1:8085/";
	public static String ONLINE_IMAGE_DIR = SERVER + "images/";

	private static final int TIMEOUT_MS = 30000;

	public static WebAccessor getNewInstance() {
		return new WebAccessor();
	}

	/**
	 * Returns the response body, or "" when the call fails.
	 */
	public String getService(String spec, String... values) {
		String[] names = spec.split(",");
		StringBuilder body = new StringBuilder();
		for (int i = 1; i < names.length; i++) {
			if (i > 1)
				body.append('&');
			String value = i - 1 < values.length && values[i - 1] != null ? values[i - 1] : "";
			body.append(names[i].trim()).append('=').append(value);
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(SERVER + "service/" + names[0].trim()).openConnection();
			con.setConnectTimeout(TIMEOUT_MS);
			con.setReadTimeout(TIMEOUT_MS);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			return new String(readAll(con.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Posts the file's bytes through the Volley queue and waits for the answer; returns it, or ""
	 * when the upload fails.
	 */
	public String uploadImageService(RequestQueue queue, String spec, String completeFileName, String user) {
		try {
			File file = new File(completeFileName);
			final byte[] bytes = readAll(new FileInputStream(file));
			String url = SERVER + "service/" + spec.split(",")[0].trim() + "?filename="
					+ URLEncoder.encode(file.getName(), "UTF-8") + "&username=" + URLEncoder.encode(user, "UTF-8");
			RequestFuture<String> future = RequestFuture.newFuture();
			StringRequest request = new StringRequest(Request.Method.POST, url, future, future) {
				@Override
				public byte[] getBody() {
					return bytes;
				}

				@Override
				public String getBodyContentType() {
					return "application/octet-stream";
				}
			};
			request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
			future.setRequest(queue.add(request));
			return future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0)
			bytes.write(buffer, 0, read);
		in.close();
		return bytes.toByteArray();
	}
}
