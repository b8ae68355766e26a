/*
 * Tracks one tray item's image load through Universal Image Loader callbacks and records the
 * result in the item's image view tag. The tag holds the image's index after a successful load and
 * -1 while loading or after a failure. On a failure it starts a new load of the image's thumbnail
 * URL into the same ImageAware, options and size. That new load gets its own listener with a retry
 * count one higher, so a chain of failures stops after two extra attempts.
 */
package com.elsadex.libs.spa.adapters;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.models.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class CustomImageLoadingListener implements ImageLoadingListener {
    private final ViewHolder mHolder;
    private final ImageAware mImageAware;
    private final DisplayImageOptions mDisplayOptions;
    private final ImageSize mImageSize;
    private final FFImage mImage;

    /**
     * The retry count is 0 for listeners built through the public constructor and is raised only
     * by the private one when a retry is scheduled.
     */
    private final int mRetryCount;

    public CustomImageLoadingListener(ViewHolder holder, FFImage image, ImageAware imageAware, DisplayImageOptions displayOptions, ImageSize imageSize) {
        this(0, holder, image, imageAware, displayOptions, imageSize);
    }

    private CustomImageLoadingListener(int retryCount, ViewHolder holder, FFImage image, ImageAware imageAware, DisplayImageOptions displayOptions, ImageSize imageSize) {
        mRetryCount = retryCount;

        mHolder = holder;
        mImage = image;
        mImageAware = imageAware;
        mDisplayOptions = displayOptions;
        mImageSize = imageSize;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        mHolder.image.setTag(-1);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Trace: the first listener (0) fails and retries with 1, that one fails and retries with
        // 2, and the listener at 2 only resets the tag.
        if (mRetryCount < 2) {
            String thumbnailUrl = mImage.getThumbnailUrl();

            if (thumbnailUrl != null) {
                if (!thumbnailUrl.startsWith("http")) {
                    thumbnailUrl = String.format("file://%s", thumbnailUrl);
                }

                CustomImageLoadingListener listener = new CustomImageLoadingListener(mRetryCount + 1, mHolder, mImage, mImageAware, mDisplayOptions, mImageSize);
                CustomImageLoadingProgressListener progressListener = new CustomImageLoadingProgressListener();

                ImageLoader.getInstance().displayImage(thumbnailUrl, mImageAware, mDisplayOptions, mImageSize, listener, progressListener);
            } else {
                Log.d("fujifilm.ImageTray", String.format("onLoadingFailed: failed to load thumbnail: %s", failReason.getCause()));
            }
        }

        // The tag is reset even after a retry is queued, so it stays -1 until some later attempt
        // calls onLoadingComplete.
        mHolder.image.setTag(-1);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // The index in the tag marks the view as showing a real picture of that image, not a
        // placeholder or the broken-media drawable.
        mHolder.image.setTag(mImage.getIndex());
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
