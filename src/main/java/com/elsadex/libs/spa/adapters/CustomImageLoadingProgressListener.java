package com.elsadex.libs.spa.adapters;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Receives progress callbacks for the loader, which needs a progress listener argument.
 */
class CustomImageLoadingProgressListener implements ImageLoadingProgressListener {
    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // Called on each progress update as the image is being loaded; progress is not shown.
    }
}
