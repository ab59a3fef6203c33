/*
 * Integer result codes grouped by source: 0 and -1 for success and unknown, 0x1001 to 0x1011 for
 * errors raised on the client side, decimal codes from 10005 to 30029 for account and request
 * errors, and negative values made by casting 32-bit hex literals for device responses.
 */
package com.arcsoft.closeli;

public final class ErrorDef {

    public static final int SUCCESS = 0;

    public static final int UNKNOWN = -1;

    /**
     * 0x1001 is 4097 decimal; this block runs up to 0x1011, which is 4113.
     */
    public static final int INVALID_PARAMS = 0x1001;

    public static final int NETWORK_ERROR = 0x1002;

    public static final int TIMEOUT = 0x1003;

    public static final int NOT_INITED = 0x1004;

    public static final int INITIALING = 0x1005;

    public static final int NOT_LOGIN = 0x1006;

    public static final int PASSWORD_ERROR = 0x1007;

    public static final int NO_PASSWORD = 0x1008;

    public static final int ADD_FRIEND_FAILED = 0x1009;

    public static final int UNDER_ANOTHER_ACCOUNT = 0x100A;

    public static final int GENERATE_QRCODE_FAILED = 0x100B;

    public static final int NO_UPDATE_INFO = 0x100C;

    public static final int NO_AVAILABLE_UPDATE = 0x100D;

    public static final int CAMERA_OFFLINE = 0x100E;

    public static final int ALREADY_LOGGED_IN = 0x100F;

    public static final int ALREADY_RUNNING = 0x1010;

    public static final int ADDCAMERA_BY_SLINK_FAILED = 0x1011;

    /**
     * From here the codes are written in decimal; 10005 is 0x2715, well above the 4097 to 4113
     * block, so the two groups never overlap.
     */
    public static final int PASSWORD_WRONG = 10005;

    public static final int ACCOUNT_NOT_AVAILABLE = 10007;

    public static final int ACCOUNT_NOT_ACTIVATED = 10011;

    public static final int LOGIN_ERROR_MANY_TIMES = 10012;

    public static final int PASSWORD_EMPTY = 11003;

    public static final int PASSWORD_TOO_SHORT = 11008;

    public static final int PASSWORD_TOO_LONG = 11009;

    public static final int PASSWORD_INVALID = 11010;

    public static final int EMAIL_INVALID = 11011;

    public static final int EMAIL_NOT_EXIST = 11205;

    public static final int MOBILE_NOT_EXIST = 11604;

    public static final int INVALID_TOKEN = 16007;

    public static final int INVALID_START_TIME = 30018;

    public static final int INVALID_END_TIME = 30029;

    /**
     * The cast keeps the bit pattern, so 0xC0000100 becomes the negative int -1073741568.
     */
    public static final int RESPONSE_INVALID_PARAMS = (int) 0xC0000100;

    public static final int RESPONSE_NOT_SUPPORT = (int) 0xC0000101;

    /**
     * Same value as RESPONSE_NOT_SUPPORT, so a received code cannot tell the two apart and a
     * switch cannot list both as cases.
     */
    public static final int RESPONSE_SUBREQUEST_NOT_SUPPORT = (int) 0xC0000101;

    public static final int RESPONSE_ALREADY_UPDATING = (int) 0xC0000102;

    public static final int RESPONSE_AUTHENTICATION_FAILED = (int) 0xC0000103;

    public static final int RESPONSE_ALREADY_UP_TO_DATE = (int) 0xC0000104;

    public static final int RESPONSE_CAMERA_IS_RESTING = (int) 0xC0000105;

    /**
     * These two also turn negative after the cast: -1879048194 and -1879048193.
     */
    public static final int RESPONSE_TIMEOUT = (int) 0x8FFFFFFE;

    public static final int RESPONSE_UNKNOWN = (int) 0x8FFFFFFF;

    private ErrorDef() {
    }
}
