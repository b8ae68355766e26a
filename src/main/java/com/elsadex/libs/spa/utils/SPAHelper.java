/*
 * Static helpers for image handling and device checks: encoding a bitmap as a base64 data URI,
 * choosing thumbnails, decoding down-sampled bitmaps, reading and clearing EXIF orientation,
 * formatting byte sizes, and checking connectivity, location settings and screen density. The
 * methods keep no state and can be called in any order. DecodeSampledBitmapFromPath reads the
 * image size first and passes it to CalculateInSampleSize before the real decode.
 * FileByResettingExifOrientation copies the file with CopyFile before editing the copy's EXIF tag,
 * and GetThumbnailBitmap picks its thumbnail size from GetScreenDensity.
 */
package com.elsadex.libs.spa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * This is a helper class to handle some services.
 */
public class SPAHelper {

    /**
     * Encodes at full quality; the two-argument overload describes what happens to the bitmap.
     */
    public static String EncodeToBase64(Bitmap image) {
        return EncodeToBase64(image, 100);
    }

    /**
     * quality goes to Bitmap.compress, which takes values from 0 to 100 and ignores the value for
     * PNG. The bitmap is recycled before returning, so the caller must not draw or reuse it after
     * this call.
     */
    public static String EncodeToBase64(Bitmap image, int quality) {
        Log.d("fujifilm.spa.sdk", "EncodeToBase64");

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // An empty JPEG result triggers a second attempt as PNG on the same stream; because
        // nothing was written on the first attempt, the stream is still empty.
        if (byteArray.length == 0) {
            image.compress(Bitmap.CompressFormat.PNG, quality, byteArrayOutputStream);
            byteArray = byteArrayOutputStream.toByteArray();
        }

        if (image != null) {
            image.recycle();
        }

        // NO_WRAP keeps the base64 text on one line, as a data URI requires.
        return "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    public static Bitmap GetThumbnailBitmap(long contentID, Context context) {
        Log.d("fujifilm.spa.sdk", "GetThumbnailBitmap");

        // DENSITY_MEDIUM is 160 dpi: denser screens get the larger MINI_KIND thumbnail, and all
        // others get MICRO_KIND.
        int thumbnailKind = GetScreenDensity(context) > DisplayMetrics.DENSITY_MEDIUM ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND;
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), contentID, thumbnailKind, null);
    }

    public static Boolean IsImageFile(String path) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, only the header is read and no bitmap is built; the size
        // lands in boundsOptions, and BitmapFactory sets it to -1 when the file can't be decoded.
        BitmapFactory.decodeFile(path, boundsOptions);

        Boolean isImage = boundsOptions.outWidth != -1 || boundsOptions.outHeight != -1;
        Log.d("fujifilm.spa.sdk", String.format("IsImageFile: %s\t %d x %d\tmimeType: %s", isImage, boundsOptions.outWidth, boundsOptions.outHeight, boundsOptions.outMimeType));
        return isImage;
    }

    public static String GetMimeTypeFromUri(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // getFileExtensionFromUrl gives an empty string when the URI has no extension, and the
        // lookup then finds no type and returns null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private static int CalculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Example: a 4000 x 3000 image with a 1000 x 750 request gives halves of 2000 and 1500.
        // Since 2000/1 > 1000 and 1500/1 > 750, the value doubles to 2. Then 1500/2 = 750 is not
        // above 750, so 2 is returned and the image decodes at 2000 x 1500.
        int inSampleSize = 1;

        // An image that is no larger than the request on both sides keeps 1. If only one side is
        // larger, the loop can still stop at once: an image 500 wide and 2000 high with a 1000 x
        // 1000 request gives 1, because half the width, 250, is not above 1000.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested heigh and width.
            while ((halfHeight / inSampleSize > reqHeight) && (halfWidth / inSampleSize > reqWidth)) {
                // Doubling keeps the value a power of two, which is the form BitmapFactory uses
                // for inSampleSize.
                inSampleSize *= 2;
            }
        }
        Log.d("fujifilm.spa.sdk", "CalculateInSampleSize:" + inSampleSize);
        return inSampleSize;
    }

    public static String FormatToReadableFileSize(long size){
        // Zero and negative sizes return a bare "0" with no unit.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        // The unit index is the whole number of 1024 steps in size. For 1536,
        // log10(1536)/log10(1024) is about 1.06, giving index 1, and 1536/1024 = 1.5 prints as
        // "1.5 kB"; 1023 gives index 0. The pattern keeps at most one decimal and uses the default
        // locale's separators.
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Decodes twice: the first pass only fills options with the image size, and the second decodes
     * with the computed inSampleSize. The result is therefore the image divided by that factor,
     * not exactly reqWidth x reqHeight.
     */
    public static Bitmap DecodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        Log.d("fujifilm.spa.sdk", "DecodeSampledBitmapFromPath");

        final BitmapFactory.Options options = new BitmapFactory.Options();

        // Here we will first decode the file as Raw
        // by settings inJustDecodeBounds to true
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize from original dimensions
        options.inSampleSize = CalculateInSampleSize(options, reqWidth, reqHeight);

        // Set option -  file can be decoded to a bitmap
        options.inJustDecodeBounds = false;
        options.inDither = false;
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha, which
        // halves the bitmap's memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns 0 both for unrotated images and when the file can't be read, because the IOException
     * is caught and ignored; a missing tag defaults to ORIENTATION_NORMAL, which also maps to 0.
     */
    public static int GetExifOrientationInDegrees(String path) {
        int previewOrientation = 0;
        try {
            previewOrientation = ConvertExifOrientationToDegrees(new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {}
        return previewOrientation;
    }

    /**
     * Only the EXIF tag is set to normal; the pixel data is copied unchanged. The copy goes into
     * the app's files directory as the original name plus "_temp.jpg", replacing any earlier copy
     * with that name. If any IOException occurs, the original file is returned instead.
     */
    public static File FileByResettingExifOrientation(File original, Context context) {
        try {
            File file = new File(context.getFilesDir(), original.getName() + "_temp.jpg");
            CopyFile(original, file);

            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            exif.saveAttributes();

            return file;
        } catch (IOException e) { }
        return original;
    }

    /**
     * Both streams are closed, also when copying throws.
     */
    private static void CopyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // read returns -1 at end of stream, which ends the loop; the file is copied in
            // 1024-byte chunks.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    public static boolean IsConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which yields false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean IsLocationEnabled(Context context) {
        // LOCATION_MODE exists from API 19 (KitKat) on. Older releases are judged by the list of
        // allowed providers, where an empty or null list means location is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This stays 0, which equals LOCATION_MODE_OFF, when the setting is missing, so a
            // missing setting counts as disabled.
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public static int GetScreenDensity(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // densityDpi is in dots per inch and is compared with DisplayMetrics constants such as
        // DENSITY_MEDIUM in GetThumbnailBitmap.
        return displayMetrics.densityDpi;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public static int ConvertExifOrientationToDegrees(int exifOrientation) {
        // Only the three pure rotations map to degrees; normal, undefined, mirrored and transposed
        // orientations all give 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
