package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.Log;
import com.arcsoft.coreapi.sdk.CoreCloudAPI;

/**
 * Asks the cloud to send a captcha of the given type to a phone number.
 */
class GetCaptchaTask {
    private final String phoneNumber;
    private final int captchaType;

    public GetCaptchaTask(String phoneNumber, int captchaType) {
        this.phoneNumber = phoneNumber;
        this.captchaType = captchaType;
    }

    public int getCaptcha() {
        int ret = CoreCloudAPI.getInstance().getCaptcha(phoneNumber, captchaType);
        Log.d("GETCAPTCHATASK", String.format("Get captcha end, phone=[%s], type=[%s], ret=[%s]", phoneNumber, captchaType, ret));
        return ret;
    }
}
