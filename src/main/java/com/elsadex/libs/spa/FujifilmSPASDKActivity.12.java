package com.elsadex.libs.spa;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.models.PaymentType;
import com.elsadex.libs.spa.utils.ClassUtil;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener,
        SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener,
        ToolbarManager.ToolbarManagerEventHandler {

    private Context mContext;
    private ToolbarManager toolbarManager;

    private boolean webSiteDidFinishLoading = false;
    private AlertDialog fatalErrorDialog;
    private AlertDialog lostConnectionDialog;
    private PaymentType paymentType;
    private int promoError = -1;
    private Timer mLocationRequestTimeoutTimer;
    private boolean mGotLoctionResult;

    public class WebAppInterface {
        private View navigationOverlayView = null;

        @JavascriptInterface
        public void invalidPromoCode(int errorCode) {
            promoError = errorCode;
        }

        @JavascriptInterface
        public void scanCreditCard() {
            if ((ContextCompat.checkSelfPermission(FujifilmSPASDKActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // 300 is the camera permission request code
                ActivityCompat.requestPermissions(FujifilmSPASDKActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        300);
            } else {
                showCardScanActivity();
            }
        }

        @JavascriptInterface
        public void getPaymentData(String json) throws JSONException {
            // An empty payload is ignored and no processing indicator is shown.
            if (!json.isEmpty()) {
                // The processing indicator is shown first. Every branch below that does not start
                // a checkout hides it again, so the page is never left blocked.
                showHideProcessing2(true, -1, null,null);
                final JSONObject jsonObject = new JSONObject(json);
                // The payment method is upper-cased with the root locale so the enum lookup does
                // not depend on the device language. An unknown name makes valueOf throw.
                paymentType = PaymentType.valueOf(jsonObject.getString("paymentMethod").toUpperCase(Locale.ROOT));
                if(paymentType == PaymentType.PAYPALEXPRESS) {
                    String transactionAmount = jsonObject.getString("amount");

                    String tokenizedKey = jsonObject.getString("tkey");
                    if (!TextUtils.isEmpty(transactionAmount) && !TextUtils.isEmpty(tokenizedKey)) {

                        startPayPalExpressCheckout(transactionAmount, tokenizedKey);
                    } else {
                        showHideProcessing2(false, -1, null,null);
                    }
                } else if (paymentType == PaymentType.SQUARECREDITCARDECOM) {
                    // Square checkout is used only when the Square Reader SDK class is present at
                    // runtime.
                    if (ClassUtil.isClass("com.squareup.sdk.reader.ReaderSdk")) {

                        String transactionAmount = jsonObject.getString("amount");
                        startSquareCheckout(transactionAmount);
                    } else {
                        Log.e("fujifilm.spa.sdk", "Attempted to checkout with Square, but Square SDK is missing");
                        showHideProcessing2(false, -1, null,null);
                    }
                } else {
                    showHideProcessing2(false, -1, null,null);
                }
            }
        }

        @JavascriptInterface
        public void showNavigationBarOverlay(final int r, final int g, final int b, final float a) {

            // JavascriptInterface methods are called off the main thread, so all view work is
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
                    // The overlay is created only once and then reused, so repeated calls from the
                    // page only change its color instead of stacking more views.
                    if (navigationOverlayView == null) {
                        navigationOverlayView = new View(FujifilmSPASDKActivity.this);
                        // A clickable overlay takes the touches meant for the status bar and
                        // action bar area it covers.
                        navigationOverlayView.setClickable(true);

                        // The overlay height is the status bar plus the action bar, so it covers
                        // the whole navigation area at the top of the window.
                        int height = getStatusBarHeight() + getActionBarHeight();
                        root.addView(navigationOverlayView, ViewGroup.LayoutParams.MATCH_PARENT, height);
                    }

                    int color = createARGBColor(r, g, b, a);
                    navigationOverlayView.setBackgroundColor(color);
                }
            });
        }

        @JavascriptInterface
        public void hideNavigationBarOverlay() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hiding when nothing is shown does nothing, so this call can be repeated
                    // without harm.
                    if (navigationOverlayView == null) {
                        return;
                    }

                    final ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
                    root.removeView(navigationOverlayView);
                    // Clearing the field lets the next show call build and attach a new overlay.
                    navigationOverlayView = null;
                }
            });
        }

        @ColorInt
        private int createARGBColor(int r, int g, int b, float a) {
            // Scales an alpha given as 0.0-1.0 to 0-255 and floors it, so 0.5 gives 127 and 1.0
            // gives 255. Values outside 0-1 are clamped below.
            a = a * 255.0f;
            int alpha = (int) Math.floor(a);
            // Every channel is clamped to 0-255 before shifting, so an out-of-range value from the
            // page cannot spill into a neighbouring byte of the packed color.
            r = normalizeColorChannelValue(r);
            g = normalizeColorChannelValue(g);
            b = normalizeColorChannelValue(b);
            alpha = normalizeColorChannelValue(alpha);

            // Packs the channels as 0xAARRGGBB, the layout setBackgroundColor expects. For example
            // r=255, g=0, b=0, a=0.5 gives 0x7FFF0000.
            int color = (alpha << 24) | 0;
            color = color | (r << 16);
            color = color | (g << 8);
            color = color | b;

            return color;
        }

        private int normalizeColorChannelValue(int channel) {
            return Math.max(0, Math.min(channel, 255));
        }

        private int getStatusBarHeight() {
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // The top of the visible display frame is the height taken by the status bar.
            return rectangle.top;
        }

        private int getActionBarHeight() {
            ActionBar actionBar = getSupportActionBar();
            // With no support action bar, the overlay covers only the status bar.
            if (actionBar == null) {
                return 0;
            } else {
                return actionBar.getHeight();
            }
        }

        @JavascriptInterface
        public void setCustomImagePickerLogo(String logoUrl, String headerText) {
            // If neither value is given, no broadcast is sent.
            if (logoUrl == null && headerText == null) {
                return;
            }

            // Only the extras that were supplied are added, so a receiver can tell a missing value
            // from one that was given.
            Intent intent = new Intent("ACTION_SET_CUSTOM_IMAGE_URL");
            if (logoUrl != null) {
                intent.putExtra("EXTRA_IMAGE_PICKER_LOGO_URL", logoUrl);
            }

            if (headerText != null) {
                intent.putExtra("EXTRA_IMAGE_PICKER_HEADER_TEXT", headerText);
            }

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        @JavascriptInterface
        public void setCustomStatusBarButtonsAndColors(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toolbarManager.updateFromJson(json);
                }
            });
        }

        @JavascriptInterface
        public void resetStatusBar(final boolean buttons,
                                   final boolean colors,
                                   final double animationDuration) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toolbarManager.resetButtons(buttons, colors, animationDuration);
                }
            });
        }
    }

    public class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            Log.d("fujifilm.spa.sdk", "Network connectivity change");

            final ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                Log.d("fujifilm.spa.sdk", "Network State:" + networkInfo.getState());
            }
            if (networkInfo != null && networkInfo.isConnected()) {

                // have a network connection

                if (lostConnectionDialog != null && lostConnectionDialog.isShowing()) {

                    // dismiss the no-internet message
                    lostConnectionDialog.dismiss();
                }
            } else {

                // lost connection

                if (lostConnectionDialog != null && !lostConnectionDialog.isShowing()
                        && (fatalErrorDialog != null && !fatalErrorDialog.isShowing())) {

                    // show the no-internet message
                    lostConnectionDialog.show();
                }
            }
        }
    }

    class HiResRequest {
        public String uid, insetId;
        public int apertureIndex;
    }

    private final class locationRequestTimeoutTask extends TimerTask {
        @Override
        public void run() {
            Log.w("fujifilm.spa.sdk", "Location request timed out :(");

            // A failure is reported only when no location result has arrived before the timeout.
            if (!mGotLoctionResult) {
                onGetLocationFail(LocationFixFailReason.ERROR);
            }

            stopLocationListener();

            // The timer is cancelled after its first run, so this task fires at most once for each
            // timer.
            mLocationRequestTimeoutTimer.cancel();
            mLocationRequestTimeoutTimer.purge();
        }
    }

    private final class webViewLoadTimeoutTask extends TimerTask {
        @Override
        public void run() {

            // The server-unavailable message appears only if the page has not finished loading
            // when the timeout fires.
            if (!webSiteDidFinishLoading) {
                putUpMessage(FFSDKStatusCode.SERVER_UNAVAILABLE);
            }
        }
    }
}
