/*
 * Sends HTTP requests with a new DefaultHttpClient for each call. postRequest form-encodes a map
 * and returns the body as a UTF-8 string, while getrequest returns the raw response entity for the
 * caller to read. Any status other than 200 becomes an IOException carrying the status line. The
 * calls block, so they must run off the main thread.
 */
package com.velberel.debude.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求：POST表单（UTF-8）和GET
 */
public class HttpUtil {

	public static String postRequest(String url, Map<String, Object> params) throws Exception {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// String.valueOf turns a null value into the text "null".
			pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
		}
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return EntityUtils.toString(execute(post), "UTF-8");
	}

	public static HttpEntity getrequest(String url) throws Exception {
		return execute(new HttpGet(url));
	}

	private static HttpEntity execute(HttpUriRequest request) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(request);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("请求失败：" + response.getStatusLine());
		}
		// The entity is returned unread, so the caller consumes its content.
		return response.getEntity();
	}
}
