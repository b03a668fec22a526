package sdkserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK server's account services (format: see SdkServer), for tests and the start only.
 * Accounts, sids, captchas, SMS codes and tickets are held in memory; every answer is computed from them.
 * <ul>
 * <li>ucid.user.register {account?, password (fmt 1), device} -> {sid, timeout, ucid, gameName, isAlpha};
 * 133 when the password can't be decrypted, 103 when the account exists</li>
 * <li>ucid.user.login {account (name or ucid), password (fmt 1, or fmt 2 after a change), captcha?} -> {ucid, gameName, nickName, sid,
 * timeout, isAlpha, isCheckCaptcha[, openTestGame]}; 102 no such account, 101 wrong password, 133 can't
 * decrypt. From {@link #CAPTCHA_AFTER} failures on, the account needs a captcha: 12 when it is missing or
 * wrong (each captcha is good for one try), 13 when none was fetched</li>
 * <li>auth.captcha.getCaptcha {account} -> {image: PNG in Base64 showing a new 4-letter code}</li>
 * <li>ucid.user.refreshLogin {sid} -> {sid, timeout} (a new sid replaces the old); 130 when the sid is
 * unknown or past its timeout</li>
 * <li>auth.captcha.sendSmsCode {phone} -> {}: a 6-digit code for the phone; 10 for a malformed phone</li>
 * <li>ucid.user.smsCodeLogin {account (phone), smsCode} -> login data and a new ticket; the phone's account
 * is made on first login; 121 for a wrong code</li>
 * <li>ucid.user.ticketLogin {account (phone), ticket} -> login data; 140 for an unknown ticket</li>
 * <li>ucid.bind.verify {sid (a sid of the game's own account server, see {@link #gameSid})} -> login data
 * and the random password of the UC account made for that game account (first time only); 130 unknown</li>
 * <li>ucid.user.ucidHistory {device} -> {uids: [{ucid, password}]}: accounts registered on that device,
 * with the password they were registered with while it is unchanged</li>
 * <li>ucid.user.verifyAlpha {sid, account} -> {} when the account may play the alpha; 151 otherwise</li>
 * <li>ucid.user.changePassword {sid, oldPassword (fmt 1), newPassword (fmt 2)} -> {sid, timeout}; 101 wrong
 * old password, 130 bad sid, 133 can't decrypt</li>
 * </ul>
 */
public class AccountServices {
	public static final int CAPTCHA_AFTER = 3;
	private static final String GAME_NAME = "魔法王座";

	/** One account. */
	public static final class Account {
		public final int ucid;
		public final String name;
		public volatile String password;
		final String registeredPassword;
		volatile int failures;
		volatile String captcha;

		Account(int ucid, String name, String password) {
			this.ucid = ucid;
			this.name = name;
			this.password = password;
			this.registeredPassword = password;
		}
	}

	private final SdkServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/** sid -> {ucid, expiry time} */
	private final Map<String, long[]> sids = new ConcurrentHashMap<>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	private final Map<String, String> tickets = new ConcurrentHashMap<>();
	private final Map<String, String> gameSids = new ConcurrentHashMap<>();
	private final Map<String, List<Integer>> devices = new ConcurrentHashMap<>();
	private final Set<Integer> alphaPlayers = ConcurrentHashMap.newKeySet();
	private int nextUcid = 100001;
	/** Seconds a new sid lives. */
	public volatile int timeout = 3600;
	/** When true, only the accounts {@link #allowAlpha} let in may play (others get isAlpha 1). */
	public volatile boolean alphaTest = false;
	/** The game's open-test status: "A" open, anything else not open yet. */
	public volatile String openStatus = "A";

	AccountServices(SdkServer server) {
		this.server = server;
		server.handle("ucid.user.register", this::register);
		server.handle("ucid.user.login", this::login);
		server.handle("auth.captcha.getCaptcha", this::captcha);
		server.handle("ucid.user.refreshLogin", this::refresh);
		server.handle("auth.captcha.sendSmsCode", this::sendSmsCode);
		server.handle("ucid.user.smsCodeLogin", this::smsCodeLogin);
		server.handle("ucid.user.ticketLogin", this::ticketLogin);
		server.handle("ucid.bind.verify", this::bindVerify);
		server.handle("ucid.user.ucidHistory", this::history);
		server.handle("ucid.user.verifyAlpha", this::verifyAlpha);
		server.handle("ucid.user.changePassword", this::changePassword);
	}

	/** Makes an account (as registered elsewhere). */
	public synchronized Account add(String name, String password) {
		Account account = new Account(nextUcid++, name == null || name.isEmpty() ? null : name, password);
		accounts.put(account.name == null ? String.valueOf(account.ucid) : account.name, account);
		return account;
	}

	public Account find(String nameOrUcid) {
		for (Account account : accounts.values()) {
			if (nameOrUcid.equals(account.name) || nameOrUcid.equals(String.valueOf(account.ucid))) {
				return account;
			}
		}
		return null;
	}

	/** The account a sid belongs to, null when the sid is unknown or timed out. */
	public Account session(String sid) {
		long[] entry = sids.get(sid);
		if (entry == null || entry[1] < System.currentTimeMillis()) {
			return null;
		}
		for (Account account : accounts.values()) {
			if (account.ucid == entry[0]) {
				return account;
			}
		}
		return null;
	}

	/** Drops a sid, as when it times out on the server. */
	public void dropSid(String sid) {
		sids.remove(sid);
	}

	public String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The code the last captcha image of an account shows. */
	public String captchaCode(String account) {
		Account a = find(account);
		return a == null ? null : a.captcha;
	}

	/** A sid of the game's own account server for one of its accounts. */
	public String gameSid(String gameAccount) {
		String sid = "g" + Long.toHexString(random.nextLong());
		gameSids.put(sid, gameAccount);
		return sid;
	}

	public void allowAlpha(String account) {
		alphaPlayers.add(find(account).ucid);
	}

	private String newSid(Account account) {
		String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		// timeout * 1000L is worked out as a long, so 3600 s gives an expiry 3,600,000 ms ahead
		// with no int overflow.
		sids.put(sid, new long[] { account.ucid, System.currentTimeMillis() + timeout * 1000L });
		return sid;
	}

	private JSONObject loginData(Account account) throws JSONException {
		JSONObject data = new JSONObject().put("ucid", account.ucid).put("gameName", GAME_NAME)
				.put("nickName", account.name == null ? "" : account.name).put("sid", newSid(account))
				.put("timeout", timeout).put("isAlpha", alphaTest && !alphaPlayers.contains(account.ucid) ? 1 : 0);
		if (!"A".equals(openStatus)) {
			data.put("openTestGame", new JSONObject().put("status", openStatus).put("message", "游戏尚未开放"));
		}
		return data;
	}

	private static JSONObject fail(int code, String msg, JSONObject data) throws JSONException {
		return SdkServer.fail(code, msg).put("data", data);
	}

	private JSONObject register(SdkServer.Call call) throws JSONException {
		String password;
		try {
			password = server.decrypt(1, call.data.optString("password"));
		} catch (GeneralSecurityException e) {
			return SdkServer.fail(SdkServer.CANNOT_DECRYPT, "解密失败");
		}
		String name = call.data.optString("account");
		if (!name.isEmpty() && find(name) != null) {
			return SdkServer.fail(103, "账号已存在");
		}
		Account account = add(name, password);
		devices.computeIfAbsent(call.data.optString("device"), d -> new ArrayList<>()).add(account.ucid);
		JSONObject data = loginData(account);
		data.remove("nickName");
		return SdkServer.ok(data);
	}

	private JSONObject login(SdkServer.Call call) throws JSONException {
		Account account = find(call.data.optString("account"));
		if (account == null) {
			return SdkServer.fail(102, "账号不存在");
		}
		String captcha = call.data.optString("captcha");
		// Once an account has 3 failed passwords, every try uses up the fetched captcha. A captcha
		// sent when none is held gives 13, and an empty or wrong one gives 12. Captcha errors do
		// not add to failures.
		if (account.failures >= CAPTCHA_AFTER) {
			String expected = account.captcha;
			account.captcha = null;
			JSONObject needCaptcha = new JSONObject().put("isCheckCaptcha", 1);
			if (!captcha.isEmpty() && expected == null) {
				return fail(13, "验证码已失效，请重新获取", needCaptcha);
			}
			if (expected == null || !captcha.equalsIgnoreCase(expected)) {
				return fail(12, "请输入正确的验证码", needCaptcha);
			}
		}
		String password;
		try {
			password = server.decrypt(1, call.data.optString("password"));
		} catch (GeneralSecurityException e) {
			try {
				// a changed password is stored, and sent back, as the format 2 ciphertext of changePassword
				password = server.decrypt(2, call.data.optString("password"));
			} catch (GeneralSecurityException e2) {
				return SdkServer.fail(SdkServer.CANNOT_DECRYPT, "解密失败");
			}
		}
		if (!password.equals(account.password)) {
			// The third wrong password already answers isCheckCaptcha 1, so the client fetches a
			// captcha before its next try. Only a correct password resets failures to 0.
			account.failures++;
			return fail(101, "密码错误",
					new JSONObject().put("isCheckCaptcha", account.failures >= CAPTCHA_AFTER ? 1 : 0));
		}
		account.failures = 0;
		return SdkServer.ok(loginData(account).put("isCheckCaptcha", 0));
	}

	private JSONObject captcha(SdkServer.Call call) throws Exception {
		Account account = find(call.data.optString("account"));
		if (account == null) {
			return SdkServer.fail(102, "账号不存在");
		}
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append("ABCDEFGHJKLMNPQRSTUVWXYZ".charAt(random.nextInt(24)));
		}
		account.captcha = code.toString();
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
		g.drawString(account.captcha, 14, 29);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return SdkServer.ok(new JSONObject().put("image", Base64.getEncoder().encodeToString(png.toByteArray())));
	}

	private JSONObject refresh(SdkServer.Call call) throws JSONException {
		String sid = call.data.optString("sid");
		Account account = session(sid);
		if (account == null) {
			return SdkServer.fail(SdkServer.SID_INVALID, "sid无效");
		}
		sids.remove(sid);
		return SdkServer.ok(new JSONObject().put("sid", newSid(account)).put("timeout", timeout));
	}

	private JSONObject sendSmsCode(SdkServer.Call call) throws JSONException {
		String phone = call.data.optString("phone");
		if (!phone.matches("1\\d{10}")) {
			return SdkServer.fail(SdkServer.BAD_PARAMS, "请输入正确的手机号");
		}
		// %06d pads the code to six digits, so 4217 becomes 004217. A new request replaces the
		// phone's earlier code.
		smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return SdkServer.ok(new JSONObject());
	}

	private Account phoneAccount(String phone) {
		Account account = find(phone);
		return account != null ? account : add(phone, Long.toHexString(random.nextLong()));
	}

	private JSONObject smsCodeLogin(SdkServer.Call call) throws JSONException {
		String phone = call.data.optString("account");
		String code = smsCodes.get(phone);
		if (code == null || !code.equals(call.data.optString("smsCode"))) {
			return SdkServer.fail(121, "短信验证码错误");
		}
		smsCodes.remove(phone);
		String ticket = Long.toHexString(random.nextLong());
		tickets.put(phone, ticket);
		return SdkServer.ok(loginData(phoneAccount(phone)).put("ticket", ticket));
	}

	private JSONObject ticketLogin(SdkServer.Call call) throws JSONException {
		String phone = call.data.optString("account");
		String ticket = call.data.optString("ticket");
		if (ticket.isEmpty() || !ticket.equals(tickets.get(phone))) {
			return SdkServer.fail(140, "登录凭证已失效，请用短信验证码登录");
		}
		return SdkServer.ok(loginData(phoneAccount(phone)));
	}

	private JSONObject bindVerify(SdkServer.Call call) throws JSONException {
		String gameAccount = gameSids.get(call.data.optString("sid"));
		if (gameAccount == null) {
			return SdkServer.fail(SdkServer.SID_INVALID, "sid无效");
		}
		String bound = "game:" + gameAccount;
		// A game account that is already bound gets an empty password back; only its first verify
		// returns the new random one.
		String password = "";
		Account account = find(bound);
		if (account == null) {
			password = Long.toHexString(random.nextLong()).substring(0, 8);
			account = add(bound, password);
		}
		return SdkServer.ok(loginData(account).put("password", password));
	}

	private JSONObject history(SdkServer.Call call) throws JSONException {
		JSONArray uids = new JSONArray();
		for (int ucid : devices.getOrDefault(call.data.optString("device"), new ArrayList<>())) {
			Account account = find(String.valueOf(ucid));
			// A password changed since registration is sent back empty, so history never returns a
			// changed password.
			boolean unchanged = account.password.equals(account.registeredPassword);
			uids.put(new JSONObject().put("ucid", String.valueOf(ucid)).put("password",
					unchanged ? account.password : ""));
		}
		return SdkServer.ok(new JSONObject().put("uids", uids));
	}

	private JSONObject verifyAlpha(SdkServer.Call call) throws JSONException {
		Account account = session(call.data.optString("sid"));
		if (account == null) {
			return SdkServer.fail(SdkServer.SID_INVALID, "sid无效");
		}
		if (!alphaPlayers.contains(account.ucid)) {
			return SdkServer.fail(151, "没有内测资格");
		}
		return SdkServer.ok(new JSONObject());
	}

	private JSONObject changePassword(SdkServer.Call call) throws JSONException {
		String sid = call.data.optString("sid");
		Account account = session(sid);
		if (account == null) {
			return SdkServer.fail(SdkServer.SID_INVALID, "sid无效");
		}
		String oldPassword;
		String newPassword;
		try {
			oldPassword = server.decrypt(1, call.data.optString("oldPassword"));
			newPassword = server.decrypt(2, call.data.optString("newPassword"));
		} catch (GeneralSecurityException e) {
			return SdkServer.fail(SdkServer.CANNOT_DECRYPT, "解密失败");
		}
		if (!oldPassword.equals(account.password)) {
			return SdkServer.fail(101, "原密码错误");
		}
		if (newPassword.length() < 6) {
			return SdkServer.fail(SdkServer.BAD_PARAMS, "密码要求6~20位之间");
		}
		account.password = newPassword;
		sids.remove(sid);
		return SdkServer.ok(new JSONObject().put("sid", newSid(account)).put("timeout", timeout));
	}
}
