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
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import com.google.gson.JsonParser;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.elsadex.libs.spa.listeners.NewPauseOnScrollListener;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.Comparator;
import java.util.Iterator;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import java.math.BigDecimal;
import org.json.JSONException;
import org.json.JSONObject;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import androidx.core.content.ContextCompat;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.utils.CustomFFImageSerializer;
import com.elsadex.libs.spa.utils.SPAAdressHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import io.card.payment.CreditCard;
import java.io.File;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import java.net.HttpURLConnection;
import com.elsadex.libs.spa.models.BraintreeStatus;
import com.elsadex.libs.spa.models.FFUserInfo;
import com.google.gson.JsonPrimitive;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.sdk.reader.ReaderSdk;
import com.squareup.sdk.reader.checkout.CheckoutManager;
import com.squareup.sdk.reader.checkout.CheckoutParameters;
import com.squareup.sdk.reader.checkout.CurrencyCode;
import com.squareup.sdk.reader.checkout.Money;
import io.card.payment.CardIOActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.content.res.AssetManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.example.ffimagepicker.FFAlbumsViewActivity;
import com.elsadex.libs.spa.handlers.PayPalCheckoutHandler;
import com.elsadex.libs.spa.utils.ClassUtil;
import java.io.IOException;
import android.provider.ContactsContract;
import android.webkit.JavascriptInterface;
import com.elsadex.libs.spa.utils.ContactPermissionHelper;
import com.google.gson.JsonElement;
import java.util.Arrays;
import com.google.gson.JsonArray;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.LinkedList;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.view.Window;
import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;

import org.json.JSONArray;

/**
 * Hosts the SDK web page in a WebView and bridges it to native features: image tray drag and drop,
 * uploads, thumbnails, location, permissions and checkout.
 * <p>
 * Hosts the web app and turns its analytics calls into local broadcasts. Exit attributes are kept
 * on the activity.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {

    /**
     * Serializable because it travels inside an ImageRequest put as an Intent extra in the preview
     * broadcast, and carries the arguments needed to answer the web page later.
     */
    /**
     * This is an inner class, so serializing it would also pull in the outer activity.
     */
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
     * Queued form of a hi-res preview request for a unique identifier that is not in images yet;
     * fields mirror the getHiResImageData arguments.
     */
    /**
     * Holds the uid, aperture index and inset id of one hi-res request; pending cloud requests are
     * kept in pendingCloudHiResRequests.
     */
    class HiResRequest {
        public String uid;
        public int apertureIndex;
        public String insetId;
    }

    //Used to limit the number of concurrent uploads to SPA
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

    /** add more photos code **/
    private int mTotalImageCount;

    // Toggle showing the SPA welcome screen on the first page of the JS website
    private boolean mShowWelcomeScreen;
    private boolean mGotLocationResult;

    private boolean mShouldStartUploading;

    // Toggle showing Add More Photos button
    private boolean mShouldShowAddMorePhotosButton;
    private boolean mShouldCancelUpload;

    private List<FFImage> mImagesToUpload;
    private List<FFImage> mImagesToUploadNext;

    private List<String> mImagesToCheckout;

    // upload state
    private FFUploadPhase mUploadsPhase;

    private JSONArray mFromWebBoundsOfApertures;
    private float mFromWebApertureX;
    private float mFromWebApertureY;
    private float mFromWebApertureWidth;
    private float mFromWebApertureHeight;

    private DragEventListener mDragListener;

    // Determines the initial page for the JS website
    private String mInitialPage;
    private int mTargetMidresWidth;
    private int mTargetMidresHeight;
    private String mInsetID;

    // Toggle for broadcast picker vs starting new activity
    private boolean mShouldUseBroadcastPicker;
    private boolean mURLSRotated = false;
    private boolean mBase64sRotated = false;
    private boolean mRequestAdditionalDataForUploads;

    private String mAddressType;
    private boolean shoppingCartBackButtonClosesSDK;

    private boolean mActivityActive = false;
    private boolean continueShoppingClosesSDK;

    // image picker requests made while paused
    private boolean mIsPaused = false;

    // Toggles hiding terms and privacy policy dialog at bottom of screen
    private boolean suppressTermsAndPrivacyPolicy;
    private boolean mShouldShowImagePickerOnResume = false;
    private String mImagePickerImageIndices = null;

    // user info retention
    // Toggle for showing retaining user info
    private boolean mShouldRetainAddressUserInfo;
    private Timer mWebViewLoadTimeoutTimer;

    // Image arrays
    // Saves a list of a users images
    /**
     * Wrapped in a synchronized list because it can be reached from background tasks as well as
     * the UI thread. Iterating over it still needs a lock on the list.
     */
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<FFImage>());

    //region Declarations
    // Context for sending broadcasts
    private Context mContext;
    private WebView webView;
    private CallbackReference squareCheckoutCallback;

    // Used by PayPal checkout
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

    // dialogs
    private AlertDialog cancelDialog;
    private AlertDialog mLocationServicesGPSOnlyDialog;

    // Location services
    private AlertDialog mLocationServicesDisabledDialog;
    private AlertDialog mLocationFixErrorDialog;

    // location parameters
    private LocationManager mLocationManager;
    private boolean mIsShowingFatalErrorDialog;
    private DisplayImageOptions mDisplayImageOptions;

    // Thumbnail task
    private ThumbnailGenerationQueue mThumbnailQueue;
    /**
     * Final, so the list object is never replaced; only its contents change.
     */
    private final ArrayList<FFImage> imagesFromPreservedCart = new ArrayList<>();
    private NetworkStateReceiver receiver;
    private SPAServicesAPI servicesAPI;

    // waiting for PreservedCart state management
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

    // header state
    private boolean mDisableBackButton;

    /**
     * These values hold the last reported exit attributes. They keep their defaults (0 or empty)
     * until an exit event supplies them.
     */
    //Analytics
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

    /**
     * Guards mIsWaitingForPreservedCartImages and pendingCloudHiResRequests together, so a request
     * is either queued or answered as unavailable, never both.
     */
    private final Object mCloudPreservedCartLock = new Object();

    // Holds extra data passed from partner to javascript website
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
        mActivityActive = false;
    }

    /**
     * Reports mActivityActive, which this file sets in onStart and clears in onStop.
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

            // A non-null fix sets mGotLocationResult and sends latitude and longitude to the page.
            // A null location is reported as LocationFixFailReason.ERROR.
            if (location != null) {
                mGotLocationResult = true;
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
	private static final String LOG_TAG = "fujifilm.spa.sdk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(LOG_TAG, "onCreate");

		// On a restore the saved state is left alone and none of the setup below runs again, so
		// fields set in onCreateHelper are only filled on a fresh launch.
		if (savedInstanceState != null)
		{
			return;
		}

		// when not in portrait, the setup is delayed by one second
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onCreateHelper();
				}
			}, 1000);
		} else {
			onCreateHelper();
		}
	}

	// Reads every option from the launching intent and builds the web view. Any of the early
	// returns ends the activity with a status code before the page is loaded.
	private void onCreateHelper() {
		mContext = this;
		setContentView(R.layout.activity_web);

		Set<String> imageHashSet = new HashSet<String>();
		Intent intent = getIntent();
        // A launch asking to close the SDK ends the activity right away, before any dialog or
        // toolbar is built.
        if(intent!=null && intent.getBooleanExtra("CLOSE_SDK",false)) {
            finishActivityWithSDKStatus(FFSDKStatusCode.FATAL_ERROR);
            return;
        }

		initDialogs();

        // Branding falls back to the default when the extra is missing and also when it is present
        // but holds null.
        if (intent != null && intent.hasExtra("EXTRA_CUSTOM_BRANDING_INFO")) {
            brandingInfo = (FFBrandingInfo) intent.getSerializableExtra("EXTRA_CUSTOM_BRANDING_INFO");
            if (brandingInfo == null ) {
                brandingInfo = FFBrandingInfo.getDefault();
            }
        }
        else {
            brandingInfo = FFBrandingInfo.getDefault();
        }

        initToolbar();

        pleaseWaitDialog.show();

        if (intent != null) {
	        List<FFImage> validImages = new ArrayList<FFImage>();
	        mImagesToUpload = Collections.synchronizedList(new ArrayList<FFImage>());
	        mImagesToUploadNext = Collections.synchronizedList(new ArrayList<FFImage>());
            mPrioritizedImages = new LinkedHashMap<String, FFImage>();
            mIsUserCheckingOut = false;
            mUploadsPhase = FFUploadPhase.NOT_STARTED;
            mShouldCancelUpload = false;
	        mDisableBackButton = false;
	        mDisableCancelButton = false;
	        mGotLocationResult = false;
	        mLastUploadedImageID = "";
            mWaitingForInit = false;

	        // Uploads and thumbnails start unless the caller asks to wait for images. In that case
	        // both flags start false together.
	        mShouldStartUploading = mShouldInitiateThumbnails = true;
	        if (intent.hasExtra("EXTRA_WAIT_FOR_IMAGES")) {
		        mShouldStartUploading = mShouldInitiateThumbnails = !((Boolean) intent.getSerializableExtra("EXTRA_WAIT_FOR_IMAGES"));
	        }
	        mWaitingToUpload = false;


            mRequestAdditionalDataForUploads = intent.hasExtra("EXTRA_REQUEST_ADDITIONAL_DATA_FOR_UPLOADS");
            // The add-more-photos button shows unless the extra is present and true.
            mShouldShowAddMorePhotosButton = !(intent.hasExtra("ADD_MORE_PHOTOS_DISABLED") && intent.getBooleanExtra("ADD_MORE_PHOTOS_DISABLED", false));
            mShouldUseBroadcastPicker = intent.hasExtra("USE_BROADCAST_PICKER") && intent.getBooleanExtra("USE_BROADCAST_PICKER", false);
	        mHasPreRenderedItems = intent.hasExtra("EXTRA_PRERENDERED_ORDER");
	        Log.d(LOG_TAG, String.format("onCreate: Should show add more photos: %s", mShouldShowAddMorePhotosButton?"True":"False"));

            if (intent.hasExtra("URIS")) {
                images = Collections.synchronizedList((ArrayList<FFImage>)intent.getSerializableExtra("URIS"));
            }

            // The loop walks the shared list while holding its lock, since a synchronized list
            // only guards single calls. Invalid images and repeated unique identifiers are
            // dropped. For example, three images with ids A, B, A keep A at index 0 and B at index
            // 1.
            synchronized (images) {
                for (FFImage img : images) {
                    if (img.getIsValid() && !imageHashSet.contains(img.getUniqueIdentifier())) {
                        imageHashSet.add(img.getUniqueIdentifier());
                        // highestImageIndex keeps counting past this loop, so images added later
                        // get indexes after the initial ones.
                        img.index = highestImageIndex++;
                        validImages.add(img);
                        mImagesToUpload.add(img);

                        img.addUserImageSet("GLOBAL");
                    }
                }
            }

            // The list keeps its synchronized wrapper and is refilled with only the kept images,
            // in their original order.
            images.clear();
            images.addAll(validImages);

	        mTotalImageCount = images.size();

	        Log.d(LOG_TAG, "No of Total images: " + mTotalImageCount);

            // The SDK can only go on with no images when the user can still add photos or the
            // broadcast picker is used.
            if (!mShouldShowAddMorePhotosButton && images.isEmpty() && !mShouldUseBroadcastPicker) {
                finishActivityWithSDKStatus(FFSDKStatusCode.NO_VALID_IMAGES);
                return;
            }

	        this.apiKey = intent.getStringExtra("APIKEY");
	        this.mSdkEnvironment = (FujifilmSPA.SdkEnvironment) intent.getSerializableExtra("ENVIRONMENT");
	        this.userID = intent.getStringExtra("USER_ID");
	        // A missing user ID becomes empty, so the format check and the cart lookup below never
	        // see null.
	        if (this.userID == null) this.userID = "";
	        this.mShouldRetainAddressUserInfo = intent.getBooleanExtra("SHOULD_RETAIN_USER_INFO", true);
	        this.promoCode = intent.getStringExtra("PROMO_CODE");
	        this.mInitialPage = intent.getStringExtra("EXTRA_INITIAL_PAGE");
	        this.suppressExitDialogOnBack = intent.getBooleanExtra("EXTRA_SUPPRESS_EXIT_DIALOG_ON_BACK", false);
	        this.suppressTermsAndPrivacyPolicy = intent.getBooleanExtra("EXTRA_SUPPRESS_TERMS_AND_PRIVACY_POLICY", false);
	        this.shoppingCartBackButtonClosesSDK = intent.getBooleanExtra("EXTRA_SHOPPING_CART_BACK_BUTTON_CLOSE_SDK",false);
	        this.continueShoppingClosesSDK = intent.getBooleanExtra("EXTRA_CONTINIUE_SHOPPING_CLOSE_SDK",false);

	        try {
		        servicesAPI = new SPAServicesAPI(this.apiKey, this.mSdkEnvironment);
	        } catch (MalformedURLException e) {
		        e.printStackTrace();
	        }
	        logQueue = new SPALogQueue(servicesAPI, minLogLevel);

	        mEntryPoint = "";
	        if (intent.hasExtra("ENTRY_POINT")) {
		        mEntryPoint = intent.getStringExtra("ENTRY_POINT");
	        }

	        mURLSRotated = false;
	        if (intent.hasExtra("EXTRA_URLS_ROTATED")) {
		        mURLSRotated = intent.getBooleanExtra("EXTRA_URLS_ROTATED", false);
	        }

	        mBase64sRotated = false;
	        if (intent.hasExtra("EXTRA_BASE64S_ROTATED")) {
		        mBase64sRotated = intent.getBooleanExtra("EXTRA_BASE64S_ROTATED", false);
	        }

            launchLink = "";
            if (intent.hasExtra("EXTRA_LAUNCH_LINK")) {
                launchLink = intent.getStringExtra("EXTRA_LAUNCH_LINK");
                // The launch link is trimmed, and a link longer than 256 characters is replaced
                // with an empty string.
                if (launchLink != null) {
                    launchLink = launchLink.trim();
                    if (launchLink == null || launchLink.length() > 256)
                        launchLink = "";
                }
            }

	        // Invalid user ID. Need only letters, digits, and underscore
	        if (this.userID != null && (this.userID.matches("^.*[^a-zA-Z0-9_].*$") || this.userID.contains(" ") || this.userID.length() > 50)) {
		        finishActivityWithSDKStatus(FFSDKStatusCode.USERID_INVALID_FORMAT);
		        return;
	        }
	        // Invalid promo code. Need only letters and digits, and blank space
	        if (this.promoCode != null && this.promoCode.replaceAll(" " , "").matches("^.*[^a-zA-Z0-9].*$")) {
		        finishActivityWithSDKStatus(FFSDKStatusCode.PROMOCODE_INVALID_FORMAT);
		        return;
	        }

	        if (intent.hasExtra("EXTRA_USER_GROUP")) {
		        mUserGroup = intent.getStringExtra("EXTRA_USER_GROUP");
	        }

	        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        // When the caller does not want address data kept, the stored shipping and billing
	        // info is removed before setupExtraData reads it.
	        if (!mShouldRetainAddressUserInfo) {
		        SharedPreferences.Editor editor = sharedPrefs.edit();
		        editor.remove("FujifilmSPAShippingInfo");
		        editor.remove("FujifilmSPABillingInfo");
		        editor.apply();
	        }

	        setupExtraData(mShouldRetainAddressUserInfo, intent);

	        // Validate if should show terms and privacy policy
	        mShowWelcomeScreen = checkShowTermsAndPrivacyPolicy(suppressTermsAndPrivacyPolicy, sharedPrefs);

            this.useBroadcastForThumbnail = intent.getBooleanExtra("EXTRA_SEND_BROADCAST_FOR_THUMBNAIL", false);

            this.useBroadcastForPreview = intent.getBooleanExtra("EXTRA_SEND_BROADCAST_FOR_PREVIEW", false);

            // The image response receiver is only registered when thumbnails or previews are
            // requested by broadcast.
            if (this.useBroadcastForThumbnail || this.useBroadcastForPreview) {
                IntentFilter imageResponseFilter = new IntentFilter();
                imageResponseFilter.addAction("ACTION_GET_IMAGE_RESPONSE");
                LocalBroadcastManager.getInstance(this).registerReceiver(mThumbnailBroadcastReceiver, imageResponseFilter);
            }

	        IntentFilter dataResponseFilter = new IntentFilter();
	        dataResponseFilter.addAction("ACTION_DATA_RESPONSE");
	        LocalBroadcastManager.getInstance(this).registerReceiver(mAdditionalDataResponseBroadcastReceiver, dataResponseFilter);

	        // Cart items are only looked up for a non-empty user ID. The count is stored under the
	        // ID followed by "cartCount".
	        mHasCartItems = !userID.isEmpty() && sharedPrefs.getInt(userID + "cartCount", 0) > 0;

	        // The queue gets priority 3 when thumbnails come by broadcast and 1 otherwise. It is
	        // paused here, so no thumbnails are made until it is resumed.
	        int priority = 1;
	        if (this.useBroadcastForThumbnail)
	        	priority = 3;
	        mThumbnailQueue = new ThumbnailGenerationQueue(priority, this.useBroadcastForThumbnail, this);
	        mThumbnailQueue.pause();

	        webView = findViewById(R.id.webView);
	        // The cache is cleared and caching is turned off, so every launch loads the page fresh
	        // from the server.
	        webView.clearCache(true);
	        webView.getSettings().setJavaScriptEnabled(true);
	        webView.getSettings().setDomStorageEnabled(true);

	        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

	        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

	        webView.setWebViewClient(new SPAWebViewClient());
	        if(currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
		        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	        }

	        //adding the JavaScript interface
	        webView.addJavascriptInterface(webAppInterface, "Android");

	        // Stage and Production each have their own page and file-post endpoint. Any other
	        // environment, including null, uses the preview host.
	        String url;

	        //loading the HTML file
	        if (this.mSdkEnvironment == FujifilmSPA.SdkEnvironment.Stage) {
		        url = "https://stage.webservices.fujifilmesys.com/spa/SDK";
		        mSPAFilePostEndpoint = "https://stage.webservices.fujifilmesys.com/spa/v3/Files";
	        } else if (this.mSdkEnvironment == FujifilmSPA.SdkEnvironment.Production) {
		        url = "https://webservices.fujifilmesys.com/spa/sdk/v4";
		        mSPAFilePostEndpoint = "https://webservices.fujifilmesys.com/spa/v3/Files";
	        } else {
		        url = "https://preview.webservices.fujifilmesys.com/spa/sdk/v4";
		        mSPAFilePostEndpoint = "https://preview.webservices.fujifilmesys.com/spa/v3/Files";
	        }

	        if (this.mSdkEnvironment == FujifilmSPA.SdkEnvironment.Stage) {
		        url = "https://stage.webservices.fujifilmesys.com/spa/SDK";
	        }

	        receiver = new NetworkStateReceiver();

	        // Create a default ImageLoader configuration.
	        initImageLoader(this);

	        // If the page has not finished loading after 20 seconds, the server-unavailable
	        // message is shown. The task runs on the timer's own thread, not the main thread.
	        TimerTask timerTask = new webViewLoadTimeoutTask();
	        // Schedule to execute the task after 20 seconds.
	        mWebViewLoadTimeoutTimer = new Timer();
	        mWebViewLoadTimeoutTimer.schedule(timerTask, 20000);

	        webView.loadUrl(url);

            // Returning true consumes every touch, so setting mShouldDisableWebview blocks input
            // to the page without hiding it.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mShouldDisableWebview;
                }
            });

	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);

	        int width = metrics.widthPixels;
	        // Mid-resolution targets are at least 1500 pixels on each side. For example, a
	        // 1080x2340 screen gives 1500x2340.
	        mTargetMidresWidth = width < 1500 ? 1500 : width;
	        int height = metrics.heightPixels;
	        mTargetMidresHeight = height < 1500 ? 1500 : height;

	        mDragListener = new DragEventListener(this);
	        if (webView != null) {
		        webView.setOnDragListener(mDragListener);
	        }

	        setupImageTray(metrics.widthPixels);

	        mUploadTasks = new ArrayList<>();
        }
	}

	// Builds mStartupData from stored preferences. The preferred stores are always added; shipping
	// and billing info are added only when retained and when they parse.
	private void setupExtraData(boolean retainAddressUserInfo, Intent intent) {
        mStartupData = new JsonObject();

        Security sec = new Security(getApplicationContext());

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String currentFormattedJson = sec.decrypt(sharedPrefs.getString("FujifilmSPAPreferredStore", ""));
        JsonObject preferredStores = new JsonObject();
        // An empty decrypted value means there is no combined entry yet. Every key ending in the
        // preferred-store name is then merged into one object, keyed by the prefix before that
        // name, and the old keys are removed.
        if (TextUtils.isEmpty(currentFormattedJson)) {
            // migrate per-key preferred stores into a single encrypted entry
            Map<String,?> keys = sharedPrefs.getAll();
            Set<String> keySet = keys.keySet();
            Object[] keyArr = keySet.toArray();
            int size = keySet.size();
            boolean foundManyPreferredStores = false;
            List<String> oldKeyArrs = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                String key = (String) keyArr[i];
                if (key.equals("FujifilmSPAPreferredStore")) {
                    continue;
                }
                else if (key.endsWith("FujifilmSPAPreferredStore")) {
                    foundManyPreferredStores = true;
                    oldKeyArrs.add(key);

                    String storeJson = (String) keys.get(key);
                    // Blank values are skipped. A value that is not a JSON object throws from
                    // getAsJsonObject, and nothing here catches it.
                    if (storeJson != null && !storeJson.trim().equals("")) {
                        JsonParser parser = new JsonParser();
                        JsonObject store = parser.parse(storeJson).getAsJsonObject();
                        String shopName = key.replace("FujifilmSPAPreferredStore", "");
                        preferredStores.add(shopName, store);
                    }
                }
            }

            SharedPreferences.Editor editor = sharedPrefs.edit();

            // When no old keys are found, an encrypted empty object is still written. This way the
            // next launch takes the else branch instead of scanning again.
            String preferredStoresJson = "{}";
            if (foundManyPreferredStores) {
                for (int i = 0; i < oldKeyArrs.size(); i++) {
                    editor.remove(oldKeyArrs.get(i));
                }
                preferredStoresJson = String.format(Locale.US, "%s", preferredStores);
            }
            editor.putString("FujifilmSPAPreferredStore", sec.encrypt(preferredStoresJson));
            editor.apply();
        }
        else {
            JsonParser parser = new JsonParser();
            preferredStores = parser.parse(currentFormattedJson).getAsJsonObject();
        }

        mStartupData.add("FujifilmSPAPreferredStore",preferredStores);

        if(retainAddressUserInfo) {
            String shippingInfo = sec.decrypt(sharedPrefs.getString("FujifilmSPAShippingInfo", ""));
            // Parse failures are ignored, so bad or empty stored data just leaves the key out of
            // the startup data.
            if (shippingInfo != null) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject shippingInfoJson = parser.parse(shippingInfo).getAsJsonObject();
                    mStartupData.add("FujifilmSPAShippingInfo",shippingInfoJson);
                }
                catch (Exception ex)
                {
                    //doNothing
                }
            }

            String billingInfo  = sec.decrypt(sharedPrefs.getString("FujifilmSPABillingInfo", ""));
            if (billingInfo != null) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject billingInfoJson = parser.parse(billingInfo).getAsJsonObject();
                    mStartupData.add("FujifilmSPABillingInfo",billingInfoJson);
                }
                catch (Exception ex)
                {
                    //doNothing
                }
            }
        }

        // The pre-rendered order is read only when the intent carried the pre-rendered extra.
        if (mHasPreRenderedItems)
            setupPreRenderedOrder(intent);
	}

	// Runs once, 20 seconds after scheduling. It does nothing when the page has already reported
	// that it finished loading.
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

    private void setupPreRenderedOrder(Intent intent) {
        PreRenderedOrder preRenderedOrder = (PreRenderedOrder)intent.getSerializableExtra("EXTRA_PRERENDERED_ORDER");

        // If serializing the order fails, the exception is dropped and the startup data simply has
        // no "FujifilmOrder" entry.
        try {
            Gson gson = (new GsonBuilder()).create();
            this.mStartupData.add("FujifilmOrder", gson.toJsonTree(preRenderedOrder));
        } catch (Exception e) {
        }

    }

    /**
     * Returns true when the welcome popup should open: when nothing is stored, the stored value
     * does not decrypt, or it decrypts to anything but "true". With markAsSeen it stores the
     * encrypted "true" and always returns false without reading.
     */
    private boolean checkShowTermsAndPrivacyPolicy(boolean markAsSeen, SharedPreferences preferences) {
        Security security = new Security(this.getApplicationContext());
        boolean openWelcomePopup = false;
        String openWelcomePopupVal;
        if (markAsSeen) {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            openWelcomePopupVal = security.encrypt("true");
            prefsEditor.putString("FujifilmSPASeenWelcomePopup", openWelcomePopupVal);
            prefsEditor.apply();
            return false;
        } else {
            openWelcomePopupVal = preferences.getString("FujifilmSPASeenWelcomePopup", "");
            String decryptedValue = openWelcomePopupVal == null ? null : security.decrypt(openWelcomePopupVal);
            if (decryptedValue == null) {
                openWelcomePopup = true;
            } else if (!decryptedValue.equals("true")) {
                openWelcomePopup = true;
            }

            return openWelcomePopup;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the first matching extra is handled, in this order, so an intent carrying several
        // of these keys acts on just one.
        if (intent.hasExtra("IMAGES_FROM_PICKER")) {
            this.onImagePickerFinished((ArrayList)intent.getSerializableExtra("IMAGES_FROM_PICKER"));
        } else if (intent.hasExtra("COMPLETED_IMAGES")) {
            this.onReceivedCompletedImages((ArrayList)intent.getSerializableExtra("COMPLETED_IMAGES"), intent.getStringExtra("INTERNAL_ADDING_FROM"), (List)intent.getSerializableExtra("EXTRA_REQUEST_DATA_FOR_UPLOAD_IMAGES"));
        } else if (intent.hasExtra("PRESERVED_CART_IMAGES")) {
            this.onReceivedExtraImagesFromCloud((ArrayList)intent.getSerializableExtra("PRESERVED_CART_IMAGES"));
        } else if (intent.hasExtra("INITIAL_IMAGE_THUMBNAILS")) {
            this.onReceivedThumbnailImages((ArrayList)intent.getSerializableExtra("INITIAL_IMAGE_THUMBNAILS"));
        } else if (intent.hasExtra("IMAGE_UID")) {
            ArrayList<String> missingImages = (ArrayList)intent.getSerializableExtra("IMAGE_UID");
            Iterator<String> uidIterator = missingImages.iterator();

            while(uidIterator.hasNext()) {
                String uid = uidIterator.next();
                // The web page is told about each missing unique identifier with its own call, one
                // per entry in the list.
                this.evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier('%s')", uid));
            }
        } else if (intent.hasExtra("CLOSE_SDK")) {
            // A missing status code is reported as FATAL_ERROR.
            this.finishActivityWithSDKStatus(FFSDKStatusCode.getErrorFromInt(intent.getIntExtra("STATUS_CODE", FFSDKStatusCode.FATAL_ERROR.getValue())));
        } else if (intent.hasExtra("EXTRA_CANCEL_IMAGE_PICKING")) {
            this.evaluateJavaScriptOnUIThread("fromAppImagePickerCanceled()");
        }

    }

    private void notifyWebsiteOfAddToCartFailure() {
        this.evaluateJavaScriptOnUIThread("fromAppAddToCartFailure()");
    }

    /**
     * Each flag is sent only when it is set; a false flag sends nothing at all.
     */
    private void sendRotatedFlagsToWebview() {
        if (this.mURLSRotated) {
            this.evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetURLsAlreadyRotated(%b)", this.mURLSRotated));
        }

        if (this.mBase64sRotated) {
            this.evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetBase64sAlreadyRotated(%b)", this.mBase64sRotated));
        }

    }

    /**
     * A null completedImages list means the add-to-cart step failed. The user sees a dialog, the
     * page is told, and an error log is queued. Any other list merges the returned URLs into the
     * matching images and queues them for upload.
     */
    private void onReceivedCompletedImages(ArrayList<FFImage> completedImages, String internalImageSet, List<FFImage> contentTokenImages) {
        Iterator<FFImage> tokenIterator;
        FFImage image;
        if (completedImages == null) {
            this.mDisableBackButton = false;
            this.runOnUiThread(new Runnable() {
                public void run() {
                    FujifilmSPASDKActivity.this.showHideProcessing(false, "", false, false);
                    FujifilmSPASDKActivity.this.notifyWebsiteOfAddToCartFailure();
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.cannot_add_images_to_cart);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            String errMsg = String.format("Failed to retrieve share from Examplecorp. User ID: %s. Device: %s.", this.userID, Build.MODEL);

            // Building the token list is best effort: an exception here still leaves the base
            // message to be logged.
            try {
                if (contentTokenImages != null) {
                    ArrayList<String> contentTokens = new ArrayList<>();
                    tokenIterator = contentTokenImages.iterator();

                    while(tokenIterator.hasNext()) {
                        FFImage tokenImage = tokenIterator.next();
                        contentTokens.add(tokenImage.getUniqueIdentifier());
                    }

                    String identifier = TextUtils.join(", ", contentTokens);
                    errMsg = errMsg + String.format(" Content tokens: %s", identifier);
                }
            } catch (Exception e) {
            }

            SPALogRequest logRequest = new SPALogRequest("Error", "", errMsg, 0, "FujifilmSPASDKActivity");
            this.logQueue.addLog(logRequest);
        } else {
            // Keyed by unique identifier, so if a returned identifier repeats, the last copy wins.
            HashMap<String, FFImage> completedImagesMap = new HashMap<>();
            Iterator<FFImage> imageIterator = completedImages.iterator();

            while(imageIterator.hasNext()) {
                image = imageIterator.next();
                completedImagesMap.put(image.getUniqueIdentifier(), image);
            }

            imageIterator = this.images.iterator();

            while(imageIterator.hasNext()) {
                image = imageIterator.next();
                if (completedImagesMap.containsKey(image.getUniqueIdentifier())) {
                    FFImage copy = completedImagesMap.get(image.getUniqueIdentifier());
                    // A URL the image already has is kept. Only images without one take the
                    // returned URL and its authorization header, as a pair.
                    if (image.url == null) {
                        image.url = copy.url;
                        image.setAuthorizationHeader(copy.getAuthorizationHeader());
                    }

                    this.mPrioritizedImages.put(image.getUniqueIdentifier(), image);
                }
            }

            this.evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppImagesAddedToCart('%s')", internalImageSet));
            // The flag is written under mUploadWaitLock because other code waits on it to decide
            // whether uploading may begin.
            synchronized(this.mUploadWaitLock) {
                this.mShouldStartUploading = true;
            }

            // Uploads start at once only if something is already waiting to upload or no batch is
            // in progress. Otherwise the running batch is left to pick up the prioritized images.
            if (this.mWaitingToUpload || this.mUploadsPhase == FFUploadPhase.COMPLETE || this.mUploadsPhase == FFUploadPhase.NOT_STARTED) {
                this.startNextBatchOfUploads();
            }
        }

    }

    private void onReceivedThumbnailImages(ArrayList<FFImage> images) {
        this.images = images;

        FFImage image;
        // The loop's update clause gives each image the next highestImageIndex after its body
        // runs. Three images with highestImageIndex 0 get indexes 0, 1 and 2, leaving the counter
        // at 3.
        for(Iterator<FFImage> imageIterator = this.images.iterator(); imageIterator.hasNext(); image.index = this.highestImageIndex++) {
            image = imageIterator.next();
            // An image with no set is put in "GLOBAL" so the tray filter, which keeps only
            // "GLOBAL" images, still shows it.
            if (image.getUserImageSet().isEmpty()) {
                image.addUserImageSet("GLOBAL");
            }
        }

        // The count and flag are set together under mInitWaitLock so a thread waiting for init
        // sees both.
        synchronized(this.mInitWaitLock) {
            this.mShouldInitiateThumbnails = true;
            this.mTotalImageCount = this.images.size();
        }

        // Thumbnails start here only if init was already waiting. If not, the waiting side starts
        // them once it sees mShouldInitiateThumbnails.
        if (this.mWaitingForInit) {
            this.startCreatingBase64Thumbnails();
        }

    }

    private void onReceivedExtraImagesFromCloud(ArrayList<FFImage> images) {
        if (images != null) {
            Iterator<FFImage> imageIterator = images.iterator();

            FFImage image;
            while(imageIterator.hasNext()) {
                image = imageIterator.next();
                // Each preserved-cart image is marked for upload before its thumbnail is queued.
                this.queuePendingUploadForMissingImage(image);
                this.mThumbnailQueue.enqueueImage(this, image, true);
            }

            if (!this.mPrioritizedImages.isEmpty() && (this.mUploadsPhase == FFUploadPhase.COMPLETE || this.mUploadsPhase == FFUploadPhase.NOT_STARTED)) {
                this.startNextBatchOfUploads();
            }

            // Hi-res requests that came in while the preserved cart images were missing are
            // replayed here, in the order received. The waiting flag is cleared under the same
            // lock, so no new request can be added to the list after the replay.
            synchronized(this.mCloudPreservedCartLock) {
                this.mIsWaitingForPreservedCartImages = false;
                Iterator<HiResRequest> requestIterator = this.pendingCloudHiResRequests.iterator();

                while(requestIterator.hasNext()) {
                    HiResRequest request = requestIterator.next();
                    this.webAppInterface.getHiResImageData(request.uid, true, request.apertureIndex, request.insetId);
                }

                this.pendingCloudHiResRequests.clear();
            }

        }
    }

    private void onImagePickerFinished(ArrayList<FFImage> selectedImages) {
        Log.d("fujifilm.spa.sdk", String.format("Got %d images from the image picker", selectedImages.size()));
        int orderBy = this.images.size();
        HashMap<String, FFImage> existingImages = new HashMap<>();
        HashMap<String, FFImage> newImages = new HashMap<>();
        synchronized(this.images) {
            Iterator<FFImage> imageIterator;
            FFImage image;
            // For "PHOTOBOOK" an image counts as existing only if it is both in the new selection
            // and already in the set. Any other set uses set membership alone.
            if (this.newImageSet.equals("PHOTOBOOK")) {
                imageIterator = this.images.iterator();

                while(imageIterator.hasNext()) {
                    image = imageIterator.next();
                    if (selectedImages.contains(image) && image.getUserImageSet().contains(this.newImageSet)) {
                        existingImages.put(image.getUniqueIdentifier(), image);
                    } else {
                        newImages.put(image.getUniqueIdentifier(), image);
                    }
                }
            } else {
                imageIterator = this.images.iterator();

                while(imageIterator.hasNext()) {
                    image = imageIterator.next();
                    if (image.getUserImageSet().contains(this.newImageSet)) {
                        existingImages.put(image.getUniqueIdentifier(), image);
                    } else {
                        newImages.put(image.getUniqueIdentifier(), image);
                    }
                }
            }
        }

        this.mShouldStartUploading = false;
        ArrayList<FFImage> uniqueImages = removeDuplicates(selectedImages);
        ArrayList<FFImage> newImagesList = new ArrayList<>();
        Iterator<FFImage> imageIterator = uniqueImages.iterator();

        while(imageIterator.hasNext()) {
            FFImage selectedImage = imageIterator.next();
            FFImage matchingImage;
            if (existingImages.containsKey(selectedImage.getUniqueIdentifier())) {
                if (selectedImage.getImageSource() != null && !selectedImage.getImageSource().isEmpty()) {
                    matchingImage = existingImages.get(selectedImage.getUniqueIdentifier());
                    matchingImage.setImageSource(selectedImage.getImageSource());
                }

                // Removing each reselected image leaves existingImages holding only images that
                // were in the set but are no longer selected. Those lose the set further down.
                existingImages.remove(selectedImage.getUniqueIdentifier());
            } else if (newImages.containsKey(selectedImage.getUniqueIdentifier())) {
                matchingImage = newImages.get(selectedImage.getUniqueIdentifier());
                matchingImage.addUserImageSet(this.newImageSet);
                // New positions continue from the old list size. With 10 images, the first newly
                // added image gets orderBy 10, the next 11.
                matchingImage.orderBy = orderBy++;
                if (selectedImage.getImageSource() != null && !selectedImage.getImageSource().isEmpty()) {
                    matchingImage.setImageSource(selectedImage.getImageSource());
                }
            } else {
                selectedImage.orderBy = orderBy++;
                // Only images never seen before get a new index; images already known keep theirs.
                selectedImage.index = this.highestImageIndex++;
                selectedImage.addUserImageSet(this.newImageSet);
                this.images.add(selectedImage);
                newImagesList.add(selectedImage);
                if (this.mShouldStartUploading) {
                    this.mImagesToUploadNext.add(selectedImage);
                }
            }
        }

        // Built from the raw selection rather than uniqueImages, so the page receives the
        // identifiers with any duplicates and in the order picked.
        ArrayList<String> originalImageIds = new ArrayList<>();
        imageIterator = selectedImages.iterator();

        while(imageIterator.hasNext()) {
            FFImage selectedImage = imageIterator.next();
            originalImageIds.add(selectedImage.getUniqueIdentifier());
        }

        Gson gson = new Gson();
        String selectedImagesJson = gson.toJson(originalImageIds);
        imageIterator = existingImages.values().iterator();

        while(imageIterator.hasNext()) {
            FFImage currentlySelectedImage = imageIterator.next();
            Iterator<FFImage> checkIterator = this.images.iterator();

            while(checkIterator.hasNext()) {
                FFImage checkImage = checkIterator.next();
                if (checkImage.getUniqueIdentifier().equals(currentlySelectedImage.getUniqueIdentifier())) {
                    checkImage.removeUserImageSet(this.newImageSet);
                }
            }
        }

        String newImagesJson = this.serializeFFImages(newImagesList);
        this.evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetUserImages('%s')", newImagesJson));
        this.mTotalImageCount = this.images.size();
        // The tray shows only "GLOBAL" images, in sorted order, with orderBy renumbered.
        this.mAdapter.updateImages(this.filterByEnabled(this.sortAndNormalize(this.images)));
        String updatedImagesJson = this.serializeFFImages(this.images);
        this.evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppUpdateUserImages('%s')", updatedImagesJson));
        this.evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppImagesSelectedFromImagePicker('%s')", selectedImagesJson));
        if (newImagesList.size() > 0) {
            imageIterator = newImagesList.iterator();

            while(imageIterator.hasNext()) {
                FFImage newImage = imageIterator.next();
                this.mThumbnailQueue.enqueueImage(this, newImage, false);
            }
        }

        if (this.mShouldStartUploading) {
            this.startNextBatchOfUploads();
        }

    }

    /**
     * Keeps only images in the "GLOBAL" set; images in other sets alone are left out of the tray.
     */
    private List<FFImage> filterByEnabled(List<FFImage> images) {
        List<FFImage> filteredImages = new ArrayList<>();
        Iterator<FFImage> imageIterator = images.iterator();

        while(imageIterator.hasNext()) {
            FFImage image = imageIterator.next();
            if (image.getUserImageSet().contains("GLOBAL")) {
                filteredImages.add(image);
            }
        }

        return filteredImages;
    }

    /**
     * Images with a null orderBy sort first. After sorting, orderBy is rewritten to 0..n-1, so
     * orderBy values 5, 2, 9 become 1, 0, 2. This changes the shared FFImage objects, not only the
     * copied list.
     */
    private List<FFImage> sortAndNormalize(List<FFImage> imageList) {
        List<FFImage> sortedList = new ArrayList<>(imageList);
        Collections.sort(sortedList, new Comparator<FFImage>() {
            public int compare(FFImage lhs, FFImage rhs) {
                Integer leftId = lhs.orderBy;
                Integer rightId = rhs.orderBy;
                if (leftId == null) {
                    return rightId == null ? 0 : -1;
                } else if (rightId == null) {
                    return 1;
                } else {
                    return leftId - rightId;
                }
            }
        });

        for(int i = 0; i < sortedList.size(); ++i) {
            sortedList.get(i).orderBy = i;
        }

        return sortedList;
    }

    /**
     * An index of -1 marks images that came from the preserved cart rather than from the picker.
     */
    private void queuePendingUploadForMissingImage(FFImage image) {
        image.index = -1;
        this.mPrioritizedImages.put(image.getUniqueIdentifier(), image);
        this.imagesFromPreservedCart.add(image);
    }

    /**
     * Matching ignores case. The main list is searched first, then preserved-cart images; null is
     * returned if neither has the identifier.
     */
    private FFImage getFFImagebyID(String id) {
        Iterator<FFImage> imageIterator = this.images.iterator();

        FFImage image;
        while(imageIterator.hasNext()) {
            image = imageIterator.next();
            if (image.getUniqueIdentifier().equalsIgnoreCase(id)) {
                return image;
            }
        }

        imageIterator = this.imagesFromPreservedCart.iterator();

        do {
            if (!imageIterator.hasNext()) {
                return null;
            }

            image = imageIterator.next();
        } while(!image.getUniqueIdentifier().equalsIgnoreCase(id));

        return image;
    }

    private void setupImageTray(int usedHeight) {
        // The tray takes a fifth of the height on screens denser than 160 and a sixth otherwise.
        // For example, usedHeight 1200 gives 240 or 200.
        int gap = SPAHelper.GetScreenDensity(this.mContext) > DisplayMetrics.DENSITY_MEDIUM ? 5 : 6;
        int trayHeight = usedHeight / gap;
        this.mRecyclerView = this.findViewById(R.id.imageTray);
        this.mRecyclerView.setHasFixedSize(true);
        this.mLayoutManager = new LinearLayoutManager(this, 0, false);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        ViewGroup.LayoutParams layoutParams = this.mRecyclerView.getLayoutParams();
        layoutParams.height = trayHeight;
        this.mRecyclerView.setLayoutParams(layoutParams);
        this.mAdapter = new ImageTrayAdapter(this.sortAndNormalize(this.images), trayHeight, this.mShouldShowAddMorePhotosButton, this, this.useBroadcastForThumbnail, this.brandingInfo);
        // The adapter is created here but not attached; showHideImageTray attaches it when the
        // tray is shown.
        this.mRecyclerView.setVisibility(View.GONE);
    }

    private void showHideImageTray(boolean visible, int height, int header) {
        ViewGroup.LayoutParams layoutParams;
        if (visible) {
            this.mRecyclerView.setVisibility(View.VISIBLE);
            layoutParams = this.mRecyclerView.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            float density = this.getResources().getDisplayMetrics().density;
            // The bottom margin places the tray right below the header. For example, a 2000 px
            // webview with header 50, height 100 and density 2 gives 2000 - 300 = 1700 px.
            marginLayoutParams.setMargins(0, 0, 0, (int)(this.findViewById(R.id.webView).getHeight() - (header + height) * density));
            int tray = (int)(height * density);
            // The adapter is rebuilt only when the height in pixels changes. The old one is
            // detached first, so the list is not laid out at the new size with the old adapter.
            if (layoutParams.height != tray) {
                layoutParams.height = tray;
                this.mRecyclerView.setAdapter(null);
                this.mRecyclerView.setLayoutParams(layoutParams);
                this.mAdapter = new ImageTrayAdapter(this.filterByEnabled(this.sortAndNormalize(this.images)), tray, this.mShouldShowAddMorePhotosButton, this, this.useBroadcastForThumbnail, this.brandingInfo);
            }

            // Reattach only when the adapter differs, so showing the tray again with an unchanged
            // height keeps the current adapter.
            if (this.mRecyclerView.getAdapter() != this.mAdapter) {
                this.mRecyclerView.setAdapter(this.mAdapter);
            }

            // A new scroll listener is added on every show. Hiding clears them all, which keeps
            // them from piling up between a hide and the next show.
            this.mRecyclerView.addOnScrollListener(new NewPauseOnScrollListener(ImageLoader.getInstance(), true, false));
        } else {
            this.mRecyclerView.clearOnScrollListeners();
            this.mRecyclerView.setAdapter(null);
            this.mRecyclerView.setVisibility(View.GONE);
            // When hidden, the adapter is dropped and the image loader's memory cache is cleared,
            // so tray bitmaps are not kept in memory.
            ImageLoader.getInstance().clearMemoryCache();
        }

        // Background thumbnail generation is paused while the tray is visible and resumed when it
        // is hidden.
        if (this.mThumbnailQueue != null) {
            if (visible) {
                this.mThumbnailQueue.pause();
            } else {
                this.mThumbnailQueue.resume();
            }
        }

    }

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
                    mFromWebApertureHeight = BigDecimal.valueOf(bound.getDouble("h")).floatValue();

                    String apertureID = String.valueOf(bound.getString("id"));
                    // Bounds are inclusive on all four edges, so a drop exactly on a shared border
                    // matches the first aperture in array order and the loop stops there.
                    if ((x >= mFromWebApertureX) && (x <= (mFromWebApertureX + mFromWebApertureWidth)) &&
                        (y >= mFromWebApertureY) && (y <= (mFromWebApertureY + mFromWebApertureHeight)))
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
                (y >= mFromWebApertureY) && (y <= ( mFromWebApertureY  + mFromWebApertureHeight))){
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

                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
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
            // straight into a JS call; the CVV is quoted, so leading zeros stay.
            case 12398:
                if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                    CreditCard creditCard = data.getParcelableExtra("io.card.payment.scanResult");
                    evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppCreditCardDetails('%s', %d, %d, '%s')", creditCard.cardNumber, creditCard.expiryMonth, creditCard.expiryYear, creditCard.cvv));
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
        DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
        displayOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        displayOptionsBuilder.considerExifParams(false);
        mDisplayImageOptions = displayOptionsBuilder.build();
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
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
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
                        runOnUiThread(() -> {
                            SPAUploadTask retryTask = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, image, FujifilmSPASDKActivity.this, mContext, logQueue);
                            retryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            mUploadTasks.add(retryTask);
                        });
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
                        FFImage nextImage = mImagesToUpload.get(i);
                        if (nextImage != null && nextImage.imageUploadStatus == FFImageUploadStatus.NOT_STARTED) {
                            mLastUploadedImageID = nextImage.getUniqueIdentifier();
                            task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, nextImage, this, mContext, logQueue);
                            break;
                        }
                    }
                } else {
                    for (Map.Entry<String, FFImage> entry : mPrioritizedImages.entrySet()) {
                        FFImage nextImage = entry.getValue();
                        if (nextImage.imageUploadStatus == FFImageUploadStatus.NOT_STARTED) {
                            mLastUploadedImageID = nextImage.getUniqueIdentifier();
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

    private void onGetLocationFail(final LocationFixFailReason reason) {

        if (!this.isCurrentlyActive()) {
            // No dialog can be shown while the activity is not active
            return;
        }

        // Notify the webview of the failure.
        String jsFailHandler = "fromAppGetGPSCoordinatesFailed()";
        evaluateJavaScriptOnUIThread(jsFailHandler);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (reason) {
                    case SERVICES_DISABLED:
                        mLocationServicesDisabledDialog.show();
                        break;
                    case PERMISSION_DENIED:
                        break;
                    case PERMISSION_DENIED_NEVER_ASK_AGAIN:
                        mLocationPermissionDeniedDialog.show();
                        break;
                    case ERROR:
                        mLocationFixErrorDialog.show();
                        break;
                    case GPS_ONLY:
                        mLocationServicesGPSOnlyDialog.show();
                        break;
                    default:
                        mLocationFixErrorDialog.show();
                }
            }
        });
    }

    private void stopLocationListener() {
        boolean hasFineLocationPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        if (hasFineLocationPermission) {
            //noinspection MissingPermission
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    private void showHideProcessing(boolean show, final String pageTitle, boolean isInitial, boolean hideButtons) {
        if (mIsShowingFatalErrorDialog || fatalErrorDialog.isShowing()) {
            // Don't bother showing any dialogs
            // if we are going to shutdown the
            // activity.
            return;
        }

        this.isInitialPage = isInitial;
        this.shouldHideHeaderButtons = hideButtons;

        if (hideButtons)
            toolbarManager.hideNavigationButtons();
        else
            toolbarManager.showNavigationButtons();

        if (show && !isFinishing()) {
            if ((pleaseWaitDialog != null) && !pleaseWaitDialog.isShowing())
                pleaseWaitDialog.show();
        } else {
            if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing())
                pleaseWaitDialog.dismiss();
        }

        toolbarManager.setTitleText(pageTitle);

    }

    private void showHideTextProcessing(boolean show, final String pageTitle, final String processingText) {
        if (mIsShowingFatalErrorDialog) {
            // Don't bother showing any dialogs
            // if we are going to shutdown the
            // activity.
            return;
        }

        if (fatalErrorDialog.isShowing()) {
            return;
        }

        if (show && !isFinishing()) {
            if ((progressDialogWithText == null || !progressDialogWithText.isShowing())) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View loadingView = inflater.inflate(R.layout.progress_bar_indeterminate, null);

                progressDialogWithText = new MaterialAlertDialogBuilder(this)
                        .setTitle(pageTitle)
                        .setMessage(processingText)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mShouldDisableWebview = false;
                            }
                        }).setView(loadingView)
                        .create();

                progressDialogWithText.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            if (isInitialPage) {
                                mExitedWithBack = true;
                                if (canShowDialog(cancelDialog)) {
                                    if(!FujifilmSPASDKActivity.this.suppressExitDialogOnBack)
                                    {
                                        cancelDialog.show();
                                    }
                                    else
                                    {
                                        finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
                                    }
                                }
                            } else {
                                evaluateJavaScriptOnUIThread("fromAppGoBack()");
                            }
                        }

                        return false;
                    }
                });

                progressDialogWithText.setCancelable(false);
                dismissAllDialogsBut(progressDialogWithText);

                progressDialogWithText.show();
            }
        } else {
            if (progressDialogWithText != null && progressDialogWithText.isShowing())
                progressDialogWithText.dismiss();
        }
    }

    private void updateStatusBar(final String title, boolean hideBackButton, boolean hideRightButton, final String rightButtonImage) {
        toolbarManager.setTitleText(title);

        if (hideBackButton)
            toolbarManager.hideLeftButton();
        else
            toolbarManager.showLeftButton();

        if (hideRightButton)
            toolbarManager.hideRightButton();
        else
            toolbarManager.showRightButton();
    }

    private void putUpMessage(FFSDKStatusCode errorCode) {
        int stringId = -1;
        switch(errorCode)
        {
            case NO_INTERNET:
                stringId = R.string.no_internet_upload_failure;
                break;
            case INVALID_API_KEY:
                finishActivityWithSDKStatus(FFSDKStatusCode.INVALID_API_KEY);
                return;
            case SERVER_UNAVAILABLE:
                stringId = R.string.server_failed;
                break;
        }


        putUpMessage(stringId);
    }

    private void putUpMessage(final int stringId) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // On a fatal error the web content is torn down
                    webView.stopLoading();
                    webView.removeJavascriptInterface("Android");
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);

                    // Only clear out the web view when the initial
                    // page has not finished loading.
                    if (!webSiteDidFinishLoading && isInitialPage) {
                        webView.loadUrl("about:blank");
                    }
                }
            }
        });

        // Only one fatal error alert is shown, even when several
        // errors arrive at once.
        if (fatalErrorDialog != null && !fatalErrorDialog.isShowing() && !mIsShowingFatalErrorDialog) {
            mIsShowingFatalErrorDialog = true;
            if (stringId != -1) {
                fatalErrorDialog.setMessage(this.getString(stringId));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        cancelAllAsyncTasks();
                        fatalErrorDialog.show();
                    }
                }
            });

        }
    }

    private void sendUserInfo(FFUserInfo addressSuggestion) {
        Gson gson = new Gson();

        if (addressSuggestion != null) {
            JsonObject jsonObject = new JsonObject();
            try {
                if(addressSuggestion.email != null)
                {
                    jsonObject.add("email",  new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(addressSuggestion.email), "UTF-8") ) );
                }
                if(addressSuggestion.street != null)
                {
                    jsonObject.add("street",  new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(addressSuggestion.street), "UTF-8") ) );
                }
                if(addressSuggestion.city != null)
                {
                    jsonObject.add("city",  new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(addressSuggestion.city), "UTF-8")) );
                }
                if(addressSuggestion.postalCode != null)
                {
                    jsonObject.add("postalCode",  new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(addressSuggestion.postalCode), "UTF-8")) );
                }
                if(addressSuggestion.phone != null)
                {
                    jsonObject.add("phone",  new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(addressSuggestion.phone), "UTF-8")) );
                }
                if(addressSuggestion.firstName != null)
                {
                    jsonObject.add("firstName",  new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(addressSuggestion.firstName), "UTF-8")) );
                }
                if(addressSuggestion.lastName != null)
                {
                    jsonObject.add("lastName",  new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(addressSuggestion.lastName), "UTF-8")) );
                }
                if(addressSuggestion.region != null)
                {
                    jsonObject.add("region",  new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(addressSuggestion.region), "UTF-8")) );
                }
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Invalid address information");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Unable to encode address information");
            }

            String insert = String.format(Locale.US, "fromAppGetContactInfo('%s', '%s')", jsonObject.toString(),
                    mAddressType);
            evaluateJavaScriptOnUIThread(insert);
        }
    }


    private void showCardScanActivity() {
        Intent intent = new Intent(this, CardIOActivity.class);

        intent.putExtra("io.card.payment.requireExpiry", true);
        intent.putExtra("io.card.payment.requireCVV", true);
        intent.putExtra("io.card.payment.suppressManual", true);

        startActivityForResult(intent, 12398);
    }

    private void generateMidResImage(final FFImage image, String croppedAssetPath, final String uid, final boolean uniqueIdentifier, final int usingContainerIndex, final String insetID) {
        if (croppedAssetPath == null) {
            evaluateJavaScriptOnUIThread(String.format(Locale.US,
                    "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')",
                    uid, "", "", image.imageWidth, image.imageHeight, String.valueOf(uniqueIdentifier), usingContainerIndex, insetID));
        } else if (!croppedAssetPath.startsWith("http")) {
            long width = image.getImageWidth();
            long height = image.getImageHeight();

            Log.d("fujifilm.spa.sdk", String.format("Image dimensions Before: w x h: %d x %d", width, height));

            // Halve the size until it fits within the mid-res target
            do {
                height /= 2;
                width /= 2;
            }
            while (height > mTargetMidresHeight || width > mTargetMidresWidth);

            Log.d("fujifilm.spa.sdk", String.format("Image dimensions After: w x h: %d x %d", width, height));

            ImageSize targetImageSize = new ImageSize((int) width, (int) height);

            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().loadImage("file://" + croppedAssetPath, targetImageSize, mDisplayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    evaluateJavaScriptOnUIThread(String.format(Locale.US,
                            "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')",
                            uid, "", "", image.imageWidth, image.imageHeight, String.valueOf(uniqueIdentifier), usingContainerIndex, insetID));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    String base64ImageData = SPAHelper.EncodeToBase64(loadedImage);

                    String jsFunction = String.format(Locale.US,
                            "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')",
                            uid, "", base64ImageData, image.imageWidth, image.imageHeight, String.valueOf(uniqueIdentifier), usingContainerIndex, insetID);

                    evaluateJavaScriptOnUIThread(jsFunction);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            String url = "";
            String authorizationToken = image.getAuthorizationHeader();
            if (null != authorizationToken) {
                url = croppedAssetPath;
                croppedAssetPath = "";
            }

            evaluateJavaScriptOnUIThread(String.format(Locale.US,
                    "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')",
                    uid, url, croppedAssetPath, image.imageWidth, image.imageHeight, String.valueOf(uniqueIdentifier), usingContainerIndex, insetID));
        }
    }


    public void startSquareCheckout(final String transactionAmount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                CheckoutManager checkoutManager = ReaderSdk.checkoutManager();
                long amount = Long.parseLong(transactionAmount.replace(".", ""));
                CheckoutParameters.Builder checkoutParameters = CheckoutParameters.newBuilder(new Money(amount, CurrencyCode.current()));
                // The checkout result is not handled
                squareCheckoutCallback = checkoutManager.addCheckoutActivityCallback(result -> {
                });

                checkoutManager.startCheckoutActivity(FujifilmSPASDKActivity.this, checkoutParameters.build());
            }
        });
    }

    @Override
    public void finishedCheckout(BraintreeStatus status, Map<String, String> userInfo) {
        webAppInterface.showHideProcessing2(false, -1, null, null);

        if (status != null) {
            JSONObject jsonObject = new JSONObject();

            try {
            	String paymentMethod = paymentType.toString();

	            jsonObject.put("paymentMethod", paymentMethod);
	            jsonObject.put("status", status.toJSON());

                if(status.getIsSuccess() && userInfo != null) {
	                storeSuccessData(jsonObject, userInfo);
	                storeBillingInfo(jsonObject, userInfo);
                }

                String jsonString = String.format("fromAppGetPaymentData('%s')", escapeForSingleQuotedJs(jsonObject.toString()));
                evaluateJavaScriptOnUIThread(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();

                Log.e("fujifilm.spa.sdk", "Unable to format JSON payment data");
                finishedCheckout(new BraintreeStatus(false, "Unable to format JSON Payment info"), null);
            }
        }
        
        checkoutHandler = null;
        paymentType = null;
    }

    private static String escapeForSingleQuotedJs(String value) {
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private void storeSuccessData(JSONObject jsonObject, Map<String, String> userInfo) throws JSONException {
        switch(paymentType) {
            case PAYPALEXPRESS:
                jsonObject.put("paymentNonce", userInfo.get("nonceValue"));
                jsonObject.put("amount", userInfo.get("cost"));

                break;
        }
    }

    private void storeBillingInfo(JSONObject jsonObject, Map<String, String> userInfo) throws JSONException {
        jsonObject.put("billingFirstName", userInfo.get("firstName"));
        jsonObject.put("billingLastName", userInfo.get("lastName"));
        jsonObject.put("billingPhone", userInfo.get("phoneNumber"));
        jsonObject.put("email", userInfo.get("email"));

        // Billing address
        JSONObject addressJson = new JSONObject();
        addressJson.put("line1", userInfo.get("line1"));
        addressJson.put("line2", userInfo.get("line2"));
        addressJson.put("city", userInfo.get("city"));
        addressJson.put("state", userInfo.get("state"));
        addressJson.put("postalCode", userInfo.get("zip"));

        jsonObject.put("billingAddress", addressJson);
    }

    private class SPAWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // begin loading
        }

        // On older Android versions the icon font requests are served from the app's assets
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse retVal = super.shouldInterceptRequest(view, url);
            // The string overload is the only one called before Lollipop. From Lollipop on, the
            // WebResourceRequest overload handles icon requests.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (url != null && url.contains("FujiIcons")) {
                    retVal = handleIconFileRequest(url);
                }
            }
            return retVal;
        }
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse retVal = super.shouldInterceptRequest(view, request);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                if (url != null && url.contains("FujiIcons")) {
                    retVal = handleIconFileRequest(url);
                }
            }
            return retVal;
        }
        private WebResourceResponse handleIconFileRequest(String url) {
            WebResourceResponse retVal = null;

            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
            // The URL's extension picks the asset. For example, ".../FujiIcons.woff?v=2" gives
            // "woff" and serves Files/Fonts/FujiIcons.woff.
            String assetUrl = String.format("Files/Fonts/%s.%s", "FujiIcons", fileExtension);
            AssetManager assetManager = getAssets();
            try {
                // If the asset can't be opened, null is returned instead of the default response,
                // so the WebView then loads the URL from the network.
                retVal = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension), "", assetManager.open(assetUrl));
            } catch (IOException ignore) {
            }

            return retVal;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only http and https URLs are loaded in the web view
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                return true;
            }
            return false;
        }


        @Override
        public void onReceivedError (WebView view,
                                           int errorCode, String description, String failingUrl) {
            onReceivedWebViewError(errorCode, failingUrl);
        }


        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
            onReceivedWebViewError(error.getErrorCode(), request.getUrl().toString());

        }

        private void onReceivedWebViewError(int errorCode, String failingUrl) {
            // Some connectivity errors for google analytics, logs, catalog assets, fulfiller images and icon font files don't stop the SPA
            if (! allowSDKToFinish(errorCode, failingUrl)) {
                return;
            }

            FFSDKStatusCode exitReason = FFSDKStatusCode.FATAL_ERROR;

            // Host lookup, connect, timeout and unknown errors, and HTTP 408, count as no-internet;
            // a lost connection also counts, whatever the code. Anything else ends in FATAL_ERROR.
            if (!SPAHelper.IsConnectedToInternet(FujifilmSPASDKActivity.this) || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_UNKNOWN || errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                exitReason = FFSDKStatusCode.NO_INTERNET;
            }
            putUpMessage(exitReason);
        }

        private boolean allowSDKToFinish(int errorCode, String failingUrl) {
            // Only host lookup, connect, timeout and unknown errors can be excused by URL. Any
            // other error code always reaches putUpMessage, even for analytics or font URLs.
            if (errorCode != WebViewClient.ERROR_HOST_LOOKUP && errorCode != WebViewClient.ERROR_CONNECT && errorCode != WebViewClient.ERROR_TIMEOUT && errorCode != WebViewClient.ERROR_UNKNOWN) {
                return true;
            }
            if (failingUrl.startsWith("https://www.google-analytics.com")) {
                return false;
            }
            if (failingUrl.matches("^https://(.*)fujifilmesys(.*)spa(.*)logs(.*)")) {
                return false;
            }

            if (failingUrl.matches("^https://(.*)fujifilmesys(.*)spa(.*)catalogs(.*)assets(.*)")) {
                return false;
            }
            // This pattern spells "fullfiller" and uses (.)* groups. It only excuses URLs that
            // contain that spelling.
            if (failingUrl.matches("^https://(.)*fujifilmesys(.)*spa(.)*catalogs(.)*fullfiller(.)*")) {
                return false;
            }
            if (failingUrl.matches("^https://(.*)fujifilmesys(.*)/Images/fulfiller(.*)png(.*)")) {
                return false;
            }
            if (failingUrl.matches("^https://(.*)fujifilmesys(.*)/Icons/FujiIcons.ttf(.*)")) {
                return false;
            }
            if (failingUrl.matches("^https://(.*)fujifilmesys(.*)/Icons/FujiIcons.woff(.*)")) {
                return false;
            }
            return true;
        }

        @Override
        public void onPageFinished (WebView view, String url) {
            // The init handshake runs only on the first onPageFinished. Later page loads skip it
            // and only restart the redraw loop.
            if (!webSiteDidFinishLoading) {
                // Stop and purge load timeout timer
                mWebViewLoadTimeoutTimer.cancel();
                mWebViewLoadTimeoutTimer.purge();

                webSiteDidFinishLoading = true;

                // Init data for the website
                JsonObject initData = new JsonObject();

                // Pass the API key to the website init call
                initData.add("apiKey", new JsonPrimitive(apiKey));

                // Pass starting image count to server
                initData.add("imageCount", new JsonPrimitive(mTotalImageCount));

                // Pass originator user ID
                initData.add("originatorUserID", new JsonPrimitive(userID));

                //Pass promo code
                initData.add("promoCode", new JsonPrimitive(promoCode));

                // Pass initial page to the website
                initData.add("initialPage", new JsonPrimitive(mInitialPage));

                // Pass value to hide/show add more photos button
                initData.add("shouldShowAddMorePhotosButton", new JsonPrimitive(mShouldShowAddMorePhotosButton));

                // The SDK version reported to the website is fixed here and has to be changed by
                // hand on each release.
                initData.add("sdkVersion", new JsonPrimitive("1.10.18"));

                initData.add("showWelcomePopup", new JsonPrimitive(mShowWelcomeScreen));

                initData.add("areURLsRotated", new JsonPrimitive(mURLSRotated));

                initData.add("areBase64sRotated", new JsonPrimitive(mBase64sRotated));

                initData.add("hasCartItems", new JsonPrimitive(mHasCartItems));

                initData.add("retainUserInfo", new JsonPrimitive(mShouldRetainAddressUserInfo));

                initData.add("suppressTermsAndPrivacyPolicy", new JsonPrimitive(suppressTermsAndPrivacyPolicy));

                initData.add("shoppingCartBackButtonClosesSDK", new JsonPrimitive(shoppingCartBackButtonClosesSDK));

                initData.add("continueShoppingClosesSDK", new JsonPrimitive(continueShoppingClosesSDK));

                // Pass user group
                if (mUserGroup != null && mUserGroup.length() > 0) {
                    try {
                        initData.add("userGroup", new JsonPrimitive(URLEncoder.encode(mUserGroup, "utf-8")));
                    } catch (Exception e) {
                        Log.d("fujifilm.spa.sdk", "Failed to encode userGroup " + mUserGroup);
                        initData.add("userGroup", new JsonPrimitive(""));
                    }
                }

                // Card scanning is advertised only when the card.io activity class can be found at
                // runtime.
                boolean supportsCardScanning = ClassUtil.isClass("io.card.payment.CardIOActivity");
                initData.add("supportsCardScanning", new JsonPrimitive(supportsCardScanning));

                // Pass extra data, if it exists
                if (mStartupData != null) {
                    initData.add("extraData", mStartupData);
                }

                // Pass launchLink
                try {
                    // launchLink is encoded the same way. A null launchLink throws inside encode
                    // and is caught, and the website then gets an empty string.
                    initData.add("launchLink", new JsonPrimitive(URLEncoder.encode(launchLink, "utf-8")));
                } catch (Exception e) {
                    Log.d("fujifilm.spa.sdk", "Failed to encode launch link " + launchLink);
                    initData.add("launchLink", new JsonPrimitive(""));
                }

                if (brandingInfo != null) {
                    initData.add("brandingInfo", brandingInfo.getJSONObject());
                }

                Log.d("fujifilm.spa.sdk", String.format("initData: %s", initData));

                // Begin loading SPA website. Gson writes an apostrophe in a value as \u0027, so it
                // cannot end the quoted init data early.
                String presentationInitString = String.format(Locale.US, "fromAppInit2('%s')", new Gson().toJson(initData));
                evaluateJavaScriptOnUIThread(presentationInitString);

                 /* add more photos code */
                synchronized (mInitWaitLock) {
                    if (mShouldInitiateThumbnails) {
                        sendUserImagesToWebsite();
                    }
                }
            }
            // This runs on every onPageFinished, so each later page load starts another one-second
            // redraw loop beside the ones already running.
            forceWebViewRedraw();
        }

     private void forceWebViewRedraw() {
            // Invalidates the web view every second until the activity is finishing
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.invalidate();
                    if (!isFinishing()) {
                        webView.postDelayed(this, 1000);
                    }
                }
            });

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void showImagePickerForImages(String caller){
        // -1 means no limit from the website. The in-app picker turns it into a maximum of 100.
        showImagePickerForImages(caller, -1, "GLOBAL", "");
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void showImagePickerForImages(String caller, Integer imageLimit, String mode, String selectedImages) {
        newImageSet = mode;
        currentSelectedImages = selectedImages;
        HashMap<String, ImageSource> imagesToUpload = new HashMap<>();


        ArrayList<String> imagesToDisallowDeletion = new ArrayList<>();
        ArrayList<String> imagesToSelect = new ArrayList<>();

        if (caller != null && !caller.equals("")) {
            // caller is a comma-separated list of indexes into images, for example "0,3". Those
            // images may not be deselected in the picker. Tokens that aren't numbers are skipped,
            // but an index outside the list throws IndexOutOfBoundsException.
            String[] callers = caller.split(",");
            for (String callerString : callers) {
                try {
                    Integer thisCaller = Integer.parseInt(callerString);

                    // Find unique identifier for this caller
                    imagesToDisallowDeletion.add(images.get(thisCaller).getUniqueIdentifier());
                } catch (NumberFormatException ignore) {
                }
            }
        }

        // selectedImages uses the same index format, for example "1,2", and is turned into unique
        // identifiers to preselect.
        if (currentSelectedImages != null && !currentSelectedImages.equals("")) {
            String[] selectedImagesArray = currentSelectedImages.split(",");
            for (String selectedImageString : selectedImagesArray) {
                try {
                    Integer index = Integer.parseInt(selectedImageString);
                    FFImage imageToSelect = images.get(index);
                    imagesToSelect.add(imageToSelect.getUniqueIdentifier());
                } catch (NumberFormatException ignore) {

                }

            }
        }

        if (mShouldUseBroadcastPicker) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Although the variable is named dpHeight, it holds the width in dp. For example, 1080
            // px at density 2.0 is 540 dp, which gives a span of 4.
            float dpHeight = displayMetrics.widthPixels / displayMetrics.density;
            int span = 3;
            if (dpHeight > 500.0f) {
                span = 4;
            }

            Intent addMorePhotosIntent = new Intent("FUJIFILM_SPA_ACTION_ADD_MORE_PHOTOS");
            addMorePhotosIntent.putExtra("EXTRA_ADD_MORE_PHOTOS_USED_IMAGES", imagesToDisallowDeletion);
            addMorePhotosIntent.putExtra("EXTRA_IMAGE_PICKER_LIMIT", imageLimit);
            addMorePhotosIntent.putExtra("EXTRA_IMAGE_PICKER_MODES", mode);
            addMorePhotosIntent.putExtra("EXTRA_IMAGE_PICKER_INDICES", imagesToSelect);
            addMorePhotosIntent.putExtra("EXTRA_IMAGE_PICKER_SPAN", span);
            // In broadcast mode the host app shows its own picker, and this intent carries the
            // used and preselected identifiers plus the limit and grid span.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(addMorePhotosIntent);
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ALBUMS_ACTION_PHOTOS_SELECTED");
            // The receiver is registered again on every call, and nothing shown unregisters it.
            LocalBroadcastManager.getInstance(this).registerReceiver(mImagePickerBroadcastReceiver, filter);

            if (currentSelectedImages != null && !currentSelectedImages.equals("")) {
                String[] selectedImagesArray = currentSelectedImages.split(",");
                for (String selectedImageString : selectedImagesArray) {
                    try {
                        Integer index = Integer.parseInt(selectedImageString);
                        FFImage imageToSelect = images.get(index);
                        // Each preselected image is marked as a LOCAL source for the in-app
                        // picker.
                        imagesToUpload.put(imageToSelect.getUniqueIdentifier(), ImageSource.LOCAL);
                    } catch (NumberFormatException ignore) {

                    }

                }
            }

            Intent pickerIntent = new Intent(FujifilmSPASDKActivity.this, FFAlbumsViewActivity.class);
            pickerIntent.putExtra("fromTaggedImageActivity", false);
            pickerIntent.putExtra("fromSdkAddPhotos", true);
            pickerIntent.putExtra("ImagesToUpload",imagesToUpload);
            pickerIntent.putExtra("ImagesToDisallowChangeOfState", imagesToDisallowDeletion);
            pickerIntent.putExtra("MAX_IMAGE_COUNT", imageLimit == -1 ? 100 : imageLimit);
            pickerIntent.putExtra("EXTRA_ALWAYS_ENABLE_DONE_BUTTON", true);
            // Picker branding extras are sent only for non-default branding. Otherwise the picker
            // uses its own styles.
            if (brandingInfo != null && !brandingInfo.IS_DEFAULT) {
                pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_PRIMARY_TEXT_COLOR", brandingInfo.primaryTextColor);
                pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_PRIMARY_BACKGROUND_COLOR", brandingInfo.primaryBackgroundColor);
                pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_PRESSED_TEXT_COLOR", brandingInfo.pressedTextColor);
                pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_PRESSED_BACKGROUND_COLOR", brandingInfo.pressedBackgroundColor);
                pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_PILL_BUTTONS", brandingInfo.pillButtons);
                pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_FLAT_BUTTONS", brandingInfo.flatButtons);
                pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_SHRINK_SELECTED", brandingInfo.shrinkSelected);
                pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_CHECKMARK_BORDER", brandingInfo.checkmarkBorder);
                pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_USE_THIN_CHECKMARK", brandingInfo.useThinCheckmark);
                pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_FONT_RESOURCE_ID", brandingInfo.getFontResourceId());
                pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_REPLACE_SHADOW_WITH_LINE", brandingInfo.isReplaceDropShadowWithLine());
                pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_CENTER_TITLE", brandingInfo.isTitleCentered());
            }
            startActivity(pickerIntent);
        }
    }

    private static String htmlReplaceChars(String urlString) {
        // Only spaces are escaped, so for example "a b.jpg" becomes "a%20b.jpg". Other reserved
        // characters pass through unchanged.
        return urlString.replace(" ", "%20");
    }

    /**
     * This keeps the first copy of each element in order, using equals(). It takes O(n²) time,
     * which is fine for short lists.
     */
    private static<T> ArrayList<T> removeDuplicates(ArrayList<T> list) {

        // Create a new ArrayList
        ArrayList<T> newList = new ArrayList<T>();

        // Traverse through the first list
        for (T element : list) {

            // If this element is not present in newList
            // then add it
            if (!newList.contains(element)) {

                newList.add(element);
            }
        }

        // return the new list
        return newList;
    }

    private void startPayPalExpressCheckout(String transactionCost, String tokenizationKey) {
        // Must be run on UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String payPalCurrencyCode = getString(R.string.paypal_currency_code);
                    BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(FujifilmSPASDKActivity.this, tokenizationKey);
                    checkoutHandler = new PayPalCheckoutHandler(braintreeFragment, transactionCost, payPalCurrencyCode, FujifilmSPASDKActivity.this);
                    braintreeFragment.addListener(checkoutHandler);
                    checkoutHandler.startCheckoutProcess();
                } catch (InvalidArgumentException ignore) {
                    // A bad tokenization key doesn't crash. It is reported back as a failed
                    // checkout.
                    finishedCheckout(new BraintreeStatus(false, "Bad Tokenization Key"), null);
                }
            }
        });
    }

    //endregion
    //region WebAppInterface
    /**
     * Basic callbacks used to communicate between Android and JavaScript
     */
    public class WebAppInterface {

        private View navigationOverlayView = null;

        @JavascriptInterface
        public void fromWebsiteSetApertureBounds(float x, float y, float width, float height) {
            fromWebsiteSetApertureBounds(x, y, width, height, "");
        }

        /**
         * A single-aperture call resets the multi-aperture bounds to an empty array, so the bounds
         * last sent by the page decide which mode is in effect.
         */
        @JavascriptInterface
        public void fromWebsiteSetApertureBounds(float x, float y, float width, float height, String insetID) {
            //used for single photo
            mFromWebBoundsOfApertures = new JSONArray();
            mFromWebApertureX = x;
            mFromWebApertureY = y;
            mFromWebApertureWidth = width;
            mFromWebApertureHeight = height;
            mInsetID = insetID;
        }

        @JavascriptInterface
        public void fromWebsiteSetBoundsOfApertures(String jSONApertures) throws JSONException {
            //used for multi-photo, must re-parse as json
            JSONObject aperturesJson = new JSONObject(jSONApertures);
            mFromWebBoundsOfApertures = aperturesJson.getJSONArray("boundaries");
        }


        @JavascriptInterface
        public void shouldShowImageTray(final boolean condition, final int parentWidth, final int parentHeight) {
            runOnUiThread(() -> showHideImageTray(condition, parentWidth, parentHeight));
        }

        @JavascriptInterface
        public void setImageTrayVisible(boolean visible) {

            runOnUiThread(() -> {
                if (!visible) {
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            });


        }

        @JavascriptInterface
        public void openAddressPicker(String addressType) {

            mAddressType = addressType;

            if (!ContactPermissionHelper.hasContactPermission(FujifilmSPASDKActivity.this)) {
                ContactPermissionHelper.requestContactPermission(FujifilmSPASDKActivity.this, getResources());
            } else {
                new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this)
                        .setTitle(R.string.address_picker_title)
                        .setItems(R.array.address_picker_options, (dialog, which) -> {
                            // Option 1 opens the contacts picker with request code 2; option 0
                            // sends the profile info at once. Any other index does nothing.
                            if (which == 1) {
                                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                intent.setType("vnd.android.cursor.dir/contact");
                                startActivityForResult(intent, 2);
                            } else if (which == 0) {
                                FFUserInfo userInfo = SPAAdressHelper.getProfileInfo(FujifilmSPASDKActivity.this);
                                sendUserInfo(userInfo);
                            }
                        }).show();
            }
        }


        @JavascriptInterface
        public void updateStatusBar(final String text, final boolean hideBackButton, final boolean hideCancelButton, final String cancelButtonText) {

            runOnUiThread(() -> FujifilmSPASDKActivity.this.updateStatusBar(text, hideBackButton, hideCancelButton, cancelButtonText));
        }

        @JavascriptInterface
        public void showHideProcessing(final boolean shouldShow, final String cancelMesage, boolean _isInitialPage, boolean _shouldHideHeaderButtons) {
            runOnUiThread(() -> FujifilmSPASDKActivity.this.showHideProcessing(shouldShow, cancelMesage, _isInitialPage, _shouldHideHeaderButtons));
        }


        @JavascriptInterface
        public void showHideTextProcessing(final boolean shouldShow, final String title, final String text) {
            runOnUiThread(() -> {
                FujifilmSPASDKActivity.this.showHideTextProcessing(shouldShow, title, text);
            });
        }

        /**
         * imageIndex, title and web_handler are ignored; it only shows or hides the shared
         * wait dialog, and never shows it while the activity is finishing.
         */
        @JavascriptInterface
        public void showHideProcessing2(final boolean shouldShow, final int imageIndex, final String title, final String web_handler) {
            runOnUiThread(() -> {
                if (shouldShow && !isFinishing()) {
                    if (pleaseWaitDialog != null && !pleaseWaitDialog.isShowing()) {
                        pleaseWaitDialog.show();
                    }

                } else {
                    if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
                        pleaseWaitDialog.dismiss();
                    }

                }
            });
        }

        @JavascriptInterface
        public void showAlert(final String jsonOfButtons) throws JSONException {
            if (!jsonOfButtons.isEmpty()) {

                JSONObject alertJson = new JSONObject(jsonOfButtons);
                final JSONArray buttons = alertJson.getJSONArray("Buttons");
                final String message = alertJson.getString("Message");

                if (buttons.length() > 0) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);

                    // Set before the dialog exists and cleared by the dismiss listener of the alert
                    // on screen, so the flag is true for as long as an alert can be on screen.
                    mShouldDisableWebview = true;
                    builder.setOnDismissListener(dialog -> {
                        if (dialog == mShowAlertDialog) {
                            mShouldDisableWebview = false;
                        }
                    });
                    builder.setMessage(message);

                    for (int i = 0; i < buttons.length(); i++) {
                        JSONObject buttonJson = buttons.getJSONObject(i);
                        final String js = buttonJson.getString("Javascript");

                        // Button 0 becomes negative, 1 positive and 2 neutral; buttons beyond the
                        // third are parsed but get no button.
                        switch (i) {
                            case 0:
                                builder.setNegativeButton(buttonJson.getString("Name"), (dialog, which) -> {
                                    dialog.dismiss();
                                    evaluateJavaScriptOnUIThread(js);
                                });
                                break;
                            case 1:
                                builder.setPositiveButton(buttonJson.getString("Name"), (dialog, which) -> {
                                    dialog.dismiss();
                                    evaluateJavaScriptOnUIThread(js);
                                });
                                break;
                            case 2:
                                builder.setNeutralButton(buttonJson.getString("Name"), (dialog, which) -> {
                                    dialog.dismiss();
                                    evaluateJavaScriptOnUIThread(js);
                                });
                                break;
                        }
                    }

                    // Only one page alert is kept: a showing one is dismissed before the new one
                    // replaces it.
                    if (mShowAlertDialog != null && mShowAlertDialog.isShowing()) {
                        mShowAlertDialog.dismiss();
                    }

                    mShowAlertDialog = builder.create();
                    // Not cancelable, so the page's alert is closed only by one of its buttons,
                    // which always runs that button's script.
                    mShowAlertDialog.setCancelable(false);
                    if (canShowDialog(mShowAlertDialog)) {
                        mShowAlertDialog.show();
                    }
                }

            }
        }

        @JavascriptInterface
        public void getHiResImageData(String unique_identifier, boolean isUniqueIdentifier) {
            getHiResImageData(unique_identifier, isUniqueIdentifier, 0);
        }

        @JavascriptInterface
        public void getHiResImageData(String unique_identifier, boolean isUniqueIdentifier, int apertureIndex) {
            getHiResImageData(unique_identifier, isUniqueIdentifier, apertureIndex, "");
        }

        /**
         * With isUniqueIdentifier false, unique_identifier is a list index in string form, e.g.
         * "2" takes images.get(2); a non-number or out-of-range value throws.
         */
        @JavascriptInterface
        public void getHiResImageData(String unique_identifier, boolean isUniqueIdentifier, int apertureIndex, String insetID) {

            FFImage image;
            String jsonResponse;

            if (isUniqueIdentifier) {
                image = getFFImagebyID(unique_identifier);
            } else {
                int index = Integer.parseInt(unique_identifier);
                image = images.get(index);
            }

            if (image != null) {
                // Tells the page to show its processing state for this image and aperture before
                // the data arrives, whichever path answers.
                jsonResponse = String.format(Locale.US, "fromAppShowHideImageProcessing(%b, %d, %d)", true, image.index, apertureIndex);
                evaluateJavaScriptOnUIThread(jsonResponse);

                if (image.imageUploadStatus == FFImageUploadStatus.FINISHED) {
                    // Uploaded images are answered straight away with the server URL and full
                    // size; the string slot is passed empty.
                    jsonResponse = String.format(Locale.US, "fromAppGetHiResImageData(%s,'%s','%s', %d, %d, %b, %d, %s)",
                            JSONObject.quote(unique_identifier), image.getmSPAUrl(), "",
                            image.imageWidth, image.imageHeight,
                            isUniqueIdentifier, apertureIndex, JSONObject.quote(insetID));
                    evaluateJavaScriptOnUIThread(jsonResponse);

                } else {
                    // Not yet uploaded: either another component is asked for the image over a
                    // local broadcast, carrying the metadata for the reply, or a mid-res image is
                    // built here from the thumbnail.
                    if (useBroadcastForPreview) {
                        PreviewRequestMetadata metadata = new PreviewRequestMetadata(unique_identifier, isUniqueIdentifier, apertureIndex, insetID);
                        ImageRequest<PreviewRequestMetadata> imageRequest = new ImageRequest<>(image, 3, metadata);
                        Intent intent = new Intent("ACTION_GET_IMAGE");
                        intent.putExtra("EXTRA_IMAGE_REQUEST", imageRequest);
                        LocalBroadcastManager.getInstance(FujifilmSPASDKActivity.this).sendBroadcast(intent);
                    } else {
                        String existingThumbnail = image.getThumbnailUrl();
                        generateMidResImage(image, existingThumbnail, unique_identifier, isUniqueIdentifier, apertureIndex, insetID);
                    }
                }
            } else {
                // An unknown identifier may belong to a preserved cart whose images are still
                // loading; while waiting, the request is queued for replay instead of being
                // reported lost.
                if (isUniqueIdentifier) {
                    synchronized (mCloudPreservedCartLock) {
                        if (mIsWaitingForPreservedCartImages) {
                            HiResRequest req = new HiResRequest();
                            req.uid = unique_identifier;
                            req.apertureIndex = apertureIndex;
                            req.insetId = insetID;
                            pendingCloudHiResRequests.add(req);
                            return;
                        }
                    }
                    jsonResponse = String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier(%s)", JSONObject.quote(unique_identifier));
                    evaluateJavaScriptOnUIThread(jsonResponse);

                } else {
                    // An index path with a null image ends as error code 0.
                    handleError("Image is no longer available", "fatal", 0);
                }
            }
        }

        @JavascriptInterface
        public void handleError(String text, String errorLevel, int errorCode) {
            Log.e("fujifilm.spa.sdk", String.format("handleError\nerrorCode: %d\nmessage: %s\nerrorLevel: %s", errorCode, text, errorLevel));
            // errorCode is used as an ordinal of FFSDKStatusCode, so it must be in range or this
            // throws.
            FFSDKStatusCode code = FFSDKStatusCode.values()[errorCode];
            putUpMessage(code);
        }

        @JavascriptInterface
        public void init() {

            startCreatingBase64Thumbnails();
        }

        @JavascriptInterface
        public void init(String options) {
            // Options that do not parse to a JSON object are ignored, but thumbnail creation still
            // starts.
            JsonElement obj = new JsonParser().parse(options);
            // Check if obj is of type JsonObject
            if (obj.isJsonObject()) {
                JsonObject js = obj.getAsJsonObject();

                if (js.get("minLogLevel") != null) {
                    minLogLevel = js.get("minLogLevel").getAsString();
                    // The level is kept even when logQueue is not set yet, so it can be applied
                    // once the queue exists.
                    if (logQueue != null) {
                        logQueue.setMinLogLevel(minLogLevel);
                    }
                }
                String logo = null;
                String headerText = null;

                if (js.get("customImagePickerHeaderLogo") != null) {
                    logo = js.get("customImagePickerHeaderLogo").getAsString();
                }

                if (js.get("customImagePickerHeaderText") != null) {
                    headerText = js.get("customImagePickerHeaderText").getAsString();
                }

                // Header customization is applied only when at least one of logo or text was
                // given.
                if (logo != null || headerText != null) {
                    setCustomImagePickerLogo(logo, headerText);
                }
            }
            startCreatingBase64Thumbnails();
        }

        @JavascriptInterface
        public void onCancel() {
            finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
        }

        @JavascriptInterface
        public void orderComplete(String _orderId) {
            Log.d("fujifilm.spa.sdk", "orderComplete: " + _orderId);
            orderId = _orderId;
        }

        @JavascriptInterface
        public void close() {
            // Marks the exit as a normal close, so the result reports ORDER_COMPLETE with the
            // order id stored by orderComplete, or "" if none came.
            mExitedWithBack = false;
            finishActivityWithSDKStatus(FFSDKStatusCode.ORDER_COMPLETE, orderId);
        }

        @JavascriptInterface
        public void checkOutWithImagesInCart(String imagesInCart) {
            mIsUserCheckingOut = true;

            // A blank string means an empty cart; otherwise split on commas with limit -1 so
            // trailing empty entries are kept, e.g. "a,b," gives ["a","b",""].
            if (imagesInCart.trim().length() == 0) {
                mImagesToCheckout = new ArrayList<>();
            } else {
                // Arrays.asList gives a fixed-size list; adding or removing on mImagesToCheckout
                // would throw.
                mImagesToCheckout = Arrays.asList(imagesInCart.split(",", -1));
            }

            // Checkout waits for the uploads: until the phase is COMPLETE the cart images are
            // moved ahead; otherwise checkout goes on at once.
            if (mUploadsPhase != FFUploadPhase.COMPLETE) {
                prioritizeUpload();
            } else {
                onFinishedUploadingImagesInCart();
            }
        }
        @JavascriptInterface
        public void getGPSCoordinates() {
            Log.d("fujifilm.spa.sdk", "getGPSCoordinates");
            if (SPAHelper.IsLocationEnabled(mContext)) {
                if (ContextCompat.checkSelfPermission(FujifilmSPASDKActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // if we have the location permission, look for a previously fixed location before requesting a new one
                    mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Location previousLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (previousLocation != null && previousLocation.getTime() > Calendar.getInstance().getTimeInMillis() - 2 * 60 * 1000) {
                        // require that any previously found location be less than two minutes old
                        String jsString = String.format("fromAppGetGPSCoordinates(%s, %s)", previousLocation.getLatitude(), previousLocation.getLongitude());
                        evaluateJavaScriptOnUIThread(jsString);
                    } else {
                        // we were unable to locate a previous fixed location, so ask for one
                        if (mLocationRequestTimeoutTimer != null) {
                            mLocationRequestTimeoutTimer.cancel();
                        }
                        mLocationRequestTimeoutTimer = new Timer();
                        mGotLocationResult = false;
                        mLocationRequestTimeoutTimer.schedule(new locationRequestTimeoutTask(), 5000L);
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                        mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mLocationListener);
                    }
                } else {
                    ActivityCompat.requestPermissions(FujifilmSPASDKActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                }
            } else {
                onGetLocationFail(LocationFixFailReason.SERVICES_DISABLED);
            }
        }

        @JavascriptInterface
        public void saveData(String key, String value) {
            // Prevent the saving of user shipping and billing information unless user info is to be retained.
            if (!mShouldRetainAddressUserInfo && (key.equals("FujifilmSPAShippingInfo") || key.equals("FujifilmSPABillingInfo"))) {
                return;
            }

            Security security = new Security(getApplicationContext());
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPrefs.edit();

            if (key.endsWith("FujifilmSPAPreferredStore")) {
                JsonObject preferredStores;
                String previousPreferredStores = security.decrypt(sharedPrefs.getString("FujifilmSPAPreferredStore", ""));

                if (TextUtils.isEmpty(previousPreferredStores)) {
                    preferredStores = new JsonObject();
                } else {
                    preferredStores = new JsonParser().parse(previousPreferredStores).getAsJsonObject();
                }

                key = key.replaceAll("FujifilmSPAPreferredStore", "");

                if (value.equals("")) {
                    preferredStores.remove(key);
                    editor.putString("FujifilmSPAPreferredStore", security.encrypt(String.format(Locale.US, "%s", preferredStores)));
                } else {
                    JsonObject store = new JsonParser().parse(value).getAsJsonObject();

                    if (store != null) {
                        if (preferredStores.has(key)) {
                            preferredStores.remove(key);
                        }

                        preferredStores.add(key, store);
                        editor.putString("FujifilmSPAPreferredStore", security.encrypt(String.format(Locale.US, "%s", preferredStores)));
                    }
                }

            } else {
                editor.putString(key, security.encrypt(value));
            }

            editor.apply();
        }

        @JavascriptInterface
        public void getData(String key) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String value = sharedPrefs.getString(key, "");

            if (!value.equals("")) {
                Security security = new Security(getApplicationContext());
                String jsString = String.format("fromAppGetData(%s,%s)", toJsStringLiteral(key), toJsStringLiteral(security.decrypt(value)));
                evaluateJavaScriptOnUIThread(jsString);
            }
        }

        @JavascriptInterface
        public void clearUserData() {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.remove("FujifilmSPAShippingInfo");
            editor.remove("FujifilmSPABillingInfo");
            editor.apply();
        }

        @JavascriptInterface
        public void imagesAddedToCart(final String uniqueIdentifiers, String addingFrom) {
            if (uniqueIdentifiers == null || uniqueIdentifiers.equals("")) {
                String jsString = String.format(Locale.US, "fromAppImagesAddedToCart(%s)", toJsStringLiteral(addingFrom));
                evaluateJavaScriptOnUIThread(jsString);
                return;
            }

            String[] identifierArray = uniqueIdentifiers.split(",");
            LinkedList<FFImage> imagesAdded = new LinkedList<>();
            boolean didSkipAnyImages = false;

            // go through each UID specified and collect the images whose upload has not started yet
            for (String potentialUniqueIdentifier : identifierArray) {
                try {
                    potentialUniqueIdentifier = URLDecoder.decode(potentialUniqueIdentifier, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d("fujifilm.spa.sdk", "Could not decode UID for image: " + potentialUniqueIdentifier);
                }

                if (!mPrioritizedImages.containsKey(potentialUniqueIdentifier)) {
                    // we don't want to reprioritize already prioritized images, and images whose upload
                    // has already started are already queued, so they must not be added again.

                    FFImage foundImage = null;
                    for (FFImage img : images) {
                        if (img.getUniqueIdentifier().equals(potentialUniqueIdentifier)) {
                            foundImage = img;
                            break;
                        }
                    }

                    if (foundImage != null) {
                        // we found the image, so check it's status
                        if (foundImage.imageUploadStatus == FFImageUploadStatus.NOT_STARTED) {
                            imagesAdded.add(foundImage);
                        } else {
                            didSkipAnyImages = true;
                        }
                    }
                } else {
                    // the image was already prioritized
                    didSkipAnyImages = true;
                }
            }

            // as a tiny optimization, find out if we didn't add any images to
            // the new process queue (everything specified was already started)
            if (didSkipAnyImages && imagesAdded.size() == 0) {
                // as we didn't start anything, we can just say the handling was successful
                String jsString = String.format("fromAppImagesAddedToCart(%s)", toJsStringLiteral(addingFrom));
                evaluateJavaScriptOnUIThread(jsString);
            } else {
                // otherwise we should process the potential uploads as normal
                if (mRequestAdditionalDataForUploads) {
                    Intent requestDataForUploadIntent = new Intent("ACTION_REQUEST_DATA_FOR_UPLOAD");
                    requestDataForUploadIntent.putExtra("EXTRA_REQUEST_DATA_FOR_UPLOAD_IMAGES", imagesAdded);
                    requestDataForUploadIntent.putExtra("INTERNAL_ADDING_FROM", addingFrom);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(requestDataForUploadIntent);
                } else {
                    ArrayList<FFImage> readyForUploadImages = new ArrayList<>(imagesAdded);
                    onReceivedCompletedImages(readyForUploadImages, addingFrom, readyForUploadImages);
                }
            }
        }

        @JavascriptInterface
        public void shouldDisableBackButton(boolean disable) {
            // false => enabled
            mDisableBackButton = disable;
        }

        @JavascriptInterface
        public void shouldDisableCancelButton(boolean disable) {
            // false => enabled
            mDisableCancelButton = disable;
        }

        @JavascriptInterface
        public void shouldDisableHeader(boolean disable) {
            // sets the header to the same state for both back and cancel
            shouldDisableBackButton(disable);
            shouldDisableCancelButton(disable);
        }

        @JavascriptInterface
        public void shouldCancelUpload() {
            mShouldCancelUpload = true;
        }

        @JavascriptInterface
        public void showCancelDialog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mExitedWithBack = true;

                    if (canShowDialog(cancelDialog)) {
                        if (suppressExitDialogOnBack) {
                            finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
                        } else {
                            dismissAllDialogsBut(cancelDialog);
                            cancelDialog.show();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public void addMorePhotos(String addingFrom, int maxImagesAllowedToPick, String setToAddWhenPicking, String existingImageSetsToPreserveOnPickedImages) {
            if(mIsPaused) {
                // delay picker until the activity resumes. Takes over any older requests.
                mShouldShowImagePickerOnResume = true;
                mImagePickerImageIndices = addingFrom;
            } else {
                showImagePickerForImages(addingFrom, maxImagesAllowedToPick, setToAddWhenPicking, existingImageSetsToPreserveOnPickedImages);
            }
        }

        @JavascriptInterface
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public void addMorePhotos(String addingFrom) {
            // Call the more complex addMorePhotos with defaults
            addMorePhotos(addingFrom, -1, "GLOBAL", "");
        }

        @JavascriptInterface
        public void removeUserImagesFromSet(String addingFrom, String uploadSetName) {
            if (addingFrom == null || addingFrom.equals("")) {
                return;
            }

            String[] indexString = addingFrom.split(",");
            for (String index : indexString) {
                try {
                    Integer idx = Integer.parseInt(index);
                    FFImage ffImage = images.get(idx);
                    if (ffImage != null) {
                        if (ffImage.getUserImageSet().contains(uploadSetName)) {
                            ffImage.getUserImageSet().remove(uploadSetName);
                        }
                    }

                } catch (NumberFormatException e) {
                    // do nothing
                }
            }
        }

        @JavascriptInterface
        public void addToImageSet(String addingFrom, String uploadSetName) {
            if (addingFrom == null || addingFrom.equals("")) {
                return;
            }

            String[] indexString = addingFrom.split(",");
            for (String index : indexString) {
                try {
                    Integer idx = Integer.parseInt(index);
                    FFImage ffImage = images.get(idx);
                    if (ffImage != null) {
                        ffImage.addUserImageSet(uploadSetName);
                    }

                } catch (NumberFormatException e) {
                    // do nothing
                }
            }
        }

        @JavascriptInterface
        public void replaceImageSet(String addingFrom, String uploadSetNames) {
            String[] uploadSetNameArray = {};
            if(uploadSetNames != null && !uploadSetNames.equals("")) {
                uploadSetNameArray = uploadSetNames.split(",");
            }
            if (addingFrom == null || addingFrom.equals("")) {
                return;
            }

            String[] indexString = addingFrom.split(",");
            for (String index : indexString) {
                try {
                    Integer idx = Integer.parseInt(index);
                    FFImage ffImage = images.get(idx);
                    ffImage.userImageSet = new HashSet<>();
                    for (String uploadSetName : uploadSetNameArray) {
                        ffImage.addUserImageSet(uploadSetName);
                    }
                } catch (NumberFormatException e) {
                    // do nothing
                }
            }
        }

        @JavascriptInterface
        public void getHiResForUniqueIdentifiers(String hiResIdentifiers) {

            JsonArray uids = new Gson().fromJson(hiResIdentifiers, JsonArray.class);

            ArrayList<String> uidsNeedingPreservedCartImages = new ArrayList<>();

            for (JsonElement uid : uids) {
                JsonObject identifierJson = uid.getAsJsonObject();
                String uniqueIdentifier = identifierJson.getAsJsonPrimitive("uniqueIdentifier").getAsString();
                boolean isCustomIdentifier = identifierJson.getAsJsonPrimitive("isCustomIdentifier").getAsBoolean();
                String imageType = identifierJson.getAsJsonPrimitive("imageType").getAsString();

                if (isCustomIdentifier) {
                    // collect all uids that need PreservedCart images, they will all be retrieved at the end
                    uidsNeedingPreservedCartImages.add(uniqueIdentifier);
                } else {
                    FFImage image = null;

                    try {
                        if (imageType.equalsIgnoreCase("local")) {
                            // the identifier carries quotes as %QUOT%, the file path has the real quote
                            if (new File(uniqueIdentifier.replace("%QUOT%", "'")).exists()) {
                                image = new FFImage(uniqueIdentifier);
                            } else {
                                String js = String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier(%s)", toJsStringLiteral(uniqueIdentifier));
                                evaluateJavaScriptOnUIThread(js);
                                continue;
                            }
                        } else {
                            image = new FFImage(new URL(uniqueIdentifier));
                        }

                        queuePendingUploadForMissingImage(image);
                        mThumbnailQueue.enqueueImage(FujifilmSPASDKActivity.this, image, true);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        String js = String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier(%s)", toJsStringLiteral(uniqueIdentifier));
                        evaluateJavaScriptOnUIThread(js);
                    }
                }
            }

            if (mPrioritizedImages.size() > 0 && (mUploadsPhase == FFUploadPhase.COMPLETE || mUploadsPhase == FFUploadPhase.NOT_STARTED)) {
                startNextBatchOfUploads();
            }

            if (uidsNeedingPreservedCartImages.size() > 0) {
                synchronized (mCloudPreservedCartLock) {
                    mIsWaitingForPreservedCartImages = true;
                }

                Intent requestImagesByUID = new Intent("FUJIFILM_ACTION_GET_IMAGES_BY_UIDS");
                requestImagesByUID.putExtra("EXTRA_UIDS", uidsNeedingPreservedCartImages);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(requestImagesByUID);

                Log.d("fujifilm.spa.sdk", "Preserved cartImages need to be fetched");
            }
        }

        @JavascriptInterface
        public void updateCartItemCount(int quantity, String username) {
            Log.d("fujifilm.spa.sdk", "updateCartItemCount");

            if (username == null || username.isEmpty()) {
                return;
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int currentCartQuantity = sharedPreferences.getInt(username + "cartCount", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(username + "cartCount", quantity);
            editor.apply();

            if (currentCartQuantity != quantity) {
                Intent intent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                intent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CART_ITEM_COUNT_UPDATED");
                intent.putExtra("EXTRA_CART_ITEM_COUNT", quantity);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }

        @JavascriptInterface
        public void getRotationFlags() {
            sendRotatedFlagsToWebview();
        }

        /**
         * Called by page script through the WebView bridge, on a WebView background thread rather
         * than the main thread. Exit fields written here may be read from other threads without
         * synchronization.
         */
        @JavascriptInterface
        public void sendAnalytics(String eventName, String json) {
            JSONArray analyticsEventParams;
            try {
                // Malformed JSON, or JSON that is not an array, throws before the switch, so no
                // broadcast is sent for that call.
                analyticsEventParams = new JSONArray(json);

                // Event names match case-sensitively, unlike attribute names. An unknown event
                // name falls through and sends nothing. A null event name throws, and the outer
                // catch only logs it.
                switch (eventName) {

                    // The exit event only updates fields and sends no broadcast. Each attribute
                    // overwrites the previous value, so a duplicate attribute keeps the last one
                    // seen.
                    case "exit":
                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            // Attribute names are lowercased before matching, so every case label
                            // below must stay all lowercase or it will never match.
                            switch (attribute.getString("attribute").toLowerCase()) {
                                case "itemspurchased":
                                    // A value that is not an integer string throws here. That
                                    // stops the loop, but attributes already applied earlier in
                                    // the array stay stored.
                                    mItemsPurchased = Integer.parseInt(attribute.getString("value"));
                                    break;
                                case "exitpoint":
                                    mExitPoint = attribute.getString("value");
                                    break;
                                case "promocode":
                                    mPromoCodeUsed = attribute.getString("value");
                                    break;
                                case "exitmethod":
                                    mExitMethod = attribute.getString("value");
                                    break;
                                case "deliverytype":
                                    mDeliveryType = attribute.getString("value");
                                    break;
                                case "pickuplocation":
                                    mPickupLocation = attribute.getString("value");
                                    break;
                                case "addressvalidationerrors":
                                    mAddressValidationErrors = Integer.parseInt(attribute.getString("value"));
                                    break;
                            }
                        }

                        break;

                    case "addToCart":
                        String success = "";
                        long duration = -1;

                        String productCodePurchased = "";
                        String productIdPurchased = "";
                        String sourceOfProductPurchased = "";

                        String deliveryTypePurchased = "";
                        String pickupLocationPurchased = "";

                        // This case has its own catch, so a bad attribute here is logged without
                        // reaching the outer handler. The result is the same: nothing is broadcast
                        // for the event.
                        try {
                            for (int i = 0; i < analyticsEventParams.length(); i++) {
                                JSONObject attribute = analyticsEventParams.getJSONObject(i);

                                if (attribute.getString("attribute").equalsIgnoreCase("status")) {
                                    success = attribute.getString("value");
                                } else if (attribute.getString("attribute").equalsIgnoreCase("duration")) {
                                    // The duration arrives as a string and is parsed as a long.
                                    // For example, "1500" gives 1500L.
                                    duration = Long.parseLong(attribute.getString("value"));
                                } else if (attribute.getString("attribute").equalsIgnoreCase("itemAdded")) {
                                    productCodePurchased = attribute.getString("value");
                                } else if (attribute.getString("attribute").equalsIgnoreCase("addedDelivery")) {
                                    deliveryTypePurchased = attribute.getString("value");
                                } else if (attribute.getString("attribute").equalsIgnoreCase("addedPickup")) {
                                    pickupLocationPurchased = attribute.getString("value");
                                } else if (attribute.getString("attribute").equalsIgnoreCase("addedProductCode")) {
                                    productIdPurchased = attribute.getString("value");
                                } else if (attribute.getString("attribute").equalsIgnoreCase("imageSource")) {
                                    sourceOfProductPurchased = attribute.getString("value");
                                }
                            }

                            // Product id and image source are optional and may be sent empty.
                            // Status, item code, delivery and pickup must be non-empty, and
                            // duration must have been parsed. A duration of "0" passes the check,
                            // while an absent one stays -1 and blocks the broadcast.
                            if (duration > -1 && !productCodePurchased.isEmpty() && !deliveryTypePurchased.isEmpty() && !pickupLocationPurchased.isEmpty() && !success.isEmpty()) {
                                Intent addToCartBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                                addToCartBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_ADDED_TO_CART");
                                addToCartBroadcast.putExtra("EXTRA_ITEMS_ADDED_TO_CART_SUCCESS", success);
                                addToCartBroadcast.putExtra("EXTRA_ITEMS_ADDED_TO_CART_DURATION", duration);
                                addToCartBroadcast.putExtra("EXTRA_PRODUCT_CODE", productCodePurchased);
                                addToCartBroadcast.putExtra("EXTRA_DELIVERY_TYPE", deliveryTypePurchased);
                                addToCartBroadcast.putExtra("EXTRA_PICKUP_LOCATION", pickupLocationPurchased);
                                addToCartBroadcast.putExtra("EXTRA_PRODUCT_ID", productIdPurchased);
                                addToCartBroadcast.putExtra("EXTRA_SOURCE", sourceOfProductPurchased);
                                Log.d("fujifilm.spa.sdk", "Add to Cart Broadcast Sent");
                                // The broadcast stays inside this app's process. Receivers must
                                // register with LocalBroadcastManager for the action
                                // "com.elsadex.libs.spa.Analytics.Event" and tell events apart by
                                // FUJI_ANALYTICS_EVENT. mContext must already be set when the
                                // script calls in.
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(addToCartBroadcast);
                            }
                        } catch (Exception e) {
                            // Logging only. The event is dropped and the exception is not rethrown
                            // to the script.
                            e.printStackTrace();
                            Log.e("fujifilm.spa.sdk", "Analytics Logging Error");
                        }
                        break;

                    case "continueShopping":
                        String continueShoppingSource = "";
                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            if (attribute.getString("attribute").equalsIgnoreCase("screen")) {
                                continueShoppingSource = attribute.getString("value");
                            }
                        }

                        // A continue-shopping event without a non-empty screen attribute is
                        // dropped silently.
                        if (!continueShoppingSource.isEmpty()) {
                            Intent continueShoppingBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            continueShoppingBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CONTINUE_SHOPPING");
                            continueShoppingBroadcast.putExtra("EXTRA_CONTINUE_SHOPPING_SCREEN", continueShoppingSource);
                            Log.d("fujifilm.spa.sdk", "Continue Shopping Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(continueShoppingBroadcast);
                        }
                        break;

                    case "itemComposed":

                        String productOrdered = "";
                        String sourceOfProductOrdered = "";

                        String deliveryTypeComposed = "";
                        String pickupLocationComposed = "";

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            if (attribute.getString("attribute").equalsIgnoreCase("productComposed")) {
                                productOrdered = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("composedSource")) {
                                sourceOfProductOrdered = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("composedDelivery")) {
                                deliveryTypeComposed = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("composedPickup")) {
                                pickupLocationComposed = attribute.getString("value");
                            }
                        }

                        // All four attributes must be non-empty, otherwise no item-composed
                        // broadcast is sent.
                        if (!productOrdered.isEmpty() && !sourceOfProductOrdered.isEmpty() && !deliveryTypeComposed.isEmpty() && !pickupLocationComposed.isEmpty()) {
                            Intent itemComposedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            itemComposedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_COMPOSED");
                            itemComposedBroadcast.putExtra("EXTRA_PRODUCT_CODE", productOrdered);
                            itemComposedBroadcast.putExtra("EXTRA_SOURCE", sourceOfProductOrdered);
                            itemComposedBroadcast.putExtra("EXTRA_DELIVERY_TYPE", deliveryTypeComposed);
                            itemComposedBroadcast.putExtra("EXTRA_PICKUP_LOCATION", pickupLocationComposed);
                            Log.d("fujifilm.spa.sdk", "Item Composed Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(itemComposedBroadcast);
                        }
                        break;

                    case "detailsViewed":
                        String productDetailedCode = "";
                        String sourceOfProductDetailed = "";

                        String deliveryTypeDetailed = "";
                        String pickupLocationDetailed = "";

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            if (attribute.getString("attribute").equalsIgnoreCase("itemDetailsViewed")) {
                                productDetailedCode = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("detailedSource")) {
                                sourceOfProductDetailed = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("detailedDelivery")) {
                                deliveryTypeDetailed = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("detailedPickup")) {
                                pickupLocationDetailed = attribute.getString("value");
                            }
                        }

                        // As with item composed, all four attributes are required before
                        // broadcasting.
                        if (!productDetailedCode.isEmpty() && !sourceOfProductDetailed.isEmpty() && !deliveryTypeDetailed.isEmpty() && !pickupLocationDetailed.isEmpty()) {
                            Intent itemDetailedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            itemDetailedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_DETAILS_VIEWED");
                            itemDetailedBroadcast.putExtra("EXTRA_PRODUCT_CODE", productDetailedCode);
                            itemDetailedBroadcast.putExtra("EXTRA_SOURCE", sourceOfProductDetailed);
                            itemDetailedBroadcast.putExtra("EXTRA_DELIVERY_TYPE", deliveryTypeDetailed);
                            itemDetailedBroadcast.putExtra("EXTRA_PICKUP_LOCATION", pickupLocationDetailed);
                            Log.d("fujifilm.spa.sdk", "Details Viewed Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(itemDetailedBroadcast);
                        }
                        break;

                    case "itemPurchased":

                        String productCodeOrdered = "";
                        String productIdOrdered = "";
                        double unitPrice = 0;

                        int numberOfItemsPurchased = 0;

                        String deliveryTypeOrdered = "";
                        String pickupLocationOrdered = "";

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            if (attribute.getString("attribute").equalsIgnoreCase("productPurchased")) {
                                productCodeOrdered = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("quantityPurchased")) {
                                // The quantity arrives as a string. A non-integer value throws and
                                // aborts the whole event.
                                numberOfItemsPurchased = Integer.parseInt(attribute.getString("value"));
                            } else if (attribute.getString("attribute").equalsIgnoreCase("purchasedDelivery")) {
                                deliveryTypeOrdered = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("purchasePickup")) {
                                pickupLocationOrdered = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("productCodePurchased")) {
                                productIdOrdered = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("purchasedUnitPrice")) {
                                // getDouble accepts either a JSON number or a numeric string. For
                                // example, "4.99" gives 4.99. When the attribute is missing, the
                                // price stays 0.
                                unitPrice = attribute.getDouble("value");
                            }
                        }

                        // The unit price and product id are not required, so an item can be
                        // broadcast with price 0 and an empty id. The quantity must be at least 1.
                        if (!productCodeOrdered.isEmpty() && numberOfItemsPurchased > 0 && !deliveryTypeOrdered.isEmpty() && !pickupLocationOrdered.isEmpty()) {
                            Intent itemOrderedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            itemOrderedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_PURCHASED");
                            itemOrderedBroadcast.putExtra("EXTRA_PRODUCT_CODE", productCodeOrdered);
                            itemOrderedBroadcast.putExtra("EXTRA_QTY_OF_ITEM_PURCHASED", numberOfItemsPurchased);
                            itemOrderedBroadcast.putExtra("EXTRA_DELIVERY_TYPE", deliveryTypeOrdered);
                            itemOrderedBroadcast.putExtra("EXTRA_PICKUP_LOCATION", pickupLocationOrdered);
                            itemOrderedBroadcast.putExtra("EXTRA_PRODUCT_ID", productIdOrdered);
                            itemOrderedBroadcast.putExtra("EXTRA_PRODUCT_UNIT_PRICE", unitPrice);
                            Log.d("fujifilm.spa.sdk", "Item Purchased Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(itemOrderedBroadcast);
                        }
                        break;

                    case "orderComplete":
                        int qty = 0;
                        int distinctItems = 0;
                        double subtotal = 0.0;
                        double tax = 0.0;
                        double shipping = 0.0;
                        double discount = 0.0;
                        double total = 0.0;
                        String paymentType = "";
                        String currencyType = "";
                        String retailer = "";
                        String serviceType = "";
                        String deliveryMethod = "";
                        String storeNumber = "";


                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);
                            if (attribute.getString("attribute").equalsIgnoreCase("numberOfItems")) {
                                // getInt coerces numeric strings and truncates fractions. For
                                // example, 2.7 becomes 2.
                                qty = attribute.getInt("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("numberOfDistinctItems")) {
                                distinctItems = attribute.getInt("value");
                            }else if (attribute.getString("attribute").equalsIgnoreCase("orderPaymentType")) {
                                paymentType = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderCurrencyType")) {
                                currencyType = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderSubtotal")) {
                                subtotal = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderTax")) {
                                tax = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderShipping")) {
                                shipping = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderDiscount")) {
                                discount = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderTotal")) {
                                total = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderRetailer")) {
                                retailer = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderServiceType")) {
                                serviceType = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderDeliveryMethod")) {
                                deliveryMethod = attribute.getString("value");
                            }else if (attribute.getString("attribute").equalsIgnoreCase("storeNumber")) {
                                storeNumber = attribute.getString("value");
                            }
                        }

                        // Unlike the events above, order complete is always broadcast. Any
                        // attribute that was not supplied goes out as 0, 0.0 or an empty string.
                        Intent orderCompleteBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        orderCompleteBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ORDER_COMPLETED");
                        orderCompleteBroadcast.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", qty);
                        orderCompleteBroadcast.putExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS", distinctItems);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_PAYMENT_TYPE", paymentType);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_CURRENCY_TYPE", currencyType);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_SUBTOTAL", subtotal);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_TAX", tax);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_SHIPPING", shipping);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_DISCOUNT", discount);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_TOTAL", total);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_RETAILER", retailer);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_SERVICE_TYPE", serviceType);
                        orderCompleteBroadcast.putExtra("EXTRA_ORDER_DELIVERY_METHOD", deliveryMethod);
                        orderCompleteBroadcast.putExtra("EXTRA_STORE_NUMBER", storeNumber);
                        Log.d("fujifilm.spa.sdk", "Order Complete Broadcast Sent");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(orderCompleteBroadcast);
                        break;

                    case "checkoutStarted":
                        // These locals were declared in the orderComplete case and share the
                        // switch scope. They must be reassigned here, because that case's
                        // initializers do not run when control jumps to this label.
                        qty = 0;
                        distinctItems = 0;
                        boolean isPreservedCart = false;
                        subtotal = 0.0;
                        currencyType = "";
                        storeNumber = "";
                        retailer = "";
                        serviceType = "";

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);
                            if (attribute.getString("attribute").equalsIgnoreCase("numberOfItems")) {
                                qty = attribute.getInt("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("numberOfDistinctItems")) {
                                distinctItems = attribute.getInt("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderCurrencyType")) {
                                currencyType = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderSubtotal")) {
                                subtotal = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("isPreservedCart")) {
                                // getBoolean accepts true or false, or the strings "true" and
                                // "false" in any case. Any other value throws and drops the event.
                                isPreservedCart = attribute.getBoolean("value");
                            }else if (attribute.getString("attribute").equalsIgnoreCase("storeNumber")) {
                                storeNumber = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderRetailer")) {
                                retailer = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("orderServiceType")) {
                                serviceType = attribute.getString("value");
                            }
                        }

                        // Checkout started is always broadcast, even with no attributes, using the
                        // defaults set above.
                        Intent checkoutStartedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        checkoutStartedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CHECKOUT_STARTED");
                        checkoutStartedBroadcast.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", qty);
                        checkoutStartedBroadcast.putExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS", distinctItems);
                        checkoutStartedBroadcast.putExtra("EXTRA_ORDER_CURRENCY_TYPE", currencyType);
                        checkoutStartedBroadcast.putExtra("EXTRA_ORDER_SUBTOTAL", subtotal);
                        checkoutStartedBroadcast.putExtra("EXTRA_IS_PRESERVED_CART", isPreservedCart);
                        checkoutStartedBroadcast.putExtra("EXTRA_STORE_NUMBER", storeNumber);
                        checkoutStartedBroadcast.putExtra("EXTRA_ORDER_RETAILER", retailer);
                        checkoutStartedBroadcast.putExtra("EXTRA_ORDER_SERVICE_TYPE", serviceType);
                        Log.d("fujifilm.spa.sdk", "Checkout Started Broadcast Sent");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(checkoutStartedBroadcast);
                        break;

                    case "storesSearched":

                        // Double.MIN_VALUE marks a coordinate that was not supplied
                        double searchLatitude = Double.MIN_VALUE;
                        double searchLongitude =  Double.MIN_VALUE;
                        String searchZipCode = "";
                        int searchRadius = 0;
                        int searchResultCount = 0;

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            // A JSON null value leaves the coordinate unset, so its extra is left
                            // out below. A missing key throws instead.
                            if (attribute.getString("attribute").equalsIgnoreCase("searchLatitude") && !attribute.isNull("value")) {
                                searchLatitude = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("searchLongitude") && !attribute.isNull("value")) {
                                searchLongitude = attribute.getDouble("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("searchZip") && !attribute.isNull("value")) {
                                // A null zip code keeps the empty default, and the empty string is
                                // still sent.
                                searchZipCode = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("searchRadius")) {
                                searchRadius = attribute.getInt("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("searchResultsCount")) {
                                searchResultCount = attribute.getInt("value");
                            }
                        }

                        // Every store-search broadcast carries radius, zip and count, each with a
                        // default of 0 or empty when not supplied.
                        Intent storesSearchedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        storesSearchedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_STORE_SEARCHED");

                        // Latitude and longitude are added only when supplied. Receivers must
                        // handle the extras being absent rather than defaulting.
                        if(searchLatitude != Double.MIN_VALUE) {
                            storesSearchedBroadcast.putExtra("EXTRA_STORE_SEARCH_LATITUDE", searchLatitude);
                        }
                        if(searchLongitude != Double.MIN_VALUE) {
                            // Receivers must read this exact key, which differs in wording from
                            // the latitude key.
                            storesSearchedBroadcast.putExtra("EXTRA_STORE_SEARCHED_LONGITUDE", searchLongitude);
                        }
                        storesSearchedBroadcast.putExtra("EXTRA_STORE_SEARCH_RADIUS", searchRadius);
                        storesSearchedBroadcast.putExtra("EXTRA_STORE_SEARCH_ZIP_CODE", searchZipCode);
                        storesSearchedBroadcast.putExtra("EXTRA_STORE_SEARCH_RESULT_COUNT", searchResultCount);

                        // No log line is written for this broadcast or the three that follow.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(storesSearchedBroadcast);
                        break;

                    case "removedFromCart":

                        String productCodeRemoved = "";
                        String productIdRemoved = "";

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);

                            if (attribute.getString("attribute").equalsIgnoreCase("productRemoved")) {
                                productCodeRemoved = attribute.getString("value");
                            } else if (attribute.getString("attribute").equalsIgnoreCase("productCodeRemoved")) {
                                productIdRemoved = attribute.getString("value");
                            }
                        }

                        // Always broadcast, even if neither product attribute appeared, in which
                        // case both extras are empty.
                        Intent productRemovedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        productRemovedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRODUCT_REMOVED");
                        productRemovedBroadcast.putExtra("EXTRA_PRODUCT_CODE", productCodeRemoved);
                        productRemovedBroadcast.putExtra("EXTRA_PRODUCT_ID", productIdRemoved);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(productRemovedBroadcast);
                        break;

                    case "productEdited":

                        // Any attributes sent with this event are ignored; only the event type is
                        // broadcast.
                        Intent productEditedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        productEditedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRODUCT_EDITED");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(productEditedBroadcast);
                        break;

                    case "storeFavorited":

                        String favoritedStoreNumber = "";

                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);
                            if (attribute.getString("attribute").equalsIgnoreCase("favoritedStoreNumber")) {
                                favoritedStoreNumber = attribute.getString("value");
                            }
                        }

                        // An absent store number is broadcast as an empty string.
                        Intent favoritedStoreBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        favoritedStoreBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_STORE_FAVORITED");
                        favoritedStoreBroadcast.putExtra("EXTRA_FAVORITED_STORE_NUMBER", favoritedStoreNumber);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(favoritedStoreBroadcast);

                        break;

                    case "photoEdited":
                        // When the flag is absent, the broadcast reports false.
                        boolean hasBeenEdited = false;
                        for (int i = 0; i < analyticsEventParams.length(); i++) {
                            JSONObject attribute = analyticsEventParams.getJSONObject(i);
                            if (attribute.getString("attribute").equalsIgnoreCase("hasBeenEdited")) {
                                hasBeenEdited = attribute.getBoolean("value");
                            }
                        }

                        Intent photoEditedBroadcast = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        // The script event photoEdited is reported to receivers as
                        // ACTION_PRINT_EDITED.
                        photoEditedBroadcast.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRINT_EDITED");
                        photoEditedBroadcast.putExtra("EXTRA_HAS_BEEN_EDITED", hasBeenEdited);

                        Log.d("fujifilm.spa.sdk", "Print Edited Broadcast Sent");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(photoEditedBroadcast);
                        break;
                }

            } catch (Exception e) {
                // This catches anything thrown by any case except inside addToCart. No broadcast
                // goes out for the failed event, and earlier exit-field writes are not rolled
                // back.
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Analytics Logging Error");
            }
        }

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
                try {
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
                } catch (JSONException | IllegalArgumentException e) {
                    showHideProcessing2(false, -1, null,null);
                    throw e;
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

    /**
     * Defines the timeout task for when location permission is requested, but
     * no fix is able to be obtained before the request times out.
     */
    private final class locationRequestTimeoutTask extends TimerTask {

        @Override
        public void run() {
            Log.w("fujifilm.spa.sdk", "Location request timed out :(");

            // Clean up some things
            // A failure is reported only when no location result has arrived before the timeout.
            if (!mGotLocationResult) {
                onGetLocationFail(LocationFixFailReason.ERROR);
            }

            stopLocationListener();

            // The timer is cancelled after its first run, so this task fires at most once for each
            // timer.
            mLocationRequestTimeoutTimer.cancel();
            mLocationRequestTimeoutTimer.purge();
        }
    }

    /**
     * Encodes a value as a quoted JavaScript string literal.
     */
    private static String toJsStringLiteral(String value) {
        return new Gson().toJson(String.valueOf(value));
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
}
