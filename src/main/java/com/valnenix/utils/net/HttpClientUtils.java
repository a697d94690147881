/*
 * Sends GET or POST requests through HttpURLConnection and parses each 200 reply as a UTF-8 JSON
 * object. requestByGet builds a query string, and requestByPost builds either a form body or, when
 * any parameter is a file, a multipart body. Both hand the result to request, which does the
 * transfer. An IOException, a non-200 status or unparsable JSON each reaches callers as
 * NetConnectionException, carrying ParseFault text only for bad JSON.
 */
package com.valnenix.utils.net;

import com.valnenix.config.Text;
import com.valnenix.exception.NetConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP calls to the school's server; every reply is a JSON object.
 */
public class HttpClientUtils {

	/**
	 * Used for both the connect and the read timeout, in milliseconds, so each phase fails after
	 * 10 s of waiting.
	 */
	private static final int TIMEOUT = 10000;

	public static JSONObject requestByGet(String url, List<NameValuePairEx> pairs)
			throws NetConnectionException {
		try {
			String query = encode(pairs);
			// An empty list yields an empty query, so no '?' is added; pairs a=1 and b="x y" give
			// url?a=1&b=x+y.
			return request(query.length() == 0 ? url : url + "?" + query, null, null);
		} catch (IOException e) {
			throw new NetConnectionException(Text.NetConnectFault);
		}
	}

	public static JSONObject requestByPost(String url, List<NameValuePairEx> pairs)
			throws NetConnectionException {
		try {
			boolean multipart = false;
			// The loop does not stop at a match: one file pair anywhere in the list switches the
			// whole request to multipart.
			for (NameValuePairEx pair : pairs) {
				if (pair.getType() == NameValuePairEx.TYPE_FILE) {
					multipart = true;
				}
			}
			if (!multipart) {
				return request(url, "application/x-www-form-urlencoded; charset=UTF-8",
						encode(pairs).getBytes("UTF-8"));
			}
			// The boundary is built from the clock, so it differs per call. It opens each part
			// with a leading -- and closes the body with -- on both sides.
			String boundary = "----HomeSchool" + System.currentTimeMillis();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (NameValuePairEx pair : pairs) {
				// Each part starts with the boundary line and a Content-Disposition naming the
				// field. String parts then carry the value after a blank line, and file parts
				// first add the file's base name and a binary content type.
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName() + "\"";
				if (pair.getType() == NameValuePairEx.TYPE_FILE) {
					File file = new File(pair.getValue());
					body.write((head + "; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					// The file is copied whole into memory, since request needs a complete byte
					// array to set a fixed body length.
					InputStream in = new FileInputStream(file);
					copy(in, body);
					in.close();
					body.write("\r\n".getBytes("UTF-8"));
				} else {
					body.write((head + "\r\n\r\n" + pair.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			// The closing delimiter with trailing dashes marks the end of the multipart body.
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			return request(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (IOException e) {
			throw new NetConnectionException(Text.NetConnectFault);
		}
	}

	/**
	 * Names and values are percent-encoded as UTF-8 and joined with '&'. A null name or value
	 * makes URLEncoder throw.
	 */
	private static String encode(List<NameValuePairEx> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePairEx pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** GET when body is null, else POST of body with the given content type. */
	private static JSONObject request(String url, String contentType, byte[] body)
			throws IOException, NetConnectionException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Fixed-length mode sends the Content-Length up front, so the whole body must be
				// known before the connection opens its stream.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200, including other 2xx codes, is reported as a connection
			// fault without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new NetConnectionException(Text.NetConnectFault);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, reply);
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (JSONException e) {
			throw new NetConnectionException(Text.ParseFault);
		} finally {
			// disconnect runs on every path, including the exception ones.
			conn.disconnect();
		}
	}

	/**
	 * Copies until end of stream and closes neither stream; callers close the input themselves.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
