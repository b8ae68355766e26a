package com.elsadex.libs.spa.models;

import com.elsadex.libs.spa.FFImage;

import java.io.Serializable;

/**
 * A generic object that contains metadata about an image request. This object has a type that
 *  can be leveraged to determine metadata about the image, how it's flagged, how to do processing on that image, etc.
 */
public class ImageRequest<T> implements Serializable {
    /**
     * The request type is a plain int whose meaning, together with the generic metadata, is left
     * to the code that creates and reads the request.
     */
    private FFImage mImage;
    private int mRequestType;
    private T mMetadata;

    public ImageRequest(FFImage image, int assignedType, T metadata){
        mImage = image;
        mRequestType = assignedType;
        mMetadata = metadata;
    }

    public FFImage getImage() {
        return mImage;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public T getMetadata() {
        return mMetadata;
    }
}
