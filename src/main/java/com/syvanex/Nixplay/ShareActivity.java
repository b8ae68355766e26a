/*
 * Hosts the "NixShareExtension" React Native component in its own activity, starting it with no
 * saved state.
 */
package com.syvanex.Nixplay;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

public class ShareActivity extends ReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means any saved state is never handed to the
        // React host on re-creation.
        super.onCreate(null);
    }

    @Override
    protected String getMainComponentName() {
        return "NixShareExtension";
    }
}
