/*
 * Gives a display file name and a MIME type for a Uri. For content Uris both come from the
 * ContentResolver; for other Uris they come from the path or the extension.
 */
package ly.img.react_native.pesdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public class FileUtils {
    /**
     * Returns the provider's display name when it has one, otherwise the last path segment, or
     * null when the Uri has no path.
     */
    public static String getFileName(
            Context context,
            Uri uri
    ) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor != null) {
                try {
                    // getColumnIndex returns -1 if the provider has no _display_name column; the
                    // path fallback below then gives the name.
                    int column = cursor.getColumnIndex("_display_name");
                    if (cursor.moveToFirst() && column >= 0) {
                        result = cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Fallback for non-content Uris and for providers that gave no name; e.g. path
        // "/a/b/photo.jpg" has its last '/' at 4, so the result is "photo.jpg".
        if (result == null) {
            result = uri.getPath();
            int cut = -1;
            if (result != null) {
                cut = result.lastIndexOf('/');
            }
            // With no '/' in the path, cut stays -1 and the whole path is returned.
            if (cut != -1 && result != null) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Content Uris ask the provider for the type; others map the file extension through
     * MimeTypeMap.
     */
    public static String getMimeType(
            Context context,
            Uri uri
    ) {
        String result;
        if (uri.getScheme().equals("content")) {
            result = context.getContentResolver().getType(uri);
        } else {
            // The extension is read from the whole Uri string and lowercased before lookup, so
            // "IMG.JPG" is looked up as "jpg".
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return result;
    }
}
