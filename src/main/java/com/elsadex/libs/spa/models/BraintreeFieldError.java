/*
 * Holds one Braintree field error as a tree of message, field and child errors, and serialises
 * that tree to JSON.
 */
package com.elsadex.libs.spa.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraintreeFieldError {
    private final String message;
    private final String field;
    private final ArrayList<BraintreeFieldError> childErrors;

    public BraintreeFieldError(String message, String field, List<BraintreeFieldError> childErrors){
        this.message = message;
        this.field = field;
        // The child list is copied into a new ArrayList, so later changes to the caller's list do
        // not alter this error.
        this.childErrors = new ArrayList<>(childErrors);
    }

    public BraintreeFieldError(String message, String field){
        this(message,field,new ArrayList<BraintreeFieldError>());
    }

    /**
     * The returned object holds message, field and the child errors under fieldErrors.
     */
    public JSONObject makeJSON() throws JSONException{
        JSONObject data = new JSONObject();
        data.put("message", message);
        data.put("field", field);

        JSONArray errors = new JSONArray();
        for(BraintreeFieldError fieldError: childErrors){
            // Each child is serialised by this same method, so the nesting depth in the JSON
            // matches the tree; a leaf produces an empty fieldErrors array.
            errors.put(fieldError.makeJSON());
        }
        data.put("fieldErrors", errors);
        return data;
    }
}
