// Stand-in for the Square Reader SDK (a billing service and a card reader device): it takes no
// payment and answers that the buyer cancelled, unless a test's own call pays.
package com.squareup.sdk.reader.core;

public interface Callback<T> {
    void onResult(T result);
}
