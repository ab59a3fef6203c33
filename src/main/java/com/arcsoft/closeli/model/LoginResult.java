/*
 * Pairs a login result code with the account name it applies to; setters can change either field
 * later.
 */
package com.arcsoft.closeli.model;

public class LoginResult {
    private int code;
    private String account;

    public LoginResult(int code, String account) {
        this.code = code;
        this.account = account;
    }

    public void setCode(int newCode) {
        code = newCode;
    }

    public int getCode() {
        return code;
    }

    public void setAccount(String newAccount) {
        account = newAccount;
    }

    public String getAccount() {
        return account;
    }
}
