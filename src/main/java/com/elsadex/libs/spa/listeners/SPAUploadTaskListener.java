package com.elsadex.libs.spa.listeners;

import com.elsadex.libs.spa.FFImage;

/**
 * Told when one image's upload to the print server ends.
 */
public interface SPAUploadTaskListener {
    void onSuccessUploadingImage(FFImage image);
    void onErrorUploadingImage(FFImage image);
}
