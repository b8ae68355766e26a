/*
 * Receives the HTTP reply to an upload-data request and turns it into upload instructions passed
 * to subclass hooks. A successful body's "data" object either goes whole to
 * onUploadDataCallbackSuccess or, when it holds a "keys" array, is split into three flattened
 * entries: a preview image, a thumbnail and the video itself. Network failures, non-success status
 * codes, JSON errors and URI syntax errors end in onUploadDataCallbackFailed. Subclasses supply
 * all three hooks.
 */
package com.syvanex.reactlibrary.nixplaycore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URISyntaxException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

abstract class UploadDataCallback implements Callback {

    /**
     * Held weakly so a pending request does not keep the module alive; get() returns null once the
     * module has been collected.
     */
    WeakReference<RNNixplayCoreModule> module;
    private String filePath;

    public UploadDataCallback(RNNixplayCoreModule module, String filePath) {
        this.module = new WeakReference<>(module);
        this.filePath = filePath;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The transport's IOException is passed through as the failure cause.
        onUploadDataCallbackFailed(e);
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        if (response.isSuccessful()) {
            try {

                // Reads the whole body once; a body without a "data" object throws JSONException,
                // which is caught below.
                JSONObject uploadData = new JSONObject(response.body().string()).getJSONObject("data");
                // A "keys" array marks a video upload that needs three separate uploads.
                if (uploadData.has("keys")) {
                    // Key index 1 is the preview and index 2 the thumbnail, with the video at
                    // index 0 sent last with canPlay true. For example, "/x/clip.mp4" gives
                    // "/x/clip-preview.jpg"; replace swaps every ".mp4", and a path without it is
                    // left unchanged.
                    onVideoUploadDataCallbackSuccess(parseJSONObject(uploadData, 1), filePath.replace(".mp4", "-preview.jpg"), false);
                    onVideoUploadDataCallbackSuccess(parseJSONObject(uploadData, 2), filePath.replace(".mp4", "-thumbnail.jpg"), false);
                    onVideoUploadDataCallbackSuccess(parseJSONObject(uploadData, 0), filePath, true);
                } else {
                    onUploadDataCallbackSuccess(uploadData, filePath);
                }

            } catch (JSONException e) {
                onUploadDataCallbackFailed(e);
            } catch (URISyntaxException e) {
                onUploadDataCallbackFailed(e);
            }
        } else {
            // The body is never read on this path, so it is closed here, and the hook gets a null
            // error.
            response.close();
            onUploadDataCallbackFailed(null);
        }
    }

    /**
     * Joins the per-file fields of keys[index] with the shared credentials and upload target from
     * the outer object; a missing field or an index past the array throws JSONException.
     */
    private JSONObject parseJSONObject(JSONObject rawObject, int index) throws JSONException {
        JSONObject originObject = rawObject.getJSONArray("keys").getJSONObject(index);
        JSONObject object = new JSONObject();
        object.put("key", originObject.getString("key"));
        object.put("fileType", originObject.getString("fileType"));

        object.put("Policy", originObject.getString("Policy"));
        object.put("Signature", originObject.getString("Signature"));

        object.put("AWSAccessKeyId", rawObject.getString("AWSAccessKeyId"));
        object.put("acl", rawObject.getString("acl"));

        object.put("userUploadId", rawObject.getString("userUploadId"));
        object.put("s3UploadUrl", rawObject.getString("s3UploadUrl"));
        return object;

    }


    protected abstract void onUploadDataCallbackSuccess(JSONObject uploadData, String filePath) throws MalformedURLException, FileNotFoundException, JSONException, URISyntaxException;

    /**
     * canPlay is true only for the video file's own entry.
     */
    protected abstract void onVideoUploadDataCallbackSuccess(JSONObject uploadData, String filePath, boolean canPlay) throws MalformedURLException, FileNotFoundException, JSONException, URISyntaxException;

    /**
     * error is null when the server answered with a non-success status.
     */
    protected abstract void onUploadDataCallbackFailed(Exception error);
}
