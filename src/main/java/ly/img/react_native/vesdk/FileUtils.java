package ly.img.react_native.vesdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

public class FileUtils {

  /**
   * Prefers the display name from the content provider and falls back to the last path segment.
   * May return null when the URI has no path.
   */
  public static String getFileName(Context context, Uri uri) {
    String result = null;
    // A null scheme throws NullPointerException here.
    if (uri.getScheme().equals("content")) {
      Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
      try {
        if (cursor != null && cursor.moveToFirst()) {
          result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    if (result == null) {
      result = uri.getPath();
      // With no '/', lastIndexOf gives -1 and the whole path is kept; with "/a/b.jpg" the cut is
      // 2, giving "b.jpg".
      int cut = result != null ? result.lastIndexOf('/') : 0;
      if (cut != -1 && result != null) {
        result = result.substring(cut + 1);
      }
    }
    return result;
  }

  /**
   * Returns the MIME type of the data specified by the given URI string by asking the {@link android.content.ContentResolver} and falling back to the {@link MimeTypeMap}.
   *
   * @param uri A URI to determine the extension of.
   * @return The MIME type or null
   */
  public static String getMimeType(Context context, Uri uri) {
    String mimeType;
    if (uri.getScheme().equals("content")) {
      mimeType = context.getContentResolver().getType(uri);
    } else {
      // File extensions are matched in lower case, so "IMG.JPG" resolves like "img.jpg".
      String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
      mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
    return mimeType;
  }
}
