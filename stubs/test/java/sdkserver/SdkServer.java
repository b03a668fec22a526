package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK server (the sign-in server the SDK talks to), for tests and the start only.
 * A small HTTP server on the loopback address with an ephemeral port, all state in memory.
 *
 * <p>The one JSON format, shared with {@code cn.uc.gamesdk.core.api.ApiClient}:
 * <pre>
 *   POST {url()}api   body   {"service": "ucid.user.login", "data": {...}, "ver": "core_3.2.3"}
 *   HTTP 200          answer {"code": 1, "msg": "...", "data": {...}}
 * </pre>
 * code 1 is success; 10 bad parameters; 11 no such service; 130 sid invalid; 133 the server could not
 * decrypt (key changed); other codes belong to the services. A service that throws anything but a
 * JSONException answers HTTP 500, which ApiClient reports as "no response" (99). The SDK finds the server
 * through the setting {@code ucgamesdk.server} (a Java system property holding {@link #url()}).
 *
 * <p>Registry: {@link #handle(String, Handler)}. Each area keeps its services and their state in its own
 * file, created by one line among the fields below. A service nobody registered is refused (11). Every
 * call received is kept ({@link #calls(String)}).
 *
 * <p>Encryption: the server holds an RSA key pair; {@code ucid.security.publicKey} hands out the public
 * key; {@link #decrypt(int, String)} reads format 1 (PKCS#1 v1.5) and 2 (OAEP with SHA-1) ciphertexts in
 * Base64; {@link #rotateKey()} changes the key, so ciphertexts made with the old one fail (answer 133).
 */
public class SdkServer {

	/** One service: answers a call from its data and the state it holds. */
	public interface Handler {
		JSONObject serve(Call call) throws Exception;
	}

	/** One call as received. */
	public static final class Call {
		public final String service;
		public final JSONObject data;
		public final String ver;

		Call(String service, JSONObject data, String ver) {
			this.service = service;
			this.data = data;
			this.ver = ver;
		}
	}

	public static final int OK = 1;
	public static final int BAD_PARAMS = 10;
	public static final int NO_SERVICE = 11;
	public static final int SID_INVALID = 130;
	public static final int CANNOT_DECRYPT = 133;

	private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	private final List<Call> calls = new CopyOnWriteArrayList<>();
	private volatile KeyPair keyPair = newKeyPair();
	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/** Public key, menu config and counts, game data. */
	public final FoundationServices foundation = new FoundationServices(this);
	/** Accounts, sids, captchas, SMS codes and tickets. */
	public final AccountServices account = new AccountServices(this);
	/** Signing for the H5 bridge. */
	public final BridgeServices bridge = new BridgeServices(this);
	/** The carrier's game-billing web service (its own address). */
	public final CarrierBilling carrier = new CarrierBilling();

	public SdkServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/api", this::serve);
		http.setExecutor(executor);
		http.start();
	}

	/** The server's address, ending in "/". */
	public String url() {
		return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		carrier.stop();
	}

	public void handle(String service, Handler handler) {
		handlers.put(service, handler);
	}

	/** The calls received for a service, oldest first. */
	public List<Call> calls(String service) {
		List<Call> list = new ArrayList<>();
		for (Call call : calls) {
			if (call.service.equals(service)) {
				list.add(call);
			}
		}
		return list;
	}

	public static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("code", OK).put("msg", "").put("data", data);
	}

	public static JSONObject fail(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg).put("data", new JSONObject());
	}

	/** The public key, X.509 in Base64. */
	public String publicKey() {
		return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
	}

	public String decrypt(int fmt, String cipherText) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(fmt == 2 ? "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" : "RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		try {
			return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("not Base64", e);
		}
	}

	public void rotateKey() {
		keyPair = newKeyPair();
	}

	private static KeyPair newKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject data = request.optJSONObject("data");
			Call call = new Call(request.getString("service"), data == null ? new JSONObject() : data, request.optString("ver"));
			calls.add(call);
			Handler handler = handlers.get(call.service);
			answer = (handler != null ? handler.serve(call) : fail(NO_SERVICE, "服务不存在")).toString();
		} catch (JSONException e) {
			answer = "{\"code\":" + BAD_PARAMS + ",\"msg\":\"请求参数错误\",\"data\":{}}";
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
