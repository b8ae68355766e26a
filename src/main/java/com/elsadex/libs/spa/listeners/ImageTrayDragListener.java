package com.elsadex.libs.spa.listeners;

/**
 * Told where an image of the tray was dropped.
 */
public interface ImageTrayDragListener {
    void onDragComplete(float x, float y, int imageId);
}
