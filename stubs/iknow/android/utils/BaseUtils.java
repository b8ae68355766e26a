// Stand-in for the video trimmer's BaseUtils (not served): keeps the application context.
package iknow.android.utils;

import android.content.Context;

public final class BaseUtils {
    private static Context context;

    private BaseUtils() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
