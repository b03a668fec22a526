/*
 * Carries the inputs of one login attempt as mutable fields: account and password with their type
 * codes, optional captcha, SMS code and ticket, where the attempt comes from, and flags for
 * remembering the password and logging in automatically.
 */
package cn.uc.gamesdk.global;

/**
 * 一次登录的输入
 */
public class LoginVo {
	private String account;
	/**
	 * Holds either plain or already-encrypted text depending on securityType, so it must always be
	 * read together with that field.
	 */
	private String password;
	/** 0 UC账号，1 游戏账号，3 手机号 */
	private int accountType;
	private boolean rememberPwd;
	/** 0 明文密码（发送前RSA加密），1 已加密密码 */
	private int securityType;
	/**
	 * Captcha, SMS code and ticket stay null until a setter fills them.
	 */
	private String captcha;
	private String smsCode;
	private String ticket;
	/** 2 后台登录 */
	private int loginFrom;
	private boolean autoLogin;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public boolean isRememberPwd() {
		return rememberPwd;
	}

	public void setRememberPwd(boolean rememberPwd) {
		this.rememberPwd = rememberPwd;
	}

	public int getSecurityType() {
		return securityType;
	}

	public void setSecurityType(int securityType) {
		this.securityType = securityType;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public int getLoginFrom() {
		return loginFrom;
	}

	public void setLoginFrom(int loginFrom) {
		this.loginFrom = loginFrom;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
