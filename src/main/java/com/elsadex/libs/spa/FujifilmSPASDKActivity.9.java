package com.elsadex.libs.spa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.FFUserInfo;
import com.elsadex.libs.spa.models.ImageRequest;
import com.elsadex.libs.spa.utils.ContactPermissionHelper;
import com.elsadex.libs.spa.utils.SPAAdressHelper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<>());
    private SPALogQueue logQueue;
    private String minLogLevel;
    private float mFromWebApertureX, mFromWebApertureY;
    private String mAddressType;
    private float mGetFromWebApertureHeight;
    private float mFromWebApertureWidth;
    private AlertDialog mShowAlertDialog;
    private JSONArray mFromWebBoundsOfApertures;
    private List<String> mImagesToCheckout;
    private FFUploadPhase mUploadsPhase;
    private String mInsetID;
    private boolean mIsUserCheckingOut;
    private Dialog pleaseWaitDialog;
    private boolean mShouldDisableWebview = false;
    private String orderId = "";
    private boolean useBroadcastForPreview;
    private RecyclerView mRecyclerView;
    private boolean mIsWaitingForPreservedCartImages = false;
    private final ArrayList<HiResRequest> pendingCloudHiResRequests = new ArrayList<>();

    /**
     * Queued form of a hi-res preview request for a unique identifier that is not in images yet;
     * fields mirror the getHiResImageData arguments.
     */
    class HiResRequest {
        public String uid;
        public int apertureIndex;
        public String insetId;

    }

    /**
     * Guards mIsWaitingForPreservedCartImages and pendingCloudHiResRequests together, so a request
     * is either queued or answered as unavailable, never both.
     */
    private final Object mCloudPreservedCartLock = new Object();
    private boolean mExitedWithBack = false;


    /**
     * Serializable because it travels inside an ImageRequest put as an Intent extra in the preview
     * broadcast, and carries the arguments needed to answer the web page later.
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
            mGetFromWebApertureHeight = height;
            mInsetID = insetID;
        }

        @JavascriptInterface
        public void fromWebsiteSetBoundsOfApertures(String jSONApertures) throws JSONException {
            //used for multi-photo, must re-parse as json
            JSONObject jb = new JSONObject(jSONApertures);
            mFromWebBoundsOfApertures = jb.getJSONArray("boundaries");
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
         * Only imageIndex, title and web_handler are ignored; it just shows or hides the shared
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

                JSONObject jb1 = new JSONObject(jsonOfButtons);
                final JSONArray buttons = jb1.getJSONArray("Buttons");
                final String message = jb1.getString("Message");

                if (buttons.length() > 0) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);

                    // Set before the dialog exists and cleared by the dismiss listener, so the
                    // flag is true for as long as the alert can be on screen.
                    mShouldDisableWebview = true;
                    builder.setOnDismissListener(dialog -> mShouldDisableWebview = false);
                    builder.setMessage(message);

                    for (int i = 0; i < buttons.length(); i++) {
                        JSONObject jb2 = buttons.getJSONObject(i);
                        final String js = jb2.getString("Javascript");

                        // Button 0 becomes negative, 1 positive and 2 neutral; buttons beyond the
                        // third are parsed but get no button.
                        switch (i) {
                            case 0:
                                builder.setNegativeButton(jb2.getString("Name"), (dialog, which) -> {
                                    dialog.dismiss();
                                    evaluateJavaScriptOnUIThread(js);
                                });
                                break;
                            case 1:
                                builder.setPositiveButton(jb2.getString("Name"), (dialog, which) -> {
                                    dialog.dismiss();
                                    evaluateJavaScriptOnUIThread(js);
                                });
                                break;
                            case 2:
                                builder.setNeutralButton(jb2.getString("Name"), (dialog, which) -> {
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
    }

}
