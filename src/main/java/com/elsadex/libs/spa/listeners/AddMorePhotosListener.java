package com.elsadex.libs.spa.listeners;

/**
 * Told when the tray's add-more-photos tile is tapped.
 */
public interface AddMorePhotosListener {
    void onAddMorePhotosTapped();
}
