// Stand-in for the Braintree/PayPal client (a billing service): it takes no payment and answers that
// the buyer cancelled, unless a test's own call pays.
package com.braintreepayments.api;

import com.braintreepayments.api.models.PayPalRequest;

public class PayPal {
    /** PayPal's own request code for the browser switch. */
    public static final int BROWSER_SWITCH_REQUEST_CODE = 13591;

    /** No PayPal account can be reached here: the buyer is reported as having cancelled. */
    public static void requestOneTimePayment(BraintreeFragment fragment, PayPalRequest request) {
        fragment.postCancel(BROWSER_SWITCH_REQUEST_CODE);
    }
}
