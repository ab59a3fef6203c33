/*
 * Holds one cloud account's identity and credentials: account name, email, phone, password,
 * unified id and both tokens. Either parse overload fills all seven fields at once from a login or
 * registration result. The setters change single fields afterwards.
 */
package com.arcsoft.closeli.model;

import com.arcsoft.closeli.cloud.LoginCloudResult;
import com.arcsoft.closeli.cloud.RegisterResult;

public class AccountInfo {
    private String account;
    private String email;
    private String phoneNumber;
    private String password;
    private String unifiedId;
    private String token;
    private String shortToken;

    /**
     * Copies every field from the result and overwrites earlier values, even with nulls. A null
     * result leaves the object unchanged.
     */
    public void parse(LoginCloudResult loginResult) {
        if (loginResult != null) {
            this.account = loginResult.getAccount();
            this.email = loginResult.getEmail();
            this.phoneNumber = loginResult.getPhoneNumber();
            this.password = loginResult.getPassword();
            this.unifiedId = loginResult.getUnifiedId();
            this.token = loginResult.getToken();
            this.shortToken = loginResult.getShortToken();
        }
    }

    /**
     * Copies field for field, as the login overload does, but from a registration result. A null
     * argument is ignored.
     */
    public void parse(RegisterResult registerResult) {
        if (registerResult != null) {
            this.account = registerResult.getAccount();
            this.email = registerResult.getEmail();
            this.phoneNumber = registerResult.getPhoneNumber();
            this.password = registerResult.getPassword();
            this.unifiedId = registerResult.getUnifiedId();
            this.token = registerResult.getToken();
            this.shortToken = registerResult.getShortToken();
        }
    }

    public void setAccount(String newAccount) {
        account = newAccount;
    }

    public String getAccount() {
        return account;
    }

    public void setEmail(String newEmail) {
        email = newEmail;
    }

    public String getEmail() {
        return email;
    }

    public void setPhoneNumber(String newPhoneNumber) {
        phoneNumber = newPhoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPassword(String newPassword) {
        password = newPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setUnifiedId(String newUnifiedId) {
        unifiedId = newUnifiedId;
    }

    public String getUnifiedId() {
        return unifiedId;
    }

    public void setToken(String newToken) {
        token = newToken;
    }

    public String getToken() {
        return token;
    }

    public void setShortToken(String newShortToken) {
        shortToken = newShortToken;
    }

    public String getShortToken() {
        return shortToken;
    }
}
