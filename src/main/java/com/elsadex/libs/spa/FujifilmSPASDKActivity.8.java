package com.elsadex.libs.spa;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.example.ffimagepicker.FFAlbumsViewActivity;
import com.example.ffimagepicker.models.ImageSource;
import com.elsadex.libs.spa.handlers.BraintreeCheckoutHandler;
import com.elsadex.libs.spa.handlers.PayPalCheckoutHandler;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.BraintreeStatus;
import com.elsadex.libs.spa.utils.ClassUtil;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {
    // Saves a list of a users images
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<FFImage>());
    private boolean mHasCartItems;
    private boolean shoppingCartBackButtonClosesSDK;
    private boolean continueShoppingClosesSDK;

    private boolean webSiteDidFinishLoading = false;
    private final Object mInitWaitLock = new Object();
    private String mUserGroup = "";
    private String launchLink;
    private boolean mURLSRotated = false;
    private boolean mBase64sRotated = false;

    // Toggle showing Add More Photos button
    private boolean mShouldShowAddMorePhotosButton;

    // Toggle showing the SPA welcome screen on the first page of the JS website
    private boolean mShowWelcomeScreen;

    // Determines the initial page for the JS website
    private String mInitialPage;

    // Context for sending broadcasts
    private Context mContext;

    // Toggle for broadcast picker vs starting new activity
    private boolean mShouldUseBroadcastPicker;

    /** add more photos code **/
    private int mTotalImageCount;
    private boolean mShouldInitiateThumbnails;
    private String mInsetID;

    // Toggle for showing retaining user info
    private boolean mShouldRetainAddressUserInfo;

    // Toggles hiding terms and privacy policy dialog at bottom of screen
    private boolean suppressTermsAndPrivacyPolicy;

    // Used by PayPal checkout
    private BraintreeCheckoutHandler checkoutHandler;

    // Holds extra data passed from partner to javascript website
    private JsonObject mStartupData;

    private FFBrandingInfo brandingInfo = null;

    private Timer mWebViewLoadTimeoutTimer;

    private String newImageSet;
    private String currentSelectedImages;

    private String apiKey;
    private String userID;
    private String promoCode;

    private WebView webView;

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

            // Errors -2, -6, -8 and -1, and HTTP 408, count as no-internet; a lost connection also
            // counts, whatever the code. Anything else ends in FATAL_ERROR.
            if (!SPAHelper.IsConnectedToInternet(FujifilmSPASDKActivity.this) || errorCode == -2 || errorCode == -6 || errorCode == -8 || errorCode == -1 || errorCode == 408) {
                exitReason = FFSDKStatusCode.NO_INTERNET;
            }
            putUpMessage(exitReason);
        }

        private boolean allowSDKToFinish(int errorCode, String failingUrl) {
            // Only errors -2, -6, -8 and -1 can be excused by URL. Any other error code always
            // reaches putUpMessage, even for analytics or font URLs.
            if (errorCode != -2 && errorCode != -6 && errorCode != -8 && errorCode != -1) {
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

                // Begin loading SPA website
                String presentationInitString = String.format(Locale.US, "fromAppInit2('%s')", initData);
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
            pickerIntent.putExtra("MAX_IMAGE_COUNT", Integer.valueOf(imageLimit == -1 ? 100 : imageLimit));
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
        String retVal = urlString.replace(" ", "%20");

        return retVal;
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

    /**
     * This is an inner class, so serializing it would also pull in the outer activity.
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

    private void startPayPalExpressCheckout(String transactionCost, String tokenizationKey) {
        // Must be run on UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String payPalCurrencyCode = getString(R.string.paypal_currency_code);
                    BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(FujifilmSPASDKActivity.this, tokenizationKey);
                    checkoutHandler = new PayPalCheckoutHandler(mBraintreeFragment, transactionCost, payPalCurrencyCode, FujifilmSPASDKActivity.this);
                    mBraintreeFragment.addListener(checkoutHandler);
                    checkoutHandler.startCheckoutProcess();
                } catch (InvalidArgumentException ignore) {
                    // A bad tokenization key doesn't crash. It is reported back as a failed
                    // checkout.
                    finishedCheckout(new BraintreeStatus(false, "Bad Tokenization Key"), null);
                }
            }
        });
    }

}
