package sdkserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the SDK server's signing services that the H5 bridge calls (format: see SdkServer). Each
 * business (or page domain) has its own secret per key version, made at random on first use, kept in memory.
 * <ul>
 * <li>ucid.data.sign: {data, business, ver, mode} -> {sign: hex HMAC of data}</li>
 * <li>ucid.data.verifySign: {data, sign, business, ver, mode} -> {valid: whether sign is that HMAC}</li>
 * </ul>
 * mode is "md5" (HmacMD5, the default) or "sha256" (HmacSHA256); another mode, or no data or business,
 * answers 10.
 */
public class BridgeServices {
	private final Map<String, byte[]> secrets = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	BridgeServices(SdkServer server) {
		server.handle("ucid.data.sign", call -> {
			String sign = sign(call.data);
			return sign == null ? bad() : SdkServer.ok(new JSONObject().put("sign", sign));
		});
		server.handle("ucid.data.verifySign", call -> {
			String sign = sign(call.data);
			return sign == null ? bad() : SdkServer.ok(new JSONObject().put("valid", MessageDigest.isEqual(
					sign.getBytes(StandardCharsets.UTF_8), call.data.optString("sign").getBytes(StandardCharsets.UTF_8))));
		});
	}

	private static JSONObject bad() throws Exception {
		return SdkServer.fail(SdkServer.BAD_PARAMS, "签名参数错误");
	}

	/** The hex HMAC of data with the business's secret, or null for bad parameters. */
	private String sign(JSONObject data) throws Exception {
		String mode = data.optString("mode", "md5");
		String algorithm = mode.equals("md5") ? "HmacMD5" : mode.equals("sha256") ? "HmacSHA256" : null;
		if (algorithm == null || !data.has("data") || data.optString("business").isEmpty()) {
			return null;
		}
		byte[] secret = secrets.computeIfAbsent(data.optString("business") + "/" + data.optString("ver", "1"), k -> {
			byte[] b = new byte[32];
			random.nextBytes(b);
			return b;
		});
		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(secret, algorithm));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(data.getString("data").getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
