/*
 * Copies a fixed list of EXIF tags (capture times, camera and exposure settings, orientation,
 * authorship and GPS) from metadata that is already open into an image file on disk. The caller
 * supplies the source ExifInterface. copyExif opens the target by path, sets each listed tag that
 * the source has, and writes the result in one save.
 */
package com.syvanex.reactlibrary.imagepicker.utils;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Helpers for writing resized images.
 */
public class ImageResizer {

  /** The tags carried over to a resized copy; its own size tags are left to the new file. */
  private static final String[] EXIF_TAGS = {
      ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
      ExifInterface.TAG_OFFSET_TIME, ExifInterface.TAG_OFFSET_TIME_ORIGINAL, ExifInterface.TAG_SUBSEC_TIME,
      ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_SOFTWARE, ExifInterface.TAG_ORIENTATION,
      ExifInterface.TAG_IMAGE_DESCRIPTION, ExifInterface.TAG_ARTIST, ExifInterface.TAG_COPYRIGHT,
      ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
      ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM, ExifInterface.TAG_FLASH,
      ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_EXPOSURE_BIAS_VALUE, ExifInterface.TAG_METERING_MODE,
      ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
      ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
      ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD
  };

  /**
   * Writes the source's tags into the image file at imagePath.
   */
  public static void copyExif(ExifInterface source, String imagePath) throws IOException {
    // Opening by path reads the target's current metadata, so tags outside the list keep whatever
    // the target file already holds.
    ExifInterface target = new ExifInterface(imagePath);
    for (String tag : EXIF_TAGS) {
      String value = source.getAttribute(tag);
      // Tags the source lacks are skipped, not cleared, so the target keeps its own value for
      // those tags.
      if (value != null) {
        target.setAttribute(tag, value);
      }
    }
    // setAttribute only changes the in-memory copy, so nothing reaches the file until this call.
    target.saveAttributes();
  }
}
