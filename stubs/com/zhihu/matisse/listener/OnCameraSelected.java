// Stand-in for the Matisse fork that the app was built with (not served): a plain picker screen over
// the device's media library.
package com.zhihu.matisse.listener;

/** Told when the user picks the camera tile instead of media. */
public interface OnCameraSelected {
    void onCameraSelected();
}
