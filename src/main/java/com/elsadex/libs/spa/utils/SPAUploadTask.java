/*
 * Runs one image upload off the main thread and reports the outcome to an SPAUploadTaskListener.
 * The constructor marks an image that has not started as IN_PROGRESS. doInBackground skips
 * disabled, finished or invalid images, uses a URL image without an authorization header as it is,
 * asks the /urls endpoint to resolve a URL image that has one, and otherwise sends the local file
 * as the "file" part. Every path records its outcome on the shared FFImage in imageUploadStatus,
 * imageUploadStatusCode and the SPA URL. onPostExecute reads that status back on the main thread
 * to pick the listener callback, and caught exceptions are also added to the shared SPALogQueue.
 */
package com.elsadex.libs.spa.utils;

import static com.elsadex.libs.spa.models.FFImageUploadStatus.FAILED;
import static com.elsadex.libs.spa.models.FFImageUploadStatus.FINISHED;
import static com.elsadex.libs.spa.models.FFImageUploadStatus.IN_PROGRESS;
import static com.elsadex.libs.spa.models.FFImageUploadStatus.SKIPPED;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.SPALogQueue;
import com.elsadex.libs.spa.handlers.FujifilmFileUploadHandler;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFImageType;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class uploads one image (represented by a mImage instance) to the SPA. It also
 * gets the status code which the upload returned, and keeps it in the mImage as an
 * attribute. Also, it gets the SPA Url, which is keeped in the image instance.
 */
public class SPAUploadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Receives the result in onPostExecute unless the task was cancelled.
     */
    private final SPAUploadTaskListener mListener;
    private final FFImage mImage;
    /**
     * Sent in the Authorization header of both kinds of request.
     */
    private final String mApikey;
    /**
     * This is the base endpoint: file uploads post to it directly, and URL images go to this value
     * plus "/urls".
     */
    private final String mRequestUrl;
    /**
     * Used only to reach the app's files directory when the EXIF orientation is reset.
     */
    private final Context mContext;
    /**
     * Caught exceptions add a SPALogRequest here; HTTP failures passed to onFailure are only
     * written to Logcat.
     */
    private final SPALogQueue logQueue;

    public SPAUploadTask(
            String mApikey,
            String mRequestUrl,
            FFImage image,
            SPAUploadTaskListener listener,
            Context context,
            SPALogQueue logQueue) {
        this.mListener = listener;
        this.mImage = image;
        this.mApikey = mApikey;
        this.mRequestUrl = mRequestUrl;
        this.mContext = context;
        this.logQueue = logQueue;
        // Set initial value
        if (image.imageUploadStatus == FFImageUploadStatus.NOT_STARTED) {
            // Only NOT_STARTED is changed, so an image that has already FINISHED keeps that
            // status, and doInBackground returns early for it.
            image.imageUploadStatus = IN_PROGRESS;
        }
    }

    /**
     * Resolves a URL image that needs authorization: the image URL and its authorization header go
     * to the /urls endpoint, and the returned ResourceLocation becomes the SPA URL. Every failure
     * path sets the status to FAILED.
     */
    private void getSpaUrlForImageWithAuthHeader() {
        final URL imageUrl = mImage.url;
        final String bearerToken = mImage.getAuthorizationHeader();
        try {
            FujifilmFileUrlUpload fujiUpload = new FujifilmFileUrlUpload(mRequestUrl + "/urls", logQueue);
            fujiUpload.addHeader("Authorization","APIKey=" + mApikey);
            fujiUpload.sendUrlData(imageUrl.toString(), bearerToken);

            fujiUpload.finish(new FujifilmFileUploadHandler() {
                @Override
                public void onSuccess(String response, int statusCode) {
                    try {
                        mImage.imageUploadStatusCode = statusCode;
                        // The /urls endpoint returns an array of results; the first entry describes the image.
                        // Width and height are optional, so a failure to read them does not fail the upload.
                        JSONArray jResponse = new JSONArray(response);
                        // An empty array makes getJSONObject(0) throw, and a missing
                        // ResourceLocation makes get throw; both end in the outer catch with
                        // FAILED.
                        JSONObject image = jResponse.getJSONObject(0);
                        final String resourceLocation = image.get("ResourceLocation").toString();

                        try {
                            Object imageWidth = image.get("ImageWidth");
                            Object imageHeight = image.get("ImageHeight");
                            if (imageWidth != null && imageHeight != null) {
                                // Values that don't parse as whole numbers, such as "12.5", land
                                // in the catch below, and the upload still finishes.
                                long width = Long.parseLong(imageWidth.toString());
                                long height = Long.parseLong(imageHeight.toString());
                                // Zero or negative sizes are ignored, so the image keeps the size
                                // it had.
                                if (width > 0 && height > 0) {
                                    mImage.setImageWidth(width);
                                    mImage.setImageHeight(height);
                                }
                            }
                        } catch(Exception e2) {
                            Log.w("fujifilm.spa.sdk","Failed to parse image width/height from FileUrlUpload response: " + e2.getMessage());
                        }

                        mImage.setmSPAUrl(resourceLocation);
                        mImage.imageUploadStatus = FFImageUploadStatus.FINISHED;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mImage.imageUploadStatus = FFImageUploadStatus.FAILED;
                        logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
                    }
                }

                @Override
                public void onFailure(String response, int statusCode) {
                    Log.e("fujifilm.spa.sdk", statusCode + " " + response);
                    mImage.imageUploadStatusCode = statusCode;
                    mImage.imageUploadStatus = FFImageUploadStatus.FAILED;
                }
            });
        } catch (SocketTimeoutException | SocketException | SSLException | UnknownHostException te) {
            Log.e("fujifilm.spa.sdk", "Failed upload with timeout exception", te);
            mImage.imageUploadStatus = FFImageUploadStatus.FAILED;
            // Socket, SSL and unknown-host failures get code 408 (HTTP_CLIENT_TIMEOUT), while the
            // exceptions caught below leave the status code as it was.
            mImage.imageUploadStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            logQueue.addLog(new SPALogRequest("Error", Arrays.toString(te.getStackTrace()), te.getMessage(), 0, "SPAUploadTask"));
        } catch (IOException | JSONException | KeyManagementException | NoSuchAlgorithmException e) {
            Log.e("fujifilm.spa.sdk","Failed upload with an exception",e);
            mImage.imageUploadStatus = FFImageUploadStatus.FAILED;
            logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The checks run in this order: a disabled image is SKIPPED even if it already finished, a
        // FINISHED image is left untouched, and only then is validity checked.
        if (!mImage.isEnabled) {
            mImage.imageUploadStatus = SKIPPED;
            return null;
        } else if (mImage.imageUploadStatus == FINISHED) {
            return null;
        } else if (!mImage.getIsValid()) {
            mImage.imageUploadStatus = FAILED;
            return null;
        }

        if (mImage.getImageType() == FFImageType.URL) {
            // Without an authorization header, the image URL itself becomes the SPA URL and no
            // request is sent.
            if (mImage.getAuthorizationHeader() == null) {
                mImage.imageUploadStatus = FFImageUploadStatus.FINISHED;
                mImage.setmSPAUrl(mImage.url.toString());
                return null;
            } else {
                getSpaUrlForImageWithAuthHeader();
                return null;
            }
         } else {
            // The status is set again here because the constructor only changes NOT_STARTED, so an
            // image that arrives as FAILED or with any other status also starts as IN_PROGRESS.
            mImage.imageUploadStatus = IN_PROGRESS;

            FujifilmFileUpload fujiupload;
            try {
                fujiupload = new FujifilmFileUpload(mRequestUrl, logQueue);

                fujiupload.addHeader("Authorization","ApiKey=" + mApikey);
            } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
                // A failure to set up the connection ends the task before the file is touched, and
                // no status code is recorded.
                mImage.imageUploadStatus = FAILED;
                logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
                e.printStackTrace();
                return null;
            }

            try {
                File file = new File(mImage.path);
                // A non-zero orientation sends a copy whose EXIF tag is reset to normal, with the
                // pixels unchanged; if the copy can't be made, the original file is sent.
                if(mImage.getOrientation() != 0) {
                    file = SPAHelper.FileByResettingExifOrientation(file, mContext);
                }

                fujiupload.addFilePart("file", file);

                fujiupload.finish(new FujifilmFileUploadHandler() {
                    @Override
                    public void onSuccess(String response, int statusCode) {
                        try {
                            // The status code is stored before parsing, so it is kept even when
                            // the body is not valid JSON.
                            mImage.imageUploadStatusCode = statusCode;
                            JSONObject jResponse = new JSONObject(response);
                            // A successful response without ResourceLocation marks the upload FAILED.
                            if (jResponse.has("ResourceLocation")) {
                                mImage.imageUploadStatus = FINISHED;
                                String resourceLocation = jResponse.getString("ResourceLocation");
                                mImage.setmSPAUrl(resourceLocation);
                            } else {
                                mImage.imageUploadStatus = FAILED;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mImage.imageUploadStatus = FAILED;
                            logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
                        }
                    }
                    @Override
                    public void onFailure(String response, int statusCode) {
                        Log.e("fujifilm.spa.sdk", String.format("Upload failed with statusCode: %s and errorResponse: %s", statusCode, response));
                        mImage.imageUploadStatusCode = statusCode;
                        mImage.imageUploadStatus = FAILED;
                    }
                });
            } catch (SocketTimeoutException | SocketException | SSLException | UnknownHostException te) {
                Log.e("fujifilm.spa.sdk", "Failed upload with timeout exception", te);
                mImage.imageUploadStatus = FAILED;
                mImage.imageUploadStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                logQueue.addLog(new SPALogRequest("Error", Arrays.toString(te.getStackTrace()), te.getMessage(), 0, "SPAUploadTask"));
            } catch (IOException e) {
                // Other I/O errors set FAILED but keep the previous status code, unlike the 408
                // set just above.
                Log.e("fujifilm.spa.sdk","Failed upload with an unknown exception",e);
                mImage.imageUploadStatus = FAILED;
                logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // A cancelled task calls neither listener method.
        if (!isCancelled()) {
            // SKIPPED counts as success, and IN_PROGRESS or any other status left at this point
            // calls neither method.
            if (mImage.imageUploadStatus == FINISHED || mImage.imageUploadStatus == SKIPPED) {
                mListener.onSuccessUploadingImage(mImage);
            } else if (mImage.imageUploadStatus == FAILED) {
                mListener.onErrorUploadingImage(mImage);
            }
        }
    }

}
