/*
 * Describes one image picked for upload, either a local file path or a remote URL, together with
 * upload bookkeeping and image-set membership. The path constructor reads the file's size and MIME
 * type without decoding pixels and gets its EXIF rotation, while the URL constructor takes the
 * MIME type from the URL. Gson @Expose flags decide which fields are written and which are only
 * kept in memory. Validity is worked out on first request and cached. equals and hashCode key on
 * the escaped uniqueIdentifier and fall back to the path or the URL when it is empty.
 */
package com.elsadex.libs.spa;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.elsadex.libs.spa.models.FFImageType;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.HashSet;

public class FFImage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Looked up once from the platform MIME map and compared against in checkIfValid.
     */
    private final static String JPEG_MIME_TYPE = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpeg");
    private final static String JPG_MIME_TYPE = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
    private final static String PNG_MIME_TYPE = MimeTypeMap.getSingleton().getMimeTypeFromExtension("png");


    @Expose(deserialize = false)
    @SerializedName("active")
    public Boolean isEnabled = true;

    @Expose(serialize = false, deserialize = false) public String path;
    @Expose(serialize = false, deserialize = false) public URL url;

    @Expose(serialize = false, deserialize = false) private String authorizationHeader;
    @Expose(serialize = false, deserialize = false) public long id;
    @Expose(serialize = false, deserialize = false) public FFImageUploadStatus imageUploadStatus;
    @Expose(serialize = false, deserialize = false) public int imageUploadStatusCode;

    @Expose(serialize = false, deserialize = false) int uploadTryCount;

    @Expose(deserialize = false) private String imageSource;

    @Expose(deserialize = false) private String thumbnail;
    /**
     * Sent under the JSON key "url", so clearing it in setAuthorizationHeader changes what is
     * sent.
     */
    @SerializedName("url")
    @Expose(deserialize = false) private String mSPAUrl;

    @Expose(deserialize = false) private FFImageType imageType;
    @Expose(deserialize = false) long imageHeight;
    @Expose(deserialize = false) long imageWidth;
    @Expose(deserialize = false) private int orientation;
    /**
     * Serialized as "imageId".
     */
    @SerializedName("imageId")
    @Expose(deserialize = false)
    int index;

    @SerializedName("userImageSets")
    @Expose(deserialize = false)
    public HashSet<String> userImageSet;
    @Expose(deserialize = false)
    public Integer orderBy;

    @Expose(serialize = false, deserialize = false) private String mimeType;
    @Expose(serialize = true, deserialize = false) private String uniqueIdentifier;

    /**
     * Null means not yet checked; getIsValid fills it once and reuses it.
     */
    @Expose(serialize = false, deserialize = false) private Boolean isValid;

    /**
     * The stored path turns %QUOT% back into an apostrophe, while the identifier is built from the
     * raw argument with apostrophes escaped. Either "a'b" or "a%QUOT%b" therefore gives path "a'b"
     * and identifier "a%QUOT%b".
     */
    public FFImage(String path) {
        this.path = path.replace("%QUOT%", "'");
        setUniqueIdentifier(path);
        this.imageType = FFImageType.LOCAL;
        this.imageUploadStatus = FFImageUploadStatus.NOT_STARTED;
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth, outHeight and outMimeType without allocating a
        // bitmap. If the file cannot be decoded, the sizes are -1 and the MIME type stays null,
        // which later makes checkIfValid return false.
        BitmapFactory.decodeFile(this.path, boundsOptions);
        imageHeight = boundsOptions.outHeight;
        imageWidth = boundsOptions.outWidth;
        mimeType = boundsOptions.outMimeType;
        mSPAUrl = "";
        thumbnail = "";
        imageSource = "";
        uploadTryCount = 0;
        orientation = SPAHelper.GetExifOrientationInDegrees(this.path);
        Log.d("fujifilm.spa.sdk", String.format("Image dimensions: %d x %d ", imageWidth, imageHeight));

        userImageSet = new HashSet<String>();
    }

    /**
     * Only the set is created; the type, path and URL stay null until assigned.
     */
    public FFImage() {
        userImageSet = new HashSet<String>();
    }

    public FFImage(URL url) {
        this.url = url;
        this.imageType = FFImageType.URL;
        this.imageUploadStatus = FFImageUploadStatus.NOT_STARTED;
        // With a null URL, the identifier, MIME type and mSPAUrl stay null, and so does the
        // thumbnail copied below.
        if (url != null) {
            setUniqueIdentifier(url.toString());
            this.mimeType = SPAHelper.GetMimeTypeFromUri(Uri.parse(url.toString()));
            mSPAUrl = url.toString();
        }
        // A remote image uses its own URL as its thumbnail until setThumbnailUrl replaces it.
        thumbnail = mSPAUrl;
        orientation = 0;
        uploadTryCount = 0;
        userImageSet = new HashSet<String>();
    }

    /**
     * Clears mSPAUrl, so the serialized "url" becomes null for images fetched with a token.
     */
    public void setAuthorizationHeader(String token) {
        this.authorizationHeader = token;
        mSPAUrl = null;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getmSPAUrl() {
        return mSPAUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setmSPAUrl(String mSPAUrl) {
        this.mSPAUrl = mSPAUrl;
    }

    public long getImageWidth() {
        return imageWidth;
    }

    public long getImageHeight() {
        return imageHeight;
    }

    public String getAuthorizationHeader() {
        return authorizationHeader;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        // Escapes apostrophes as %QUOT%; a null argument throws NullPointerException.
        this.uniqueIdentifier = uniqueIdentifier.replace("'", "%QUOT%");
    }

    public void setImageWidth(long w) {
        imageWidth = w;
    }

    public void setImageHeight(long h) {
        imageHeight = h;
    }

    public String getImageSource() {
        return imageSource;
    }

    public void setImageSource(String value) {
        imageSource = value;
    }

    /**
     * A null URL is stored as an empty string, so getThumbnailUrl then falls back to the image URL
     * when no authorization header is set.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        if (thumbnailUrl != null) {
            thumbnail = thumbnailUrl;
        } else {
            thumbnail = "";
        }
    }

    /**
     * Local images return the file path. Remote images return the thumbnail when a token is set,
     * even if the thumbnail is empty, or when the thumbnail is non-empty. Otherwise they return
     * the URL string, or null when there is no URL.
     */
    public String getThumbnailUrl() {
        if (this.imageType == FFImageType.LOCAL) {
            return path;
        } else {
            if (authorizationHeader != null || (thumbnail != null && !thumbnail.isEmpty())) {
                return thumbnail;
            } else {
                if (url != null) {
                    return url.toString();
                } else {
                    return null;
                }
            }
        }
    }

    public void addUserImageSet(String imageSetIdentifier) {
        userImageSet.add(imageSetIdentifier);
    }

    public void removeUserImageSet(String imageSetIdentifier) {
        userImageSet.remove(imageSetIdentifier);
    }

    /**
     * Returns the live set, so changes made through it affect this image.
     */
    public HashSet<String> getUserImageSet() {
        return userImageSet;
    }

    @Override
    public boolean equals(Object o) {
        // Object.equals is plain identity, so a same-instance comparison ends here.
        if (super.equals(o)) {
            return true;
        }

        if (o == null || !(o instanceof FFImage)) {
            return false;
        }

        // Images of different types never match, even with the same identifier.
        if (this.imageType != ((FFImage) o).imageType) {
            return false;
        }

        // When this image has an identifier, the other must carry the same non-empty one. Path or
        // URL is compared only when this identifier is empty.
        if (uniqueIdentifier != null && uniqueIdentifier.length() > 0) {
            return ((FFImage) o).uniqueIdentifier != null && ((FFImage) o).uniqueIdentifier.length() > 0 && this.uniqueIdentifier.equals(((FFImage) o).uniqueIdentifier);

        }
        return (this.imageType == FFImageType.LOCAL) ? TextUtils.equals(this.path, ((FFImage) o).path) : TextUtils.equals(this.url.toString(), ((FFImage) o).url.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares first, then the path or the URL.
        if (uniqueIdentifier != null && uniqueIdentifier.length() > 0) {
            return uniqueIdentifier.hashCode();

        }
        return (this.imageType == FFImageType.LOCAL) ? this.path.hashCode() : this.url.hashCode();
    }

    /**
     * Validate Image
     *
     * @return the boolean
     */
    public Boolean getIsValid() {
        // Computed only once, so later changes to the file or the token do not alter the cached
        // answer.
        if (isValid == null) {
            this.isValid = checkIfValid();
        }
        Log.d("fujifilm.spa.sdk", "FFImage is Valid: " + Boolean.toString(isValid));
        return this.isValid;
    }

    private Boolean checkIfValid() {
        if (this.imageType == FFImageType.URL) {
            // A remote image passes when its MIME type is unknown or is JPEG/PNG and URLUtil
            // accepts the URL string. A null URL becomes "null", which fails that check.
            if (
                    (mimeType == null || mimeType.equals(JPEG_MIME_TYPE) || mimeType.equals(JPG_MIME_TYPE) || mimeType.equals(PNG_MIME_TYPE))
                            && URLUtil.isValidUrl(String.valueOf(url))
                    ) {
                return true;
            }
            // A tokened remote image passes whatever its MIME type.
            if (authorizationHeader != null && url != null) {
                return true;
            }
        } else {

            File imageFile = new File(path);
            // A local image must have a decoded JPEG or PNG MIME type, exist, pass the helper's
            // image check, and be over 0 and under 20 * 1024 * 1024 = 20,971,520 bytes.
            if (this.mimeType != null && imageFile.exists() && SPAHelper.IsImageFile(path) && (mimeType.equals(JPEG_MIME_TYPE) || mimeType.equals(JPG_MIME_TYPE) || mimeType.equals(PNG_MIME_TYPE)) && imageFile.length() > 0 && imageFile.length() < 20 * 1024 * 1024) {
                Log.d("fujifilm.spa.sdk","Size: " + SPAHelper.FormatToReadableFileSize(imageFile.length()));
                return true;
            }
        }
        return false;
    }

    public FFImageType getImageType() {
        return imageType;
    }

    public int getOrientation() {
        return orientation;
    }
}
