/*
 * Extends LoginResult with the password that was used and the CoreAccountInfo returned by the
 * cloud login. Each account getter reads one field of that info and returns null when no info was
 * supplied.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.model.LoginResult;
import com.arcsoft.coreapi.sdk.CoreCloudDef;

public class LoginCloudResult extends LoginResult {

    private CoreCloudDef.CoreAccountInfo accountInfo;
    private String password;

    public LoginCloudResult(
            int result, String account, CoreCloudDef.CoreAccountInfo info, String pwd) {

        super(result, account);
        password = pwd;
        accountInfo = info;
    }

    public String getUnifiedId() {
        if (accountInfo != null) {
            return accountInfo.szUnifiedId;
        } else {
            return null;
        }
    }

    public String getEmail() {
        if (accountInfo != null) {
            return accountInfo.szEmail;
        } else {
            return null;
        }
    }

    public String getPhoneNumber() {
        if (accountInfo != null) {
            return accountInfo.szMobile;
        } else {
            return null;
        }
    }
    
    public String getToken() {
        if (accountInfo != null) {
            return accountInfo.szToken;
        } else {
            return null;
        }
    }
    
    public String getShortToken() {
        if (accountInfo != null) {
            return accountInfo.szShortToken;
        } else {
            return null;
        }
    }

    /**
     * Returns the password exactly as passed to the constructor; it is not taken from the account
     * info.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Drops the account info and password and keeps only the code and account name in a plain
     * LoginResult.
     */
    public LoginResult toLoginResult() {
        return new LoginResult(getCode(), getAccount());
    }
}
