// Stand-in for the Square Reader SDK (a billing service and a card reader device): it takes no
// payment and answers that the buyer cancelled, unless a test's own call pays.
package com.squareup.sdk.reader.checkout;

public final class CheckoutParameters {
    private final Money amountMoney;

    private CheckoutParameters(Money amountMoney) {
        this.amountMoney = amountMoney;
    }

    public static Builder newBuilder(Money amountMoney) {
        return new Builder(amountMoney);
    }

    public Money getAmountMoney() {
        return amountMoney;
    }

    /**
     * Only the amount here; the SDK's builder has more options.
     */
    public static final class Builder {
        private final Money amountMoney;

        Builder(Money amountMoney) {
            this.amountMoney = amountMoney;
        }

        public CheckoutParameters build() {
            return new CheckoutParameters(amountMoney);
        }
    }
}
