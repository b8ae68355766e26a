/*
 * View ids for the trimmer screen's buttons, video surface, seek bar, frame list, loader, and
 * duration and range labels, held as int constants.
 */
package com.syvanex.reactlibrary.videotrimmer;

public final class R$id {
    public static final int cancelBtn = 2131361953;
    public static final int finishBtn = 2131362272;
    public static final int layout_surface_view = 2131362356;
    public static final int positionIcon = 2131362496;
    public static final int seekBarLayout = 2131362560;
    public static final int thumb = 2131362663;
    public static final int trimmer_view = 2131362689;
    public static final int video_duration_tv = 2131362705;
    public static final int video_frames_recyclerView = 2131362707;
    public static final int video_loader = 2131362710;
    public static final int video_range_tv = 2131362712;
}
