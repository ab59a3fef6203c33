/*
 * Requests an access token for a mobile number in one blocking LeCam call and turns the reply into
 * a GetAccessTokenByMobileResult.
 */
package com.arcsoft.closeli.esd;

import android.util.Log;

import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.Ret_CourseInfo;

public class GetAccessTokenTask {
    private final String mobile;
    private final boolean mobileFlag;

    public GetAccessTokenTask(String mobile,  boolean mobileFlag) {
        this.mobile = mobile;
        this.mobileFlag = mobileFlag;
    }

    public GetAccessTokenByMobileResult start() {
        // The current time in milliseconds is passed as a string, and mobileFlag is passed through
        // unchanged.
        Ret_CourseInfo info = LeCam.OpenGetAccessToken(mobile, String.valueOf(System.currentTimeMillis()), mobileFlag);
        // the response data carries the access token, so only the code is logged
        Log.d("GETACCESSTOKENTASK", String.format("get access token result, code=[%s]", info.ret));

        return GetAccessTokenByMobileResult.parse(info);
    }
}
