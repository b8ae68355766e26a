package com.elsadex.libs.spa.utils;

import java.io.Serializable;

/**
 * Travels with a thumbnail request to the app and back: whether the image came from the preserved
 * cart.
 */
public class ThumbnailRequestMetadata implements Serializable {
    private final boolean mIsPreservedCart;

    public ThumbnailRequestMetadata(boolean isPreservedCart) {
        mIsPreservedCart = isPreservedCart;
    }

    public boolean isPreservedCart() {
        return mIsPreservedCart;
    }
}
