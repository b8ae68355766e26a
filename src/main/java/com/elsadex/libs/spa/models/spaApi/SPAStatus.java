/*
 * Status model whose only member is an int-returning getCode accessor.
 */
package com.elsadex.libs.spa.models.spaApi;

@SuppressWarnings("WeakerAccess")
public class SPAStatus {
    public int getCode() {
        throw null;
    }
}
