/*
 * Encrypts text with a server RSA public key that is fetched on first use and cached in a volatile
 * static shared by all threads. encrypt reads the cache once, calls refreshKey when it is empty,
 * and fails if no key can be fetched. refreshKey is synchronized, so concurrent fetches run one
 * after another and the last one to succeed replaces the cache. The fmt number picks the padding
 * scheme, and the ciphertext comes back as Base64 without line breaks.
 */
package cn.uc.gamesdk.core.util.crypto;

import android.util.Base64;

import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.base.LoginConstants;
import cn.uc.gamesdk.core.log.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用SDK服务器的RSA公钥加密（公钥由服务 ucid.security.publicKey 取得，data.key 为 Base64 的 X.509 公钥）。<br>
 * 格式1：RSA/ECB/PKCS1Padding；格式2：RSA/ECB/OAEPWithSHA-1AndMGF1Padding。密文为 Base64。
 */
public class CryptoUtil {
	private static final String TAG = "CryptoUtil";
	public static final String KEY_SERVICE = "ucid.security.publicKey";

	private static volatile PublicKey publicKey = null;

	private static String transformation(int fmt) {
		switch (fmt) {
		case 1:
			return "RSA/ECB/PKCS1Padding";
		case 2:
			return "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
		default:
			// Any format other than 1 or 2 fails before a Cipher is created.
			throw new IllegalArgumentException("未知的加密格式 " + fmt);
		}
	}

	/**
	 * 加密，没有公钥时先向服务器取
	 */
	public static String encrypt(int fmt, String plain) throws Exception {
		// Reading the field into a local means one call uses one key, even if refreshKey replaces
		// it meanwhile.
		PublicKey key = publicKey;
		if (key == null) {
			if (!refreshKey()) {
				throw new Exception("取不到服务器公钥");
			}
			key = publicKey;
		}
		Cipher cipher = Cipher.getInstance(transformation(fmt));
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Plain text is encoded as UTF-8 before encryption; NO_WRAP keeps the Base64 on one line.
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * 向服务器重新取公钥，取到返回 true
	 */
	public static synchronized boolean refreshKey() {
		ApiResult result = ApiClient.call(null, KEY_SERVICE, "{}", LoginConstants.VERSION);
		// On failure the cached key is left unchanged, and the caller learns of it only through
		// the false return.
		if (!result.isSuccess()) {
			Logger.log(TAG, "refreshKey", "取公钥失败 " + result.getCode() + " " + result.getMessage());
			return false;
		}
		try {
			// A missing key field, bad Base64 or bytes that are not an X.509 RSA key all end in
			// the catch, again leaving the old key in place.
			byte[] encoded = Base64.decode(result.getData().getString("key"), Base64.DEFAULT);
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
			return true;
		} catch (Exception e) {
			Logger.report(TAG, "refreshKey", "INNER", "公钥格式错误", e, 2, LoginConstants.LOG_SOURCE);
			return false;
		}
	}
}
