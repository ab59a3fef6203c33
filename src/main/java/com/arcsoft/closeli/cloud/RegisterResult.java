/*
 * Holds the outcome of an account registration: a result code, the account and password used, the
 * account details from the cloud SDK, and a logged-in flag. Every field is filled through setters
 * after the no-argument constructor. The getters for unified id, email, phone, token and short
 * token read from the stored account info. They return null until setAccountInfo has been given a
 * non-null object.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.coreapi.sdk.CoreCloudDef;

public final class RegisterResult {
    private int code;
    private String account;
    private String password;
    private CoreCloudDef.CoreAccountInfo accountInfo;
    /**
     * Defaults to false and changes only through setLoggedIn; it is never derived from code or
     * accountInfo.
     */
    private boolean loggedIn = false;

    public RegisterResult() {

    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setAccountInfo(CoreCloudDef.CoreAccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getUnifiedId() {
        if (accountInfo != null) {
            return accountInfo.szUnifiedId;
        }
        return null;
    }

    public String getEmail() {
        if (accountInfo != null) {
            return accountInfo.szEmail;
        }
        return null;
    }

    public String getPhoneNumber() {
        if (accountInfo != null) {
            return accountInfo.szMobile;
        }
        return null;
    }

    public String getToken() {
        if (accountInfo != null) {
            return accountInfo.szToken;
        }
        return null;
    }

    public String getShortToken() {
        if (accountInfo != null) {
            return accountInfo.szShortToken;
        }
        return null;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

}
