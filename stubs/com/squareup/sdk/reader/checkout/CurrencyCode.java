// Stand-in for the Square Reader SDK (a billing service and a card reader device): it takes no
// payment and answers that the buyer cancelled, unless a test's own call pays.
package com.squareup.sdk.reader.checkout;

import java.util.Currency;
import java.util.Locale;

public enum CurrencyCode {
    USD, EUR, GBP, JPY, CAD, AUD;

    /** The currency of the device's locale, or USD when Square does not take it. */
    public static CurrencyCode current() {
        try {
            return valueOf(Currency.getInstance(Locale.getDefault()).getCurrencyCode());
        } catch (IllegalArgumentException e) {
            return USD;
        }
    }
}
