/*
 * Color resource ids for this package, held as int constants.
 */
package com.syvanex.reactlibrary.videotrimmer;

public final class R$color {
    public static final int nixplay_element_color = 2131100556;
    public static final int nixplay_orange_color = 2131100561;
    public static final int shadow_color = 2131100615;
}
