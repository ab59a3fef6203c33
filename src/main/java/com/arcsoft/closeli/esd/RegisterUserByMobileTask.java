/*
 * Registers a user for a mobile number through one blocking LeCam call, passing the current time
 * in milliseconds as a string. The reply is parsed into a Register3rdAccountByMobileResult.
 */
package com.arcsoft.closeli.esd;

import android.util.Log;

import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.Ret_CourseInfo;

public class RegisterUserByMobileTask {
    private final String mobile;

    public RegisterUserByMobileTask(String mobile) {
        this.mobile = mobile;
    }

    public Register3rdAccountByMobileResult start() {
        Ret_CourseInfo info = LeCam.OpenRegUserByMobile(mobile, String.valueOf(System.currentTimeMillis()));
        // Logs both the return code and the raw sData payload.
        Log.d("REGISTERUSERBYMOBILETASK", String.format("register user by mobile result, code=[%s], sData=[%s]", info.ret, info.sData));
        return Register3rdAccountByMobileResult.parse(info);
    }
}
