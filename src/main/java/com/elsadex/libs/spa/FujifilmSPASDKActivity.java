package com.elsadex.libs.spa;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.example.ffimagepicker.models.ImageSource;
import com.elsadex.libs.spa.adapters.ImageTrayAdapter;
import com.elsadex.libs.spa.handlers.BraintreeCheckoutHandler;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.DragEventListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.ImageRequest;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.models.PaymentType;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.sdk.reader.core.CallbackReference;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;

public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {

    /**
     * Serializable so it can travel as an ImageRequest's metadata and come back in the
     * image-response broadcast, where it identifies which preview the result belongs to.
     */
    private class PreviewRequestMetadata implements Serializable {
        private final String mUniqueIdentifier;
        private final boolean mIsUniqueIdentifier;
        private final int mApertureIndex;
        private final String mInsetID;

        PreviewRequestMetadata(String uniqueIdentifier, boolean isUniqueIdentifier, int apertureIndex, String insetID) {
            mUniqueIdentifier = uniqueIdentifier;
            mIsUniqueIdentifier = isUniqueIdentifier;
            mApertureIndex = apertureIndex;
            mInsetID = insetID;
        }

        String getUniqueIdentifier() {
            return mUniqueIdentifier;
        }

        boolean isUniqueIdentifier() {
            return mIsUniqueIdentifier;
        }

        int getApertureIndex() {
            return mApertureIndex;
        }

        String getInsetID() {
            return mInsetID;
        }
    }

    /**
     * Holds the uid, aperture index and inset id of one hi-res request; pending cloud requests are
     * kept in pendingCloudHiResRequests.
     */
    class HiResRequest {
        public String uid;
        public int apertureIndex;
        public String insetId;
    }

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private String launchLink;

    private boolean mShouldDisableWebview = false;
    private boolean mHasCartItems;
    private boolean mHasPreRenderedItems;
    private int mImageUploadCount = 0;
    private boolean mIsUserCheckingOut;
    private String userID;
    private String apiKey;
    private String promoCode;
    private String orderId = "";
    private PaymentType paymentType;
    private FFBrandingInfo brandingInfo = null;
    private boolean sentUserImagesToWebsite = false;
    private String mUserGroup = "";
    private SPALogQueue logQueue;
    private String minLogLevel;
    private FujifilmSPA.SdkEnvironment mSdkEnvironment;
    private String currentSelectedImages;
    private String newImageSet;
    private final WebAppInterface webAppInterface = new WebAppInterface();
    private boolean isInitialPage = true;
    private boolean shouldHideHeaderButtons = false;
    private boolean webSiteDidFinishLoading = false;
    private int promoError = -1;
    private int highestImageIndex = 0;
    private boolean suppressExitDialogOnBack;
    private boolean useBroadcastForPreview;
    private boolean useBroadcastForThumbnail;

    private ImageTrayAdapter mAdapter;
    private boolean mShouldInitiateThumbnails;
    private boolean mWaitingForInit;
    private boolean mWaitingToUpload;
    private ArrayList<SPAUploadTask> mUploadTasks;
    private int mTotalImageCount;
    private boolean mShowWelcomeScreen;
    private boolean mGotLoctionResult;

    private boolean mShouldStartUploading;
    private boolean mShouldShowAddMorePhotosButton;
    private boolean mShouldCancelUpload;

    private List<FFImage> mImagesToUpload;
    private List<FFImage> mImagesToUploadNext;

    private List<String> mImagesToCheckout;
    private FFUploadPhase mUploadsPhase;

    private JSONArray mFromWebBoundsOfApertures;
    private float mFromWebApertureX;
    private float mFromWebApertureY;
    private float mFromWebApertureWidth;
    private float mGetFromWebApertureHeight;

    private DragEventListener mDragListener;
    private String mInitialPage;
    private int mTargetMidresWidth;
    private int mTargetMidresHeight;
    private String mInsetID;
    private boolean mShouldUseBroadcastPicker;
    private boolean mURLSRotated = false;
    private boolean mBase64sRotated = false;
    private boolean mRequestAdditionalDataForUploads;

    private String mAddressType;
    private boolean shoppingCartBackButtonClosesSDK;

    private boolean mActivityActive = false;
    private boolean continueShoppingClosesSDK;
    private boolean mIsPaused = false;

    private boolean suppressTermsAndPrivacyPolicy;
    private boolean mShouldShowImagePickerOnResume = false;
    private String mImagePickerImageIndices = null;

    private boolean mShouldRetainAddressUserInfo;
    private Timer mWebViewLoadTimeoutTimer;
    /**
     * Wrapped in a synchronized list because it can be reached from background tasks as well as
     * the UI thread. Iterating over it still needs a lock on the list.
     */
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<FFImage>());
    private Context mContext;
    private WebView webView;
    private CallbackReference squareCheckoutCallback;
    private BraintreeCheckoutHandler checkoutHandler;
    private Timer mLocationRequestTimeoutTimer;
    private ToolbarManager toolbarManager;
    private Dialog progressDialogWithText;
    private Dialog pleaseWaitDialog;

    //Popup dialogs
    private AlertDialog mCameraPermissionDeniedDialog;
    private AlertDialog mLocationPermissionDeniedDialog;
    private AlertDialog mStoragePermissionDeniedDialog;
    private AlertDialog mShowAlertDialog;
    private AlertDialog fatalErrorDialog;
    private AlertDialog lostConnectionDialog;
    private AlertDialog cancelDialog;
    private AlertDialog mLocationServicesGPSOnlyDialog;
    private AlertDialog mLocationServicesDisabledDialog;
    private AlertDialog mLocationFixErrorDialog;

    private LocationManager mLocationManager;
    private boolean mIsShowingFatalErrorDialog;
    private DisplayImageOptions mDisplayImageOptions;
    private ThumbnailGenerationQueue mThumbnailQueue;
    /**
     * Final, so the list object is never replaced; only its contents change.
     */
    private final ArrayList<FFImage> imagesFromPreservedCart = new ArrayList<>();
    private NetworkStateReceiver receiver;
    private SPAServicesAPI servicesAPI;

    // Tracking variables
    private boolean mIsWaitingForPreservedCartImages = false;
    private String mLastUploadedImageID;
    private String mExitPoint = "";
    private String mPromoCodeUsed = "";
    private String mEntryPoint = "";
    private String mExitMethod = "";
    private String mDeliveryType = "";
    private String mPickupLocation = "";
    private int mAddressValidationErrors = 0;
    private boolean mExitedWithBack = false;
    private String mSPAFilePostEndpoint;
    private LinkedHashMap<String, FFImage> mPrioritizedImages;
    private boolean mDisableCancelButton;
    private boolean mDisableBackButton;
    private int mItemsPurchased = 0;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private final ArrayList<HiResRequest> pendingCloudHiResRequests = new ArrayList<>();
    /**
     * Separate lock objects for init waiting, the upload queue, upload waiting and the cloud
     * preserved cart, so each can be held without blocking the others.
     */
    private final Object mInitWaitLock = new Object();
    private final Object mUploadQueueLock = new Object();
    private final Object mUploadWaitLock = new Object();
    private final Object mCloudPreservedCartLock = new Object();
    private JsonObject mStartupData;

    @Override
    public void onStart() {
        super.onStart();
        // The dialogs are set up again on every onStart, before the activity is marked active.
        initDialogs();
        mActivityActive = true;
        Log.d("Testing", "Testing");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reports mActivityActive, which this file sets in onStart and never clears.
     */
    public boolean isCurrentlyActive() {
        return mActivityActive;
    }

    private final BroadcastReceiver mImagePickerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public void onReceive(Context context, Intent intent) {
            // Only the photos-selected action is handled, and the receiver unregisters itself
            // first, so each registration delivers at most one picker result. A repeated broadcast
            // after this point is ignored until the receiver is registered again.
            if (intent.getAction().equals("ALBUMS_ACTION_PHOTOS_SELECTED")) {
                LocalBroadcastManager.getInstance(FujifilmSPASDKActivity.this).unregisterReceiver(mImagePickerBroadcastReceiver);
                // A cancelled picker tells the web page through fromAppImagePickerCanceled() and
                // never calls onImagePickerFinished.
                if (intent.getBooleanExtra("EXTRA_USER_CANCELLED", false)) {
                    evaluateJavaScriptOnUIThread("fromAppImagePickerCanceled()");
                } else {
                    HashMap<String, ImageSource> urls = (HashMap<String, ImageSource>)intent.getSerializableExtra("ImagesToUpload");
                    // A missing image map ends handling silently: the page gets neither a cancel
                    // nor a result.
                    if (urls == null) return;

                    ArrayList<FFImage> images = new ArrayList<>();

                    // An image from MULTIPLE sources is added once for the pretag and once for the local copy
                    for (String imageAddress : urls.keySet()) {
                        ImageSource imageSource = urls.get(imageAddress);

                        // Null and UNDEFINED sources add nothing. A MULTIPLE source passes both
                        // checks below, so one address yields two FFImage entries; two MULTIPLE
                        // picks plus one LOCAL pick give five images.
                        if (imageSource == null || imageSource == ImageSource.UNDEFINED) continue;
                        if (imageSource == ImageSource.PRETAG || imageSource == ImageSource.MULTIPLE) {
                            images.add(new FFImage(imageAddress));
                        }

                        if (imageSource == ImageSource.LOCAL || imageSource == ImageSource.MULTIPLE) {
                            images.add(new FFImage(imageAddress));
                        }
                    }

                    onImagePickerFinished(images);
                }
            }
        }
    };

    private final BroadcastReceiver mAdditionalDataResponseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The action is null-checked before comparing, and a matching broadcast is routed
            // through onNewIntent so it is handled the same way as a delivered intent.
            if (action != null && action.equals("ACTION_DATA_RESPONSE")) {
                onNewIntent(intent);
            }
        }
    };

    private final BroadcastReceiver mThumbnailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // A null intent or action is dropped before the switch, because switching on a null
            // String throws.
            if (intent == null || intent.getAction() == null) return;

            switch (intent.getAction()) {
                case "ACTION_GET_IMAGE_RESPONSE": {
                    final ImageRequest request = (ImageRequest) intent.getSerializableExtra("EXTRA_IMAGE_REQUEST");

                    // Without the request there is no metadata or image size to answer with, so
                    // the result is logged and discarded rather than sent to the page.
                    if (request == null) {
                        Log.e("fujifilm.spa.sdk", "Received broadcast for " + intent.getAction() + " but it was missing the extra for "
                                + "EXTRA_IMAGE_REQUEST" + ". Discarding the result");
                        return;
                    }

                    final int requestType = request.getRequestType();

                    // Only request type 3 is handled; every other type is ignored.
                    switch (requestType) {
                        case 3: {
                            // This cast assumes type-3 requests always carry
                            // PreviewRequestMetadata; other metadata would throw
                            // ClassCastException here.
                            final PreviewRequestMetadata metadata = (PreviewRequestMetadata) request.getMetadata();
                            // A bitmap extra is encoded and sent right away. Without it, the image
                            // string goes to generateMidResImage on a background task.
                            if (intent.hasExtra("EXTRA_GENERATED_IMAGE")) {
                                Bitmap bitmap = intent.getParcelableExtra("EXTRA_GENERATED_IMAGE");
                                String imageString = "";
                                // A present extra can still hold a null bitmap; the page then
                                // receives an empty image string with the original dimensions.
                                if (bitmap != null) {
                                    imageString = SPAHelper.EncodeToBase64(bitmap);
                                }
                                // The bitmap is recycled only after encoding, since it cannot be
                                // read once recycled.
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                                // Locale.US keeps the %d values as plain ASCII digits in the
                                // script. The isUniqueIdentifier flag is inserted unquoted as a
                                // JavaScript boolean, the second argument is always an empty
                                // string, and the remaining string arguments are wrapped in single
                                // quotes.
                                String javaScript= String.format(Locale.US,
                                        "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')",
                                        metadata.getUniqueIdentifier(), "", imageString,
                                        request.getImage().imageWidth, request.getImage().imageHeight,
                                        String.valueOf(metadata.isUniqueIdentifier()),
                                        metadata.getApertureIndex(), metadata.getInsetID());

                                evaluateJavaScriptOnUIThread(javaScript);
                            } else {
                                // Mid-res generation runs on AsyncTask's shared executor, off the
                                // broadcast thread, so onReceive returns quickly.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String imageString = intent.getStringExtra("EXTRA_GENERATED_IMAGE_STRING");

                                        // A missing string extra is passed on as an empty string,
                                        // never as null.
                                        if (imageString == null) {
                                            imageString = "";
                                        }

                                        generateMidResImage(request.getImage(), imageString, metadata.getUniqueIdentifier(),
                                                metadata.isUniqueIdentifier(), metadata.getApertureIndex(), metadata.getInsetID());
                                    }
                                });
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
            }
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d("fujifilm.spa.sdk", "onLocationChanged");

            // A non-null fix sets mGotLoctionResult and sends latitude and longitude to the page.
            // A null location is reported as LocationFixFailReason.ERROR.
            if (location != null) {
                mGotLoctionResult = true;
                // %s uses Double.toString, so the numbers always use a dot decimal separator
                // whatever the device locale.
                String location_code = String.format("fromAppGetGPSCoordinates(%s, %s)", location.getLatitude(), location.getLongitude());
                evaluateJavaScriptOnUIThread(location_code);
            } else {
                onGetLocationFail(LocationFixFailReason.ERROR);
            }

            // The timeout timer is cancelled and location updates stop after the first callback,
            // whether it succeeded or failed, so only one result reaches the page. This assumes
            // the timer was created before updates were requested; if it is null here, this line
            // throws NullPointerException.
            mLocationRequestTimeoutTimer.cancel();
            mLocationRequestTimeoutTimer.purge();
            stopLocationListener();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("fujifilm.spa.sdk", "onStatusChanged: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("fujifilm.spa.sdk", "onProviderEnabled: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("fujifilm.spa.sdk", "onProviderDisable: " + provider);
        }
    };

}
