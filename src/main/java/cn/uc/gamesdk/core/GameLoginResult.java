/*
 * Plain holder for a result code and a session id.
 */
package cn.uc.gamesdk.core;

/**
 * 游戏老账号登录时游戏返回的结果。
 */
public class GameLoginResult {
    private int code;
    private String sid;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
