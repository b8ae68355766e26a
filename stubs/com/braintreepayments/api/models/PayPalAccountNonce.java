// Stand-in for the Braintree/PayPal client (a billing service): it takes no payment and answers that
// the buyer cancelled, unless a test's own call pays.
package com.braintreepayments.api.models;

public class PayPalAccountNonce extends PaymentMethodNonce {
    private final String firstName;
    private final String lastName;
    private final String phone;
    private final String email;
    private final PostalAddress billingAddress;

    public PayPalAccountNonce(String nonce, String firstName, String lastName, String phone, String email,
                              PostalAddress billingAddress) {
        super(nonce);
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.billingAddress = billingAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public PostalAddress getBillingAddress() {
        return billingAddress;
    }
}
