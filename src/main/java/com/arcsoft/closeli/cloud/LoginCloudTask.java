/*
 * Signs in to the cloud account service and packs the outcome into a LoginCloudResult. A null or
 * empty token selects login by account and password. Any other token is set on the SDK and
 * exchanged for account details, which are copied field by field into the same account-info object
 * that the password path fills. Either way the result carries the SDK return code, the account,
 * that account info and the password.
 */
package com.arcsoft.closeli.cloud;

import android.text.TextUtils;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.utils.LocaleUtils;
import com.arcsoft.coreapi.sdk.CoreCloudAPI;
import com.arcsoft.coreapi.sdk.CoreCloudDef;

class LoginCloudTask {
    private final String account;
    private final String password;
    private final String token;
    private final int loginType;

    public LoginCloudTask(String account, String password, String token, int loginType) {
        this.account = account;
        this.password = password;
        this.token = token;
        this.loginType = loginType;
    }

    public LoginCloudResult login() {
        final String TAG = "LOGINCLOUDTASK";
        int ret = -1;
        CoreCloudDef.CoreAccountInfo accountInfo = new CoreCloudDef.CoreAccountInfo();

        if (TextUtils.isEmpty(token)) {
            CoreCloudDef.CoreLoginParam loginParam = new CoreCloudDef.CoreLoginParam();
            loginParam.szEmail = account;
            loginParam.szPassword = password;
            // A negative loginType leaves nLoginType at the param object's own default, so a
            // caller can pass a negative value to skip setting it.
            if (loginType >= 0) {
                loginParam.nLoginType = loginType;
            }

            Log.d(TAG, String.format("LoginCloud, account=[%s]", account));

            ret = CoreCloudAPI.getInstance().login(loginParam, accountInfo);

            Log.d(TAG, String.format("LoginCloud, ret=[%s]", ret));
        } else {
            CoreCloudDef.CoreAccessTokenResultParam result = new CoreCloudDef.CoreAccessTokenResultParam();

            Log.d(TAG, String.format("LoginCloud with token, account=[%s]", this.account));

            // accessToken takes no token argument, so the token has to be set on the SDK before
            // that call.
            CoreCloudAPI.getInstance().setAccessToken(token);
            ret = CoreCloudAPI.getInstance().accessToken(LocaleUtils.getLocale(), P2pManager.getInstance().getSelfResouceId(), result);

            Log.d(TAG, String.format("LoginCloud with token, ret=[%s]", ret));

            // These fields are copied whatever ret holds, so callers must check the result code
            // before they trust the account info.
            accountInfo.szEmail = result.szEmail;
            // The product id is numeric in the token result but a string in the account info, so
            // it is converted here.
            accountInfo.szProductID = String.valueOf(result.ulProductID);
            accountInfo.szToken = this.token;
            accountInfo.szUserName = result.szUserName;
            accountInfo.szUnifiedId = result.szUnifiedId;
            accountInfo.ulUserID = result.ulUserID;
            accountInfo.nSubscribe = result.nSubscribe;
            accountInfo.szMobile = result.szMobile;
            accountInfo.szShortToken = result.szShortToken;

            // The token itself is never logged, only whether one was returned
            Log.d(TAG, String.format("LoginCloud with token, shortToken=[%s]",
                    TextUtils.isEmpty(accountInfo.szShortToken) ? "" : "***"));
        }

        LoginCloudResult loginResult = new LoginCloudResult(ret, account, accountInfo, password);

        return loginResult;
    }
}
