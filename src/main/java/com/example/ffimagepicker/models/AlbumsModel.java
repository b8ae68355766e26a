/*
 * Holds one album's folder name, cover image data and image count, and derives once in the
 * constructor the name shown to the user.
 */
package com.example.ffimagepicker.models;

public class AlbumsModel {
    private String name;
    private String coverImageData;
    private int count;
    private String displayName;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getCount() {
        return count;
    }

    /**
     * Changes only the count; the display name stays as the constructor set it.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getCoverImageData() {
        return coverImageData;
    }

    /**
     * A null folder name becomes "0". Names starting with "100ANDRO" or "100MEDIA"
     * (case-sensitive), or equal to "camera" in any case, show as "CAMERA". For example "100MEDIA"
     * and "Camera" both show "CAMERA", while "DCIM" stays as is.
     */
    public AlbumsModel(String folderName, String imageData, int imageCount) {
        if (folderName == null)
            folderName = "0";
        name = folderName;
        coverImageData = imageData;
        count = imageCount;
        if (name.startsWith("100ANDRO") || name.startsWith("100MEDIA") || name.equalsIgnoreCase("camera")) {
            displayName = "CAMERA";
        } else {
            displayName = name;
        }
    }
}
