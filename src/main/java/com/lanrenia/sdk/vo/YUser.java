/*
 * Holds a token, userCode, mobile and register flag with plain accessors and no checks.
 */
package com.lanrenia.sdk.vo;

public class YUser {
    private String token;
    private String userCode;
    private String mobile;
    /**
     * YUtils treats any YUser passed with code 1 or 8 as a successful sign-in, whatever these
     * fields hold.
     */
    private boolean register;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }
}
