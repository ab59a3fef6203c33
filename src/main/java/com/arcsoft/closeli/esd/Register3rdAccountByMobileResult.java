/*
 * Holds the outcome of registering a user by mobile number. parse keeps the ESD return code and,
 * when sData holds JSON, reads userId from it.
 */
package com.arcsoft.closeli.esd;

import android.text.TextUtils;

import com.arcsoft.closeli.Log;
import com.arcsoft.esd.Ret_CourseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Register3rdAccountByMobileResult {
    private int code;
    private String userId;

    public Register3rdAccountByMobileResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getUserId() {
        return userId;
    }

    public static Register3rdAccountByMobileResult parse(Ret_CourseInfo info) {
        // The code is kept whether sData is empty or malformed. userId then stays null, while a
        // JSON object without the key gives an empty string.
        Register3rdAccountByMobileResult r = new Register3rdAccountByMobileResult(info.ret);
        if (TextUtils.isEmpty(info.sData)) {
            return r;
        }

        try {
            JSONObject jSon = new JSONObject(info.sData);
            if (jSon != null) {
                r.userId = jSon.optString("userId");
            }
        } catch (JSONException e) {
            // A parse error is only logged, and the result is returned with its code.
            Log.info("RegisterUserByMobileResult", e, "RegisterUserByMobileResult toJsonObject error");
        }

        return r;
    }
}
