/*
 * Extends the login result with a token and an ignore flag that defaults to false.
 */
package com.arcsoft.closeli.p2p;

import com.arcsoft.closeli.model.LoginResult;

public class LoginP2pResult extends LoginResult {
    private String token;
    private boolean ignoreResult = false;

    public LoginP2pResult(int code, String account) {
        super(code, account);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setIgnoreResult(boolean ignoreResult) {
        this.ignoreResult = ignoreResult;
    }

    public boolean isIgnoreResult() {
        return ignoreResult;
    }

    /**
     * The copy keeps only the code and the account, dropping both the token and the ignore flag.
     */
    public LoginResult toLoginResult() {
        return new LoginResult(getCode(), getAccount());
    }
}
