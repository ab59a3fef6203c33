package com.arcsoft.closeli.esd;

/**
 * Carries only the result code of a change password request.
 */
public class ChangePasswordResult {
    private int code;

    public ChangePasswordResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
