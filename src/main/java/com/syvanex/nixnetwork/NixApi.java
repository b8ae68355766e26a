/*
 * Holds a token, API base URL and bucket prefix that can be passed between Android components as a
 * Parcelable. Two methods build OkHttp calls against apiUrl and return them unexecuted, so the
 * caller chooses whether to run them synchronously or enqueue them. One call registers upload
 * receivers with a JSON POST. The other asks for an upload token, picking a photo or video
 * endpoint from the local file's MIME type.
 */
package com.syvanex.nixnetwork;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NixApi implements Parcelable {
    /**
     * Media type for JSON request bodies, shared by every request this class builds.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public String token;
    public String apiUrl;
    public String bucketPrefix;

    public NixApi() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        dest.writeString(this.apiUrl);
        dest.writeString(this.bucketPrefix);
    }

    private NixApi(Parcel in) {
        this.token = in.readString();
        this.apiUrl = in.readString();
        this.bucketPrefix = in.readString();
    }

    /**
     * Lets Android rebuild NixApi instances from a Parcel through the private constructor.
     */
    public static final Creator<NixApi> CREATOR = new Creator<NixApi>() {
        public NixApi createFromParcel(Parcel source) {return new NixApi(source);}

        public NixApi[] newArray(int size) {return new NixApi[size];}
    };

    public void setToken(String token) {
        this.token = token;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setBucketPrefix(String bucketPrefix) {
        this.bucketPrefix = bucketPrefix;
    }

    /**
     * Looks the extension up in the platform MIME map after lower-casing it, so "PHOTO.MP4" and
     * "photo.mp4" resolve alike; a missing extension or unknown type falls back to "image/jpeg".
     */
    public static String getMimeType(String url) {
        String type = null;
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (ext != null && !ext.isEmpty()) {
            ext = ext.toLowerCase();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(ext);
        }
        if (type == null) type = "image/jpeg";
        return type;
    }

    public void isCancelUpload(Boolean value) {
        value.booleanValue();
    }

    private String encodeFilePath(String filePath) {
        return filePath.replaceAll(" ", "%20");
    }

    /**
     * Builds an unexecuted POST to /v2/photos/receivers with the bearer token. The JSON body
     * always carries playlistIds, friends and total, and includes albumId only when it is
     * positive, so 0 or a negative id leaves the field out.
     */
    public Call getCreateReceiverCall(String accessToken, JSONArray playlistIds, JSONArray friends, int totalItems, int albumId) throws JSONException {
        OkHttpClient httpClient = new OkHttpClient();
        String url = HttpUrl.parse(this.apiUrl + "/v2/photos/receivers").newBuilder().build().toString();
        JSONObject jsonBody = new JSONObject();
        if (albumId > 0) {
            jsonBody.put("albumId", albumId);
        }
        jsonBody.put("playlistIds", playlistIds);
        jsonBody.put("friends", friends);
        jsonBody.put("total", totalItems);

        RequestBody body = RequestBody.create(JSON, jsonBody.toString());

        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer " + accessToken)
                .url(url)
                .post(body)
                .build();

        return httpClient.newCall(request);
    }

    /**
     * Builds an unexecuted GET for an upload token. The media path must be an absolute file URI,
     * or java.io.File(URI) rejects it. File name, upload token, caption, MIME type and byte size
     * are sent as query parameters; video requests also carry clip metadata.
     */
    public Call getUploadTokenCall(String accessToken, String uploadToken, String mediaPath, String fileCaption, JSONObject videoMetaData) throws JSONException, URISyntaxException, UnsupportedEncodingException {
        OkHttpClient httpClient = new OkHttpClient();
        File file = null;
        String mimeType = "image/jpeg";
        long bytesize = 0;
        URI uri = new URI(encodeFilePath(mediaPath));
        file = new File(uri);
        // When the file does not exist, the size stays 0 and the type stays "image/jpeg", so the
        // request goes to the photo endpoint.
        if (file.exists()) {
            bytesize = file.length();
            mimeType = getMimeType(encodeFilePath(mediaPath));
        }
        // Any MIME type containing "video", such as "video/mp4", selects the /v1/videos/S3token
        // endpoint.
        boolean isVideo = mimeType.contains("video");
        String url;
        HttpUrl.Builder urlBuilder;
        if (isVideo) {
            urlBuilder = HttpUrl.parse(this.apiUrl + "/v1/videos/S3token").newBuilder();
        } else {
            urlBuilder = HttpUrl.parse(this.apiUrl + "/v1/photos/S3token").newBuilder();
        }
        urlBuilder.addQueryParameter("fileName", file.getName());
        urlBuilder.addQueryParameter("uploadToken", uploadToken);
        urlBuilder.addQueryParameter("fileCaption", fileCaption);
        urlBuilder.addQueryParameter("fileType", mimeType);
        urlBuilder.addQueryParameter("fileSize", Long.toString(bytesize));

        if (isVideo) {
            // Each metadata field keeps its default (0, or "auto" for edited) when videoMetaData
            // is null or lacks that key, so every video request carries all five parameters.
            int duration = 0, width = 0, height = 0, originalDuration = 0;
            String edited = "auto";
            if (videoMetaData != null) {
                if (videoMetaData.has("duration")) {
                    duration = videoMetaData.getInt("duration");
                }
                if (videoMetaData.has("width")) {
                    width = videoMetaData.getInt("width");
                }
                if (videoMetaData.has("height")) {
                    height = videoMetaData.getInt("height");
                }
                if (videoMetaData.has("originalDuration")) {
                    originalDuration = videoMetaData.getInt("originalDuration");
                }
                if (videoMetaData.has("edited")) {
                    edited = videoMetaData.getString("edited");
                }
            }

            urlBuilder.addQueryParameter("duration", Integer.toString(duration));
            urlBuilder.addQueryParameter("width", Integer.toString(width));
            urlBuilder.addQueryParameter("height", Integer.toString(height));
            urlBuilder.addQueryParameter("originalDuration", Integer.toString(originalDuration));
            urlBuilder.addQueryParameter("edited", edited);
        }

        url = urlBuilder.build().toString();

        // No method is set on the builder, so OkHttp sends this as a GET.
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer " + accessToken)
                .url(url)
                .build();

        return httpClient.newCall(request);
    }
}
