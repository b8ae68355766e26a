package com.elsadex.libs.spa;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the SDK web page in a WebView and bridges it to native features: image tray drag and drop,
 * uploads, thumbnails, location, permissions and checkout.
 */
public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {

    private float mFromWebApertureX;
    private float mFromWebApertureY;
    private float mFromWebApertureWidth;
    private float mGetFromWebApertureHeight;
    private String mInsetID;
    private JSONArray mFromWebBoundsOfApertures;

    private WebView webView;
    private boolean mShouldDisableWebview = false;
    private final WebAppInterface webAppInterface = new WebAppInterface();
    private boolean isInitialPage = true;

    private boolean mDisableBackButton;
    private boolean suppressExitDialogOnBack;

    private boolean mExitedWithBack = false;
    private boolean mActivityActive = false;
    private boolean mIsPaused = false;

    private AlertDialog cancelDialog;
    private Dialog pleaseWaitDialog;
    private AlertDialog lostConnectionDialog;
    private AlertDialog fatalErrorDialog;
    private AlertDialog mLocationServicesGPSOnlyDialog;
    private AlertDialog mLocationServicesDisabledDialog;
    private AlertDialog mLocationPermissionDeniedDialog;
    private AlertDialog mLocationFixErrorDialog;
    private AlertDialog mStoragePermissionDeniedDialog;
    private AlertDialog mCameraPermissionDeniedDialog;
    private boolean mIsShowingFatalErrorDialog;

    private LocationManager mLocationManager;
    private Timer mLocationRequestTimeoutTimer;

    private ThumbnailGenerationQueue mThumbnailQueue;
    private ArrayList<SPAUploadTask> mUploadTasks;
    private boolean useBroadcastForPreview;
    private boolean useBroadcastForThumbnail;

    private NetworkStateReceiver receiver;

    private ToolbarManager toolbarManager;
    private FFBrandingInfo brandingInfo = null;

    @Override
    public void onDragComplete(float x, float y, int imageId) {

        float density = this.getResources().getDisplayMetrics().density;
        x = x / density;
        y = y / density;

        // Touch coordinates arrive in physical pixels; dividing by display density converts them
        // to the same density-independent units the web page uses for aperture bounds. Example: a
        // drop at x=300 on a density 2.0 screen is compared as x=150.
        if (mFromWebBoundsOfApertures != null && mFromWebBoundsOfApertures.length() > 1)
        {
            // multiple aperture, loop through
            for (int i = 0; i < mFromWebBoundsOfApertures.length(); i++) {
                // These fields are overwritten on every iteration, so after a miss they hold the
                // bounds of the last aperture tried rather than the single-aperture values.
                try {
                    JSONObject bound = mFromWebBoundsOfApertures.getJSONObject(i);
                    mFromWebApertureX = BigDecimal.valueOf(bound.getDouble("x")).floatValue();
                    mFromWebApertureY = BigDecimal.valueOf(bound.getDouble("y")).floatValue();
                    mFromWebApertureWidth = BigDecimal.valueOf(bound.getDouble("w")).floatValue();
                    mGetFromWebApertureHeight = BigDecimal.valueOf(bound.getDouble("h")).floatValue();

                    String apertureID = String.valueOf(bound.getString("id"));
                    // Bounds are inclusive on all four edges, so a drop exactly on a shared border
                    // matches the first aperture in array order and the loop stops there.
                    if ((x >= mFromWebApertureX) && (x <= (mFromWebApertureX + mFromWebApertureWidth)) &&
                        (y >= mFromWebApertureY) && (y <= (mFromWebApertureY + mGetFromWebApertureHeight)))
                    {
                        // An image ID of -1 means no image was dragged, so no hi-res request is
                        // made.
                        if (imageId != -1) {
                            webAppInterface.getHiResImageData(String.valueOf(imageId), false, i, apertureID);
                        }
                        // Only the first matching aperture receives the image, even if later
                        // apertures overlap it.
                        return;
                    }
                } catch (JSONException e) {
                    // A malformed entry is skipped and the next aperture is still tested; if none
                    // match, the drop is silently ignored.
                    Log.d("fujifilm.spa.sdk", "JSON Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            // single aperture
            if ((x >= mFromWebApertureX) && (x <= (mFromWebApertureX + mFromWebApertureWidth)) &&
                (y >= mFromWebApertureY) && (y <= ( mFromWebApertureY  + mGetFromWebApertureHeight))){
                if (imageId != -1) {
                    webAppInterface.getHiResImageData(String.valueOf(imageId), false, 0, mInsetID);
                }
            }
        }
    }

    @Override
    public void onAddMorePhotosTapped() {
        evaluateJavaScriptOnUIThread("fromAppRequestImagesInCart()");
    }

    /**
     * Each dialog is built only once, when its field is still null, so repeat calls reuse the
     * existing instances. Every dismiss listener clears mShouldDisableWebview so that input to the
     * page is restored whenever any dialog closes.
     */
    private void initDialogs() {
        if (cancelDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

            builder.setPositiveButton(R.string.yes_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
                }
            });
            builder.setNegativeButton(R.string.no_txt, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            cancelDialog = builder.setMessage(R.string.are_you_sure_txt).create();
            // Not cancelable, so the user must choose Yes or No; pressing back does not dismiss
            // this dialog.
            cancelDialog.setCancelable(false);
        }

        if (pleaseWaitDialog == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.progress_bar_indeterminate, null);

            MaterialAlertDialogBuilder pleaseWaitDialogBuilder = new MaterialAlertDialogBuilder(this);
            pleaseWaitDialogBuilder.setMessage(R.string.wait_msg);
            pleaseWaitDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            pleaseWaitDialogBuilder.setView(v);
            pleaseWaitDialog = pleaseWaitDialogBuilder.create();
            pleaseWaitDialog.setCancelable(false);

            // While the wait dialog is showing, back presses reach this listener rather than the
            // activity, so the same back navigation rules are repeated here.
            pleaseWaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // On the first page there is nothing to go back to, so back means exit. It
                        // goes straight to the cancel status when the exit prompt is suppressed,
                        // and otherwise asks for confirmation.
                        if (isInitialPage) {
                            mExitedWithBack = true;

                            if (canShowDialog(cancelDialog)) {
                                if (suppressExitDialogOnBack) {
                                    finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
                                } else {
                                    cancelDialog.show();
                                }
                            }
                            // Returns false even after handling, so the dialog's default key
                            // processing still runs.
                            return false;
                        }

                        // The checkout page cannot go back while the back button is disabled.
                        if (mDisableBackButton && toolbarManager.getTitleText().equals("Checkout")) {
                            return false;
                        }

                        // Back navigation is done by the page itself through fromAppGoBack(), not
                        // by WebView history; canGoBack() only decides whether to forward the key.
                        if (!mDisableBackButton && webView.canGoBack()) {
                            evaluateJavaScriptOnUIThread("fromAppGoBack()");
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        if (lostConnectionDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            View v = LayoutInflater.from(this).inflate(R.layout.progress_bar_indeterminate, null);
            // Top and side padding only, with no bottom padding, so the spinner sits between the
            // message and the exit button.
            int paddingSize = getResources().getDimensionPixelOffset(R.dimen.progress_bar_padding);
            v.setPadding(paddingSize, paddingSize, paddingSize, 0);

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            builder.setPositiveButton(R.string.exit_shop_txt, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
                }
            });
            builder.setCancelable(false);
            builder.setView(v);
            lostConnectionDialog = builder.setMessage(R.string.no_internet_error_msg).create();
        }

        if (fatalErrorDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder( this);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishActivityWithSDKStatus(FFSDKStatusCode.FATAL_ERROR);
                }
            });

            fatalErrorDialog = builder.setMessage(R.string.handle_fatal_error).create();

            // The fatal error dialog replaces its builder's dismiss listener below, so dismissing
            // it resets this flag but does not clear mShouldDisableWebview.
            mIsShowingFatalErrorDialog = false;
            fatalErrorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Once the fatal error dialog is shown it closes every other dialog, so no
                    // other prompt can remain stacked over a terminal error.
                    dismissAllDialogsBut(fatalErrorDialog);
                }
            });

            fatalErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsShowingFatalErrorDialog = false;
                }
            });
        }

        if (mLocationServicesGPSOnlyDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Some devices have no activity for this settings screen. The dialog is then
                    // just dismissed instead of crashing.
                    try {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            mLocationServicesGPSOnlyDialog = builder.setMessage(R.string.location_services_gps_msg).create();
        }

        if (mLocationServicesDisabledDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            mLocationServicesDisabledDialog = builder.setMessage(R.string.location_services_disabled_msg).create();
        }
        if (mLocationPermissionDeniedDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens this app's own details page, where the user can grant the location
                        // permission.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            mLocationPermissionDeniedDialog = builder.setMessage(R.string.location_permission_denied_msg).create();
        }
        if (mLocationFixErrorDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            mLocationFixErrorDialog = builder.setMessage(R.string.location_fix_error_msg).create();
        }
        if (mStoragePermissionDeniedDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Storage access is required, so denial ends the session with a fatal error
                    // status instead of letting the user continue.
                    finishActivityWithSDKStatus(FFSDKStatusCode.FATAL_ERROR);
                }
            });
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            mStoragePermissionDeniedDialog = builder.setMessage(R.string.storage_permission_denied_msg).create();
        }
        if (mCameraPermissionDeniedDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            mCameraPermissionDeniedDialog = builder.setMessage(R.string.camera_permission_denied_msg).create();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.fujifilm_sdk_toolbar);

        // A font resource ID of -1 means no custom font, so the toolbar keeps its default
        // typeface.
        if (brandingInfo.getFontResourceId() != -1) {
            Typeface titleFont = ResourcesCompat.getFont(this, brandingInfo.getFontResourceId());
            toolbarManager = new ToolbarManager(toolbar, this, titleFont);
        } else {
            toolbarManager = new ToolbarManager(toolbar, this);
        }

        toolbarManager.setup(this, brandingInfo.titleCentered);
    }

    @Override
    protected void onDestroy() {

        // Cleared first so callbacks arriving during teardown can tell the activity is no longer
        // usable.
        mActivityActive = false;

        Log.d("fujifilm.spa.sdk", "onDestroy");

        if (webView != null) {
            // Detaches the "Android" bridge so the page cannot call into an activity that is being
            // destroyed.
            webView.removeJavascriptInterface("Android");
        }

        if (mLocationRequestTimeoutTimer != null) {
            mLocationRequestTimeoutTimer.cancel();
            // purge() drops the cancelled tasks from the timer queue after cancel() stops the
            // timer.
            mLocationRequestTimeoutTimer.purge();
        }

        if (mLocationManager != null && mLocationListener != null) {
            stopLocationListener();
        }

        // The thumbnail receiver is unregistered only when one of the broadcast modes is on,
        // matching the conditions under which it is used.
        if (useBroadcastForThumbnail || useBroadcastForPreview) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mThumbnailBroadcastReceiver);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mImagePickerBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdditionalDataResponseBroadcastReceiver);

        if (mThumbnailQueue != null) {
            mThumbnailQueue.destroy();
            mThumbnailQueue = null;
        }

        cancelAllAsyncTasks();
        // Passing null keeps no dialog, so all dialogs are dismissed and none outlive the
        // activity's window.
        dismissAllDialogsBut(null);

        Log.d("fujifilm.spa.sdk", "sending broadcast");
        // Sent last, after all cleanup, so that listeners receiving the stop notice see the SDK
        // fully torn down.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_SDK_STOPPED"));

        super.onDestroy();
    }

    /**
     * Only tasks that are still running are cancelled; pending or finished tasks and null entries
     * are left alone. With no task list there is nothing to do.
     */
    private void cancelAllAsyncTasks(){
        // iterate over all upload tasks and see if any of them is in running state
        // and cancel if they are.
        if(mUploadTasks == null) return;

        for(SPAUploadTask task : mUploadTasks){
            if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
                // Passing true also interrupts the worker thread of a running upload.
                task.cancel(true);
            }
        }
    }


    @Override
    protected void onPause() {
        mIsPaused = true;
        // Unregistering a receiver that was never registered throws, so the exception is
        // deliberately ignored here.
        try {
            this.unregisterReceiver(receiver);
        } catch (Exception e) {
        }

        if (webView != null) {
            // Removes the drag listener while paused so that drags do not reach the page in the
            // background.
            webView.setOnDragListener(null);
        }

        super.onPause();
    }

}
