/*
 * Sends GET or POST requests through a fresh Apache HttpClient and returns the answer body as a
 * JSON object, a JSON array or plain text. Every public method goes through Send, which applies
 * the proxy stored by Set_ProxyHost. That field is shared by all later calls, so the setter must
 * run before any request that needs the proxy. Any failure along the way, from connecting to
 * parsing, ends as null rather than an exception.
 */
package com.Android.ShareLib;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP requests for JSON, through the WAP proxy when one is set. No answer, an error status or a
 * body that is not the JSON asked for gives null.
 */
public class NetWork_Request {
	private HttpHost proxyHost = null;

	/**
	 * 设置代理,null为不使用代理
	 */
	public void Set_ProxyHost(HttpHost proxy) {
		proxyHost = proxy;
	}

	/**
	 * A new client is built for each call, so no connection is reused and the proxy route is set
	 * again on each one. The body is read inside the try, so the finally shutdown runs only after
	 * the text is in hand.
	 */
	private String Send(HttpUriRequest request) {
		HttpClient client = new DefaultHttpClient();
		if (proxyHost != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
		}
		try {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public JSONObject SendGetJsonObj(String url) {
		try {
			// When Send gives null, new JSONObject(null) throws, so a failed request and a body
			// such as "[...]" both come back as null through the same catch.
			return new JSONObject(Send(new HttpGet(url)));
		} catch (Exception e) {
			return null;
		}
	}

	public JSONArray SendGetJson(String url) {
		try {
			return new JSONArray(Send(new HttpGet(url)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * POST提交,contentType为空时使用实体自带的类型
	 */
	public String SendPost(String url, StringEntity entity, String contentType) {
		try {
			HttpPost post = new HttpPost(url);
			// A null or empty contentType keeps the entity's own type.
			if (contentType != null && !contentType.equals("")) {
				entity.setContentType(contentType);
			}
			post.setEntity(entity);
			return Send(post);
		} catch (Exception e) {
			return null;
		}
	}
}
