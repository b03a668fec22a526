/*
 * Sends SDK requests as a JSON POST and turns every outcome into an ApiResult instead of an
 * exception. The static call and send methods build a new client per request, and callAsync does
 * the same on a new thread. An instance used through execute can be stopped from another thread by
 * cancel, which sets a flag and disconnects the connection that post publishes in a volatile field
 * while the request runs.
 */
package cn.uc.gamesdk.core.api;

import cn.uc.gamesdk.core.api.request.ApiRequest;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK服务器接口调用。<br>
 * 请求：POST JSON {"service": 服务名, "data": {参数}, "ver": 版本}，应答：{"code": 1成功, "msg": 信息, "data": {...}}。<br>
 * 服务器地址是设置：系统属性 ucgamesdk.server（如 http://主机:端口/），接口地址为其下的 api；调用可另给完整地址。
 */
public class ApiClient {
	private static final String TAG = "ApiClient";
	/** 服务器地址的设置名 */
	public static final String SERVER_PROPERTY = "ucgamesdk.server";
	/**
	 * Used for both the connect and the read timeout, so a stalled request can block for about
	 * twice this.
	 */
	private static final int TIMEOUT_MS = 15000;

	private volatile HttpURLConnection connection = null;
	private volatile boolean cancelled = false;

	/** SDK服务器地址（以 / 结尾），没有设置时为 null */
	public static String getServerUrl() {
		String url = System.getProperty(SERVER_PROPERTY);
		if (url == null || url.length() == 0) {
			return null;
		}
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * 同步调用
	 * 
	 * @param url 接口地址，null 为默认SDK服务器
	 * @param jsonParams data 的JSON文本
	 */
	public static ApiResult call(String url, String service, String jsonParams, String ver) {
		// A new client per call, so these static calls cannot be cancelled.
		return new ApiClient().post(url, service, jsonParams, ver);
	}

	public static ApiResult send(String service, ApiRequest request, String ver) {
		return new ApiClient().execute(service, request, ver);
	}

	/**
	 * 后台调用，结果交给 callback（在后台线程）
	 */
	public static void callAsync(final String service, final ApiRequest request, final ApiCallback callback,
			final String ver) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The callback runs on this new thread and also receives failures, because post
				// reports errors as an ApiResult.
				callback.onResult(send(service, request, ver));
			}
		}, "ApiClient-" + service).start();
	}

	/**
	 * 同步调用，可由其他线程 cancel
	 */
	public ApiResult execute(String service, ApiRequest request, String ver) {
		// request.toJson() becomes the "data" part; a null url selects the configured server.
		return post(null, service, request.toJson().toString(), ver);
	}

	public void cancel() {
		// The flag is set before disconnecting, so a post that then fails with IOException reports
		// CANCELLED rather than a network error.
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private ApiResult post(String url, String service, String jsonParams, String ver) {
		if (url == null) {
			String server = getServerUrl();
			if (server == null) {
				Logger.log(TAG, "post", "没有设置SDK服务器地址 " + SERVER_PROPERTY);
				return ApiResult.failure(ApiResult.NETWORK_ERROR, "网络错误，请稍后再试");
			}
			url = server + "api";
		}
		String body;
		try {
			JSONObject json = new JSONObject();
			json.put("service", service);
			// Null or empty parameters become an empty object; text that is not a JSON object
			// throws and returns code 10.
			json.put("data", new JSONObject(jsonParams == null || jsonParams.length() == 0 ? "{}" : jsonParams));
			json.put("ver", ver);
			body = json.toString();
		} catch (JSONException e) {
			Logger.report(TAG, "post", "json", jsonParams, e, 2, ver);
			return ApiResult.failure(10, "请求参数错误");
		}
		Logger.log(TAG, "post", service + " " + body);
		try {
			// A cancel that arrived before the request started skips the network call.
			if (cancelled) {
				return ApiResult.failure(ApiResult.CANCELLED, "请求已取消");
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Published so cancel can disconnect it from another thread; cleared in finally on
			// every path.
			connection = conn;
			String response = httpPost(conn, "application/json; charset=utf-8", body);
			// httpPost returns null for any non-200 status, reported as NO_RESPONSE.
			if (response == null) {
				return ApiResult.failure(ApiResult.NO_RESPONSE, "网络没有响应，请稍后再试");
			}
			Logger.log(TAG, "post", service + " -> " + response);
			return ApiResult.parse(response);
		} catch (IOException e) {
			// A disconnect by cancel surfaces as an IOException, so the flag is checked first to
			// report the real cause.
			if (cancelled) {
				return ApiResult.failure(ApiResult.CANCELLED, "请求已取消");
			}
			Logger.log(TAG, "post", service + " " + e);
			// Refused connections and unknown hosts give NETWORK_ERROR (-3); timeouts and other
			// I/O failures give NO_RESPONSE (99).
			if (e instanceof ConnectException || e instanceof UnknownHostException) {
				return ApiResult.failure(ApiResult.NETWORK_ERROR, "网络错误，请稍后再试");
			}
			return ApiResult.failure(ApiResult.NO_RESPONSE, "网络没有响应，请稍后再试");
		} finally {
			connection = null;
		}
	}

	/**
	 * 以 POST 发送 body
	 * 
	 * @param headers 另加的请求头：名, 值, 名, 值...，值为空的不加
	 * @return 应答文本，应答码不是 200 时为 null
	 */
	public static String httpPost(HttpURLConnection conn, String contentType, String body, String... headers)
			throws IOException {
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		// Headers come as name/value pairs: ("A","1","B") sets only A, because an odd trailing
		// name has no value, and empty values are skipped.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			if (StringUtil.isNotEmpty(headers[i + 1])) {
				conn.setRequestProperty(headers[i], headers[i + 1]);
			}
		}
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// Only 200 counts; other success codes such as 201 also return null.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		return read(conn.getInputStream());
	}

	/** 读完并关闭流，按 UTF-8 转成文本 */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		// All bytes are collected before decoding, so UTF-8 characters split across 4096-byte
		// chunks still decode correctly.
		return buf.toString("UTF-8");
	}
}
