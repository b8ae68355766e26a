/*
 * Receives a decoded bitmap from the Fresco image pipeline, scales it to a bounding box, writes it
 * as a JPEG into the JVM temp directory with EXIF carried over from the source file, and reports
 * the outcome through a weakly held picker callback. Progress and failure events are forwarded
 * with the source file's absolute path and the item index. On success the callback first gets the
 * item's options merged with the new file's URI, size and name, then a final progress of 1.0.
 */
package com.syvanex.reactlibrary.imagepicker.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.exifinterface.media.ExifInterface;

import com.syvanex.reactlibrary.imagepicker.interfaces.RNSyvanexImagepickerCallback;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.UUID;

import org.json.JSONException;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class NixBitmapDataSubscriber extends BaseBitmapDataSubscriber {
    /**
     * Held weakly so a pending image request does not keep the callback's owner alive; every use
     * re-reads get() and skips the call once the referent has been cleared.
     */
    private WeakReference<RNSyvanexImagepickerCallback> callback;
    private ReadableMap itemOption;
    private Integer index;
    /**
     * fileName may be null; onNewResultImpl rewrites it to a .jpg name when it holds a HEIC or
     * HEIF extension, and the rewritten value is what the result map reports.
     */
    private File imageFile; private String fileName;
    private String outputPath;
    private int quality;
    private Integer maxWidth;
    private Integer maxHeight;
    private FirebaseAnalytics mFirebaseAnalytics;

    public NixBitmapDataSubscriber(
        RNSyvanexImagepickerCallback callback,
        ReadableMap itemOption,
        Integer index,
        File imageFile, @Nullable String fileName,
        int quality,
        @Nullable String outputPath,
        int maxWidth, int maxHeight,
        FirebaseAnalytics firebaseAnalytics
    ) {
        this.callback = new WeakReference<RNSyvanexImagepickerCallback>(callback);
        this.index = index;
        this.imageFile = imageFile;
        this.itemOption = itemOption;
        this.outputPath = outputPath;
        this.quality = quality;
        this.fileName = fileName;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.mFirebaseAnalytics = firebaseAnalytics;
    }

    @Override
    public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource){
        super.onProgressUpdate(dataSource);
        if (callback.get() != null) {
            callback.get().progressCallback(imageFile.getAbsolutePath(),index, dataSource.getProgress());
        }
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        if (callback.get() != null) {
            callback.get().errorCallback(imageFile.getAbsolutePath(), index, dataSource.getFailureCause());
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
        // Stays empty only on paths that return early through the catch blocks below.
        String outputFile = "";


        // Optional map of tag name to string value sent with the item; each entry overrides the
        // tag read from the source file.
        ReadableMap exifData = itemOption.getMap("exifData");
        ExifInterface exifInterface = null;

        try {
            // A null name skips this and gets the UUID fallback further down.
            if (fileName != null && (fileName.toLowerCase().endsWith("jpg") || fileName.toLowerCase().endsWith("jpeg"))) {
                // For JPEG names the orientation tag is forced to normal, so the EXIF copied onto
                // the written bitmap carries no rotation.
                exifInterface = new ExifInterface(imageFile.getAbsolutePath());
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            }
            // Other names, such as HEIC or PNG, still read the source file's tags but keep its
            // original orientation.
            if (exifInterface == null) {
                exifInterface = new ExifInterface(imageFile.getAbsolutePath());
            }


            if (exifData != null) {
                ReadableMapKeySetIterator iterator = exifData.keySetIterator();

                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    exifInterface.setAttribute(key, exifData.getString(key));
                }
            }

        } catch (IOException e) {
            // If the source cannot be read, exifInterface stays null, and the bitmap is then
            // stored without EXIF rather than failing.
            e.printStackTrace();
        }

        try {
            // Example: a null name yields 32 hex digits plus .jpg, since the UUID's dashes are
            // stripped.
            String outputFileName = this.fileName != null ? this.fileName : UUID.randomUUID().toString().replace("-", "") + ".jpg";
            if (this.fileName != null && (this.fileName.toLowerCase().contains(".heic") || this.fileName.toLowerCase().contains(".heif"))) {
                // This local index shadows the item index field only inside this block. Example:
                // photo.HEIC has the extension .HEIC from the last dot, and replace turns every
                // occurrence of it into .jpg, giving photo.jpg.
                int index = this.fileName.lastIndexOf(".");
                if (index != -1) {
                    String oldExt = this.fileName.substring(index);
                    outputFileName = this.fileName.replace(oldExt, ".jpg");
                    this.fileName = outputFileName;
                }
            }
            // Resizing runs before either store, so both paths write the scaled bitmap.
            bitmap = resizeBitmap(bitmap, this.maxWidth, this.maxHeight);
            if (exifInterface != null) {
                outputFile = storeBitmapWithExif(bitmap, outputFileName, exifInterface, this.quality, this.outputPath);
            } else {
                outputFile = storeBitmap(bitmap, outputFileName, this.quality, this.outputPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback.get() != null) {
                callback.get().errorCallback(imageFile.getAbsolutePath(), index, e);
            }
            return;
        } catch (IOException e) {
            e.printStackTrace();
            if (callback.get() != null) {
                callback.get().errorCallback(imageFile.getAbsolutePath(), index, e);
            }
            return;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            if (callback.get() != null) {
                callback.get().errorCallback(imageFile.getAbsolutePath(), index, e);
            }
            return;
        }

        File resizedImage = new File(outputFile);
        WritableMap result = Arguments.createMap();
        // The item's original options are copied first, so the keys put below overwrite any
        // entries with the same name.
        result.merge(itemOption);
        result.putString("fullFilePath", Uri.fromFile(resizedImage).toString());
        // Size in bytes of the written file, not of the source.
        result.putDouble("fileSize", resizedImage.length());
        // Null when no name was supplied, because the UUID name is kept only in the local
        // variable.
        result.putString("fileName", this.fileName);

        // Decimal 12 MB threshold, checked against the compressed output.
        if (resizedImage.length() > (12 * 1000000)) {
            mFirebaseAnalytics.logEvent("photo_exceed_12mb", null);
        }


        // The result is delivered before the final 1.0 progress; each call is guarded separately
        // because the referent can be cleared between them.
        if (callback.get() != null) {
            callback.get().nextCallback(result, index);
        }
        if (callback.get() != null) {
            callback.get().progressCallback(imageFile.getAbsolutePath(), index, 1.0F);
        }
    }

    /**
     * Writes the JPEG first, then hands its path to ImageResizer.copyExif along with the tags read
     * from the source.
     */
    private static String storeBitmapWithExif(Bitmap bitmap, String filename, ExifInterface exifInterface, int quality, String destinationPath) throws JSONException, IOException, URISyntaxException {
        String imagePath = storeBitmap(bitmap, filename, quality, destinationPath);

        // Copy old exif
        ImageResizer.copyExif(exifInterface, imagePath);

        return imagePath;
    }

    /**
     * Writes to the JVM temp directory under the given name, overwriting any file with that name.
     * A false return from compress becomes an IOException; any failure is logged and rethrown,
     * while a failure to close the stream is only logged.
     */
    private static String storeBitmap(Bitmap bitmap, String filename, int quality, @Nullable String destinationPath) throws JSONException, IOException, URISyntaxException {
        String tempDirectory = System.getProperty("java.io.tmpdir");
        String imagePath = tempDirectory + "/" + filename;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imagePath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("Could not write " + imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return imagePath;
    }

    /**
     * A landscape image gets width maxWidth; portrait or square gets height maxHeight; the other
     * side follows the aspect ratio, and smaller images are enlarged too. Example: 4000x3000 with
     * maxWidth 1000 gives aspect 1.333 and height (int)(1000/1.333) = 750, so both scales are
     * 0.25.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // calculate aspect ratio
        float aspectRatio = (float) width / (float) height;

        // calculate new dimensions
        int newWidth, newHeight;
        if (width > height) {
            newHeight = (int) (maxWidth / aspectRatio);
            newWidth = maxWidth;
        } else {
            newWidth = (int) (maxHeight * aspectRatio);
            newHeight = maxHeight;
        }

        float scaleX = newWidth / (float) width;
        float scaleY = newHeight / (float) height;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        // Scaling is applied through the matrix; filtering is off, so pixels are sampled without
        // bilinear smoothing.
        matrix.postScale(scaleX, scaleY);

        // Create a bitmap with the new dimensions
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }
}
