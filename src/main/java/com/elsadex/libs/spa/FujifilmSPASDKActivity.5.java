package com.elsadex.libs.spa;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.DragEventListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.utils.CustomFFImageSerializer;
import com.elsadex.libs.spa.utils.SPAAdressHelper;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import io.card.payment.CreditCard;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {

    private Context mContext;

    private Dialog pleaseWaitDialog;
    private Dialog progressDialogWithText;
    private AlertDialog fatalErrorDialog;
    private AlertDialog lostConnectionDialog;
    private AlertDialog cancelDialog;
    private AlertDialog mShowAlertDialog;

    private AlertDialog mLocationFixErrorDialog;
    private AlertDialog mLocationPermissionDeniedDialog;
    private AlertDialog mCameraPermissionDeniedDialog;
    private AlertDialog mLocationServicesDisabledDialog;
    private AlertDialog mStoragePermissionDeniedDialog;
    private AlertDialog mLocationServicesGPSOnlyDialog;

    private WebView webView;

    private ToolbarManager toolbarManager;

    private NetworkStateReceiver receiver;

    private List<FFImage> images = Collections.synchronizedList(new ArrayList<FFImage>());

    private List<FFImage> mImagesToUpload;

    private List<FFImage> mImagesToUploadNext;

    private List<String> mImagesToCheckout;

    private LinkedHashMap<String, FFImage> mPrioritizedImages;

    private DisplayImageOptions mDisplayImageOptions;

    private ThumbnailGenerationQueue mThumbnailQueue;

    private DragEventListener mDragListener;

    private boolean mShouldDisableWebview = false;

    private int mTotalImageCount;

    private String orderId = "";

    private boolean isInitialPage = true;

    private boolean mDisableBackButton;

    private boolean mDisableCancelButton;

    private boolean shouldHideHeaderButtons = false;

    private boolean webSiteDidFinishLoading = false;

    private boolean shoppingCartBackButtonClosesSDK = false;

    private boolean mWaitingForInit;

    private final Object mInitWaitLock = new Object();

    private boolean mShouldStartUploading;

    private boolean mShouldInitiateThumbnails;

    private boolean mExitedWithBack = false;

    private boolean sentUserImagesToWebsite = false;

    private boolean suppressExitDialogOnBack;

    private boolean mIsPaused = false;

    private boolean mShouldShowImagePickerOnResume = false;

    private String mImagePickerImageIndices = null;

    @Override
    @RequiresApi(api = 29)
    protected void onResume() {
        // The flag is cleared before the deferred picker is shown, so that path sees the activity
        // as resumed. Indices are consumed once and then dropped.
        mIsPaused = false;

        if (mShouldShowImagePickerOnResume) {
            mShouldShowImagePickerOnResume = false;
            showImagePickerForImages(mImagePickerImageIndices);
            mImagePickerImageIndices = null;
        }

        super.onResume();
        // The connectivity receiver is registered on every resume. Each registration needs a
        // matching unregister, or it leaks.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (webView != null)
            webView.setOnDragListener(mDragListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The contact picker returns a URI whose last path segment is the contact id used for
            // the address lookup. Data is read without a null check once the result is OK.
            case 2:
                Log.d("fujifilm.spa.sdk", "We got contacts");
                if (Activity.RESULT_OK == resultCode) {
                    String id = data.getData().getLastPathSegment();
                    FFUserInfo contactInfo = SPAAdressHelper.getContactInfo(id, this);
                    sendUserInfo(contactInfo);
                }
                break;
            // Request code 12398 carries a card-scan result. Number, month, year and CVV go
            // straight into a JS call; the CVV is not quoted, so it arrives as a bare JS literal.
            case 12398:
                if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                    CreditCard creditCard = data.getParcelableExtra("io.card.payment.scanResult");
                    evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppCreditCardDetails('%s', %d, %d, %s)", creditCard.cardNumber, creditCard.expiryMonth, creditCard.expiryYear, creditCard.cvv));
                }
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (null != webView) {
            webView.setVisibility(View.GONE);
        }

        // Without storage read permission the activity is not torn down; it shows the permission
        // dialog instead, which assumes onCreate already built that dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            mStoragePermissionDeniedDialog.show();
        } else {
            // A restored activity is torn down and closed with a fatal error
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The "Android" bridge and both clients are removed before finishing, so page
                    // scripts and callbacks cannot reach this activity after it closes.
                    if (null != webView) {
                        webView.stopLoading();
                        webView.removeJavascriptInterface("Android");
                        webView.setWebChromeClient(null);
                        webView.setWebViewClient(null);

                        // Loading about:blank replaces the half-loaded start page, so nothing more
                        // from it renders while the activity closes.
                        if (!webSiteDidFinishLoading && isInitialPage) {
                            webView.loadUrl("about:blank");
                        }
                    }

                    cancelAllAsyncTasks();
                    finishActivityWithSDKStatus(FFSDKStatusCode.FATAL_ERROR);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (toolbarManager.isCustomLeftButton() && !isInitialPage) {
            toolbarManager.pressLeftButton();
        } else if (shouldBackButtonCloseSDK(webView)) {
            finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
        } else if (isInitialPage) {
            // Recorded before any dialog shows, so the cancel flow knows it came from Back rather
            // than the toolbar exit button.
            mExitedWithBack = true;
            // If the cancel dialog is missing or blocked by another dialog, Back on the first page
            // ends with FATAL_ERROR rather than USER_CANCELED.
            if (null != cancelDialog && canShowDialog(cancelDialog)) {
                if (suppressExitDialogOnBack) {
                    finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
                } else {
                    cancelDialog.show();
                }
            } else {
                finishActivityWithSDKStatus(FFSDKStatusCode.FATAL_ERROR);
            }
        } else if (shouldHideHeaderButtons) {
            mExitedWithBack = true;
            finishActivityWithSDKStatus(FFSDKStatusCode.ORDER_COMPLETE, orderId);
        } else {
            // When the back button is disabled, Back does nothing on inner pages.
            if (!mDisableBackButton) {
                evaluateJavaScriptOnUIThread("fromAppGoBack()");
            }
        }
    }

    /**
     * True only when the cart-closes-SDK option is set and the current URL contains "#cart". A
     * null WebView or null URL gives false.
     */
    private Boolean shouldBackButtonCloseSDK(WebView webView) {
        if (null == webView) {
            return false;
        }

        String currentUrl = webView.getUrl();
        if (null == currentUrl) {
            return false;
        }

        return shoppingCartBackButtonClosesSDK && (currentUrl.contains("#cart"));
    }

    /**
     * Dismisses every known dialog except the one passed in; null dismisses all. Keeping the
     * please-wait or progress dialog also keeps the cancel dialog, and keeping the cancel dialog
     * also keeps both wait dialogs, so cancel can sit on top of a wait.
     */
    private void dismissAllDialogsBut(Dialog alertDialog) {
        if (alertDialog == null || (!alertDialog.equals(pleaseWaitDialog) && !alertDialog.equals(cancelDialog))) {
            if (pleaseWaitDialog != null) {
                pleaseWaitDialog.dismiss();
            }
        }

        if (alertDialog == null || (!alertDialog.equals(progressDialogWithText) && !alertDialog.equals(cancelDialog))) {
            if (progressDialogWithText != null) {
                progressDialogWithText.dismiss();
            }
        }

        if (alertDialog == null || !alertDialog.equals(lostConnectionDialog)) {
            if (lostConnectionDialog != null) {
                lostConnectionDialog.dismiss();
            }
        }

        if (alertDialog == null || !alertDialog.equals(cancelDialog)) {
            if (cancelDialog != null) {
                cancelDialog.dismiss();
            }
        }

        if (alertDialog == null || !alertDialog.equals(mShowAlertDialog)) {
            if (mShowAlertDialog != null) {
                mShowAlertDialog.dismiss();
            }
        }

        if (alertDialog == null || !alertDialog.equals(fatalErrorDialog)) {
            if (fatalErrorDialog != null) {
                fatalErrorDialog.dismiss();
            }
        }

        if (alertDialog == null || !alertDialog.equals(mLocationFixErrorDialog)) {
            if (mLocationFixErrorDialog != null) {
                mLocationFixErrorDialog.dismiss();
            }
        }

        if (alertDialog == null || !alertDialog.equals(mLocationPermissionDeniedDialog)) {
            if (mLocationPermissionDeniedDialog != null) {
                mLocationPermissionDeniedDialog.dismiss();
            }
        }

        if (alertDialog == null || !alertDialog.equals(mCameraPermissionDeniedDialog)) {
            if (mCameraPermissionDeniedDialog != null) {
                mCameraPermissionDeniedDialog.dismiss();
            }
        }

        if (alertDialog == null || !alertDialog.equals(mLocationServicesDisabledDialog)) {
            if (mLocationServicesDisabledDialog != null) {
                mLocationServicesDisabledDialog.dismiss();
            }
        }

        if (alertDialog == null || !alertDialog.equals(mStoragePermissionDeniedDialog)) {
            if (mStoragePermissionDeniedDialog != null) {
                mStoragePermissionDeniedDialog.dismiss();
            }
        }

        if (alertDialog == null || !alertDialog.equals(mLocationServicesGPSOnlyDialog)) {
            if (mLocationServicesGPSOnlyDialog != null) {
                mLocationServicesGPSOnlyDialog.dismiss();
            }
        }
    }

    /**
     * The given dialog may be shown only if no other blocking dialog is visible. Cancel,
     * please-wait and the general alert may show over please-wait. The storage and GPS-only
     * dialogs are never checked as blockers. A true result also sets the WebView-disable flag as a
     * side effect.
     */
    private synchronized boolean canShowDialog(Dialog alertDialog) {
        if (alertDialog == null || !(alertDialog.equals(cancelDialog) || alertDialog.equals(pleaseWaitDialog) || alertDialog.equals(mShowAlertDialog))) {
            if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
                return false;
            }
        }

        if (alertDialog == null || !alertDialog.equals(lostConnectionDialog)) {
            if (lostConnectionDialog != null && lostConnectionDialog.isShowing()) {
                return false;
            }
        }

        if (alertDialog == null || !alertDialog.equals(cancelDialog)) {
            if (cancelDialog != null && cancelDialog.isShowing()) {
                return false;
            }
        }

        if (alertDialog == null || !alertDialog.equals(mShowAlertDialog)) {
            if (mShowAlertDialog != null && mShowAlertDialog.isShowing()) {
                return false;
            }
        }

        if (alertDialog == null || !alertDialog.equals(fatalErrorDialog)) {
            if (fatalErrorDialog != null && fatalErrorDialog.isShowing()) {
                return false;
            }
        }

        if (alertDialog == null || !alertDialog.equals(mLocationFixErrorDialog)) {
            if (mLocationFixErrorDialog != null && mLocationFixErrorDialog.isShowing()) {
                return false;
            }
        }

        if (alertDialog == null || !alertDialog.equals(mLocationPermissionDeniedDialog)) {
            if (mLocationPermissionDeniedDialog != null && mLocationPermissionDeniedDialog.isShowing()) {
                return false;
            }
        }

        if (alertDialog == null || !alertDialog.equals(mCameraPermissionDeniedDialog)) {
            if (mCameraPermissionDeniedDialog != null && mCameraPermissionDeniedDialog.isShowing()) {
                return false;
            }
        }

        if (alertDialog == null || !alertDialog.equals(mLocationServicesDisabledDialog)) {
            if (mLocationServicesDisabledDialog != null && mLocationServicesDisabledDialog.isShowing()) {
                return false;
            }
        }

        mShouldDisableWebview = true;
        return true;
    }

    /**
     * If thumbnail start is not yet allowed, the call is remembered through mWaitingForInit and
     * returns; the lock keeps this check and the flag consistent with the code that grants
     * permission.
     */
    private void startCreatingBase64Thumbnails() {
        synchronized (mInitWaitLock) {
            if (!mShouldInitiateThumbnails) {
                mWaitingForInit = true;
                return;
            }
        }

        // The image list goes to the page before thumbnails are queued. It is sent at most once,
        // even if this method runs again.
        sendUserImagesToWebsite();

        if (mTotalImageCount > 0 && images.size() > 0) {
            Log.d("fujifilm.spa.sdk", "Start Creating Thumbnails");

            for (FFImage ffImage : images) {
                mThumbnailQueue.enqueueImage(mContext, ffImage, false);
            }
        }

        // The queue is resumed even with no images, but the enqueue loop above assumes
        // mThumbnailQueue is non-null whenever there are images.
        if (mThumbnailQueue != null) {
            mThumbnailQueue.resume();
        }
    }

    /**
     * FFImage uses a custom serializer, so only the fields it writes reach the page. The JSON is
     * placed inside single quotes in the JS call, and nothing escapes single quotes within it.
     */
    private String serializeFFImages(List<FFImage> images) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(FFImage.class, new CustomFFImageSerializer());

        Gson gson = gsonBuilder.create();
        return gson.toJson(images);
    }

    private void sendUserImagesToWebsite() {
        if (sentUserImagesToWebsite) {
            return;
        }
        sentUserImagesToWebsite = true;
        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetUserImages('%s')", serializeFFImages(images)));
    }

    /**
     * The checkout entries are image indices as decimal strings. A non-numeric entry throws
     * NumberFormatException, and an out-of-range one throws from get.
     */
    private void prioritizeUpload() {
        for (String imageIndexString : mImagesToCheckout) {
            int imageIndex = Integer.parseInt(imageIndexString);
            FFImage image = images.get(imageIndex);
            // Images that are null, already uploaded or already prioritized are skipped. Keys are
            // unique identifiers, so repeated indices add one entry, and LinkedHashMap keeps the
            // checkout order.
            if (null == image ||
                    FFImageUploadStatus.FINISHED == image.imageUploadStatus ||
                    mPrioritizedImages.containsKey(image.getUniqueIdentifier())) {
                continue;
            }
            mPrioritizedImages.put(image.getUniqueIdentifier(), image);
        }

        Log.d("fujifilm.spa.sdk", String.format("Prioritized Images size %d ", mPrioritizedImages.size()));

        // The cart is finished immediately only when all four collections are empty. If
        // prioritized is empty but checkout is not (every image done), uploading still starts.
        if (mPrioritizedImages.isEmpty()
                && mImagesToCheckout.isEmpty()
                && mImagesToUpload.isEmpty()
                && mImagesToUploadNext.isEmpty()) {
            Log.d("fujifilm.spa.sdk", "No images to prioritize");
            onFinishedUploadingImagesInCart();
        } else {
            mShouldStartUploading = true;
            startUploadToSPA();
        }
    }

    private void initImageLoader(Context context) {
        // The disk cache uses the mContext field, not the context parameter, so mContext must be
        // set before this runs. ImageLoader is a singleton, so this configuration is shared by the
        // whole process.
        File cacheDir = StorageUtils.getOwnCacheDirectory(mContext, "cloud-thumbnail-cache");
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder)
                .showImageOnFail(R.drawable.img_broken_media)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPoolSize(3)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCacheExtraOptions(360, 360)
                .build();
        ImageLoader.getInstance().init(config);

        // Separate options with exact scaling and EXIF ignored, kept for thumbnail use apart from
        // the defaults above.
        DisplayImageOptions.Builder dIOoptionsBuilder = new DisplayImageOptions.Builder();
        dIOoptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        dIOoptionsBuilder.considerExifParams(false);
        mDisplayImageOptions = dIOoptionsBuilder.build();
    }

    @Override
    public void onToolbarBackPressed() {
        onBackPressed();
    }

    @Override
    public void onToolbarExitPressed() {
        // When cancel is disabled the exit button does nothing at all, not even show a dialog.
        if (mDisableCancelButton) {
            return;
        }

        // The exit button clears the Back marker, so the cancel flow tells toolbar exit apart from
        // hardware Back.
        mExitedWithBack = false;
        if (canShowDialog(cancelDialog)) {
            dismissAllDialogsBut(cancelDialog);
            cancelDialog.show();
        }
    }

    @Override
    public void evaluateToolbarActionJs(String eval) {
        evaluateJavaScriptOnUIThread(eval);
    }

}
