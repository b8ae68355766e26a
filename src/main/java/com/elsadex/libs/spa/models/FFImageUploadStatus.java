package com.elsadex.libs.spa.models;

/**
 * The upload state of one image.
 */
public enum FFImageUploadStatus {
    NOT_STARTED,
    IN_PROGRESS,
    FINISHED,
    FAILED,
    SKIPPED
}
