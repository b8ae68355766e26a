package com.elsadex.libs.spa.handlers;

/**
 * This class defines methods that should be implemented to handle a file uploading to
 * Fujifilm's servers.
 */

public abstract class FujifilmFileUploadHandler {
    /**
     * Subclasses can implement this method to do work after a file has been uploaded successfully.
     * This method will get called for every file that is successfully uploaded.
     */

    public abstract void onSuccess(String fileName, int state);
    /**
     * Subclasses can implement this method to do work after a file failed to upload.
     * This method will get called for every file that was unsuccessfully uploaded.
     */
    public abstract void onFailure(String fileName, int state);


}
