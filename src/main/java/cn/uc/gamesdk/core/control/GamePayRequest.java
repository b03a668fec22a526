/*
 * Submits a game billing order through HTTP form posts, logging in first when the caller asks for
 * it. execute may run login, which waits the configured delay, posts the IMSI and version to the
 * login URL and copies loginName and payKey from the reply into the shared PayOrderInfo. execute
 * then posts those values with the token, trade id, amount, version and host to the pay URL. Both
 * requests go through post, which sends the order's ua and referUrl as headers and turns a missing
 * reply or an IOException into a failure ApiResult.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.data.DataManager;
import cn.uc.gamesdk.core.data.PayOrderInfo;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 中国移动game计费：取不到登陆名称时先到登陆地址登陆（登陆名称和支付密钥按IMSI保存，供下次使用），再向支付地址提交订单。<br>
 * 请求：POST 表单参数，User-Agent 为页面给的ua，Referer 为 referUrl；应答：{"code": 1成功, "msg": 信息, "data": {...}}。
 */
public class GamePayRequest {
	private static final String TAG = "GamePayRequest";

	/**
	 * Used for both input and output: login writes loginName and payKey into it, and execute reads
	 * them afterwards.
	 */
	private PayOrderInfo orderInfo;
	private String token;
	private String payUrl;
	private String ver;
	private int needLogin;
	private int orderAmount;
	private String tradeId;
	private String host;

	public GamePayRequest(PayOrderInfo orderInfo, String token, String payUrl, String ver, int needLogin,
			int orderAmount, String tradeId, String host) {
		this.orderInfo = orderInfo;
		this.token = token;
		this.payUrl = payUrl;
		this.ver = ver;
		this.needLogin = needLogin;
		this.orderAmount = orderAmount;
		this.tradeId = tradeId;
		this.host = host;
	}

	public ApiResult execute() {
		// Only needLogin equal to 1 runs login. Any other value uses the loginName and payKey
		// already held in orderInfo, and encode sends nulls as empty values.
		if (needLogin == 1) {
			ApiResult loginResult = login();
			if (!loginResult.isSuccess()) {
				return loginResult;
			}
		}
		// orderAmount is appended as a plain integer, while every string is URL-encoded.
		return post(payUrl, "token=" + encode(token) + "&loginName=" + encode(orderInfo.getLoginName())
				+ "&payKey=" + encode(orderInfo.getPayKey()) + "&tradeId=" + encode(tradeId) + "&orderAmount="
				+ orderAmount + "&ver=" + encode(ver) + "&host=" + encode(host));
	}

	private ApiResult login() {
		try {
			// The delay is in seconds, so 3 sleeps 3000 ms. An interruption ends the wait early
			// and login carries on.
			Thread.sleep(orderInfo.getDelaySeconds() * 1000L);
		} catch (InterruptedException e) {
		}
		String imsi = orderInfo.getImsi();
		ApiResult result = post(orderInfo.getLoginUrl(), "imsi=" + encode(imsi) + "&ver=" + encode(ver));
		if (result.isSuccess()) {
			orderInfo.setLoginName(result.getData().optString("loginName"));
			orderInfo.setPayKey(result.getData().optString("payKey"));
			// The storage key is payOrder_ plus the IMSI, so a blank or "0" IMSI is not saved and
			// never fills that shared key.
			if (StringUtil.isNotEmpty(imsi) && !imsi.equals("0")) {
				DataManager.getInstance().savePayOrderInfo(orderInfo);
			}
		}
		return result;
	}

	private static String encode(String s) {
		try {
			// Null becomes an empty value rather than the text "null".
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private ApiResult post(String url, String body) {
		Logger.log(TAG, "post", url + " " + body);
		try {
			String response = ApiClient.httpPost((HttpURLConnection) new URL(url).openConnection(),
					"application/x-www-form-urlencoded; charset=utf-8", body,
					"User-Agent", orderInfo.getUa(), "Referer", orderInfo.getReferUrl());
			// A null reply is reported as NO_RESPONSE, which is kept apart from the NETWORK_ERROR
			// returned for an IOException.
			if (response == null) {
				return ApiResult.failure(ApiResult.NO_RESPONSE, "网络没有响应，请稍后再试");
			}
			Logger.log(TAG, "post", url + " -> " + response);
			return ApiResult.parse(response);
		} catch (IOException e) {
			Logger.log(TAG, "post", url + " " + e);
			return ApiResult.failure(ApiResult.NETWORK_ERROR, "网络错误，请稍后再试");
		}
	}
}
