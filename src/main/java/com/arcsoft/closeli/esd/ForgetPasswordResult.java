package com.arcsoft.closeli.esd;

/**
 * Carries only the result code of a forget password request.
 */
public class ForgetPasswordResult {
    private int code;

    public ForgetPasswordResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
