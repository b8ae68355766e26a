package com.elsadex.libs.spa;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import androidx.annotation.RequiresApi;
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
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {

    private Context mContext;

    // Image arrays
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<FFImage>());
    private LinkedHashMap<String, FFImage> mPrioritizedImages;

    // Thumbnail task
    private ThumbnailGenerationQueue mThumbnailQueue;

    // upload state
    private FFUploadPhase mUploadsPhase;
    private boolean mShouldCancelUpload;

    // location parameters
    private LocationManager mLocationManager;
    private boolean mGotLoctionResult;

    private Timer mLocationRequestTimeoutTimer;

    // dialogs
    private AlertDialog cancelDialog;
    private boolean suppressExitDialogOnBack;

    // header state
    private boolean mDisableBackButton;
    private boolean mDisableCancelButton;

    // user info retention
    private boolean mShouldRetainAddressUserInfo;
    private boolean mRequestAdditionalDataForUploads;

    // waiting for PreservedCart state management
    private boolean mIsWaitingForPreservedCartImages = false;
    private final Object mCloudPreservedCartLock = new Object();

    private boolean mExitedWithBack = false;

    // image picker requests made while paused
    private boolean mIsPaused = false;
    private boolean mShouldShowImagePickerOnResume = false;
    private String mImagePickerImageIndices = null;

    /**
     * Basic callbacks used to communicate between Android and JavaScript
     */
    public class WebAppInterface {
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
                        mLocationRequestTimeoutTimer = new Timer();
                        mGotLoctionResult = false;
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

            Security mSecurity = new Security(getApplicationContext());
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPrefs.edit();

            if (key.endsWith("FujifilmSPAPreferredStore")) {
                JsonObject preferredStores;
                String prevPreferedStores = mSecurity.decrypt(sharedPrefs.getString("FujifilmSPAPreferredStore", ""));

                if (TextUtils.isEmpty(prevPreferedStores)) {
                    preferredStores = new JsonObject();
                } else {
                    preferredStores = new JsonParser().parse(prevPreferedStores).getAsJsonObject();
                }

                key = key.replaceAll("FujifilmSPAPreferredStore", "");

                if (value.equals("")) {
                    preferredStores.remove(key);
                    editor.putString("FujifilmSPAPreferredStore", mSecurity.encrypt(String.format(Locale.US, "%s", preferredStores)));
                } else {
                    JsonObject store = new JsonParser().parse(value).getAsJsonObject();

                    if (store != null) {
                        if (preferredStores.has(key)) {
                            preferredStores.remove(key);
                        }

                        preferredStores.add(key, store);
                        editor.putString("FujifilmSPAPreferredStore", mSecurity.encrypt(String.format(Locale.US, "%s", preferredStores)));
                    }
                }

            } else {
                editor.putString(key, mSecurity.encrypt(value));
            }

            editor.apply();
        }

        @JavascriptInterface
        public void getData(String key) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String value = sharedPrefs.getString(key, "");

            if (!value.equals("")) {
                Security mSecurity = new Security(getApplicationContext());
                String jsString = String.format("fromAppGetData(%s,%s)", toJsStringLiteral(key), toJsStringLiteral(mSecurity.decrypt(value)));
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
                JsonObject jObj = uid.getAsJsonObject();
                String uniqueIdentifier = jObj.getAsJsonPrimitive("uniqueIdentifier").getAsString();
                boolean isCustomIdentifier = jObj.getAsJsonPrimitive("isCustomIdentifier").getAsBoolean();
                String imageType = jObj.getAsJsonPrimitive("imageType").getAsString();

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
            if (!mGotLoctionResult) {
                onGetLocationFail(LocationFixFailReason.ERROR);
            }

            stopLocationListener();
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

}
