package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the mobile carrier's game-billing web service, which GamePayRequest reaches at the login and pay
 * addresses the pay page gives ({@link #url()} + "login" / "pay"). Its own HTTP server on the loopback address with an
 * ephemeral port, state in memory. Requests are form posts; answers are {"code", "msg", "data"} as the SDK server's.
 * Nothing is ever paid here.
 * <ul>
 * <li>login: imsi -> {loginName, payKey}: the login name this carrier gives the SIM (one per IMSI) and a new pay key;
 * no imsi answers 2</li>
 * <li>pay: token, loginName, payKey, tradeId, orderAmount -> 3 for a login name and pay key it did not give, 4 without
 * token or trade, else 5 unpaid, the trade kept as unpaid</li>
 * </ul>
 */
public class CarrierBilling {
	private final HttpServer http;
	/** imsi -> login name */
	private final Map<String, String> loginNames = new ConcurrentHashMap<>();
	/** login name -> its pay key */
	private final Map<String, String> payKeys = new ConcurrentHashMap<>();
	/** IMSIs of the logins received, oldest first. */
	public final List<String> logins = new CopyOnWriteArrayList<>();
	/** tradeId -> state ("unpaid"). */
	public final Map<String, String> trades = new ConcurrentHashMap<>();

	public CarrierBilling() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** The service's address, ending in "/". */
	public String url() {
		return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private JSONObject login(Map<String, String> form) throws JSONException {
		String imsi = form.getOrDefault("imsi", "");
		logins.add(imsi);
		if (imsi.isEmpty()) {
			return SdkServer.fail(2, "无法识别手机号码");
		}
		String name = loginNames.computeIfAbsent(imsi, i -> "cm" + Integer.toHexString(i.hashCode()));
		String key = UUID.randomUUID().toString();
		payKeys.put(name, key);
		return SdkServer.ok(new JSONObject().put("loginName", name).put("payKey", key));
	}

	private JSONObject pay(Map<String, String> form) throws JSONException {
		String key = payKeys.get(form.getOrDefault("loginName", ""));
		if (key == null || !key.equals(form.get("payKey"))) {
			return SdkServer.fail(3, "登陆信息无效，请重新登陆");
		}
		String tradeId = form.getOrDefault("tradeId", "");
		if (tradeId.isEmpty() || form.getOrDefault("token", "").isEmpty()) {
			return SdkServer.fail(4, "订单信息不全");
		}
		trades.put(tradeId, "unpaid");
		return SdkServer.fail(5, "订单" + tradeId + "未支付（" + form.get("orderAmount") + "元）");
	}

	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String answer;
		try {
			answer = (path.endsWith("/login") ? login(form) : path.endsWith("/pay") ? pay(form)
					: SdkServer.fail(SdkServer.BAD_PARAMS, "没有这个接口")).toString();
		} catch (JSONException e) {
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
