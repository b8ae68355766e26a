package com.elsadex.libs.spa.models;

/**
 * The payment methods the page can ask for, by the page's name in upper case.
 */
public enum PaymentType {
    PAYPALEXPRESS,
    SQUARECREDITCARDECOM
}
