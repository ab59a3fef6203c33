package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.Log;
import com.arcsoft.coreapi.sdk.CoreCloudAPI;
import com.arcsoft.coreapi.sdk.CoreCloudDef;

/**
 * Creates an account, with its phone number when one is given. On success the result carries the
 * new account's info, unified id and token.
 */
class RegisterAccountTask {
    private final String account;
    private final String password;
    private final String phoneNumber;

    public RegisterAccountTask(String account, String password, String phoneNumber) {
        this.account = account;
        this.password = password;
        this.phoneNumber = phoneNumber;
    }

    public RegisterResult register() {
        Log.d("REGISTERACCOUNTTASK", String.format("Register start, account=[%s], phone=[%s]", account, phoneNumber));
        RegisterResult result = new RegisterResult();
        CoreCloudDef.CoreAccountInfo info = new CoreCloudDef.CoreAccountInfo();
        int ret = CoreCloudAPI.getInstance().register(account, password, phoneNumber, info);
        result.setCode(ret);
        result.setAccount(account);
        result.setPassword(password);
        if (ret == 0) {
            result.setAccountInfo(info);
        }
        Log.d("REGISTERACCOUNTTASK", String.format("Register end, ret=[%s]", ret));
        return result;
    }
}
