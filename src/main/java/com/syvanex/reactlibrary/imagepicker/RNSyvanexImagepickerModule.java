/*
 * Bridges JavaScript calls to the device's media features. It opens a picker activity, captures
 * camera photos into a shared Pictures file, saves media to the gallery, exports chosen assets
 * through a queue of background tasks and deletes the external cache. Each entry method stores its
 * promise in mPickerPromise, and onActivityResult later settles it for the picker and the camera,
 * telling the two apart by request code. showImagePicker copies the caller's pickerOptions into
 * fields, sends them as Intent extras and registers a selection receiver, which onActivityResult
 * unregisters. Camera capture depends on createImageFile recording newCapturedPhotoPath before the
 * camera starts, because the result handler reads the photo back from that path.
 */
package com.syvanex.reactlibrary.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StyleRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.syvanex.reactlibrary.imagepicker.callback.ExportCallback;
import com.syvanex.reactlibrary.imagepicker.utils.FileUtils;
import com.syvanex.reactlibrary.imagepicker.utils.MimeUtils;
import com.syvanex.reactlibrary.imagepicker.utils.SaveToCameraRoll;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import iknow.android.utils.BaseUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

import life.knowledge4.videotrimmer.utils.BackgroundExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module registers itself as an activity event listener in its constructor, so the results of
 * activities it starts reach onActivityResult. Only one pending promise is held, so a new call
 * replaces the promise of any earlier call that has not finished.
 */
public class RNSyvanexImagepickerModule extends ReactContextBaseJavaModule implements
    ActivityEventListener {

  /**
   * Keys under which showImagePicker stores the picker configuration as Intent extras.
   */
  public static final String PRESELECTED_ASSET = "preselectedAsset";
  public static final String MAX_VIDEOS = "MAX_VIDEOS";
  public static final String MAX_IMAGES = "MAX_IMAGES";
  public static final String WIDTH = "WIDTH";
  public static final String HEIGHT = "HEIGHT";
  public static final String QUALITY = "QUALITY";
  public static final String IMAGE_SELECTION_LIMIT = "imageSelectionLimit";
  public static final String VIDEO_SELECTION_LIMIT = "videoSelectionLimit";
  public static final String ALLOW_MULTIPLE_SELECTION = "allowsMultipleSelection";
  public static final String ALERT_TITLE = "alertTitle";
  public static final String ALERT_BODY = "alertBody";
  public static final String ALERT_P_BTN = "alertPBtn";
  public static final String ALERT_N_BTN = "alertNBtn";
  public static final String IS_DONT_SHOW_ALERT = "isDontShowAlert";
  public static final String IS_FUJIFILM = "isFujifilm";

  public static final String MEDIA_TYPE = "mediaType";
  public static final String MAX_VIDEO_LENGTH = "maxVideoLength";
  public static final String HAS_FEATURE_ENABLED = "hasFeatureEnabled";
  /**
   * KEY_CANCELLED is the suffix of the event that cancel emits, and KEY_DIDSELECT_ITEM is the
   * broadcast action that the receiver in showImagePicker listens for.
   */
  public static final String KEY_COMPLETE = "completed";
  public static final String KEY_PROGRESS = "progress";
  public static final String KEY_ERROR = "error";
  public static final String KEY_CANCELLED = "cancelled";
  public static final String KEY_DIDSELECT_ITEM = "didSelectItem";


  public static String TAG = "RNSyvanexImagepickerModule";
  /**
   * EXIF tag names that getExifData reads one by one; each name becomes a key in the exifData
   * object returned for each picked file.
   */
  private static final String[] exifAttributes =
      new String[]{
          "FNumber",
          "ApertureValue",
          "BrightnessValue",
          "ColorSpace",
          "DateTime",
          "DateTimeDigitized",
          "DigitalZoomRatio",
          "ExifVersion",
          "ExposureBiasValue",
          "ExposureMode",
          "ExposureProgram",
          "ExposureTime",
          "Flash",
          "FocalLength",
          "FocalLengthIn35mmFilm",
          "FNumber",
          "GPSAltitude",
          "GPSAltitudeRef",
          "GPSAreaInformation",
          "GPSDateStamp",
          "GPSDestBearing",
          "GPSDestBearingRef",
          "GPSDestDistance",
          "GPSDestDistanceRef",
          "GPSDestLatitude",
          "GPSDestLatitudeRef",
          "GPSDestLongitude",
          "GPSDestLongitudeRef",
          "GPSDifferential",
          "GPSDOP",
          "GPSImgDirection",
          "GPSImgDirectionRef",
          "GPSLatitude",
          "GPSLatitudeRef",
          "GPSLongitude",
          "GPSLongitudeRef",
          "GPSMapDatum",
          "GPSMeasureMode",
          "GPSProcessingMethod",
          "GPSSatellites",
          "GPSSpeed",
          "GPSSpeedRef",
          "GPSStatus",
          "GPSTimeStamp",
          "GPSTrack",
          "GPSTrackRef",
          "GPSVersionID",
          "ImageDescription",
          "ImageUniqueID",
          "ISOSpeedRatings",
          "ISOSpeedRatings",
          "LightSource",
          "Make",
          "MaxApertureValue",
          "MeteringMode",
          "Model",
          "AspectFrame",
          "ResolutionUnit",
          "Saturation",
          "Sharpness",
          "ShutterSpeedValue",
          "Software",
          "SubSecTime",
          "SubSecTimeDigitized",
          "SubSecTimeDigitized",
          "WhiteBalance",
          "YResolution",
          "XResolution",
          "ImageWidth",
          "ImageLength"
      };
  /**
   * Error codes passed to promise.reject so JavaScript can tell failures apart.
   */
  private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
  private static final String E_FAILED_TO_SHOW_PICKER = "E_FAILED_TO_SHOW_PICKER";
  private static final String E_NO_IMAGE_SELECTED = "E_NO_IMAGE_SELECTED";
  private static final String E_CAMERA_CANCELLED = "E_CAMERA_CANCELLED";
  private static final String E_CAMERA_FILE_CREATE_FAIL = "E_CAMERA_FILE_CREATE_FAIL";
  private static final String E_ERROR = "E_ERROR";
  private static final String E_PICKER_CANCELLED = "E_PICKER_CANCELLED";
  /**
   * onActivityResult uses these request codes to tell the picker's result from the camera's.
   */
  public static final int REQUEST_IMAGEPICKER = 65;
  public static final int REQUEST_IMAGE_CAPTURE = 66;
  public static final String ERROR_UNABLE_TO_LOAD = "E_UNABLE_TO_LOAD";
  public static final String ERROR_UNABLE_TO_SAVE = "E_UNABLE_TO_SAVE";
  private String allowsMultipleSelection;
  private String imageSelectionLimit;
  private String videoSelectionLimit;
  /**
   * The promise of the last picker, camera or save call. It is settled by onActivityResult, the
   * permission listener or the permission subscription in launchImageLibrary.
   */
  protected Promise mPickerPromise;
  private ReactApplicationContext reactContext;
  /**
   * Holds the whole options map after launchImageLibrary, then only the inner pickerOptions map
   * after setConfigurationOptions runs.
   */
  private ReadableMap options;
  /**
   * Set by createImageFile and read when the camera result arrives; it is an empty string when the
   * file could not be created.
   */
  private String newCapturedPhotoPath;
  private int maxImages;
  private int maxVideos;
  /**
   * Zero width and height and quality 100 are the values sent to the picker when the caller gives
   * none.
   */
  private int desiredWidth = 0;
  private int desiredHeight = 0;
  private int quality = 100;
  private String alertTitle;
  private String alertBody;
  private String alertNBtn;
  private String alertPBtn;
  private String isDontShowAlert;
  private String hasFeatureEnabled;
  private String mediaType;
  private int maxVideoLength = 15;
  private boolean isFujifilm = false;
  /**
   * Asset identifiers the picker should show as already selected. setConfigurationOptions appends
   * to this list, so showImagePicker clears it first.
   */
  private ArrayList<String> preSelectedAssets = new ArrayList<>();
  private ExportCallback callback;
  /**
   * The selection receiver registered for the current picker session, or null when none is
   * registered.
   */
  private BroadcastReceiver didSelectBroadcast;
  /**
   * Runtime permissions built in the constructor for the running SDK level, requested before the
   * picker opens.
   */
  private String[] permissions;
  /**
   * saveToCameraRoll stores these arguments so the permission listener can retry the same save
   * once access is granted.
   */
  private String uri;
  private String type;
  /**
   * Export tasks queued in asset order. exportAssets reuses this queue across calls and clears it
   * first, and cancel clears it too.
   */
  private LinkedBlockingDeque<BackgroundExecutor.Task> tasks;
  /**
   * Handed to every export task; cancel cancels it and resets it to null.
   */
  private Future cancelable;

  private final String PERMISSION_DENIED_ERROR = "PERMISSION_DENIED";
  private static final String PHOTO_LIBRARY_PERMISSIONS_NOT_GRANTED = "Photo library permissions not granted";
  /**
   * Request code passed with the permission request in permissionsCheck, so the listener can
   * recognise the answer.
   */
  private static final int REQUEST_PERMISSIONS_FOR_SAVE_TO_CAMERA_ROLL = 14003;
  private final String ACTIVITY_NOT_FIND = "ACTIVITY_NOT_FIND";
  private final int SAVE_TO_ALBUM_SEC = 1;
  /**
   * Receives permission results for requests made through permissionsCheck. Granting retries the
   * stored save, and denial rejects the pending promise.
   */
  private PermissionListener listener = new PermissionListener() {
    @Override
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
      boolean permissionsGranted = true;
      // ANDs every grant result, so a single denial fails the whole request; for example, results
      // of granted and denied give false.
      for (int i = 0; i < permissions.length; i++) {
        final boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        permissionsGranted = permissionsGranted && granted;
      }
      // A save retry needs the stored uri, type and promise; when any is missing, the result is
      // ignored and false is returned.
      if (requestCode == REQUEST_PERMISSIONS_FOR_SAVE_TO_CAMERA_ROLL
          && (uri == null || type == null || mPickerPromise == null)) {
        return false;
      }
      if (!permissionsGranted) {
        if (mPickerPromise != null) {
          mPickerPromise.reject(PERMISSION_DENIED_ERROR, PHOTO_LIBRARY_PERMISSIONS_NOT_GRANTED);
        }
        return false;
      }
      saveToCameraRoll(uri, type, mPickerPromise);
      return true;
    }
  };
  private int dialogThemeId;
  private FirebaseAnalytics mFirebaseAnalytics;

  /**
   * Builds the permission list for the running SDK level. API 33 and later ask for
   * READ_MEDIA_IMAGES and READ_MEDIA_VIDEO, older levels ask for read and write external storage,
   * and API 29 and later add ACCESS_MEDIA_LOCATION. On API 30 the list is read storage, write
   * storage and media location.
   */
  public RNSyvanexImagepickerModule(ReactApplicationContext reactContext,
      @StyleRes int dialogThemeId) {
    super(reactContext);
    this.reactContext = reactContext;
    // Without this registration, picker and camera results would never reach onActivityResult.
    this.reactContext.addActivityEventListener(this);
    this.dialogThemeId = dialogThemeId;
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(reactContext);
    List<String> permissionList = new ArrayList<>();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
      permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
    } else {
      permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
      permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      permissionList.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    permissions = permissionList.toArray(new String[0]);
    BaseUtils.init(this.reactContext);
  }

  /**
   * Builds a map holding one nested permissionDenied map with a dialog title, text and two button
   * labels.
   */
  private WritableMap defaultOptions() {
    WritableMap defaultOptions = Arguments.createMap();
    WritableMap permissionDeniedMap = Arguments.createMap();

    permissionDeniedMap.putString("title", "Permission Denided");
    permissionDeniedMap.putString("text", "Could not process");
    permissionDeniedMap.putString("reTryTitle", "Retry");
    permissionDeniedMap.putString("okTitle", "OK");
    defaultOptions.putMap("permissionDenied", permissionDeniedMap);

    return defaultOptions;
  }

  /**
   * Reads the nested pickerOptions map, which must be present because every lookup goes through
   * it, into the fields sent to the picker. A missing key takes a default: 100 images, 10 videos,
   * width and height 0, quality 100, a video length of 15, mediaType "image" and
   * allowsMultipleSelection "1". Several flags are stored as strings such as "false" rather than
   * booleans.
   */
  private void setConfigurationOptions(ReadableMap options) {
    ReadableMap pickerOptions = options.getMap("pickerOptions");
    this.options = pickerOptions;
    maxImages = pickerOptions.hasKey("maximumImageCount") ? pickerOptions.getInt("maximumImageCount") : 100;
    maxVideos = pickerOptions.hasKey("maximumVideoCount") ? pickerOptions.getInt("maximumVideoCount") : 10;
    imageSelectionLimit = pickerOptions.hasKey("imageSelectionLimit") ? pickerOptions.getString("imageSelectionLimit") : "";
    videoSelectionLimit = pickerOptions.hasKey("videoSelectionLimit") ? pickerOptions.getString("videoSelectionLimit") : "";
    desiredWidth = pickerOptions.hasKey("width") ? pickerOptions.getInt("width") : 0;
    desiredHeight = pickerOptions.hasKey("height") ? pickerOptions.getInt("height") : 0;
    quality = pickerOptions.hasKey("quality") ? pickerOptions.getInt("quality") : 100;
    maxVideoLength = pickerOptions.hasKey("maxVideoLength") ? pickerOptions.getInt(MAX_VIDEO_LENGTH) : 15;
    isFujifilm = pickerOptions.hasKey("isFujifilm") ? pickerOptions.getBoolean(IS_FUJIFILM) : false;
    alertTitle = pickerOptions.hasKey("alertTitle") ? pickerOptions.getString("alertTitle") : "Long Video";
    alertBody = pickerOptions.hasKey("alertBody") ? pickerOptions.getString("alertBody") : "Video longer than %ds will be trimmed when you upload.";
    alertNBtn = pickerOptions.hasKey("alertNBtn") ? pickerOptions.getString("alertNBtn") : "Dont Show";
    alertPBtn = pickerOptions.hasKey("alertPBtn") ? pickerOptions.getString("alertPBtn") : "OK";
    isDontShowAlert = pickerOptions.hasKey("isDontShowAlert") ? pickerOptions.getString("isDontShowAlert") : "false";
    hasFeatureEnabled = pickerOptions.hasKey("hasFeatureEnabled") ? pickerOptions.getString("hasFeatureEnabled") : "false";
    mediaType = pickerOptions.hasKey("mediaType") ? pickerOptions.getString("mediaType") : "image";
    allowsMultipleSelection = pickerOptions.hasKey("allowsMultipleSelection") ? pickerOptions.getString("allowsMultipleSelection") : "1";
    // Appends each string in assets to preSelectedAssets, keeping their order.
    if (pickerOptions.hasKey("assets")) {
      ReadableArray assets = pickerOptions.getArray("assets");
      for (int i = 0; i < assets.size(); i++) {
        preSelectedAssets.add(assets.getString(i));
      }
    }
  }

  @Override
  public String getName() {
    return "RNSyvanexImagepicker";
  }

  /**
   * Stores the promise before anything else, so the promise is held even on the early return. A
   * missing activity rejects at once with ACTIVITY_NOT_FIND; otherwise the picker opens only after
   * the permission request succeeds.
   */
  @ReactMethod
  public void launchImageLibrary(final ReadableMap options, final Promise promise) {
    Activity activity = getCurrentActivity();
    this.options = options;
    mPickerPromise = promise;
    if (activity == null) {
      if (promise != null) {
        promise.reject(ACTIVITY_NOT_FIND, getReactApplicationContext().getString(R$string.cant_find_current_activity));
      }
      return;
    }

    getCurrentActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // requestEachCombined emits one combined result. The picker opens only when every
        // permission is granted; a denial rejects, after a log line when a rationale should be
        // shown.
        new RxPermissions(getActivity()).requestEachCombined(permissions).subscribe(new Consumer<Permission>() {
          @Override
          public void accept(Permission permission) throws Exception {
            if (permission.granted) {
              showImagePicker(options, promise);
            } else {
              if (permission.shouldShowRequestPermissionRationale) {
                Log.d(TAG, "permission.shouldShowRequestPermissionRationale");
              }
              promise.reject(E_FAILED_TO_SHOW_PICKER, "Permission denied");
            }
          }
        });
      }
    });
  }

  /**
   * Opens the picker activity and returns its result through onActivityResult with
   * REQUEST_IMAGEPICKER. It can be reached directly as well as through launchImageLibrary. When no
   * activity is attached, it rejects the given promise instead.
   */
  public void showImagePicker(final ReadableMap options, Promise promise) {
    this.options = options;
    final Activity activity = getReactApplicationContext().getCurrentActivity();
    // On each selection broadcast, builds a new ExportCallback and replaces the field with it,
    // then passes on the string extras videoLength and isDontShow.
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String uri = bundle.getString("videoLength");
        String isDontShow = bundle.getString("isDontShow");
        callback = new ExportCallback(reactContext);
        callback.onDidTapItemCallBack(uri, isDontShow);

      }

    };

    if (activity != null) {
      // On API 33 and later, the receiver is registered with RECEIVER_NOT_EXPORTED, so it takes
      // only broadcasts sent from within the app.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        activity.registerReceiver(receiver, new IntentFilter(KEY_DIDSELECT_ITEM),
            Context.RECEIVER_NOT_EXPORTED);
      } else {
        activity.registerReceiver(receiver, new IntentFilter(KEY_DIDSELECT_ITEM));
      }
      // Unregistered when the picker's result arrives.
      didSelectBroadcast = receiver;
      // Must come before setConfigurationOptions, which appends to the list; otherwise assets from
      // an earlier session would carry over.
      preSelectedAssets.clear();
      setConfigurationOptions(options);
      mPickerPromise = promise;
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      ActivityManager activityManager = (ActivityManager) getReactApplicationContext()
          .getSystemService(Context.ACTIVITY_SERVICE);
      if (activityManager != null) {
        activityManager.getMemoryInfo(memoryInfo);
      }
      // The extras carry the values just loaded by setConfigurationOptions, so the order of the
      // two steps matters.
      Intent intent = new Intent(getReactApplicationContext(), ImagePickerPluginActivity.class);
      intent.putExtra(WIDTH, desiredWidth);
      intent.putExtra(HEIGHT, desiredHeight);
      intent.putExtra(QUALITY, quality);
      intent.putExtra(MEDIA_TYPE, mediaType);
      intent.putExtra(MAX_IMAGES, maxImages);
      intent.putExtra(MAX_VIDEOS, maxVideos);
      intent.putExtra(PRESELECTED_ASSET, preSelectedAssets);
      intent.putExtra(VIDEO_SELECTION_LIMIT, videoSelectionLimit);
      intent.putExtra(IMAGE_SELECTION_LIMIT, imageSelectionLimit);
      intent.putExtra(ALLOW_MULTIPLE_SELECTION, allowsMultipleSelection);
      intent.putExtra(ALERT_TITLE, alertTitle);
      intent.putExtra(ALERT_BODY, alertBody);
      intent.putExtra(ALERT_N_BTN, alertNBtn);
      intent.putExtra(ALERT_P_BTN, alertPBtn);
      intent.putExtra(IS_DONT_SHOW_ALERT, isDontShowAlert);
      intent.putExtra(HAS_FEATURE_ENABLED, hasFeatureEnabled);
      intent.putExtra(MAX_VIDEO_LENGTH, maxVideoLength);
      intent.putExtra(IS_FUJIFILM, isFujifilm);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      activity.startActivityForResult(intent, REQUEST_IMAGEPICKER);
    } else {
      promise.reject(E_ACTIVITY_DOES_NOT_EXIST, getReactApplicationContext().getString(R$string.activity_does_not_exist));
    }
  }

  /**
   * Prefixes the event name with the module name; for example, "cancelled" is emitted as
   * "RNSyvanexImagepicker-cancelled".
   */
  private void sendEvent(String eventName, @Nullable Object params) {
    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("RNSyvanexImagepicker-" + eventName, params);
  }

  /**
   * Stores uri, type and promise so the permission listener can run the same save again. The save
   * itself runs as a SaveToCameraRoll task on the shared thread pool, which receives the promise
   * to settle.
   */
  @ReactMethod
  public void saveToCameraRoll(String uri, String type, Promise promise) {
    Activity activity = getCurrentActivity();
    mPickerPromise = promise;
    this.uri = uri;
    this.type = type;
    if (activity == null) {
      if (promise != null) {
        promise.reject(ACTIVITY_NOT_FIND, getReactApplicationContext().getString(R$string.cant_find_current_activity));
      }
      return;
    }

    new SaveToCameraRoll(getReactApplicationContext(), Uri.parse(uri), promise)
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Stores the promise, then rejects at once when no activity is attached; otherwise it starts the
   * camera flow.
   */
  @ReactMethod
  public void launchCamera(Promise promise) {
    Activity activity = getCurrentActivity();
    mPickerPromise = promise;

    if (activity == null) {
      if (promise != null) {
        promise.reject(ACTIVITY_NOT_FIND, getReactApplicationContext().getString(R$string.cant_find_current_activity));
      }
      return;
    }
    dispatchCameraIntent();
  }

  /**
   * Starts the camera only when some activity handles ACTION_IMAGE_CAPTURE. It first creates the
   * destination file, so the photo's path is known before the camera writes to it.
   */
  private void dispatchCameraIntent() {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    Activity activity = getReactApplicationContext().getCurrentActivity();

    // Ensure that there's a camera activity to handle the intent
    if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
      // Create the File where the photo should go
      File photoFile = null;
      try {
        photoFile = createImageFile();

        // A null file rejects the promise, and the exception thrown here is caught by the general
        // handler below, which only logs it. Because photoFile stays null, the camera is not
        // started.
        if (photoFile == null) {
          mPickerPromise.reject(E_CAMERA_FILE_CREATE_FAIL, "Failed to create image file!");
          throw new Exception("Failed to create image file!");
        }
      } catch (IOException ex) {
        Log.e(this.getClass().getName(), ex.getMessage());
        mPickerPromise.reject(E_CAMERA_FILE_CREATE_FAIL, ex);
      } catch (Exception ex) {
        Log.e(this.getClass().getName(), ex.getMessage());
      }

      // Continue only if the File was successfully created
      if (photoFile != null) {
        // The authority must match a FileProvider declared in the app manifest as the package name
        // plus ".provider"; otherwise getUriForFile throws.
        Uri photoURI = FileProvider.getUriForFile(reactContext,
            reactContext.getPackageName()+".provider",
            photoFile);
        // EXTRA_OUTPUT makes the camera write the full-size image to this URI, and
        // onActivityResult reads it back through newCapturedPhotoPath.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
      }
    }

  }

  /**
   * Creates an empty file named "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus ".jpg" in the public
   * Pictures directory. When a file of that name already exists, as with two captures in the same
   * second, it returns null and records an empty path. createNewFile throws IOException when the
   * directory cannot be written.
   */
  private File createImageFile() throws IOException {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = "JPEG_" + timeStamp + ".jpg";
    File dirs = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES);

    File image = new File(dirs, imageFileName);
    if (image.createNewFile()) {
      this.newCapturedPhotoPath = image.getAbsolutePath();
    } else {
      this.newCapturedPhotoPath = "";
      image = null;
    }

    return image;
  }

  /**
   * Starts exporting the given assets, one background task per asset. The options must contain
   * exportOptions holding an assets array. Tasks left from an earlier export are cleared and
   * cancelled under the same id "0" that the new tasks use. The queue and a new ExportCallback,
   * which is told the asset count, are handed to every task, and only the head of the queue is
   * started here. An empty assets array rejects with E_PICKER_CANCELLED.
   */
  @ReactMethod
  public void exportAssets(ReadableMap options, final Promise promise) {
    if (tasks != null) {
      tasks.clear();
    } else {
      tasks = new LinkedBlockingDeque<>();
    }

    BackgroundExecutor.cancelAll("0", true);
    ReadableMap exportOptions = options.getMap("exportOptions");
    ReadableArray assets = exportOptions.getArray("assets");
    if (callback != null) {
      callback = null;
    }

    callback = new ExportCallback(reactContext, assets.size(), promise, false, tasks);
    for (int i = 0; i < assets.size(); i++) {
      // Each task gets its asset's index i, so results can be matched to their position in the
      // assets array.
      BackgroundTask task = new BackgroundTask("0", 0L, "RNSyvanexImagepicker",
          assets.getString(i), i, callback,
          exportOptions, reactContext, cancelable, maxVideoLength, mFirebaseAnalytics);
      tasks.addLast(task);
    }

    if (tasks.size() > 0) {
      BackgroundExecutor.execute(tasks.getFirst());
    } else {
      promise.reject(E_PICKER_CANCELLED, getReactApplicationContext().getString(R$string.fail_to_export));
    }
  }

  /**
   * Stops an export in progress. It marks the callback cancelled, cancels the shared future,
   * clears the queue and cancels executor tasks under id "0". Each step that may throw is wrapped,
   * so the cancelled event is still emitted and the promise still resolves to true.
   */
  @ReactMethod
  public void cancel(ReadableMap options, final Promise promise) {
    if (callback != null) {
      callback.setCancelled(true);
    }

    if (cancelable != null) {
      cancelable.cancel(true);
      cancelable = null;
    }

    try {
      if (tasks != null) {
        tasks.clear();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      BackgroundExecutor.cancelAll("0", true);
    } catch (Exception e) {
      e.printStackTrace();
    }

    sendEvent(KEY_CANCELLED, Arguments.createMap());
    promise.resolve(true);
  }

  /**
   * Resolves to true whatever the deletion result, since deleteCache catches every failure.
   */
  @ReactMethod
  public void cleanupTempFiles(ReadableMap data, final Promise promise) {
    deleteCache();
    promise.resolve(true);
  }

  /**
   * Removes the external cache directory itself as well as its contents. getExternalCacheDir can
   * return null when shared storage is unavailable, and deleteDir then returns false.
   */
  private void deleteCache() {
    try {
      File dir = getReactApplicationContext().getExternalCacheDir();
      deleteDir(dir);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Deletes a file, or a directory together with all of its contents.
  private boolean deleteDir(File dir) {
    if (dir != null && dir.isDirectory()) {
      String[] children = dir.list();
      if (children != null) {
        for (String child : children) {
          boolean success = deleteDir(new File(dir, child));
          // Stops at the first child that cannot be deleted, so later entries and the directory
          // itself stay in place.
          if (!success) {
            return false;
          }
        }
      }
      return dir.delete();
    } else if (dir != null && dir.isFile()) {
      return dir.delete();
    } else {
      // A null or nonexistent path counts as a failure.
      return false;
    }
  }

  private boolean hasPermission(final String perm) {
    Context context = getReactApplicationContext();
    return (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
  }

  /**
   * Reads EXIF tags through a content resolver stream; the InputStream form of ExifInterface needs
   * API 24, hence the annotation. Any failure is logged, and the tags collected so far are
   * returned, which can mean an empty object.
   */
  @RequiresApi(api = Build.VERSION_CODES.N)
  private JSONObject getExifData(Uri exif) throws Exception {
    JSONObject exifData = new JSONObject();
    InputStream in = null;
    try {

      in = this.getContext().getContentResolver().openInputStream(exif);
      ExifInterface exifInterface = new ExifInterface(in);

      for (int i = 0; i < exifAttributes.length; i++) {
        // getAttribute returns null for an absent tag, and JSONObject.put with a null value
        // removes the key, so absent tags do not appear in the result.
        exifData.put(exifAttributes[i], exifInterface.getAttribute(exifAttributes[i]));
      }

      in.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return exifData;
  }

  /**
   * Handles picker and camera results. The picker branch can resolve an array of items or an empty
   * map, or reject; the camera branch resolves a one-item array or rejects on cancel.
   */
  @Override
  public void onActivityResult(final Activity activity, final int requestCode, final int resultCode,
      final Intent intent) {

    if (requestCode == REQUEST_IMAGEPICKER) {
      // Unregisters the selection receiver before looking at the result code, so it is removed
      // after a cancel as well as after a success.
      if (didSelectBroadcast != null) {
        activity.unregisterReceiver(didSelectBroadcast);
        didSelectBroadcast = null;
      }
      if (resultCode == Activity.RESULT_OK && intent != null) {
        try {

          // The four lists are read in parallel by index, so item i of each list must describe the
          // same asset.
          ArrayList<String> selectedAssets = intent.getStringArrayListExtra("SELECTED_ASSETS");
          ArrayList<String> filenames = intent.getStringArrayListExtra("MULTIPLEFILENAMES");
          ArrayList<Integer> selectedAssetsWidth = intent.getIntegerArrayListExtra("SELECTED_ASSETS_WIDTH");
          ArrayList<Integer> selectedAssetsHeight = intent.getIntegerArrayListExtra("SELECTED_ASSETS_HEIGHT");
          int removedAssetsCount = intent.getIntExtra("REMOVED_ITEM_COUNT", 0);
          JSONArray arrResults = new JSONArray();
          // A failing item stops processing; the items collected so far are still returned.
          try {
            for (int i = 0; i < selectedAssets.size(); i++) {
              JSONObject results = new JSONObject();
              // The MIME type is chosen from the lowercased file name's extension; it decides
              // between the video path and the image path.
              String mime = MimeUtils.getMimeType(filenames.get(i).toLowerCase());
              results.put("fullFilePath", "file://" + filenames.get(i));
              results.put("uri", selectedAssets.get(i));
              results.put("type", mime);
              results.put("mime", mime);

              results.put("fileSize", FileUtils.getFileSize(filenames.get(i)));
              results.put("exifData", getExifData(Uri.parse("file://" + filenames.get(i))));
              if (mime.contains("video")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(reactContext, Uri.parse(selectedAssets.get(i)));
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // Replaces mime with the type the media container reports, while type keeps the
                // extension-based value.
                results.put("mime", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));

                long timeInMilliSec = 0;
                long videoWidth = 0;
                long videoHeight = 0;

                if (time != null) {
                  timeInMilliSec = Long.parseLong(time);
                }

                if (width != null) {
                  videoWidth = Long.parseLong(width);
                }

                if (height != null) {
                  videoHeight = Long.parseLong(height);
                }

                // Converts milliseconds to seconds; for example, a duration of 12500 gives 12.5.
                results.put("duration", timeInMilliSec / 1000F);
                results.put("width", videoWidth);
                results.put("height", videoHeight);

                // A missing or zero duration, width or height counts as unreadable. The whole call
                // then rejects, the items built so far are dropped, and the resolve below is
                // skipped.
                if (timeInMilliSec <= 0 || videoWidth <= 0 || videoHeight <= 0) {
                  if (mPickerPromise != null) {
                    mPickerPromise.reject(E_FAILED_TO_SHOW_PICKER, getReactApplicationContext().getString(R$string.one_or_more_item_not_processed));
                  }
                  return;
                }
              } else {
                // Image dimensions come from the width and height lists the picker returned, not
                // from decoding the file.
                results.put("width", selectedAssetsWidth.get(i));
                results.put("height", selectedAssetsHeight.get(i));
              }
              arrResults.put(results);
            }
            JSONObject removedItemMap = new JSONObject();
            // When the picker reports removed items, one extra object holding only
            // removedItemCount is appended after the asset entries.
            if (removedAssetsCount != 0) {
              removedItemMap.put("removedItemCount", removedAssetsCount);
              arrResults.put(removedItemMap);
            }
          } catch (JSONException jsonException) {
            jsonException.printStackTrace();
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (mPickerPromise != null) {
            mPickerPromise.resolve(convertJsonToArray(arrResults));
          }
        } catch (Exception e) {
          if (mPickerPromise != null) {
            mPickerPromise.reject(E_FAILED_TO_SHOW_PICKER, getReactApplicationContext().getString(R$string.failed_to_pick_images_from_device));
          }
        }
      } else if (resultCode == Activity.RESULT_CANCELED && intent != null) {
        String error = intent.getStringExtra("ERRORMESSAGE");
        if (error == null) {
          if (mPickerPromise != null) {
            mPickerPromise.reject(E_NO_IMAGE_SELECTED, "cancel");
          }
        } else {
          if (mPickerPromise != null) {
            mPickerPromise.reject(E_ERROR, error);
          }
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        JSONObject mediaMap = new JSONObject();
        try {
          if (mPickerPromise != null) {
            mPickerPromise.resolve(convertJsonToMap(mediaMap));
          }
        } catch (JSONException ex) {
          ex.printStackTrace();
        }

      } else {
        if (mPickerPromise != null) {
          mPickerPromise.reject(E_NO_IMAGE_SELECTED, "cancel");
        }
      }
    }
    if (requestCode == REQUEST_IMAGE_CAPTURE) {
      if (resultCode == Activity.RESULT_OK) {
        // Rebuilds the captured file from the path saved by createImageFile, since the camera
        // result carries no path of its own.
        File newCapturedPhotoFile = new File(this.newCapturedPhotoPath);
        Uri uri = Uri.fromFile(newCapturedPhotoFile);

        try {
          JSONObject photoJson = new JSONObject();
          String mime = MimeUtils.getMimeType(newCapturedPhotoFile.getPath().toLowerCase());
          photoJson.put("fullFilePath", "file://" + newCapturedPhotoFile.getPath());
          photoJson.put("uri", uri);
          photoJson.put("type", mime);
          photoJson.put("mime", mime);
          photoJson.put("fileSize", FileUtils.getFileSize(newCapturedPhotoFile.getPath()));

          final BitmapFactory.Options options = new BitmapFactory.Options();
          // inJustDecodeBounds fills outWidth and outHeight without loading any pixels, which is
          // enough to report the photo's size.
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeStream(reactContext.getContentResolver().openInputStream(uri), null, options);
          photoJson.put("height", options.outHeight);
          photoJson.put("width", options.outWidth);

          if (this.mPickerPromise != null) {
            JSONArray arrResults = new JSONArray();
            arrResults.put(photoJson);
            this.mPickerPromise.resolve(convertJsonToArray(arrResults));
          }

        } catch (JSONException | FileNotFoundException e) {
          e.printStackTrace();
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        if (mPickerPromise != null) {
          mPickerPromise.reject(E_CAMERA_CANCELLED, "capture_cancelled");
        }
      }
    }
  }

  /**
   * Converts a JSONObject into a bridge map, recursing into nested objects and arrays. Boolean,
   * Integer, Double and String keep their types, and any other value is sent as its toString text.
   * For example, a video width stored from a long as 1920 arrives as the string "1920". The float
   * duration 12.5, in contrast, is widened to double by put and arrives as the number 12.5.
   */
  private static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
    WritableMap map = Arguments.createMap();

    Iterator iterator = jsonObject.keys();
    while (iterator.hasNext()) {
      String key = (String) iterator.next();
      Object value = jsonObject.get(key);

      if (value instanceof JSONObject) {
        map.putMap(key, convertJsonToMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        map.putArray(key, convertJsonToArray((JSONArray) value));
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        map.putInt(key, (Integer) value);
      } else if (value instanceof Double) {
        map.putDouble(key, (Double) value);
      } else if (value instanceof String) {
        map.putString(key, (String) value);
      } else {
        map.putString(key, value.toString());
      }
    }
    return map;
  }

  /**
   * Converts a JSONArray element by element in order, using the same type rules as
   * convertJsonToMap; each nested map or array is converted recursively.
   */
  private static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
    WritableArray array = new WritableNativeArray();

    for (int i = 0; i < jsonArray.length(); i++) {
      Object value = jsonArray.get(i);
      if (value instanceof JSONObject) {
        array.pushMap(convertJsonToMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        array.pushArray(convertJsonToArray((JSONArray) value));
      } else if (value instanceof Boolean) {
        array.pushBoolean((Boolean) value);
      } else if (value instanceof Integer) {
        array.pushInt((Integer) value);
      } else if (value instanceof Double) {
        array.pushDouble((Double) value);
      } else if (value instanceof String) {
        array.pushString((String) value);
      } else {
        array.pushString(value.toString());
      }
    }
    return array;
  }


  /**
   * Required by ActivityEventListener; this module takes no action on new intents.
   */
  @Override
  public void onNewIntent(Intent intent) {

  }

  public Context getContext() {
    return getReactApplicationContext();
  }

  @StyleRes
  public int getDialogThemeId() {
    return dialogThemeId;
  }

  /**
   * Returns the current activity.
   */
  @NonNull
  public Activity getActivity() {
    return getCurrentActivity();
  }

  /**
   * Returns true only when both write-storage and camera permissions are granted. Otherwise it
   * returns false, and when neither permission needs a rationale it requests the module's
   * permissions list with the save request code, routing the answer to the listener. The request
   * goes through a ReactActivity or a PermissionAwareActivity, and any other activity type raises
   * UnsupportedOperationException.
   */
  private boolean permissionsCheck(@NonNull Activity activity) {
    final int writePermission = ContextCompat
        .checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    final int cameraPermission = ContextCompat
        .checkSelfPermission(activity, Manifest.permission.CAMERA);

    final boolean permissionsGranted =
        (writePermission == PackageManager.PERMISSION_GRANTED) &&
            (cameraPermission == PackageManager.PERMISSION_GRANTED);

    if (!permissionsGranted) {
      final boolean permissionsDenied =
          ActivityCompat.shouldShowRequestPermissionRationale(activity,
              Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
              ActivityCompat.shouldShowRequestPermissionRationale(activity,
                  Manifest.permission.CAMERA);

      if (!permissionsDenied) {
        // Show Request Permission dialog
        final String[] requestedPermissions = permissions;

        if (activity instanceof com.facebook.react.ReactActivity) {
          // ask for permissions using the ReactActivity (which will bubble back permissions result)
          ReactActivity reactActivity = (ReactActivity) activity;
          reactActivity.requestPermissions(requestedPermissions, REQUEST_PERMISSIONS_FOR_SAVE_TO_CAMERA_ROLL,
              listener);
        } else {
          if (activity instanceof PermissionAwareActivity) {
            final PermissionAwareActivity permissionAware =
                (PermissionAwareActivity) activity;
            permissionAware.requestPermissions(requestedPermissions, REQUEST_PERMISSIONS_FOR_SAVE_TO_CAMERA_ROLL,
                listener);
          } else {
            final String errorDescription = activity.getClass().getSimpleName() +
                " must implement " +
                PermissionAwareActivity.class.getSimpleName();
            throw new UnsupportedOperationException(errorDescription);
          }
        }
      }

      return false;
    }

    return true;
  }

  /**
   * Rejects the pending promise, if any, with the photo-library permission error.
   */
  private void doOnCancel() {
    if (mPickerPromise != null) {
      mPickerPromise.reject(PERMISSION_DENIED_ERROR, PHOTO_LIBRARY_PERMISSIONS_NOT_GRANTED);
    }
  }

}
