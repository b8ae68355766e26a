/*
 * Integer resource ids for five string messages of this package, held as constants that other code
 * refers to by name.
 */
package com.syvanex.reactlibrary.imagepicker;

public final class R$string {
    public static final int activity_does_not_exist = 2131820662;
    public static final int cant_find_current_activity = 2131820688;
    public static final int fail_to_export = 2131820867;
    public static final int failed_to_pick_images_from_device = 2131820868;
    public static final int one_or_more_item_not_processed = 2131821100;
}
