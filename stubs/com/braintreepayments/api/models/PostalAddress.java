// Stand-in for the Braintree/PayPal client (a billing service): it takes no payment and answers that
// the buyer cancelled, unless a test's own call pays.
package com.braintreepayments.api.models;

public class PostalAddress {
    private final String streetAddress;
    private final String extendedAddress;
    private final String locality;
    private final String region;
    private final String postalCode;

    public PostalAddress(String streetAddress, String extendedAddress, String locality, String region, String postalCode) {
        this.streetAddress = streetAddress;
        this.extendedAddress = extendedAddress;
        this.locality = locality;
        this.region = region;
        this.postalCode = postalCode;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getExtendedAddress() {
        return extendedAddress;
    }

    public String getLocality() {
        return locality;
    }

    public String getRegion() {
        return region;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
