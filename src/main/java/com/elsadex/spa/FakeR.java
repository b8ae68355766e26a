/*
 * Holds the application context of the activity passed to its constructor and exposes nothing
 * else.
 */
package com.elsadex.spa;

import android.app.Activity;
import android.content.Context;

public class FakeR {
    private Context context;

    public FakeR(Activity activity) {
        this.context = activity.getApplicationContext();
        String packageName = context.getPackageName();
    }

}
