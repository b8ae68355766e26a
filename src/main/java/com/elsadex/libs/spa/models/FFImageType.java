package com.elsadex.libs.spa.models;

/**
 * Where an image comes from: a file on the device or a URL.
 */
public enum FFImageType {
    LOCAL,
    URL
}
