/*
 * Holds the integer outcome of a push registration; the task and manager use 0 for success and
 * return 10000 or an Init code otherwise.
 */
package com.arcsoft.closeli.upns;

public class RegisterNotificationServiceResult {
    private int code;

    public RegisterNotificationServiceResult(int code) {
        this.code = code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
