/*
 * Value object for a registration form. The constructor sets the account, password and
 * random-password flag, while email and captcha keep their empty defaults because nothing here
 * sets them.
 */
package cn.uc.gamesdk.core.base.model;

/**
 * 注册页面输入的数据。账号为空时由服务器分配（以ucid为账号）。
 */
public class RegisterData {
    private String account = "";
    private String password = "";
    private String email = "";
    private String captcha = "";
    private boolean randomPassword = false;

    public RegisterData(String account, String password, boolean randomPassword) {
        // Passing null replaces the empty-string defaults with null.
        this.account = account;
        this.password = password;
        this.randomPassword = randomPassword;
    }

    public String getAccount() {
        return account;
    }

    /**
     * 未加密的密码，注册时由它生成RSA密文。
     */
    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public String getCaptcha() {
        return captcha;
    }

    public boolean isRandomPassword() {
        return randomPassword;
    }
}
