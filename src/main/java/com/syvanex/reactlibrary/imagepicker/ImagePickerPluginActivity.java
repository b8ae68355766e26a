/*
 * Reads picker options from the launching intent's extras, configures and starts the Matisse media
 * picker with request code 273, and turns its result into extras for the caller. The reply holds
 * file paths, content URIs, per-image pixel sizes from a bounds-only decode, and the removed-item
 * count. onCreate must fill the fields before launchMatisse reads them. The two selection-limit
 * strings decide whether this activity becomes the picker's delegate, and getCause returns them as
 * messages. The activity sets a result and finishes when the picker returns, when the builder
 * throws IllegalArgumentException, or when the camera tile is chosen; item taps go out as a
 * "didSelectItem" broadcast.
 */
package com.syvanex.reactlibrary.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.listener.OnCameraSelected;
import com.zhihu.matisse.listener.SelectionDelegate;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ImagePickerPluginActivity extends Activity implements SelectionDelegate, OnCameraSelected {


  private static final String TAG = ImagePickerPluginActivity.class.getSimpleName();

  private String mediaType;     //Media Type of the selection
  private ArrayList<String> preselectedAsset;
  private int maxImages;
  private int maxVideos;
  private String imageSelectionLimit;
  private String videoSelectionLimit;

  private String alertTitle;
  private String alertBody;
  private String alertNBtn;
  private String alertPBtn;
  private String isDontShowAlert;

  private boolean isFujifilm;

  private int androidVersion;
  private String hasFeatureEnabled;
    private int maxVideoLength;


  /**
   * Reads every option from the extras before launching, so launchMatisse sees filled fields; it
   * expects the extras bundle and the string options it reads to be present.
   */
  @Override
  /**
   * Initializes the activity with the intent extras
   */
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    int width;
    int height;
    boolean allowsMultipleSelection;

    Intent intent = getIntent();
    Bundle params = intent.getExtras();

    //  Initialize local variables from the parameters
    width = params.getInt("WIDTH");
    mediaType = params.getString("mediaType");
    height = params.getInt("HEIGHT");
    maxImages = params.getInt("MAX_IMAGES");
    maxVideos = params.getInt("MAX_VIDEOS");
    allowsMultipleSelection = getStringBooleanValue(params.getString("allowsMultipleSelection"));
    preselectedAsset = params.getStringArrayList("preselectedAsset");
    imageSelectionLimit = params.getString("imageSelectionLimit");
    videoSelectionLimit = params.getString("videoSelectionLimit");
    // Defaults to false when the extra is absent; when true, launchMatisse removes HEIC and HEIF
    // from the offered types.
    isFujifilm = params.getBoolean("isFujifilm", false);

    alertTitle = params.getString("alertTitle");
    alertBody = params.getString("alertBody");
    alertNBtn = params.getString("alertNBtn");
    alertPBtn = params.getString("alertPBtn");
    isDontShowAlert = params.getString("isDontShowAlert");
    hasFeatureEnabled = params.getString("hasFeatureEnabled");
    maxVideoLength = params.getInt("maxVideoLength");

    // A missing list becomes empty, so launchMatisse can iterate it and the picker starts with
    // nothing preselected.
    if (preselectedAsset == null) {
      preselectedAsset = new ArrayList<String>();
    }

    // Stored before launchMatisse runs, because it compares this with Android 10 (Q) to decide
    // whether HEIC and HEIF are offered.
    androidVersion = android.os.Build.VERSION.SDK_INT;
    launchMatisse(preselectedAsset);

    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
  }


  //  A method for returning the boolean values
  private boolean getStringBooleanValue(String value) {

    // Case-insensitive exact match against Y, 1, TRUE or ON: "on" and "True" give true, while
    // "yes" or "0" give false; value must not be null.
    return  (value.toUpperCase().compareTo("Y") == 0 || value.toUpperCase().compareTo("1") == 0 ||
            value.toUpperCase().compareTo("TRUE") == 0 || value.toUpperCase().compareTo("ON") == 0);
  }

  // Launches the matisse intent to view images
  private void launchMatisse(ArrayList<String> existingSelectedMedia) {

    // Each preselected string is parsed as it is into a Uri and handed to forResult as the
    // picker's initial selection.
    ArrayList<Uri> existingSelectedMediaURIs = new ArrayList<>();
    for (String uri : existingSelectedMedia) {
      existingSelectedMediaURIs.add(Uri.parse(uri));
    }

    // The capture strategy uses the app's own package name plus ".provider" as the file-provider
    // authority, e.g. com.example.app.provider.
    final String authority = getApplication().getPackageName()+".provider";

    Set<MimeType> matisseMediaTypes;

    // Any mediaType other than "image", "video" or "mixed" falls back to the image types;
    // mediaType itself must be non-null.
    if(mediaType.equals("image")) {
      matisseMediaTypes = MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.HEIC, MimeType.HEIF);
    } else if(mediaType.equals("video")) {
      matisseMediaTypes = MimeType.of(MimeType.MP4, MimeType.MPEG, MimeType.QUICKTIME, MimeType.AVI);
    } else if(mediaType.equals("mixed")) {
      matisseMediaTypes = MimeType.of(MimeType.JPEG, MimeType.HEIF, MimeType.HEIC, MimeType.PNG, MimeType.MP4, MimeType.MPEG, MimeType.QUICKTIME, MimeType.AVI);
    } else {
      matisseMediaTypes = MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.HEIC, MimeType.HEIF);
    }

    // HEIC and HEIF are not offered below Android 10 or for Fujifilm
    if (androidVersion < Build.VERSION_CODES.Q || isFujifilm) {
      matisseMediaTypes.remove(MimeType.HEIC);
      matisseMediaTypes.remove(MimeType.HEIF);
    }

    //  Thumbnail scale derived from the free memory, clamped to [0.2, 0.75]
    long maxMemory = Runtime.getRuntime().maxMemory();
    // Traced: with 90% of the max heap in use, 1 - 0.9 = 0.1, times 100 gives 10, clamped to 0.75;
    // with 99.9% in use, 0.001 * 100 = 0.1, raised to 0.2. Only between 0.2% and 0.75% free heap
    // does a value fall inside the bounds.
    float maxThumbSize = 1 - (float)Runtime.getRuntime().totalMemory() / maxMemory ;
    maxThumbSize = maxThumbSize * 100 ;
    maxThumbSize = Math.min(0.75F, maxThumbSize);
    maxThumbSize = Math.max(0.2F, maxThumbSize);

    try {

      SelectionCreator selectionCreator = Matisse.from(this)
        .choose(matisseMediaTypes, false)
        .countable(true)
        .showSingleMediaType(true)
        .capture(false)
        .captureStrategy(
                new CaptureStrategy(true, authority));

      // Limit cases: 3 images and 0 videos give maxSelectable(3); 0 images and 2 videos give
      // maxSelectable(2); both positive give separate per-type limits; both zero, or positive
      // images with negative videos, set no limit here.
      if(maxImages <= 0 || maxVideos <= 0){

        if(maxImages > 0 && maxVideos == 0) {
          selectionCreator.maxSelectable(maxImages);
        }else if( maxVideos > 0){
          selectionCreator.maxSelectable(maxVideos);
        }
      }else{
        selectionCreator.maxSelectablePerMediaType(maxImages,maxVideos);
      }

      // Grid cells aim at 120 dp converted to pixels for this screen; Boolean.parseBoolean treats
      // null or anything but "true" in any case as false for the two flags.
      selectionCreator.gridExpectedSize((int)(convertDpToPixel(120, getApplicationContext())))
        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        .thumbnailScale(maxThumbSize)
        .imageEngine(new PicassoEngine())
        .enablePreview(false)
        .showUseOrigin(false)
        .countable(false)
        .maxVideoLength(maxVideoLength)
        .hasFeatureEnabled(Boolean.parseBoolean(hasFeatureEnabled))
        .setOnCameraSelectedListener(this)
        .dontShowVideoAlert(Boolean.parseBoolean(isDontShowAlert))
        .dontShowVideoAlertData(alertTitle, alertBody, alertNBtn, alertPBtn)
        .theme(R$style.Matisse_Zhihu);

      // The delegate, which supplies getCause's limit messages, is installed only when both limit
      // strings are non-empty.
      if (!imageSelectionLimit.equals("") && !videoSelectionLimit.equals("")) {
        selectionCreator.delegate(this);
      }

      // Request code 273 is the one onActivityResult checks; the URI list preselects items.
      selectionCreator.forResult(273, existingSelectedMediaURIs);

    } catch (IllegalArgumentException ex) {

      // A builder option rejected with IllegalArgumentException ends the activity with a cancel
      // instead of opening the picker; finishActivity also closes any activity this one started
      // with REQUEST_IMAGEPICKER.
      setResult(RESULT_CANCELED, new Intent());
      finishActivity(RNSyvanexImagepickerModule.REQUEST_IMAGEPICKER);
      finish();
    }
  }

  @Override
  /**
   * @param requestCode
   * @param resultCode
   * @param data
   * Returns the selected media and their dimensions to the caller
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Only a successful result for request 273 builds the reply; anything else, such as backing
    // out of the picker, becomes a cancel with an empty intent.
    if( (resultCode == Activity.RESULT_OK) && requestCode == 273) {

      // File paths and content URIs come from the same result; the URIs are used below both as
      // returned strings and as streams for reading sizes.
      ArrayList<String> selectedFiles = new ArrayList<>(Matisse.obtainPathResult(data));
      Intent resultIntent = new Intent();
      ArrayList<String> selectionAssets = new ArrayList<>();

      ArrayList<Integer> imageWidths = new ArrayList<>();
      ArrayList<Integer> imageHeights = new ArrayList<>();

      List<Uri> uris = Matisse.obtainResult(data);
      for(int counter = 0; counter < uris.size(); counter++){
        selectionAssets.add(uris.get(counter).toString());
        resultIntent = new Intent();

        try {

          BitmapFactory.Options bitMapOptions = new BitmapFactory.Options();
          // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so large
          // images cost little memory; a stream that does not decode as an image leaves -1 here.
          bitMapOptions.inJustDecodeBounds = true;
          InputStream inputStream = getContentResolver().openInputStream(uris.get(counter));

          BitmapFactory.decodeStream(inputStream, null, bitMapOptions);
          inputStream.close();

          int imageWidth = bitMapOptions.outWidth;
          int imageHeight = bitMapOptions.outHeight;

          imageWidths.add(imageWidth);
          imageHeights.add(imageHeight);

        } catch (Exception e) {
          // An item whose stream fails adds nothing to the width and height lists, so those lists
          // hold one entry per item that opened rather than one per URI.
          Log.e(TAG, "Can't open input stream: ", e);
        }
      }

      // Return file system URIs and the image properties

      Bundle params = new Bundle();
      params.putStringArrayList("MULTIPLEFILENAMES", selectedFiles);
      params.putStringArrayList("SELECTED_ASSETS", selectionAssets);
      params.putIntegerArrayList("SELECTED_ASSETS_WIDTH", imageWidths);
      params.putIntegerArrayList("SELECTED_ASSETS_HEIGHT", imageHeights);
      params.putInt("REMOVED_ITEM_COUNT", Matisse.obtainRemovedItemsCount(data));

      resultIntent.putExtras(params);
      setResult(RESULT_OK,resultIntent);
    }else {
      setResult(RESULT_CANCELED, new Intent());
    }

      // Runs after both branches, so control returns to the caller with the result just set.
      finishActivity(RNSyvanexImagepickerModule.REQUEST_IMAGEPICKER);
      finish();
  }

  /**
   * Converts dp to pixel
   * @param dp
   * @param context
   * @return
   */
  public static float convertDpToPixel(float dp, Context context){

    // densityDpi over the 160 dpi baseline: at 480 dpi the density is 3, so the 120 dp grid size
    // becomes 360 px.
    float density = (float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    return dp * density ;
  }

  /**
   * Get the message for the maximum selection reach
  * @param maxReach - The kind of limit that was reached
  */
  @Override
  public String getCause(SelectedItemCollection.MaxItemReach maxReach) {

    // Mixed-limit and any unlisted reach reuse the image message; only VIDEO_REACH returns the
    // video message.
    switch (maxReach) {

        case MIX_REACH: return imageSelectionLimit;
        case IMAGE_REACH: return imageSelectionLimit;
        case VIDEO_REACH: return videoSelectionLimit;
        default: return imageSelectionLimit;
    }
  }

    @Override
    public void onTapItem(Item item, Boolean isDontShow ) {
        String videoLength = "";
        if(item != null) {
            // Integer division truncates, e.g. a duration of 65400 gives "65"; a null item sends
            // an empty videoLength.
            videoLength = String.format("%d", item.duration / 1000);
        }
        Intent intent = new Intent("didSelectItem" );
        intent.putExtra("videoLength", videoLength);
        intent.putExtra("isDontShow", String.valueOf(isDontShow));
        // Sent as an app-wide broadcast with string extras; isDontShow becomes "true", "false" or
        // "null".
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * The picker's camera tile: the caller gets a cancel without data, which it resolves as an
     * empty result so that JavaScript can open the camera instead.
     */
    @Override
    public void onCameraSelected() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
