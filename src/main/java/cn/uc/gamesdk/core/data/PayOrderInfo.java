/*
 * A mutable holder for one carrier billing order's settings, filled through setters and read by
 * the request code. Phone credit recharge and game billing share the class. The game billing login
 * step writes loginName and payKey back into the same object, so later readers see the values from
 * the server. Some fields have only a getter or only a setter here.
 */
package cn.uc.gamesdk.core.data;

/**
 * 移动计费的订单信息：话费充值（KulManager、CmccClient）和game计费（GamePayRequest）共用
 */
public class PayOrderInfo {
	// 话费充值的计费点和请求参数
	private String productId;
	private String contentId;
	private String channelId;
	private String deviceId;
	private int connectTimeout;
	private int readTimeout;

	// game计费
	private int delayDown;
	// 延迟登陆时间（秒）
	private int delayLogin;
	private String loginUrl;
	private String downUrl;
	private String referUrl;
	private String ua;
	/**
	 * The IMSI is also the suffix of the storage key in DataManager, so changing it changes where
	 * saved login data is looked up.
	 */
	private String imsi;
	/**
	 * payKey and loginName are either restored from storage or filled by a successful game billing
	 * login, and both are sent with the pay request.
	 */
	private String payKey;
	private String loginName;

	public String getProductId() {
		return productId;
	}

	public String getContentId() {
		return contentId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setDelayDown(int delayDown) {
		this.delayDown = delayDown;
	}

	/** 登陆前的延迟时间（秒） */
	public int getDelaySeconds() {
		// Returns the value set through setDelayLogin, not delayDown. GamePayRequest multiplies it
		// by 1000 to get milliseconds.
		return delayLogin;
	}

	public void setDelayLogin(int delayLogin) {
		this.delayLogin = delayLogin;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getReferUrl() {
		return referUrl;
	}

	public void setReferUrl(String referUrl) {
		this.referUrl = referUrl;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getPayKey() {
		return payKey;
	}

	public void setPayKey(String payKey) {
		this.payKey = payKey;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
}
