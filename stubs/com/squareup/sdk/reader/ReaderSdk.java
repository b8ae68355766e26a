// Stand-in for the Square Reader SDK (a billing service and a card reader device): it takes no
// payment and answers that the buyer cancelled, unless a test's own call pays.
package com.squareup.sdk.reader;

import com.squareup.sdk.reader.checkout.CheckoutManager;

public final class ReaderSdk {
    private static final CheckoutManager CHECKOUT_MANAGER = new CheckoutManager();

    private ReaderSdk() {
    }

    public static CheckoutManager checkoutManager() {
        return CHECKOUT_MANAGER;
    }
}
