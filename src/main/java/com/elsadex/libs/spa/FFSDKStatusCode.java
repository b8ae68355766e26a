package com.elsadex.libs.spa;

import android.content.Context;

/**
 * How the shop ended. A code's value is its position, so values()[code], getErrorFromInt(code)
 * and getValue() agree.
 */
public enum FFSDKStatusCode {
    ORDER_COMPLETE,
    USER_CANCELED,
    NO_INTERNET,
    SERVER_UNAVAILABLE,
    NO_VALID_IMAGES,
    INVALID_API_KEY,
    USERID_INVALID_FORMAT,
    PROMOCODE_INVALID_FORMAT,
    FATAL_ERROR;

    public int getValue() {
        return ordinal();
    }

    /** The code with that value; an unknown value is a fatal error. */
    public static FFSDKStatusCode getErrorFromInt(int value) {
        return value >= 0 && value < values().length ? values()[value] : FATAL_ERROR;
    }

    /** The message given with the status, or else the standard text for its code. */
    public static String GetMessage(FFSDKStatusCode code, Context context, String statusMessage) {
        if (statusMessage != null && !statusMessage.isEmpty()) {
            return statusMessage;
        }
        switch (code) {
            case ORDER_COMPLETE:
                return context.getString(R.string.status_order_complete);
            case USER_CANCELED:
                return context.getString(R.string.status_user_canceled);
            case NO_INTERNET:
                return context.getString(R.string.no_internet_error_msg);
            case SERVER_UNAVAILABLE:
                return context.getString(R.string.server_failed);
            case NO_VALID_IMAGES:
                return context.getString(R.string.status_no_valid_images);
            case INVALID_API_KEY:
                return context.getString(R.string.status_invalid_api_key);
            case USERID_INVALID_FORMAT:
                return context.getString(R.string.status_userid_invalid_format);
            case PROMOCODE_INVALID_FORMAT:
                return context.getString(R.string.status_promocode_invalid_format);
            default:
                return context.getString(R.string.handle_fatal_error);
        }
    }
}
