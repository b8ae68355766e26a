// Stand-in for the Square Reader SDK (a billing service and a card reader device): it takes no
// payment and answers that the buyer cancelled, unless a test's own call pays.
package com.squareup.sdk.reader.checkout;

public final class CheckoutResult {
    private final Money totalMoney;

    public CheckoutResult(Money totalMoney) {
        this.totalMoney = totalMoney;
    }

    public Money getTotalMoney() {
        return totalMoney;
    }
}
