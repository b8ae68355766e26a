/*
 * Connects React Native to a background multipart uploader that sends local files to S3, using
 * signed form fields that the NixApi client fetches per file. startUpload validates the settings
 * and asks the API for a receiver token. Once that arrives, it requests one upload token per
 * image, and each answer becomes an upload request through addUploadTask. The uploader then calls
 * back into onProgress, onError, onCompleted and onCancelled. These share three maps keyed by
 * upload id (tracked pending tasks, tracked finished tasks, and the file path of every started
 * task) and turn their changes into JavaScript events. When the tracked map empties, the batch is
 * reported finished, the maps are cleared and the app's external files directory is deleted.
 */
package com.syvanex.reactlibrary.nixplaycore;

import android.content.Context;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import com.syvanex.nixnetwork.NixApi;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.util.GenericUtil;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import net.gotev.uploadservice.HttpUploadRequest;
import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadNotificationStatusConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RNNixplayCoreModule extends ReactContextBaseJavaModule implements LifecycleEventListener,
        UploadStatusDelegate {

    // constants
    private final String TAG = RNNixplayCoreModule.class.getSimpleName();

    /**
     * Field of the upload-token response whose value becomes the upload id; the same string is
     * also sent as the S3 "key" form field and keys all three task maps.
     */
    private static final String TASK_KEY = "key";

    // events
    private static final String EVENT_didCreateRecevierToken = "didCreateRecevierToken";
    /**
     * These names go in the KEY_EVENT field of a payload, separate from the channel passed to
     * sendEvent, so one channel such as "progress" carries several of them.
     */
    private static final String EVENT_uploadingWithBytesSent = "uploadingWithBytesSent";
    private static final String EVENT_didFinishUploading = "didFinishUploading";
    private static final String EVENT_didFinishUploadingWithError = "didFinishUploadingWithError";
    private static final String EVENT_didUploadImageAtIndex = "didUploadImageAtIndex";
    private static final String EVENT_didUploadImageAtIndexWithError = "didUploadImageAtIndexWithError";

    // notification channel id
    private static final String NOTIFICATION_CHANNEL_ID = "rn-push-notification-channel-id";

    // keys to send
    private static final String KEY_EVENT = "event";
    /**
     * Payload keys; KEY_COMPLETE, KEY_PROGRESS, KEY_ERROR and KEY_CANCELLED are also used as
     * channel names for sendEvent, giving "completed", "progress", "error" and "cancelled".
     */
    private static final String KEY_ERROR = "error";
    private static final String KEY_ID = "id";
    private static final String KEY_ITEM = "item";
    private static final String KEY_CANCELLED = "cancelled";
    private static final String KEY_TOTAL_BYTE = "totalBytes";
    private static final String KEY_COMPLETE = "completed";
    private static final String KEY_CURRENT_INDEX = "currentIndex";
    private static final String KEY_ELAPSED = "elapsed";
    private static final String KEY_TOTAL = "total";
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_BYTE_SENT = "bytesSent";
    private static final String KEY_INDEX = "index";
    private static final String KEY_FILEPATH = "filePath";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_TRACKABLE = "trackable";
    private static final String KEY_UPLOAD_ID = "uploadId";
    private static final String KEY_UPLOAD_PROGRESS = "uploadProgress";

    /**
     * Shared API client whose token, bucket prefix and URL are set by setConfig, the single
     * setters, createSession and startUpload, then read when the token calls are built.
     */
    private NixApi api;
    private GenericUtil util;
    /**
     * Tracked uploads still pending, keyed by upload id; each value holds filePath, trackable,
     * uploadId and uploadProgress, and its size drives the totals and the end-of-batch check.
     */
    private HashMap<String, JSONObject> uploadTasks;
    /**
     * Tracked uploads that finished successfully, moved here from uploadTasks; its size is the
     * elapsed count in events, and it is emptied once the batch ends.
     */
    private HashMap<String, JSONObject> completedTasks;
    /**
     * Every started upload, tracked or not, mapped from upload id to local file path; callbacks
     * ignore or look up ids through it, and cancel-all reports its values.
     */
    private HashMap<String, String> allTasks;
    /**
     * Notification options read by getNotificationConfig; it is rebuilt by each startUpload, so no
     * upload can be queued before that call.
     */
    private WritableNativeMap notification;
    private ReactApplicationContext reactContext;

    /**
     * Set by cancel-all and cleared by startUpload; while set, the next onProgress stops the other
     * running uploads instead of reporting progress.
     */
    private boolean isCancelled;

    /**
     * Runs once per React context, and the UploadService settings it writes are static, so they
     * apply to the whole process and not just this module.
     */
    public RNNixplayCoreModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;

        // The uploader uses this namespace for its broadcasts, so it is set to the app's package
        // before any request starts.
        UploadService.NAMESPACE = reactContext.getApplicationInfo().packageName;
        UploadService.HTTP_STACK = new OkHttpStack();

        // Registration makes onHostResume fire; without it, returning to the app would not re-send
        // the finished event.
        reactContext.addLifecycleEventListener(this);

        api = new NixApi();
        util = new GenericUtil();

        uploadTasks = new HashMap<>();
        completedTasks = new HashMap<>();
        allTasks = new HashMap<>();

    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name, which is also the prefix of every event
        // this module emits.
        return "RNNixplayCore";
    }

    /**
     * Stores all three values as given, with no URL or emptiness checks, unlike setApiURL and
     * setBucketPrefix.
     */
    @ReactMethod
    public void setConfig(String accessToken, String s3BucketPrefix, String nixPlayApi) {
        api.setToken(accessToken);
        api.setBucketPrefix(s3BucketPrefix);
        api.setApiUrl(nixPlayApi);
    }

    /**
     * Events reach the JavaScript device event emitter with the module prefix, so
     * sendEvent("progress", p) emits "RNNixplayCore-progress".
     */
    private void sendEvent(String eventName,
                           @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("RNNixplayCore-" + eventName, params);
    }

    /**
     * Resolves or rejects only on setup: the promise settles as soon as the receiver-token call is
     * queued, and everything after that arrives as events.
     */
    @ReactMethod
    public void startUpload(ReadableMap settingV2, Promise promise) {

        int albumId;
        // A new batch clears any earlier cancel-all, so onProgress reports again instead of
        // stopping tasks.
        isCancelled = false;

        // The plain-Java view of the settings is used for validation and to read albumId as a
        // number.
        Map<String, Object> settingRead = util.recursivelyDeconstructReadableMap(settingV2);

        // Only "enabled" and "autoClear" are set here; getNotificationConfig reads these together
        // with any optional title, message and channel keys.
        notification = new WritableNativeMap();
        notification.putBoolean("enabled", true);
        notification.putBoolean("autoClear", true);

        // one at the time
        UploadService.UPLOAD_POOL_SIZE = 1;

        // The validator returns a map whose first key is the result code and whose value is the
        // message.
        Map<Number, String> v = util.validateParams(settingV2, settingRead);
        // equals(1) compares with a boxed Integer, so success needs an Integer 1 as the first key;
        // any other key falls to the rejection below.
        if (v.keySet().toArray()[0].equals(1)) {

            try {

                // The settings are parsed again from the map's string form, and the image data is
                // read from its "NativeMap" entry. Any missing array throws, and the catch below
                // rejects the promise.
                JSONObject settings = new JSONObject(settingV2.toString());
                JSONObject nativeMap = new JSONObject(settings.getString("NativeMap"));

                final String accessToken = nativeMap.getString("token");
                api.setToken(accessToken);

                final JSONArray imageUrls = nativeMap.getJSONArray("imageUrls");
                final JSONArray playlists = nativeMap.getJSONArray("playlists");
                final JSONArray captions = nativeMap.getJSONArray("captions");
                final JSONArray metaDatas = nativeMap.getJSONArray("metaDatas");
                final JSONArray friends = nativeMap.getJSONArray("friends");
                if (settingV2.hasKey("albumId")) {
                    // The stored value must unbox as a Double or the cast throws and the promise
                    // is rejected; a fraction is truncated, so 12.0 gives 12 and 12.7 also gives
                    // 12.
                    albumId = (int) (double) settingRead.get("albumId");
                } else {
                    albumId = 0;
                }


                // The receiver-token request carries the playlists, friends, the image count and
                // the album id, with 0 used when no album was given.
                api.getCreateReceiverCall(accessToken, playlists, friends, imageUrls.length(), albumId).enqueue(new ReceiverTokenCallback() {
                    @Override
                    void onReceiverTokenCallbackFailed(Exception error) {
                        // A receiver-token failure goes out on the "error" channel under the
                        // per-image error name, and no images are uploaded.
                        sendError(EVENT_didUploadImageAtIndexWithError, error);
                    }

                    @Override
                    void didCreateReceiverToken(JSONObject token) {
                        try {
                            WritableMap params = Arguments.createMap();
                            params.putString(KEY_EVENT, EVENT_didCreateRecevierToken);

                            // The token object is forwarded to JavaScript unchanged as a nested
                            // map; if conversion throws, the empty catch drops the event.
                            params.putMap("token", util.convertJsonToMap(token));

                            sendEvent("progress", params);

                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    void onReceiverTokenCallbackSuccess(String uploadToken) {

                        // One upload-token call per image. captions and metaDatas are read at the
                        // same index, so they must be at least as long as imageUrls; a short entry
                        // throws and that image is skipped with an error event.
                        for (int i = 0; i < imageUrls.length(); i++) {
                            try {

                                final String imageUrl = imageUrls.getString(i);
                                final int index = i;
                                final String caption = captions.getString(index);

                                // Each image gets its own token request, and the callback keeps
                                // the image path so the response can be paired with its local
                                // file.
                                api.getUploadTokenCall(accessToken, uploadToken, imageUrls.getString(i), caption, metaDatas.getJSONObject(i)).enqueue(new UploadDataCallback(RNNixplayCoreModule.this, imageUrls.getString(index)) {
                                    @Override
                                    protected void onVideoUploadDataCallbackSuccess(JSONObject uploadData, String nativePath, boolean isVideo) {
                                        // module.get() can return null, so each hook checks it
                                        // before touching the module.
                                        if (module.get() != null) {
                                            // The video path passes the callback's isVideo value
                                            // as the trackable flag, so only those with true are
                                            // counted in uploadTasks.
                                            module.get().addUploadTask(uploadData, nativePath, isVideo);
                                        }
                                    }

                                    @Override
                                    protected void onUploadDataCallbackFailed(Exception e) {
                                        if (module.get() != null) {
                                            WritableMap params = Arguments.createMap();
                                            params.putString(KEY_EVENT, EVENT_didUploadImageAtIndexWithError);
                                            params.putString(KEY_FILEPATH, imageUrl);
                                            params.putString(KEY_CURRENT_INDEX, String.valueOf(index));
                                            sendEvent("progress", params);
                                        }
                                    }

                                    @Override
                                    protected void onUploadDataCallbackSuccess(JSONObject uploadData, String nativePath) {
                                        if (module.get() != null) {
                                            // Image responses are always tracked, so they count
                                            // toward totals and the end-of-batch check.
                                            module.get().addUploadTask(uploadData, nativePath, true);
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                sendError(EVENT_didUploadImageAtIndexWithError, e);
                            }
                        }
                    }
                });
                // Resolving here happens before any token arrives, so a failure after this point
                // is reported only through events.
                promise.resolve("Now processing upload.");

            } catch (Exception e) {
                // Parsing errors, missing arrays or a bad albumId all land here and reject the
                // promise before any network call.
                promise.reject(e);
            }
        } else {
            // The rejection message is the validator's value for its first key.
            promise.reject(new IllegalArgumentException(v.get(v.keySet().toArray()[0])));

        }


    }

    /**
     * Builds and starts one S3 form upload from a token response and registers it in the task maps
     * under the response's key.
     */
    private void addUploadTask(JSONObject data, String filePath, boolean isTrackable) {
        try {
            // start upload
            String uploadId = data.getString(TASK_KEY);
            // The upload id equals the S3 key, so stopUpload, the callbacks and the maps all use
            // that same string.
            MultipartUploadRequest request = new MultipartUploadRequest(getReactApplicationContext(), uploadId, data.getString("s3UploadUrl"));

            // add files
            File file = new File(new URI(filePath.replaceAll(" ", "%20")));

            // add files using the addFileToUpload method
            request.addFileToUpload(file.getAbsolutePath(), "file");

            // optional HTTP method, POST by default
            request.setMethod("POST");
            // The uploader retries a failing request up to three times before onError is called.
            request.setMaxRetries(3);

            // set delegate
            request.setDelegate(this);

            // getNotificationConfig reads the notification map, which startUpload must already
            // have built.
            request.setNotificationConfig(getNotificationConfig());

            request.addHeader("Connection", "Keep-Alive");
            request.addHeader("Cache-Control", "no-cache");

            // These are the fields of an S3 browser POST form; the signature covers the policy, so
            // the values must be sent as the API returned them.
            request.addParameter("key", data.getString("key"));
            request.addParameter("AWSAccessKeyId", data.getString("AWSAccessKeyId"));
            request.addParameter("Policy", data.getString("Policy"));
            request.addParameter("Signature", data.getString("Signature"));
            request.addParameter("acl", data.getString("acl"));
            request.addParameter("Content-Type", data.getString("fileType"));
            request.addParameter("x-amz-meta-batch-upload-id", data.getString("userUploadId"));
            // Asks S3 to answer a successful upload with status 201 and not the default 204.
            request.addParameter("success_action_status", "201");

            // Untracked uploads skip this map, so they never add to totals or hold off the
            // batch-finished event.
            if (isTrackable) {
                // set parmeter
                JSONObject tempData = new JSONObject();

                tempData.put(KEY_FILEPATH, filePath);
                tempData.put(KEY_TRACKABLE, isTrackable);
                tempData.put(KEY_UPLOAD_ID, uploadId);
                // Progress starts at 0; onProgress updates it, and during cancel-all it picks
                // which uploads have started.
                tempData.put(KEY_UPLOAD_PROGRESS, 0);

                uploadTasks.put(data.getString("key"), tempData);
            }

            // Registered before startUpload, so any callback for this id can already find its file
            // path.
            allTasks.put(data.getString("key"), filePath);

            request.startUpload();

        } catch (Exception e) {
            // A missing field, a malformed file URI or a request error is reported as a per-image
            // error; the file is not uploaded.
            sendError(EVENT_didUploadImageAtIndexWithError, e);
        }
    }

    /**
     * Builds a fresh notification configuration for each request from the notification map and the
     * app's package info.
     */
    protected UploadNotificationConfig getNotificationConfig() {
        UploadNotificationConfig config = new UploadNotificationConfig();
        // Every status shows the app's label as its title unless a status-specific title below
        // replaces it.
        config.setTitleForAllStatuses(getApplicationName(reactContext)).setClearOnActionForAllStatuses(true)
                .setNotificationChannelId(NOTIFICATION_CHANNEL_ID);

        config.setRingToneEnabled(false);

        // With the map absent or disabled, the per-status titles and messages keep their library
        // defaults.
        if (notification.hasKey("enabled")) {
            if (notification.getBoolean("enabled")) {
                if (notification.hasKey("notificationChannel")) {
                    String notificationChannelId = notification.getString("notificationChannel");
                    config.setNotificationChannelId(notificationChannelId == null ? NOTIFICATION_CHANNEL_ID : notificationChannelId);
                }
                // Auto-clear removes the completed, cancelled and error notifications by
                // themselves once shown.
                if (notification.hasKey("autoClear") && notification.getBoolean("autoClear")) {
                    config.getCompleted().autoClear = true;
                    config.getCancelled().autoClear = true;
                    config.getError().autoClear = true;
                }

                if (notification.hasKey("onCompleteTitle")) {
                    config.getCompleted().title = notification.getString("onCompleteTitle");
                }

                if (notification.hasKey("onCompleteMessage")) {
                    config.getCompleted().message = notification.getString("onCompleteMessage");
                }

                if (notification.hasKey("onErrorTitle")) {
                    config.getError().title = notification.getString("onErrorTitle");
                }

                if (notification.hasKey("onErrorMessage")) {
                    config.getError().message = notification.getString("onErrorMessage");
                }

                if (notification.hasKey("onProgressTitle")) {
                    config.getProgress().title = notification.getString("onProgressTitle");
                }

                if (notification.hasKey("onProgressMessage")) {
                    config.getProgress().message = notification.getString("onProgressMessage");
                }

                if (notification.hasKey("onCancelledTitle")) {
                    config.getCancelled().title = notification.getString("onCancelledTitle");
                }

                if (notification.hasKey("onCancelledMessage")) {
                    config.getCancelled().message = notification.getString("onCancelledMessage");
                }
            }
        } else {
            // Without an "enabled" key, the three end states still auto-clear.
            config.getCompleted().autoClear = true;
            config.getCancelled().autoClear = true;
            config.getError().autoClear = true;
        }


        config.setRingToneEnabled(false);

        config.setNotificationChannelGroupId(reactContext.getApplicationInfo().packageName + ".group");
        config.setNotificationChannelGroupName(reactContext.getApplicationInfo().name);

        // This channel id replaces any chosen above, so notifications post on a channel named
        // after the package, inside a group named after the package plus ".group".
        config.setNotificationChannelId(reactContext.getApplicationInfo().packageName);
        config.setNotificationChannelName(reactContext.getApplicationInfo().name);

        // The cancelled state gets no icon here and keeps the library's default.
        config.getCompleted().iconResourceID = R$drawable.notification;

        config.getError().iconResourceID = R$drawable.notification;

        config.getProgress().iconResourceID = R$drawable.notification;

        return config;
    }

    /**
     * Only the exception message is sent, so an exception without a message reports a null error
     * string.
     */
    private void sendError(String event, Exception exception) {
        sendError(event, exception.getMessage());
    }

    /**
     * Error payloads go out on the "error" channel with the originating event name and the
     * message.
     */
    private void sendError(String event, String message) {
        WritableMap params = Arguments.createMap();
        params.putString(KEY_EVENT, event);
        params.putString(KEY_ERROR, message);
        sendEvent("error", params);
    }

    @ReactMethod
    public void setApiURL(String url, Promise promise) {

        // Only http and https URLs are accepted; anything else is rejected with "Missing
        // parameter" and is not stored.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            promise.reject(new Error("Missing parameter"));
            return;
        }

        api.setApiUrl(url);
        promise.resolve("setApiURL is not implemented");
    }

    @ReactMethod
    public void setBucketPrefix(String bucketPrefix, Promise promise) {

        // An empty prefix is rejected and leaves the current prefix unchanged.
        if (util.isNotEmpty(bucketPrefix)) {
            api.setBucketPrefix(bucketPrefix);
            promise.resolve("setBucketPrefix is not implemented");
        } else {
            promise.reject(new Error("Missing parameter"));
        }

    }

    @ReactMethod
    public void setFileSizeLimit(Integer bytes, Promise promise) {

        if (util.isNumber(String.valueOf(bytes))) {
            promise.resolve(null);
        } else {
            promise.reject(new Error("Missing parameter"));
        }
    }

    @ReactMethod
    public void createSession(String token, Promise promise) {

        if (util.isNotEmpty(String.valueOf(token))) {
            api.setToken(token);
            promise.resolve(null);
        } else {
            promise.reject(new Error("Missing parameter"));
        }
    }

    /**
     * With an id, only a tracked upload is stopped; the promise resolves when that id was tracked
     * and rejects otherwise. Without an id, every upload is marked cancelled and reported at once.
     * Either way the API is flagged as cancelled afterwards.
     */
    @ReactMethod
    public void cancelUpload(ReadableMap options, Promise promise) {

        // The id is an upload id, which is the S3 key from the token response, not a file path or
        // an index.
        if (options.hasKey(KEY_ID)) {
            String id = options.getString(KEY_ID);

            try {
                // Only tracked uploads can be stopped by id; untracked ones fall to the rejection
                // below.
                if (uploadTasks.containsKey(id)) {
                    UploadService.stopUpload(id);

                    JSONObject item = uploadTasks.remove(id);

                    if (item != null) {
                        WritableMap params = Arguments.createMap();
                        params.putString(KEY_EVENT, EVENT_didFinishUploadingWithError);
                        params.putMap(KEY_ITEM, util.convertJsonToMap(item));
                        params.putString(KEY_ERROR, "user cancelled");
                        // Sent on the "cancelled" channel with the task's stored fields.
                        sendEvent(KEY_CANCELLED, params);

                        completedTasks.remove(item);
                        // Dropping the id from allTasks makes a later onError or onCancelled for
                        // it return without sending another event.
                        allTasks.remove(id);

                        promise.resolve("Stop " + id + "success");
                    }
                } else {
                    promise.reject(new Error("No upload " + id));
                }
            } catch (JSONException e) {
                sendError("Can not cancel task " + id, e);
                promise.reject(e);
            }
        } else {
            // Cancel-all only sets the flag; running uploads are stopped by the next onProgress
            // callback.
            isCancelled = true;
            WritableMap params = Arguments.createMap();
            // The payload lists the file paths of every started upload, including ones that
            // already finished.
            WritableNativeArray array = Arguments.fromJavaArgs(allTasks.values().toArray());
            params.putString(KEY_EVENT, EVENT_didFinishUploadingWithError);
            params.putArray(KEY_ITEMS, array);
            params.putString(KEY_ERROR, "user cancelled");
            sendEvent(KEY_CANCELLED, params);

            // uploadTasks is not cleared here; onProgress clears it once it stops the other tasks.
            allTasks.clear();

            promise.resolve("Stop all running upload.");
        }

        // The API client is told about the cancel in both branches, after the reply is sent.
        api.isCancelUpload(true);

    }

    @Override
    public void onHostResume() {

        // Resuming with no tracked uploads pending re-sends the finished event; with an empty
        // batch its items array is empty.
        if (uploadTasks.size() == 0) {
            sendCompletedEvent();
        }

    }

    @Override
    public void onHostPause() {

        //Do nothing
    }

    @Override
    public void onHostDestroy() {
        //Do nothing
    }

    /**
     * Called by the uploader for each progress step; it either stops other uploads during a cancel
     * or updates and reports progress.
     */
    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {

        final String taskId = uploadInfo.getUploadId();
        if (isCancelled) {
            //stop other upload
            for (String key : UploadService.getTaskList()) {
                if (uploadTasks.containsKey(key)) {
                    JSONObject item = uploadTasks.get(key);
                    try {
                        // The reporting task is skipped, and only tracked uploads with a recorded
                        // progress above 0 are stopped, so ones still at 0 keep going.
                        if (!taskId.equals(key) && item.getInt(KEY_UPLOAD_PROGRESS) > 0) {
                            UploadService.stopUpload(key);
                        }
                    } catch (JSONException e) {
                        //No code here
                    }
                }
            }
            //clear all
            uploadTasks.clear();
        } else {

            try {
                if (uploadTasks.containsKey(uploadInfo.getUploadId())) {
                    JSONObject item = uploadTasks.get(taskId);
                    // Stores the percentage, such as 45, which the cancel-all branch later reads.
                    item.put(KEY_UPLOAD_PROGRESS, uploadInfo.getProgressPercent());
                    uploadTasks.put(taskId, item);
                }
            } catch (JSONException e2) {
                /*
                 * this should not happen really
                 */
            }

            try {
                // UPDATE Progress
                WritableMap params = Arguments.createMap();

                params.putString(KEY_EVENT, EVENT_uploadingWithBytesSent);
                // Looked up in allTasks, so untracked uploads also report their path, and an
                // unknown id gives null.
                params.putString(KEY_FILEPATH, allTasks.get(uploadInfo.getUploadId()));
                params.putInt(KEY_CURRENT_INDEX, completedTasks.size());
                // The percent becomes a fraction, so 45 becomes 0.45.
                params.putDouble(KEY_PROGRESS, uploadInfo.getProgressPercent() / 100.0F);
                // Byte counts are cast to int, so sizes above Integer.MAX_VALUE wrap around.
                params.putInt(KEY_BYTE_SENT, (int) uploadInfo.getUploadedBytes());
                params.putInt(KEY_TOTAL_BYTE, (int) uploadInfo.getTotalBytes());

                // elapsed counts finished tracked uploads and total adds the pending ones, so 2
                // done and 3 pending give elapsed 2 and total 5.
                params.putInt(KEY_ELAPSED, completedTasks.size());
                params.putInt(KEY_TOTAL, completedTasks.size() + uploadTasks.size());

                sendEvent("progress", params);

            } catch (Exception exc) {
                //no error code
            }
        }
    }

    /**
     * Reports a failed upload; once no tracked uploads remain, it also reports the batch as
     * finished with an error.
     */
    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

        // Ids missing from allTasks, for example after a cancel-all cleared it, produce no event.
        if (!allTasks.containsKey(uploadInfo.getUploadId())) {
            return;
        }

        if (uploadTasks.containsKey(uploadInfo.getUploadId())) {

            try {

                WritableMap params = Arguments.createMap();

                // The per-image error lists every file path still in allTasks, not just the failed
                // one.
                WritableNativeArray array = Arguments.fromJavaArgs(allTasks.values().toArray());
                params.putString(KEY_EVENT, EVENT_didUploadImageAtIndexWithError);
                params.putArray(KEY_ITEMS, array);


                JSONObject item = uploadTasks.get(uploadInfo.getUploadId());
                try {
                    params.putString(KEY_FILEPATH, item.getString(KEY_FILEPATH));
                } catch (JSONException e) {
                    //ignore this, this should not throw exception
                }
                sendEvent("progress", params);

            } catch (Exception e) {
                //ignore this, this should not throw exception
            } finally {
                // Runs even if building the event throws, so the failed task always leaves the
                // pending count, and the external files directory is then deleted.
                uploadTasks.remove(uploadInfo.getUploadId());
                //DELETE TEMP FILE
                deleteTempFiles();
            }
        }

        // Runs for untracked failures as well, so if no tracked uploads are pending, the batch is
        // closed with an error event.
        if (uploadTasks.size() == 0) {

            try {
                WritableMap params = Arguments.createMap();

                WritableNativeArray array = Arguments.fromJavaArgs(allTasks.values().toArray());
                params.putString(KEY_EVENT, EVENT_didFinishUploadingWithError);
                params.putArray(KEY_ITEMS, array);

                sendEvent(KEY_ERROR, params);

            } catch (Exception e) {
                //ignore this, this should not throw exception
            } finally {
                // Clearing allTasks makes callbacks for any uploads still running be ignored.
                allTasks.clear();
            }
        }
    }

    /**
     * Reports one finished upload and, when none are pending, the whole batch.
     */
    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

        // remove from uploadTasks
        JSONObject task = uploadTasks.remove(uploadInfo.getUploadId());

        if (task != null) {
            // The move happens before the per-task event, so its counts include this upload: with
            // 3 tracked, the first completion gives elapsed 1 and total 3.
            completedTasks.put(uploadInfo.getUploadId(), task);
            sendTaskCompletedEvent(task);
        }

        // Untracked completions reach this check too, so a batch with nothing tracked reports
        // finished on its first completion.
        if (uploadTasks.size() == 0) {
            sendCompletedEvent();
            // Cleared only after the finished event has sent its items.
            completedTasks.clear();
            allTasks.clear();
            //DELETE TEMP FILE
            deleteTempFiles();
        }
    }

    /**
     * Sends the stored fields of every finished tracked upload on the "completed" channel; a
     * conversion error leaves the items out.
     */
    private void sendCompletedEvent() {
        // create parameter

        WritableMap params = Arguments.createMap();

        JSONArray jsonArray;
        params.putString(KEY_EVENT, EVENT_didFinishUploading);
        try {
            jsonArray = new JSONArray(completedTasks.values().toArray());
            params.putArray(KEY_ITEMS, util.convertJsonToArray(jsonArray));
        } catch (JSONException e1) {
        }

        sendEvent(KEY_COMPLETE, params);

    }

    private void sendTaskCompletedEvent(JSONObject task) {
        try {

            // A task without a trackable field throws, and the empty catch sends nothing.
            if (task.getBoolean(KEY_TRACKABLE)) {

                WritableMap params = Arguments.createMap();
                params.putString(KEY_EVENT, EVENT_didUploadImageAtIndex);
                params.putString(KEY_FILEPATH, task.getString(KEY_FILEPATH));
                // The index field carries the upload id string, not a numeric position.
                params.putString(KEY_INDEX, task.getString(KEY_UPLOAD_ID));
                params.putInt(KEY_ELAPSED, completedTasks.size());
                params.putInt(KEY_TOTAL, uploadTasks.size() + completedTasks.size());

                sendEvent(KEY_PROGRESS, params);
            }
        } catch (JSONException e1) {
            //no code here
        }
    }

    /**
     * Reports one cancelled upload by id and file path; nothing happens when allTasks is already
     * empty.
     */
    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {

        if (allTasks.size() > 0) {
            String uploadID = uploadInfo.getUploadId();

            if (allTasks.containsKey(uploadID)) {
                WritableMap params = Arguments.createMap();

                params.putString(KEY_EVENT, EVENT_didUploadImageAtIndexWithError);

                // items carries the single file path as a string
                params.putString(KEY_ITEMS, allTasks.get(uploadID));

                params.putString(KEY_ID, uploadID);

                params.putString(KEY_ERROR, "user cancelled");

                sendEvent(KEY_PROGRESS, params);

                // The task stays in uploadTasks, so it still counts as pending until removed
                // elsewhere.
                allTasks.remove(uploadID);
            }

            //DELETE TEMP FILE
            deleteTempFiles();
        }
    }

    /**
     * Deletes the app's whole external files directory, including the directory itself, and only
     * logs a failure.
     */
    private void deleteTempFiles() {
        try {
            // This returns null when external storage is unavailable, and deleteDir then returns
            // false.
            File dir = reactContext.getExternalFilesDir(null);
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, stopping at the first child that cannot be removed, so that directory
     * and its parents remain; null or missing paths return false.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * The label is cast to String, so a label that is another CharSequence type throws.
     */
    String getApplicationName(Context context) {
        return (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
    }
}
