// Stand-in for the Braintree/PayPal client (a billing service): it takes no payment and answers that
// the buyer cancelled, unless a test's own call pays.
// The client made for an activity and a tokenization key; it hands the outcome to its listeners.
package com.braintreepayments.api;

import android.app.Activity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment {
    private final Activity activity;
    private final List<BraintreeListener> listeners = new ArrayList<>();

    private BraintreeFragment(Activity activity) {
        this.activity = activity;
    }

    public static BraintreeFragment newInstance(Activity activity, String authorization)
            throws InvalidArgumentException {
        // Any non-empty string passes here, while Braintree also rejects one that is neither a
        // tokenization key nor a client token.
        if (authorization == null || authorization.isEmpty()) {
            throw new InvalidArgumentException("Tokenization Key or Client Token was invalid.");
        }
        return new BraintreeFragment(activity);
    }

    public void addListener(BraintreeListener listener) {
        listeners.add(listener);
    }

    void postCancel(int requestCode) {
        activity.runOnUiThread(() -> {
            for (BraintreeListener listener : listeners) {
                if (listener instanceof BraintreeCancelListener) {
                    ((BraintreeCancelListener) listener).onCancel(requestCode);
                }
            }
        });
    }

    /** Only a test pays: it hands over the nonce that a real checkout would have created. */
    public void postNonceForTest(PaymentMethodNonce nonce) {
        for (BraintreeListener listener : listeners) {
            if (listener instanceof PaymentMethodNonceCreatedListener) {
                ((PaymentMethodNonceCreatedListener) listener).onPaymentMethodNonceCreated(nonce);
            }
        }
    }

    /** Only a test fails a checkout. */
    public void postErrorForTest(Exception error) {
        for (BraintreeListener listener : listeners) {
            if (listener instanceof BraintreeErrorListener) {
                ((BraintreeErrorListener) listener).onError(error);
            }
        }
    }
}
