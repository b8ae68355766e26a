package com.elsadex.libs.spa;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener,
        ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {

    //Used to limit the number of concurrent uploads to SPA
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private FujifilmSPA.SdkEnvironment mSdkEnvironment;
    private Context mContext;
    private WebView webView;
    private String mSPAFilePostEndpoint;
    private String apiKey;
    private String mAddressType;
    private AlertDialog mCameraPermissionDeniedDialog;
    private boolean mDisableBackButton;
    private List<FFImage> mImagesToUpload;
    private List<FFImage> mImagesToUploadNext;
    private List<String> mImagesToCheckout;
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<>());
    private final ArrayList<FFImage> imagesFromPreservedCart = new ArrayList<>();
    private int mImageUploadCount = 0;
    private int mTotalImageCount;
    private final WebAppInterface webAppInterface = new WebAppInterface();
    private boolean mIsUserCheckingOut;

    private FFUploadPhase mUploadsPhase;

    private int promoError = -1;

    private final Object mUploadQueueLock = new Object();
    private final Object mUploadWaitLock = new Object();
    private boolean mShouldStartUploading;
    private boolean mWaitingToUpload;
    private boolean mShouldCancelUpload;
    private boolean mShouldShowAddMorePhotosButton;
    private LinkedHashMap<String, FFImage> mPrioritizedImages;
    private ArrayList<SPAUploadTask> mUploadTasks;
    private String mLastUploadedImageID;

    //Analytics
    private int mItemsPurchased = 0;
    private String mExitPoint = "";
    private String mPromoCodeUsed = "";
    private String mEntryPoint = "";
    private String mExitMethod = "";
    private String mDeliveryType = "";
    private String mPickupLocation = "";
    private int mAddressValidationErrors = 0;
    private boolean mExitedWithBack = false;

    private SPALogQueue logQueue;

    private void startUploadToSPA() {
        // Upload start is gated by mShouldStartUploading under mUploadWaitLock; if it is not set,
        // mWaitingToUpload records the pending request and nothing starts. Each successful pass
        // clears the flag, so it must be set again before the next call.
        synchronized (mUploadWaitLock) {
            if (!mShouldStartUploading) {
                mWaitingToUpload = true;
                Log.w("fujifilm.spa.sdk", "Waiting for uploads to start due to missing data from integrator.");
                return;
            }
            mShouldStartUploading = false;
        }
        // Allows at most twice the core count of active uploads, but never fewer than 10; on 4
        // cores that is max(8, 10) = 10, on 8 cores it is 16.
        int limitNumberOfUploads = Math.max(CPU_COUNT * 2, 10);
        mUploadsPhase = FFUploadPhase.IN_PROGRESS;
        Log.d("fujifilm.spa.sdk", "Starting Upload");
        if ((images.size() + imagesFromPreservedCart.size()) > 0) {
            //get number of ongoing uploads
            int activeImageCount = 0;
            // Counts tasks still pending or running so the limit covers uploads started by earlier
            // calls, not only the ones started here.
            for (SPAUploadTask task : mUploadTasks)
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
                    ++activeImageCount;
            // Prioritized images are started before the regular queue, so they take the upload
            // slots first.
            for (FFImage prioritizedImage : mPrioritizedImages.values()) {
                if (activeImageCount >= limitNumberOfUploads)
                    break;
                if (prioritizedImage != null) {
                    mLastUploadedImageID = prioritizedImage.getUniqueIdentifier();
                    SPAUploadTask task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, prioritizedImage, this, mContext, logQueue);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    mUploadTasks.add(task);
                    ++activeImageCount;
                } else {
                    // A null entry in a queue marks the upload phase COMPLETE, but the loop still
                    // goes on with the remaining entries.
                    mUploadsPhase = FFUploadPhase.COMPLETE;
                }
            }
            for (FFImage imageToUpload : mImagesToUpload) {
                if (activeImageCount >= limitNumberOfUploads) {
                    break;
                }
                if (imageToUpload != null) {
                    mLastUploadedImageID = imageToUpload.getUniqueIdentifier();
                    SPAUploadTask task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, imageToUpload, this, mContext, logQueue);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    mUploadTasks.add(task);
                    ++activeImageCount;
                } else {
                    mUploadsPhase = FFUploadPhase.COMPLETE;
                }
            }
        } else {
            // With no images at all, the activity only stays open when the add more photos button
            // is shown; otherwise it exits with NO_VALID_IMAGES.
            Log.d("fujifilm.spa.sdk", String.format("startUpload: Should show add more photos: %s",
                    mShouldShowAddMorePhotosButton ? "True" : "False"));
            if (!mShouldShowAddMorePhotosButton) {
                finishActivityWithSDKStatus(FFSDKStatusCode.NO_VALID_IMAGES);
            }
        }
    }

    /**
     * Moves the deferred batch into the main queue before starting, so startUploadToSPA sees those
     * images as regular uploads.
     */
    private void startNextBatchOfUploads() {
        mImagesToUpload.addAll(mImagesToUploadNext);
        mImagesToUploadNext.clear();
        startUploadToSPA();
    }

    @Override
    public void onFinishedCreatingThumbnail(FFImage createdImage, String thumbnailUrl,
                                            boolean useUniqueIdentifier) {
        Log.d("fujifilm.spa.sdk", String.format("Created a thumbnail for image at index %d", createdImage.index));
        String js;
        // Single quotes around the URL and identifier are not escaped, so a value containing a
        // quote ends the JavaScript string literal early.
        if (useUniqueIdentifier)
            js = String.format(Locale.US, "fromAppGetThumbnailWithUniqueId('%s','%s')", thumbnailUrl, createdImage.getUniqueIdentifier());
        else
            js = String.format(Locale.US, "fromAppGetThumbnail('%s',%d)", thumbnailUrl, createdImage.index);
        evaluateJavaScriptOnUIThread(js);
    }

    private void finishActivityWithSDKStatus(FFSDKStatusCode statusCode) {
        finishActivityWithSDKStatus(statusCode, "");
    }

    private void finishActivityWithSDKStatus(FFSDKStatusCode statusCode, String statusMessage) {
        Log.d("fujifilm.spa.sdk", "finishActivityWithSDKStatus " + statusCode.toString() + " " + statusCode.getValue());
        // The page is told it is exiting before tasks are cancelled and loading is stopped, so the
        // script runs while the page is still loaded.
        if (webView != null) {
            String js = "fromAppExiting()";
            evaluateJavaScriptOnUIThread(js);
        }
        cancelAllAsyncTasks();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null)
                    webView.stopLoading();
            }
        });

        // Exit code 0 means back button, 1 means order completed with the done button, and 2 means
        // any other exit; the back button wins over ORDER_COMPLETE.
        int dismissCode = 0;
        if (statusCode == FFSDKStatusCode.ORDER_COMPLETE && !mExitedWithBack) {
            mExitMethod = "Done Button";
            dismissCode = 1;
        } else if (mExitedWithBack) {
            mExitMethod = "Back Button";
        } else {
            mExitMethod = "Cancel Button";
            dismissCode = 2;
        }

        // The analytics exit event is only broadcast when an exit point has been recorded;
        // mExitMethod is always non-empty at this point.
        if (!mExitPoint.isEmpty() && !mExitMethod.isEmpty()) {
            Intent intent = new Intent("com.elsadex.libs.spa.Analytics.Event");
            intent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_EXIT");
            intent.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", mItemsPurchased);
            intent.putExtra("EXTRA_EXIT_POINT", mExitPoint);
            intent.putExtra("EXTRA_PROMO_CODE", mPromoCodeUsed);
            intent.putExtra("EXTRA_DELIVERY_TYPE", mDeliveryType);
            intent.putExtra("EXTRA_ENTRY_POINT", mEntryPoint);
            intent.putExtra("EXTRA_PICKUP_LOCATION", mPickupLocation);
            intent.putExtra("EXTRA_EXIT_METHOD", mExitMethod);
            intent.putExtra("EXTRA_ADDRESS_VALIDATION_ERRORS", mAddressValidationErrors);
            Log.d("fujifilm.spa.sdk", "Cancel Broadcast Sent");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        // Set after cancelling so that any upload callback still in flight returns early in
        // onSuccessUploadingImage.
        mShouldCancelUpload = true;
        mDisableBackButton = false;
        dismissAllDialogsBut(null);
        Intent intent = new Intent();
        intent.putExtra("STATUS_CODE", statusCode.getValue());
        intent.putExtra("STATUS_MESSAGE", FFSDKStatusCode.GetMessage(statusCode, this, statusMessage));
        if (promoError != -1) {
            intent.putExtra("PROMO_ERROR", promoError);
        }
        intent.putExtra("EXTRA_EXIT_METHOD", dismissCode);
        // The result is always RESULT_CANCELED, even for ORDER_COMPLETE; callers must read
        // STATUS_CODE to tell outcomes apart.
        setResult(RESULT_CANCELED, intent);

        Intent completeIntent = new Intent("FUJIFILM_SPA_ACTION_CLOSED_PHOTO_SERVICE");

        completeIntent.putExtra("STATUS_CODE", statusCode.getValue());
        completeIntent.putExtra("STATUS_MESSAGE", FFSDKStatusCode.GetMessage(statusCode, this, statusMessage));
        completeIntent.putExtra("EXTRA_EXIT_METHOD", dismissCode);
        // Falls back to the activity itself so the closing broadcast can still be sent when no
        // context was set.
        if (mContext == null) {
            mContext = this;
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(completeIntent);

        // finishAndRemoveTask also removes the task from recents, and it only exists from Lollipop
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAndRemoveTask();
        else
            finish();
    }

    @Override
    public void onErrorUploadingImage(final FFImage image) {
        // An image gets one retry; on the second failure a fatal or no-internet message is shown
        // instead of retrying again.
        image.uploadTryCount++;
        image.imageUploadStatus = FFImageUploadStatus.FAILED;
        if (image.uploadTryCount > 1) {
            Log.e("fujifilm.spa.sdk", String.format("Upload failed %d times for image: %s\nshow FATAL_ERROR dialog", image.uploadTryCount, image.getUniqueIdentifier()));
            FFSDKStatusCode errorCode = FFSDKStatusCode.FATAL_ERROR;
            // On Stage, a separate message is shown and the status code is not changed.
            if (mSdkEnvironment == FujifilmSPA.SdkEnvironment.Stage) {
                if (!SPAHelper.IsConnectedToInternet(this) || image.imageUploadStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    putUpMessage(R.string.no_internet_upload_failure_stage);
                } else {
                    putUpMessage(R.string.upload_failed_stage);
                }
            } else {
                // No connection or an HTTP 408 response is reported as NO_INTERNET rather than
                // FATAL_ERROR.
                if (!SPAHelper.IsConnectedToInternet(this) || image.imageUploadStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    errorCode = FFSDKStatusCode.NO_INTERNET;
                }
                putUpMessage(errorCode);
            }
        } else {
            // After a 408 timeout, the retry waits 5000 ms on a Timer thread; other errors are
            // retried at once.
            if (image.imageUploadStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                Timer timerObj = new Timer();
                TimerTask timerTaskObj = new TimerTask() {
                    @Override
                    public void run() {
                        SPAUploadTask task2 = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, image, FujifilmSPASDKActivity.this, mContext, logQueue);
                        task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        mUploadTasks.add(task2);
                    }
                };
                timerObj.schedule(timerTaskObj, 5000);
            } else {
                SPAUploadTask task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, image, this, mContext, logQueue);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mUploadTasks.add(task);
            }
        }
    }


    @Override
    public void onSuccessUploadingImage(final FFImage image) {
        // Results that arrive after the activity started closing are ignored and do not update
        // counters or the page.
        if (mShouldCancelUpload) {
            Log.d("fujifilm.spa.sdk", String.format("Upload cancelled, uploaded %d out of %d images to SPA", mImageUploadCount, mTotalImageCount));
            return;
        }
        // Queue changes and counters are serialized because upload callbacks can run at the same
        // time.
        synchronized (mUploadQueueLock) {
            mImageUploadCount++;
            boolean isImageRemovedFromUploadQueue = mImagesToUpload.remove(image);
            boolean removedFromSpecialQueue = mImagesToUploadNext.remove(image);
            // An image found only in the next-batch queue was not part of the original total, so
            // the total is raised to keep the count consistent.
            if (removedFromSpecialQueue && !isImageRemovedFromUploadQueue) {
                mTotalImageCount++;
            }
            FFImage removedFromPrioritizedQueue = mPrioritizedImages.remove(image.getUniqueIdentifier());
            if (isImageRemovedFromUploadQueue || removedFromSpecialQueue || removedFromPrioritizedQueue != null) {
                String js;
                // An index of -1 or less means the page tracks the image by its unique identifier
                // instead.
                if (image.index > -1)
                    js = String.format(Locale.US, "fromAppGetUploadedImage(%d,'%s', %d, %d)", image.index, image.getmSPAUrl(), image.getImageWidth(), image.getImageHeight());
                else
                    js = String.format(Locale.US, "fromAppGetUploadedImageForUniqueIdentifier('%s', '%s', %d, %d)",
                            image.getUniqueIdentifier(), image.getmSPAUrl(), image.getImageWidth(), image.getImageHeight());
                evaluateJavaScriptOnUIThread(js);
            }

            // Once every prioritized cart image has uploaded during checkout, the cart is handed
            // to the page.
            if (mIsUserCheckingOut && mPrioritizedImages.isEmpty())
                onFinishedUploadingImagesInCart();


            // The next batch only starts after both the regular and prioritized queues are empty.
            if (mImagesToUpload.size() <= 0 && mPrioritizedImages.size() <= 0) {
                if (mImagesToUploadNext.size() > 0) {
                    mUploadsPhase = FFUploadPhase.READY_FOR_NEXT_BATCH;
                    startNextBatchOfUploads();
                } else {
                    mUploadsPhase = FFUploadPhase.COMPLETE;
                }
            } else {
                // An image that was in no queue, such as a duplicate success, does not start
                // another upload, so the number of active uploads stays the same.
                if (!isImageRemovedFromUploadQueue && !removedFromSpecialQueue && removedFromPrioritizedQueue == null) {
                    return;
                }
                SPAUploadTask task = null;
                // Starts at most one NOT_STARTED image to replace the finished one, taking
                // prioritized images first.
                if (mPrioritizedImages.isEmpty()) {
                    for (int i = 0; i < mImagesToUpload.size(); ++i) {
                        FFImage ui = mImagesToUpload.get(i);
                        if (ui.imageUploadStatus == FFImageUploadStatus.NOT_STARTED) {
                            mLastUploadedImageID = ui.getUniqueIdentifier();
                            task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, ui, this, mContext, logQueue);
                            break;
                        }
                    }
                } else {
                    for (Map.Entry<String, FFImage> ui : mPrioritizedImages.entrySet()) {
                        FFImage currentState = ui.getValue();
                        if (currentState.imageUploadStatus == FFImageUploadStatus.NOT_STARTED) {
                            mLastUploadedImageID = currentState.getUniqueIdentifier();
                            task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, mPrioritizedImages.get(mLastUploadedImageID), this, mContext, logQueue);
                            break;
                        }
                    }
                }
                if (task != null)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The task list can receive null when no NOT_STARTED image remains;
                // startUploadToSPA skips null entries.
                mUploadTasks.add(task);
            }
        }
    }

    private void evaluateJavaScriptOnUIThread(final String script) {
        // Backslashes are doubled before the script is run.
        String encodedJs = script.replace("\\", "\\\\");
        final String finalScript = encodedJs;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists only from KitKat on; older versions run the script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(finalScript, null);
                } else {
                    webView.loadUrl(String.format("javascript: %s", finalScript));
                }
            }
        });
    }

    private void onFinishedUploadingImagesInCart() {
        // Cleared first so that later uploads do not send the cart to the page a second time.
        mIsUserCheckingOut = false;
        JSONArray checkoutArray = new JSONArray();
        for (String index : mImagesToCheckout) {
            // Entries of mImagesToCheckout are indices into images; one that is not numeric or is
            // out of range throws here.
            FFImage image = images.get(Integer.parseInt(index));
            try {
                JSONObject selectedImageObject = new JSONObject();
                selectedImageObject.put("imageIndex", image.index);
                selectedImageObject.put("resourceLocation", image.getmSPAUrl());
                checkoutArray.put(selectedImageObject);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "unable to format JSON for cart images");
                putUpMessage(FFSDKStatusCode.FATAL_ERROR);
            }
        }
        String js = String.format(Locale.US, "fromAppGetImagesInCart('%s')", checkoutArray.toString());
        evaluateJavaScriptOnUIThread(js);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // location permission
            case 200:
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    webAppInterface.getGPSCoordinates();
                } else {
                    // If a rationale can still be shown, the user denied this time only; otherwise
                    // they chose never ask again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        onGetLocationFail(LocationFixFailReason.PERMISSION_DENIED);
                    } else {
                        onGetLocationFail(LocationFixFailReason.PERMISSION_DENIED_NEVER_ASK_AGAIN);
                    }
                }
                break;
            // camera permission
            case 300:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCardScanActivity();
                } else {
                    onCameraAccessFail(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA));
                }
                break;
            // address picker permission
            case 100:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    webAppInterface.openAddressPicker(mAddressType);
                }
                break;
            default:
                break;
        }
    }

    private void onCameraAccessFail(boolean shouldShowRationale) {
        // When a rationale can still be shown, nothing happens here; the dialog appears only after
        // a permanent denial.
        if (shouldShowRationale) {
            return;
        }
        mCameraPermissionDeniedDialog.show();
    }

}
