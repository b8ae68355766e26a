package com.elsadex.libs.spa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.DragEventListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings({"unused", "WeakerAccess"})
public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {
	private static final String LOG_TAG = "fujifilm.spa.sdk";
	private String minLogLevel;
	private String apiKey;
	private String userID;
	private String promoCode;
	private String launchLink;
	private String mLastUploadedImageID;
	private Timer mWebViewLoadTimeoutTimer;
	private List<FFImage> images = Collections.synchronizedList(new ArrayList<FFImage>());
	private List<FFImage> mImagesToUpload;
    private List<FFImage> mImagesToUploadNext;
    private LinkedHashMap<String, FFImage> mPrioritizedImages;
    private ArrayList<SPAUploadTask> mUploadTasks;
	private FFUploadPhase mUploadsPhase;
	private FujifilmSPA.SdkEnvironment mSdkEnvironment;
	private boolean mDisableBackButton;
	private boolean mDisableCancelButton;
	private boolean suppressExitDialogOnBack;
	private boolean suppressTermsAndPrivacyPolicy;
	private boolean mShouldStartUploading;
	private boolean mRequestAdditionalDataForUploads;
	private boolean mShouldInitiateThumbnails;
	private boolean mIsUserCheckingOut;
    private boolean mShouldCancelUpload;
    private boolean mShouldUseBroadcastPicker;
    private boolean useBroadcastForThumbnail;
    private boolean useBroadcastForPreview;
    private boolean mWaitingForInit;
    private boolean shoppingCartBackButtonClosesSDK;
    private boolean continueShoppingClosesSDK;
    private boolean mWaitingToUpload;
	private WebView webView;
	private SPAServicesAPI servicesAPI;
	private int mTargetMidresWidth;
	private int mTargetMidresHeight;
	private int mTotalImageCount;
	private DragEventListener mDragListener;
	private ThumbnailGenerationQueue mThumbnailQueue;
	private Context mContext;
	private JsonObject mStartupData;

	private boolean mShouldShowAddMorePhotosButton;
	private boolean mGotLoctionResult;
	private boolean mHasCartItems;
	private boolean mHasPreRenderedItems;
	private boolean mShowWelcomeScreen;

	private boolean mBase64sRotated = false;
	private boolean mURLSRotated = false;

	private SPALogQueue logQueue;
	private Dialog pleaseWaitDialog;
    private FFBrandingInfo brandingInfo = null;

	private NetworkStateReceiver receiver;

	private String mSPAFilePostEndpoint;

	private boolean mShouldRetainAddressUserInfo;
	private String mInitialPage;
    private boolean mShouldDisableWebview = false;

	private final WebAppInterface webAppInterface = new WebAppInterface();

	private int highestImageIndex = 0;

	private String mEntryPoint = "";
	private String mUserGroup = "";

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
	        List<FFImage> tempImages = new ArrayList<FFImage>();
	        mImagesToUpload = Collections.synchronizedList(new ArrayList<FFImage>());
	        mImagesToUploadNext = Collections.synchronizedList(new ArrayList<FFImage>());
            mPrioritizedImages = new LinkedHashMap<String, FFImage>();
            mIsUserCheckingOut = false;
            mUploadsPhase = FFUploadPhase.NOT_STARTED;
            mShouldCancelUpload = false;
	        mDisableBackButton = false;
	        mDisableCancelButton = false;
	        mGotLoctionResult = false;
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
                        tempImages.add(img);
                        mImagesToUpload.add(img);

                        img.addUserImageSet("GLOBAL");
                    }
                }
            }

            // The list keeps its synchronized wrapper and is refilled with only the kept images,
            // in their original order.
            images.clear();
            images.addAll(tempImages);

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
                IntentFilter mIntentFilter = new IntentFilter();
                mIntentFilter.addAction("ACTION_GET_IMAGE_RESPONSE");
                LocalBroadcastManager.getInstance(this).registerReceiver(mThumbnailBroadcastReceiver, mIntentFilter);
            }

	        IntentFilter mIntentFilter = new IntentFilter();
	        mIntentFilter.addAction("ACTION_DATA_RESPONSE");
	        LocalBroadcastManager.getInstance(this).registerReceiver(mAdditionalDataResponseBroadcastReceiver, mIntentFilter);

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

	        webView = (WebView) findViewById(R.id.webView);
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
        JsonObject obj = new JsonObject();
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

                    String currentFormattedJson1 = (String) keys.get(key);
                    // Blank values are skipped. A value that is not a JSON object throws from
                    // getAsJsonObject, and nothing here catches it.
                    if (currentFormattedJson1 != null && !currentFormattedJson1.trim().equals("")) {
                        JsonParser parser = new JsonParser();
                        JsonObject stuff = parser.parse(currentFormattedJson1).getAsJsonObject();
                        String shopName = key.replace("FujifilmSPAPreferredStore", "");
                        obj.add(shopName, stuff);
                    }
                }
            }

            SharedPreferences.Editor editor = sharedPrefs.edit();

            // When no old keys are found, an encrypted empty object is still written. This way the
            // next launch takes the else branch instead of scanning again.
            String objString = "{}";
            if (foundManyPreferredStores) {
                for (int i = 0; i < oldKeyArrs.size(); i++) {
                    editor.remove(oldKeyArrs.get(i));
                }
                objString = String.format(Locale.US, "%s", obj);
            }
            editor.putString("FujifilmSPAPreferredStore", sec.encrypt(objString));
            editor.apply();
        }
        else {
            JsonParser parser = new JsonParser();
            obj = parser.parse(currentFormattedJson).getAsJsonObject();
        }

        mStartupData.add("FujifilmSPAPreferredStore",obj);

        if(retainAddressUserInfo) {
            String shippingInfo = sec.decrypt(sharedPrefs.getString("FujifilmSPAShippingInfo", ""));
            // Parse failures are ignored, so bad or empty stored data just leaves the key out of
            // the startup data.
            if (shippingInfo != null) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject stuff = parser.parse(shippingInfo).getAsJsonObject();
                    mStartupData.add("FujifilmSPAShippingInfo",stuff);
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
                    JsonObject stuff = parser.parse(billingInfo).getAsJsonObject();
                    mStartupData.add("FujifilmSPABillingInfo",stuff);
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
			if(!FujifilmSPASDKActivity.this.webSiteDidFinishLoading) {
                putUpMessage(FFSDKStatusCode.SERVER_UNAVAILABLE);
			}
		}
	}
}
