/*
 * Drawable ids for the left and right trim handles, each in a normal and a pressed form.
 */
package com.syvanex.reactlibrary.videotrimmer;

public final class R$drawable {
    public static final int icon_video_thumb_handle_left = 2131231030;
    public static final int icon_video_thumb_handle_left_pressed = 2131231031;
    public static final int icon_video_thumb_handle_right = 2131231032;
    public static final int icon_video_thumb_handle_right_pressed = 2131231033;
}
