/*
 * Holds the outcome of an access-token request. parse keeps the ESD return code from
 * Ret_CourseInfo and, when sData is non-empty JSON, reads accessToken and userId from it.
 */
package com.arcsoft.closeli.esd;

import android.text.TextUtils;

import com.arcsoft.closeli.Log;
import com.arcsoft.esd.Ret_CourseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccessTokenByMobileResult {
    private int code;
    private String accessToken;
    private String userId;

    public GetAccessTokenByMobileResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public static GetAccessTokenByMobileResult parse(Ret_CourseInfo info) {
        // The code is kept even when sData is empty or malformed, so check getCode first.
        // accessToken and userId stay null in that case.
        GetAccessTokenByMobileResult r = new GetAccessTokenByMobileResult(info.ret);
        if (TextUtils.isEmpty(info.sData)) {
            return r;
        }

        try {
            JSONObject jSon = new JSONObject(info.sData);
            if (jSon != null) {
                // For a key that is absent, optString returns an empty string, not null.
                r.accessToken = jSon.optString("accessToken");
                r.userId = jSon.optString("userId");
            }
        } catch (JSONException e) {
            // Malformed JSON is logged, not rethrown, and the result is still returned.
            Log.info("GetAccessTokenResult", e, "GetAccessTokenResult toJsonObject error");
        }

        return r;
    }
}
