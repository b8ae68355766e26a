/*
 * Integer style resource ids; launchMatisse passes Matisse_Zhihu as the picker theme.
 */
package com.syvanex.reactlibrary.imagepicker;

public final class R$style {
    public static final int Matisse_Zhihu = 2131886882;
    public static final int Theme_AppCompat_DayNight_Dialog = 2131887129;
}
