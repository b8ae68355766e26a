/*
 * Runs one media export as a background-executor task: it takes a picked item's URI and its index
 * into the "itemOptions" array of the export options, and reports through an ExportCallback.
 * Images within the size limits are passed through or copied into the external cache. Oversized or
 * HEIC/HEIF images are decoded with Fresco and handed to NixBitmapDataSubscriber for re-encoding.
 * MP4 or QuickTime videos are measured with MediaMetadataRetriever and trimmed and scaled through
 * TrimVideoUtil. Each outcome, success or failure, goes to the callback's nextCallback or
 * errorCallback with the same index, so the caller can match results to items.
 */
package com.syvanex.reactlibrary.imagepicker;

import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.syvanex.reactlibrary.imagepicker.callback.ExportCallback;
import com.syvanex.reactlibrary.imagepicker.listener.OnVideoTrimListener;
import com.syvanex.reactlibrary.imagepicker.utils.FileUtils;
import com.syvanex.reactlibrary.imagepicker.utils.NixBitmapDataSubscriber;
import com.syvanex.reactlibrary.imagepicker.utils.TrimVideoUtil;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import life.knowledge4.videotrimmer.utils.BackgroundExecutor;

public class BackgroundTask extends BackgroundExecutor.Task {

  private String path;
  private int index;
  /**
   * Directory results are written to; stays null when the external cache directory cannot be
   * resolved, and exportAsset then reports an error.
   */
  private String outputPath;
  private ExportCallback callback;
  private ReadableMap exportOptions;
  private ReactApplicationContext reactContext;
  /**
   * End time in seconds used for a video when its item options give no "endTime".
   */
  private int maxVideoLength;
  /**
   * Handle passed to the video trim listener; replaced by the Future TrimVideoUtil.trim returns.
   */
  private Future cancelable;
  private FirebaseAnalytics mFirebaseAnalytics;

  /**
   * @param id      a unique id to differentiate this task with others (eg, asset url or asset public id)
   * @param delay   time to wait before running (millisecs)
   * @param group   group identifier, to batch tasks to be canceled
   */
  public BackgroundTask(String id, long delay, String group, String path, int index, ExportCallback callback, ReadableMap exportOptions, ReactApplicationContext context, Future cancelable, int maxVideoLength, FirebaseAnalytics mFirebaseAnalytics) {
    super(id, delay, group);
    this.path = path;
    this.index = index;
    // A missing external cache directory throws inside this chain; the exception is only logged,
    // so construction still succeeds.
    try {
      this.outputPath = context.getApplicationContext().getExternalCacheDir().getAbsolutePath();
    } catch (Exception e) {
      Log.e("BGTASK", e.getMessage());
    }
    this.callback = callback;
    this.exportOptions = exportOptions;
    this.reactContext = context;
    this.cancelable = cancelable;
    this.maxVideoLength = maxVideoLength;
    this.mFirebaseAnalytics = mFirebaseAnalytics;
  }

  @Override
  public void execute() {
    // Any Throwable, including errors, is forwarded to the default uncaught-exception handler
    // rather than being lost on the executor thread.
    try {
      exportAsset(this.path, this.index, this.outputPath, this.callback, this.exportOptions);
    } catch (Throwable e) {
      // just in case
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }
  }

  /**
   * The checks run in order: "itemOptions" present, output path non-null, output path non-empty,
   * then the item at this index. Each failure reports through errorCallback and returns, so later
   * steps can assume a usable output directory and item map.
   */
  private void exportAsset(String path, int index, String outputPath, ExportCallback callback, ReadableMap options) throws IOException {
    if (!options.hasKey("itemOptions")) {
      callback.errorCallback(path, index, new Error("itemsOptions invalid"));
      return;
    }

    if (outputPath == null) {
      callback.errorCallback(path, index, new Error("output path null object"));
      return;
    }

    if (outputPath.isEmpty()) {
      callback.errorCallback(path, index, new Error("output path empty"));
      return;
    }

    ReadableMap itemOptions = options.getArray("itemOptions").getMap(index);
    if (itemOptions == null) {
      callback.errorCallback(path, index, new Error("itemsOption " + index + " invalid"));
      return;
    }
    WritableMap newItemOptions = Arguments.createMap();
    newItemOptions.merge(itemOptions);

    // Any exception from resizing falls back to a plain copy of the source, so an image that
    // cannot be decoded is still delivered unresized.
    if (newItemOptions.getString("mime").contains("image")) {
      try {
        createResizedImageWithExceptions(path, index, outputPath, callback, options);
      } catch (Exception e) {
        try {
          copyFile(Uri.parse(path), index, itemOptions);
        } catch (IOException e1) {
          callback.errorCallback(path, index, e1);
        }
      }
    } else if ((newItemOptions.getString("mime").contains("mp4") || (newItemOptions.getString("mime").contains("quicktime")))
        && newItemOptions.getString("mime").contains("video")) {
      try {
        final String sourcePath = FileUtils.getRealPathFromURI(Uri.parse(path), reactContext);
        File sourceFile = new File(sourcePath);

        // Start and end come in seconds and are truncated to milliseconds; for example startTime
        // 2.5 and endTime 10 give 2500 and 10000, a duration of 7500.
        double startPosition = newItemOptions.hasKey("startTime") ? newItemOptions.getDouble("startTime") : 0D;
        double endPosition = newItemOptions.hasKey("endTime") ? newItemOptions.getDouble("endTime") : maxVideoLength;
        long startMS = (long) (startPosition * 1000);
        long endMS = (long) (endPosition * 1000);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(reactContext, Uri.parse(path));
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // Absent duration or dimension metadata becomes 0 rather than failing the parse.
        long originalDuration = time != null ? Long.parseLong(time) : 0L;
        long videoWidth = width != null ? Long.parseLong(width) : 0L;
        long videoHeight = height != null ? Long.parseLong(height) : 0L;
        String orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        retriever.release();
        // Missing rotation metadata makes this parse throw; the catch below turns that into an
        // error callback for the item.
        int rotation = Integer.parseInt(orientation);
        float scaleFactor = 1;
        // scale the longer side down to 1280
        if (videoWidth > 1280 || videoHeight > 1280) {
          // For example, a 1920x1080 clip gives 1280/1920 ≈ 0.667 and a 1280x720 target; with
          // rotation 90 the target becomes 720x1280.
          scaleFactor = 1280f / ((videoWidth > videoHeight ? videoWidth : videoHeight) * 1f);
        }
        // A rotation of 90 or 270 swaps width and height, so a portrait clip keeps its aspect
        // ratio.
        int resizeWidth = (int) (rotation % 180 == 0 ? Math.floor(videoWidth * scaleFactor) : Math.floor(videoHeight * scaleFactor));
        int resizeHeight = (int) (rotation % 180 == 0 ? Math.floor(videoHeight * scaleFactor) : Math.floor(videoWidth * scaleFactor));

        // The meta map records the source width and height, not the scaled target, plus the
        // requested window in milliseconds.
        WritableMap meta = Arguments.createMap();
        meta.putInt("start", (int) startMS);
        meta.putInt("duration", (int) (endMS - startMS));
        meta.putInt("width", (int) videoWidth);
        meta.putInt("height", (int) videoHeight);
        meta.putInt("originalDuration", (int) originalDuration);
        meta.putString("edited", "auto");
        newItemOptions.putMap("meta", meta);
        cancelable = TrimVideoUtil.trim(reactContext, sourceFile.getAbsolutePath(), resizeWidth, resizeHeight, outputPath, startMS, endMS,
            new OnVideoTrimListener(path, index, newItemOptions, callback, cancelable, reactContext));
      } catch (Exception e) {
        callback.errorCallback(path, index, new Error(e.getLocalizedMessage()));
      }
    } else {
      callback.errorCallback(path, index, new Error("media type is not support " + newItemOptions.getString("mime")));
    }
  }

  /**
   * Copies the URI's content into the external cache under its display name and reports the copy's
   * file URI, size and name merged with the item options.
   */
  private void copyFile(Uri uri, int index, ReadableMap newItemOptions)
      throws IOException {
    ContextWrapper context = reactContext;
    File myFile = FileUtils.copyFromUri(uri, context,
        context.getExternalCacheDir(),
        FileUtils.getFileName(reactContext, uri));

    WritableMap newItem = Arguments.createMap();

    newItem.putString("fullFilePath", Uri.fromFile(myFile).toString());
    newItem.putDouble("fileSize", myFile.length());
    newItem.putString("fileName", FileUtils.getFileName(reactContext, uri));
    newItem.merge(newItemOptions);

    this.callback.nextCallback(newItem, index);
  }

  /**
   * Width and height limits default to 4000 and quality to 100; maxWidth and maxHeight default to
   * those limits when not given.
   */
  private void createResizedImageWithExceptions(String path, int index, String outputPath, ExportCallback callback, ReadableMap options) throws Exception {
    boolean resize = false;

    int widthLimit = 4000;
    if (options.hasKey("widthLimit")) {
      widthLimit = options.getInt("widthLimit");
    }

    int heightLimit = 4000;
    if (options.hasKey("heightLimit")) {
      heightLimit = options.getInt("heightLimit");
    }

    int quality = 100;
    if (options.hasKey("quality")) {
      quality = options.getInt("quality");
    }

    int maxWidth = widthLimit;
    if (options.hasKey("maxWidth")) {
      maxWidth = options.getInt("maxWidth");
    }

    int maxHeight = heightLimit;
    if (options.hasKey("maxHeight")) {
      maxHeight = options.getInt("maxHeight");
    }
    Uri uri = Uri.parse(path);

    String realPath = FileUtils.getRealPathFromURI(uri, reactContext);
    File imageFile = new File(realPath);
    if (imageFile.exists()) {
      ReadableMap itemOptions = options.getArray("itemOptions").getMap(index);
      ReadableMap exifData = itemOptions.getMap("exifData");
      String fileName = FileUtils.getFileName(reactContext, uri);
      String mimeType = FileUtils.getMimeType(reactContext, uri);

      int height = 0;
      int width = 0;

      // EXIF dimensions arrive as strings and are parsed directly; without EXIF, only the image
      // bounds are decoded, which reads the size without loading pixels.
      if (exifData != null) {
        height = Integer.parseInt(exifData.getString("ImageLength"));
        width = Integer.parseInt(exifData.getString("ImageWidth"));
      } else {
        final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, boundsOptions);
        height = boundsOptions.outHeight;
        width = boundsOptions.outWidth;
      }

      // Either side exceeding its limit triggers a resize; for example, 5000x3000 against
      // 4000x4000 resizes.
      if (width > maxWidth || height > maxHeight) resize = true;

      // HEIC/HEIF images are always re-encoded, even when within the limits
      if (!resize && !(mimeType.toLowerCase().contains("heic") || mimeType.toLowerCase().contains("heif"))) {
        // A file: URI is reported with its original path and no copy; other schemes, such as
        // content:, are copied into outputPath first so the result is a local file.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
          WritableMap newItem = Arguments.createMap();
          newItem.merge(itemOptions);
          newItem.putString("fullFilePath", path);
          newItem.putDouble("fileSize", imageFile.length());
          newItem.putString("fileName", fileName);
          callback.nextCallback(newItem, index);
        } else {
          File myFile = FileUtils.copyFromUri(uri, reactContext,
              new File(outputPath),
              fileName);

          WritableMap newItem = Arguments.createMap();
          newItem.merge(itemOptions);
          newItem.putString("fullFilePath", Uri.fromFile(myFile).toString());
          newItem.putDouble("fileSize", myFile.length());
          newItem.putString("fileName", fileName);
          callback.nextCallback(newItem, index);
        }
      } else {
        ImageRequest imageRequest = ImageRequestBuilder
            .newBuilderWithSource(uri)
            .build();
        DataSource<CloseableReference<CloseableImage>>
            dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);

        // The caller-thread executor runs the subscriber on whichever thread delivers the Fresco
        // result.
        Executor executor = CallerThreadExecutor.getInstance();

        if (resize) {
          // Resized images are bounded by maxWidth and maxHeight; the other branch re-encodes
          // HEIC/HEIF at the image's own width and height.
          dataSource.subscribe(new NixBitmapDataSubscriber(callback, itemOptions, index, imageFile, fileName, quality, outputPath, maxWidth, maxHeight, mFirebaseAnalytics),
              executor);
        } else {
          dataSource.subscribe(new NixBitmapDataSubscriber(callback, itemOptions, index, imageFile, fileName, quality, outputPath, width, height, mFirebaseAnalytics),
              executor);
        }
      }
    } else {
      // A URI that resolves to no existing file is reported with both the original and resolved
      // paths.
      callback.errorCallback(path, index, new Error("mediaPath: " + path + ", realPath: " + realPath + " not found"));

    }
  }
}
