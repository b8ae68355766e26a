/*
 * Describes the outcome of a Braintree checkout and serialises it to JSON, including any nested
 * field errors. The shorter constructors chain into the full one and fill in default values.
 */
package com.elsadex.libs.spa.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraintreeStatus {
    private final boolean isSuccess;
    private final String message;
    private final int statusCode;
    private final String errorResponse;
    private final ArrayList<BraintreeFieldError> fieldErrors;

    public BraintreeStatus(boolean isSuccess){
        this(isSuccess, "");
    }

    public BraintreeStatus(boolean isSuccess, String message){
        // These are the defaults used when no server response exists: status code -1, an empty
        // error response and no field errors. The one-argument form also sets an empty message.
        this(isSuccess,message,-1,"",new ArrayList<BraintreeFieldError>());
    }

    public BraintreeStatus(boolean isSuccess, String message, int statusCode, String errorResponse, List<BraintreeFieldError> fieldErrors){
        this.isSuccess = isSuccess;
        this.message = message;
        this.statusCode = statusCode;
        this.errorResponse = errorResponse;
        // Copying into a new list keeps this status from following later edits to the caller's
        // list.
        this.fieldErrors = new ArrayList<>(fieldErrors);
    }

    public boolean getIsSuccess(){
        return isSuccess;
    }

    public JSONObject toJSON() throws JSONException{
        JSONObject data = new JSONObject();
        data.put("isSuccess", isSuccess);
        data.put("message", message);
        data.put("statusCode", statusCode);
        data.put("errorResponse", errorResponse);

        JSONArray errors = new JSONArray();
        for(BraintreeFieldError fieldError : fieldErrors){
            errors.put(fieldError.makeJSON());
        }
        data.put("fieldErrors",errors);
        return data;
    }


}
