package com.syvanex.reactlibrary.imagepicker.utils;

import android.webkit.MimeTypeMap;

/**
 * MIME types from file names.
 */
public class MimeUtils {

  /**
   * The type for the name's extension, or "application/octet-stream" when it has none or an
   * unknown one.
   */
  public static String getMimeType(String fileName) {
    String type = null;
    // The last dot counts, so "a.b.JPG" gives "JPG". A null name, or one with no dot, falls
    // through to the default.
    int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
    if (dot >= 0) {
      // Lower-cased because the map's keys are lower case: "JPG" becomes "jpg", then "image/jpeg".
      type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
    }
    return type != null ? type : "application/octet-stream";
  }
}
