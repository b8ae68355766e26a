package com.elsadex.libs.spa.listeners;

import com.elsadex.libs.spa.FFImage;

/**
 * Told when an image's thumbnail is ready, as a URL or base64 data.
 */
public interface SPAThumbnailTaskListener {
    void onFinishedCreatingThumbnail(FFImage createdImage, String thumbnailUrl, boolean useUniqueIdentifier);
}
