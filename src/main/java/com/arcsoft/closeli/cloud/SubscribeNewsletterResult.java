/*
 * Carries the integer result code of a newsletter subscription request, which can be replaced
 * after construction.
 */
package com.arcsoft.closeli.cloud;

public class SubscribeNewsletterResult {
    private int code;

    public SubscribeNewsletterResult(int code) {
        this.code = code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
