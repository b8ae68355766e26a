// Stand-in for the Matisse fork that the app was built with (not served): a plain picker screen over
// the device's media library.
package com.zhihu.matisse.internal.model;

public class SelectedItemCollection {
    /** Which limit a selection ran into. */
    public enum MaxItemReach {
        MIX_REACH, IMAGE_REACH, VIDEO_REACH
    }
}
