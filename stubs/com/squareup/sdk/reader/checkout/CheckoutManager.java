// Stand-in for the Square Reader SDK (a billing service and a card reader device): it takes no
// payment and answers that the buyer cancelled, unless a test's own call pays.
// Its checkout screen can't be had here (no reader, no account): a checkout ends cancelled.
package com.squareup.sdk.reader.checkout;

import android.app.Activity;

import com.squareup.sdk.reader.core.Callback;
import com.squareup.sdk.reader.core.CallbackReference;
import com.squareup.sdk.reader.core.Result;

import java.util.ArrayList;
import java.util.List;

public final class CheckoutManager {
    private final List<Callback<Result<CheckoutResult, CheckoutErrorCode>>> callbacks = new ArrayList<>();

    public CallbackReference addCheckoutActivityCallback(Callback<Result<CheckoutResult, CheckoutErrorCode>> callback) {
        callbacks.add(callback);
        return () -> callbacks.remove(callback);
    }

    public void startCheckoutActivity(Activity activity, CheckoutParameters parameters) {
        // Answers at once, before returning, unlike the SDK, which answers after its checkout
        // screen closes.
        deliver(Result.failure(CheckoutErrorCode.CANCELED));
    }

    /** Only a test pays. */
    public void completeForTest(CheckoutParameters parameters) {
        deliver(Result.success(new CheckoutResult(parameters.getAmountMoney())));
    }

    private void deliver(Result<CheckoutResult, CheckoutErrorCode> result) {
        for (Callback<Result<CheckoutResult, CheckoutErrorCode>> callback : new ArrayList<>(callbacks)) {
            callback.onResult(result);
        }
    }
}
