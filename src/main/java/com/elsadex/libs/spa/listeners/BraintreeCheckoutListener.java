package com.elsadex.libs.spa.listeners;

import com.elsadex.libs.spa.models.BraintreeStatus;
import java.util.Map;

/**
 * Told when a PayPal checkout ends: a null status means the user cancelled.
 */
public interface BraintreeCheckoutListener {
    void finishedCheckout(BraintreeStatus status, Map<String, String> userInfo);
}
