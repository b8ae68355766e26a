package com.elsadex.libs.spa;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elsadex.libs.spa.adapters.ImageTrayAdapter;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.NewPauseOnScrollListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class FujifilmSPASDKActivity extends AppCompatActivity implements
        SPAUploadTaskListener,
        SPAThumbnailTaskListener,
        ImageTrayDragListener, AddMorePhotosListener,
        BraintreeCheckoutListener,
        ToolbarManager.ToolbarManagerEventHandler {
    private ImageTrayAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private RecyclerView.LayoutManager mLayoutManager;
    private SPALogQueue logQueue;
    private List<FFImage> mImagesToUploadNext;
    private ThumbnailGenerationQueue mThumbnailQueue;
    private int mTotalImageCount;
    private boolean mShouldInitiateThumbnails;
    private boolean mShouldStartUploading;
    private boolean mDisableBackButton;
    private boolean mWaitingToUpload;
    private boolean mWaitingForInit;
    private FFUploadPhase mUploadsPhase;
    private boolean mShouldShowAddMorePhotosButton;
    private boolean useBroadcastForThumbnail;
    private JsonObject mStartupData;
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<FFImage>());
    private final ArrayList<FFImage> imagesFromPreservedCart = new ArrayList<FFImage>();
    private final FujifilmSPASDKActivity.WebAppInterface webAppInterface = new WebAppInterface();
    private LinkedHashMap<String, FFImage> mPrioritizedImages;
    private String newImageSet;
    private String userID;
    private int highestImageIndex = 0;
    private final Object mInitWaitLock = new Object();
    private final Object mUploadWaitLock = new Object();
    private boolean mIsWaitingForPreservedCartImages = false;
    private final ArrayList<FujifilmSPASDKActivity.HiResRequest> pendingCloudHiResRequests = new ArrayList<FujifilmSPASDKActivity.HiResRequest>();
    private final Object mCloudPreservedCartLock = new Object();
    private boolean mURLSRotated = false;
    private boolean mBase64sRotated = false;
    private FFBrandingInfo brandingInfo = null;

    class HiResRequest {
        public String uid;
        public int apertureIndex;
        public String insetId;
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
            Iterator uidIterator = missingImages.iterator();

            while(uidIterator.hasNext()) {
                String uid = (String)uidIterator.next();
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
        Iterator tokenIterator;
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
                    ArrayList<String> contentTokens = new ArrayList();
                    tokenIterator = contentTokenImages.iterator();

                    while(tokenIterator.hasNext()) {
                        FFImage tokenImage = (FFImage)tokenIterator.next();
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
            HashMap<String, FFImage> completedImagesMap = new HashMap();
            Iterator imageIterator = completedImages.iterator();

            while(imageIterator.hasNext()) {
                image = (FFImage)imageIterator.next();
                completedImagesMap.put(image.getUniqueIdentifier(), image);
            }

            imageIterator = this.images.iterator();

            while(imageIterator.hasNext()) {
                image = (FFImage)imageIterator.next();
                if (completedImagesMap.containsKey(image.getUniqueIdentifier())) {
                    FFImage copy = (FFImage)completedImagesMap.get(image.getUniqueIdentifier());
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
        for(Iterator imageIterator = this.images.iterator(); imageIterator.hasNext(); image.index = this.highestImageIndex++) {
            image = (FFImage)imageIterator.next();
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
            Iterator imageIterator = images.iterator();

            FFImage image;
            while(imageIterator.hasNext()) {
                image = (FFImage)imageIterator.next();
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
                Iterator requestIterator = this.pendingCloudHiResRequests.iterator();

                while(requestIterator.hasNext()) {
                    FujifilmSPASDKActivity.HiResRequest request = (FujifilmSPASDKActivity.HiResRequest)requestIterator.next();
                    this.webAppInterface.getHiResImageData(request.uid, true, request.apertureIndex, request.insetId);
                }

                this.pendingCloudHiResRequests.clear();
            }

        }
    }

    private void onImagePickerFinished(ArrayList<FFImage> selectedImages) {
        Log.d("fujifilm.spa.sdk", String.format("Got %d images from the image picker", selectedImages.size()));
        int orderBy = this.images.size();
        HashMap existingImages = new HashMap();
        HashMap newImages = new HashMap();
        synchronized(this.images) {
            Iterator imageIterator;
            FFImage image;
            // For "PHOTOBOOK" an image counts as existing only if it is both in the new selection
            // and already in the set. Any other set uses set membership alone.
            if (this.newImageSet.equals("PHOTOBOOK")) {
                imageIterator = this.images.iterator();

                while(imageIterator.hasNext()) {
                    image = (FFImage)imageIterator.next();
                    if (selectedImages.contains(image) && image.getUserImageSet().contains(this.newImageSet)) {
                        existingImages.put(image.getUniqueIdentifier(), image);
                    } else {
                        newImages.put(image.getUniqueIdentifier(), image);
                    }
                }
            } else {
                imageIterator = this.images.iterator();

                while(imageIterator.hasNext()) {
                    image = (FFImage)imageIterator.next();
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
        ArrayList<FFImage> newImagesList = new ArrayList();
        Iterator imageIterator = uniqueImages.iterator();

        while(imageIterator.hasNext()) {
            FFImage selectedImage = (FFImage)imageIterator.next();
            FFImage matchingImage;
            if (existingImages.containsKey(selectedImage.getUniqueIdentifier())) {
                if (selectedImage.getImageSource() != null && !selectedImage.getImageSource().isEmpty()) {
                    matchingImage = (FFImage)existingImages.get(selectedImage.getUniqueIdentifier());
                    matchingImage.setImageSource(selectedImage.getImageSource());
                }

                // Removing each reselected image leaves existingImages holding only images that
                // were in the set but are no longer selected. Those lose the set further down.
                existingImages.remove(selectedImage.getUniqueIdentifier());
            } else if (newImages.containsKey(selectedImage.getUniqueIdentifier())) {
                matchingImage = (FFImage)newImages.get(selectedImage.getUniqueIdentifier());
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
        ArrayList<String> originalImageIds = new ArrayList();
        imageIterator = selectedImages.iterator();

        while(imageIterator.hasNext()) {
            FFImage selectedImage = (FFImage)imageIterator.next();
            originalImageIds.add(selectedImage.getUniqueIdentifier());
        }

        Gson gson = new Gson();
        String selectedImagesJson = gson.toJson(originalImageIds);
        imageIterator = existingImages.values().iterator();

        while(imageIterator.hasNext()) {
            FFImage currentlySelectedImage = (FFImage)imageIterator.next();
            Iterator checkIterator = this.images.iterator();

            while(checkIterator.hasNext()) {
                FFImage checkImage = (FFImage)checkIterator.next();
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
                FFImage newImage = (FFImage)imageIterator.next();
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
        List<FFImage> filteredImages = new ArrayList();
        Iterator imageIterator = images.iterator();

        while(imageIterator.hasNext()) {
            FFImage image = (FFImage)imageIterator.next();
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
        List<FFImage> sortedList = new ArrayList(imageList);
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
        Iterator imageIterator = this.images.iterator();

        FFImage image;
        while(imageIterator.hasNext()) {
            image = (FFImage)imageIterator.next();
            if (image.getUniqueIdentifier().equalsIgnoreCase(id)) {
                return image;
            }
        }

        imageIterator = this.imagesFromPreservedCart.iterator();

        do {
            if (!imageIterator.hasNext()) {
                return null;
            }

            image = (FFImage)imageIterator.next();
        } while(!image.getUniqueIdentifier().equalsIgnoreCase(id));

        return image;
    }

    private void setupImageTray(int usedHeight) {
        // The tray takes a fifth of the height on screens denser than 160 and a sixth otherwise.
        // For example, usedHeight 1200 gives 240 or 200.
        int gap = SPAHelper.GetScreenDesnsity(this.mContext) > 160 ? 5 : 6;
        int trayHeight = usedHeight / gap;
        this.mRecyclerView = (RecyclerView)this.findViewById(R.id.imageTray);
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
            this.mRecyclerView.setVisibility(0);
            layoutParams = this.mRecyclerView.getLayoutParams();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)this.mRecyclerView.getLayoutParams();
            float density = this.getResources().getDisplayMetrics().density;
            // The bottom margin places the tray right below the header. For example, a 2000 px
            // webview with header 50, height 100 and density 2 gives 2000 - 300 = 1700 px.
            lp.setMargins(0, 0, 0, (int)((float)(this.findViewById(R.id.webView)).getHeight() - (float)(header + height) * density));
            int tray = (int)((float)height * density);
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
            this.mRecyclerView.setVisibility(8);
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
}
