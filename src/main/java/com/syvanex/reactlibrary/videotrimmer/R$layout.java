/*
 * Layout resource ids; DataBinderMapperImpl registers activity_trimmer_layout for binding.
 */
package com.syvanex.reactlibrary.videotrimmer;

public final class R$layout {
    public static final int activity_trimmer_layout = 2131558432;
    public static final int video_thumb_item_layout = 2131558711;
    public static final int video_trimmer_view = 2131558712;
}
