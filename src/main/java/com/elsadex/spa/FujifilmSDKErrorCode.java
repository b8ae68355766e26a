package com.elsadex.spa;

import com.elsadex.libs.spa.FFSDKStatusCode;

/**
 * The print shop's status codes as the module reports them to JavaScript; the values are the
 * shop's (FFSDKStatusCode).
 */
public enum FujifilmSDKErrorCode {
    ORDER_COMPLETE,
    USER_CANCELED,
    NO_INTERNET,
    SERVER_UNAVAILABLE,
    NO_VALID_IMAGES,
    INVALID_API_KEY,
    USERID_INVALID_FORMAT,
    PROMOCODE_INVALID_FORMAT,
    FATAL_ERROR;

    /** The shop's value for this code. */
    public int getValue() {
        return FFSDKStatusCode.valueOf(name()).getValue();
    }

    /** The code the shop reports with that value; an unknown value is a fatal error. */
    public static FujifilmSDKErrorCode getErrorFromInt(int value) {
        return valueOf(FFSDKStatusCode.getErrorFromInt(value).name());
    }
}
