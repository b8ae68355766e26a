/*
 * Produces a thumbnail string for an image and hands it to the listener on whatever thread runs
 * it. An http(s) thumbnail address is passed through untouched. Otherwise a bitmap is looked up by
 * image id or, failing that, decoded from the path, and then sent as base64.
 */
package com.elsadex.libs.spa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;

class LocalThumbnailRunnable implements Runnable {

    private FFImage mImage;
    private Context mContext;
    private SPAThumbnailTaskListener mListener;
    /**
     * Passed through unchanged to the listener.
     */
    private boolean mIsPreservedCart;

    LocalThumbnailRunnable(Context context, FFImage image, SPAThumbnailTaskListener listener, boolean isPreservedCart) {
        mContext = context;
        mImage = image;
        mListener = listener;
        mIsPreservedCart = isPreservedCart;
    }

    public void run() {
        Log.d("fujifilm.LocalThumbnail", String.format("Generating thumbnail for image \"%s\"", mImage.getUniqueIdentifier()));

        String thumbnailUrl = mImage.getThumbnailUrl();
        if (!thumbnailUrl.startsWith("http")) {
            Bitmap thumbnailBitmap = SPAHelper.GetThumbnailBitmap(mImage.id, mContext);
            if (thumbnailBitmap == null) {
                // Fallback decode of the local path, sampled with a 128 by 128 target.
                thumbnailBitmap = SPAHelper.DecodeSampledBitmapFromPath(thumbnailUrl, 128, 128);
            }

            // If no bitmap could be obtained, the listener still receives this bare data-URI
            // prefix with no image data.
            String thumbnailBase64 = "data:image/jpeg;base64,";
            if (thumbnailBitmap != null) {
                thumbnailBase64 = SPAHelper.EncodeToBase64(thumbnailBitmap);
            }

            mListener.onFinishedCreatingThumbnail(mImage, thumbnailBase64, mIsPreservedCart);
        } else {
            mListener.onFinishedCreatingThumbnail(mImage, thumbnailUrl, mIsPreservedCart);
        }
    }
}
