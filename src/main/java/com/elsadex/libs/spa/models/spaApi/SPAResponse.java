/*
 * Response model holding a single SPAStatus, read through getStatus.
 */
package com.elsadex.libs.spa.models.spaApi;

@SuppressWarnings("unused")
public class SPAResponse {
    private SPAStatus Status;

    public SPAResponse() {
    }

    public SPAStatus getStatus() {
        return Status;
    }
}
