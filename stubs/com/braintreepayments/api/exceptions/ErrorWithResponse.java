// Stand-in for the Braintree/PayPal client (a billing service): it takes no payment and answers that
// the buyer cancelled, unless a test's own call pays.
package com.braintreepayments.api.exceptions;

import java.util.ArrayList;
import java.util.List;

public class ErrorWithResponse extends Exception {
    private final int statusCode;
    private final String errorResponse;
    private final List<BraintreeError> fieldErrors = new ArrayList<>();

    public ErrorWithResponse(int statusCode, String errorResponse) {
        // Braintree parses this JSON into a message and field errors; here the raw text is the
        // message.
        super(errorResponse);
        this.statusCode = statusCode;
        this.errorResponse = errorResponse;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorResponse() {
        return errorResponse;
    }

    public List<BraintreeError> getFieldErrors() {
        return fieldErrors;
    }
}
