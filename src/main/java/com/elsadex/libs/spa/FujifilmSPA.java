package com.elsadex.libs.spa;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * The print shop's entry point: opens the shop with the photos for result.
 */
public class FujifilmSPA {

    /** The shop's servers; toString gives the lower-case name that callers compare with. */
    public enum SdkEnvironment {
        Stage, Preview, Production;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The page the shop opens on. */
    public enum LaunchPage {
        Home, Cart
    }

    private static FujifilmSPA instance;

    private FujifilmSPA() {
    }

    public static synchronized FujifilmSPA getInstance() {
        if (instance == null) {
            instance = new FujifilmSPA();
        }
        return instance;
    }

    /**
     * Starts FujifilmSPASDKActivity for result under requestCode; each flag travels as an extra of
     * its own name.
     */
    public void checkout(Activity activity, int requestCode, String apiKey, SdkEnvironment environment,
                         String userId, boolean retainUserInfo, ArrayList<FFImage> images, String promoCode,
                         LaunchPage launchPage, Map<String, Serializable> flags) {
        Intent intent = new Intent(activity, FujifilmSPASDKActivity.class);
        intent.putExtra("APIKEY", apiKey);
        intent.putExtra("ENVIRONMENT", environment);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("SHOULD_RETAIN_USER_INFO", retainUserInfo);
        intent.putExtra("URIS", images);
        intent.putExtra("PROMO_CODE", promoCode);
        intent.putExtra("EXTRA_INITIAL_PAGE", launchPage.name().toLowerCase(Locale.ROOT));
        if (flags != null) {
            for (Map.Entry<String, Serializable> flag : flags.entrySet()) {
                intent.putExtra(flag.getKey(), flag.getValue());
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
