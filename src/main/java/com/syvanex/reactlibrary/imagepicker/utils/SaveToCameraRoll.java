/*
 * Runs on a background thread and settles a React Native promise with the outcome. doInBackground
 * reads the source's name and MIME type and opens its stream. It then inserts a pending MediaStore
 * row under Pictures or Movies, streams the bytes into that row, clears the pending flag and
 * resolves with the row's URI. Any failure after the row exists deletes the row before rejecting.
 */
package com.syvanex.reactlibrary.imagepicker.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.syvanex.reactlibrary.imagepicker.RNSyvanexImagepickerModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a photo or video into the device's media library in the background and resolves with
 * its new content URI.
 */
public class SaveToCameraRoll extends AsyncTask<Void, Void, Void> {

  private final ReactContext context;
  private final Uri uri;
  private final Promise promise;

  public SaveToCameraRoll(ReactContext context, Uri uri, Promise promise) {
    this.context = context;
    this.uri = uri;
    this.promise = promise;
  }

  @Override
  protected Void doInBackground(Void... voids) {
    ContentResolver resolver = context.getContentResolver();
    String fileName = FileUtils.getFileName(context, uri);
    String mimeType = FileUtils.getMimeType(context, uri);
    // Any MIME type starting with "video" goes to the video collection and the Movies folder;
    // every other type is stored as an image.
    boolean isVideo = mimeType.startsWith("video");

    InputStream in;
    try {
      in = resolver.openInputStream(uri);
    } catch (IOException | SecurityException e) {
      in = null;
    }
    // openInputStream can return null as well as throw, and both cases reject here before any
    // media row is created.
    if (in == null) {
      promise.reject(RNSyvanexImagepickerModule.ERROR_UNABLE_TO_LOAD, "Could not open " + uri);
      return null;
    }

    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
    values.put(MediaStore.MediaColumns.RELATIVE_PATH,
        isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
    // IS_PENDING set to 1 keeps the new entry hidden from other apps while its bytes are still
    // being written.
    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
    Uri collection = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    Uri saved = null;
    // Try-with-resources closes the source stream on the success path and on both failure paths.
    try (InputStream source = in) {
      saved = resolver.insert(collection, values);
      if (saved == null) {
        throw new IOException("The media library refused " + fileName);
      }
      try (OutputStream out = resolver.openOutputStream(saved)) {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = source.read(buffer)) != -1) {
          out.write(buffer, 0, read);
        }
      }
      ContentValues done = new ContentValues();
      done.put(MediaStore.MediaColumns.IS_PENDING, 0);
      // The entry is published only after the copy loop and the output stream have finished.
      resolver.update(saved, done, null, null);
      promise.resolve(saved.toString());
    } catch (IOException | RuntimeException e) {
      // saved is still null when insert threw, so there is no row to remove in that case.
      if (saved != null) {
        resolver.delete(saved, null, null);
      }
      promise.reject(RNSyvanexImagepickerModule.ERROR_UNABLE_TO_SAVE, e.getMessage());
    }
    return null;
  }
}
