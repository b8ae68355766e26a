// Stand-in for the Braintree/PayPal client (a billing service): it takes no payment and answers that
// the buyer cancelled, unless a test's own call pays.
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}
