/*
 * Runs a one-time PayPal payment through Braintree and turns each of its three outcomes into a
 * single call to BraintreeCheckoutListener.finishedCheckout. startCheckoutProcess sends the
 * request for the stored amount and currency. A created nonce yields a success status plus a map
 * of payer details, a cancel yields two nulls, and an error yields a failed status with a null
 * map. The four fields are set once in the constructor and are read both when building the request
 * and when building the success map.
 */
package com.elsadex.libs.spa.handlers;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.PostalAddress;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.models.BraintreeFieldError;
import com.elsadex.libs.spa.models.BraintreeStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayPalCheckoutHandler extends BraintreeCheckoutHandler {

    private final BraintreeFragment braintreeFragment;
    private final BraintreeCheckoutListener listener;
    private final String transactionAmount;
    private final String currency;

    public PayPalCheckoutHandler(BraintreeFragment braintreeFragment, String transactionAmount, String currency, BraintreeCheckoutListener listener) {
        this.currency = currency;
        this.transactionAmount = transactionAmount;
        this.braintreeFragment = braintreeFragment;
        this.listener = listener;
    }

    @Override
    public void startCheckoutProcess() {
        // The amount string is passed to PayPal as given, and the same string is later echoed back
        // under the cost key.
        PayPalRequest request = new PayPalRequest(transactionAmount);
        request.currencyCode(currency);
        PayPal.requestOneTimePayment(braintreeFragment, request);
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        String nonce = paymentMethodNonce.getNonce();

        // These stay empty strings when the nonce is not a PayPalAccountNonce, so the map has the
        // same eleven keys either way; for other nonce types only nonceValue and cost carry data.
        String firstName ="";
        String lastName = "" ;
        String phone = "";
        String email = "";
        String line1 = "";
        String line2 = "";
        String city = "";
        String state = "";
        String zip = "";


        if (paymentMethodNonce instanceof PayPalAccountNonce) {
            PayPalAccountNonce payPalAccountNonce = (PayPalAccountNonce) paymentMethodNonce;

            firstName = payPalAccountNonce.getFirstName();
            lastName = payPalAccountNonce.getLastName();
            phone = payPalAccountNonce.getPhone();
            email = payPalAccountNonce.getEmail();

            PostalAddress billingAddress = payPalAccountNonce.getBillingAddress();
            line1 = billingAddress.getStreetAddress();
            line2 = billingAddress.getExtendedAddress();
            city = billingAddress.getLocality();
            state = billingAddress.getRegion();
            zip = billingAddress.getPostalCode();
        }

        Map<String, String> map = new HashMap<>();
        map.put("nonceValue",nonce);
        map.put("firstName",firstName);
        map.put("lastName",lastName);
        map.put("phoneNumber",phone);
        map.put("email",email);
        map.put("line1",line1);
        map.put("line2",line2);
        map.put("city",city);
        map.put("state",state);
        map.put("zip",zip);
        map.put("cost", transactionAmount);

        // A new success status carries an empty message, a status code of -1 and no field errors.
        listener.finishedCheckout(new BraintreeStatus(true),map);
    }

    @Override
    public void onCancel(int requestCode) {
        // Cancel is reported with both arguments null, which lets a listener tell it apart from a
        // failure, whose status is non-null.
        listener.finishedCheckout(null,null);
    }

    @Override
    public void onError(Exception error) {
        BraintreeStatus status;
        // Only ErrorWithResponse carries server details, and its field errors are converted tree
        // by tree so their nesting is kept. Any other exception becomes a failed status with a
        // fixed message and code -1.
        if (error instanceof ErrorWithResponse) {
            ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;
            ArrayList<BraintreeFieldError> fieldErrors = new ArrayList<>();
            for(BraintreeError fieldError: errorWithResponse.getFieldErrors()){
                fieldErrors.add(createFieldErrorHelper(fieldError));
            }
            status = new BraintreeStatus(false,errorWithResponse.getMessage(),errorWithResponse.getStatusCode(),errorWithResponse.getErrorResponse(),fieldErrors);
        } else {
            status = new BraintreeStatus(false,"Non-user data error");
        }
        listener.finishedCheckout(status,null);
    }

    private BraintreeFieldError createFieldErrorHelper(BraintreeError error){
        // Recursion stops at errors that have no nested field errors. For example, an error on a
        // billing address with two child errors, one for street and one for postal code, becomes
        // one BraintreeFieldError whose child list holds two leaf entries.
        if(error.getFieldErrors().size()==0){
            return new BraintreeFieldError(error.getMessage(),error.getField());
        } else {
            ArrayList<BraintreeFieldError> fieldErrors = new ArrayList<>();
            for(BraintreeError fieldError: error.getFieldErrors()){
                fieldErrors.add(createFieldErrorHelper(fieldError));
            }
            return new BraintreeFieldError(error.getMessage(),error.getField(),fieldErrors);
        }
    }
}
