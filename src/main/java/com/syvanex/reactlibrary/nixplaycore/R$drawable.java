/*
 * Holds the drawable resource id that upload notifications use as their icon.
 */
package com.syvanex.reactlibrary.nixplaycore;

public final class R$drawable {
    public R$drawable() {
    }

    public static final int notification = 2131231650;
}
