package com.elsadex.libs.spa;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.elsadex.libs.spa.handlers.BraintreeCheckoutHandler;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.BraintreeStatus;
import com.elsadex.libs.spa.models.FFUserInfo;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.models.PaymentType;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.sdk.reader.ReaderSdk;
import com.squareup.sdk.reader.checkout.CheckoutManager;
import com.squareup.sdk.reader.checkout.CheckoutParameters;
import com.squareup.sdk.reader.checkout.CurrencyCode;
import com.squareup.sdk.reader.checkout.Money;
import com.squareup.sdk.reader.core.CallbackReference;

import io.card.payment.CardIOActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity implements
        SPAUploadTaskListener,
        SPAThumbnailTaskListener,
        ImageTrayDragListener,
        AddMorePhotosListener,
        BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {

    private WebView webView;
    private Dialog progressDialogWithText;
    private Dialog pleaseWaitDialog;
    private AlertDialog fatalErrorDialog;
    private boolean mIsShowingFatalErrorDialog;
    private AlertDialog cancelDialog; 
    // Location services
    private AlertDialog mLocationServicesDisabledDialog;
    private AlertDialog mLocationServicesGPSOnlyDialog;
    private AlertDialog mLocationPermissionDeniedDialog;
    private AlertDialog mLocationFixErrorDialog;
    private int mTargetMidresHeight;
    private int mTargetMidresWidth;
    private String mAddressType;

    private DisplayImageOptions mDisplayImageOptions;
    private boolean mShouldDisableWebview = false;
    private final WebAppInterface webAppInterface = new WebAppInterface();
    private boolean isInitialPage = true;
    private boolean shouldHideHeaderButtons = false;
    private ToolbarManager toolbarManager;
    private PaymentType paymentType;
    private CallbackReference squareCheckoutCallback;
    private boolean webSiteDidFinishLoading = false;

    private LocationManager mLocationManager;

    private BraintreeCheckoutHandler checkoutHandler;
    private boolean mExitedWithBack = false;
    private boolean suppressExitDialogOnBack;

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
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
}
