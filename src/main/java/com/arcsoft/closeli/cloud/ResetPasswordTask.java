package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.Log;
import com.arcsoft.coreapi.sdk.CoreCloudAPI;

/**
 * Sets a new password for the account of a phone number, with the captcha sent to that phone.
 */
class ResetPasswordTask {
    private final String phoneNumber;
    private final String password;
    private final String captcha;

    public ResetPasswordTask(String phoneNumber, String password, String captcha) {
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.captcha = captcha;
    }

    public int resetPassword() {
        int ret = CoreCloudAPI.getInstance().resetPassword(phoneNumber, password, captcha);
        Log.d("RESETPASSWORDTASK", String.format("Reset password end, phone=[%s], ret=[%s]", phoneNumber, ret));
        return ret;
    }
}
