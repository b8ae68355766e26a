package com.elsadex.libs.spa.handlers;

import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;

/**
 * This abstract class declares the Braintree listener interfaces (nonce created, cancel and error)
 * that a checkout handler must implement, and the method that starts the checkout.
 */

abstract public class BraintreeCheckoutHandler implements PaymentMethodNonceCreatedListener,
                                                            BraintreeCancelListener,
                                                            BraintreeErrorListener {
    /**
     * Implementations start the payment flow here, and the result later arrives through exactly
     * one of the nonce, cancel or error callbacks declared by the interfaces above.
     */
    abstract public void startCheckoutProcess();
}
