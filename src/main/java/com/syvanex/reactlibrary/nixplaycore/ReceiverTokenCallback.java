/*
 * Turns the response of a receiver-creation request into calls on hooks that a subclass supplies.
 * Network errors, non-2xx statuses and bad JSON all end in onReceiverTokenCallbackFailed.
 */
package com.syvanex.reactlibrary.nixplaycore;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp callback for the create-receiver call: hands the created receiver to
 * didCreateReceiverToken, then its upload token to onReceiverTokenCallbackSuccess, or reports one
 * failure.
 */
abstract class ReceiverTokenCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        onReceiverTokenCallbackFailed(e);
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        if (response.isSuccessful()) {
            try {
                // The body is read once as a string; a body without a "data" object throws
                // JSONException before any success hook runs.
                JSONObject receiver = new JSONObject(response.body().string()).getJSONObject("data");
                didCreateReceiverToken(receiver);
                // If "uploadToken" is missing, didCreateReceiverToken has already run by the time
                // the failure is reported.
                onReceiverTokenCallbackSuccess(receiver.getString("uploadToken"));
            } catch (JSONException e) {
                onReceiverTokenCallbackFailed(e);
            }
        } else {
            // The body of a failed response is never read; only the status code goes into the
            // message.
            onReceiverTokenCallbackFailed(new IOException("Receiver request failed with HTTP " + response.code()));
        }
    }

    abstract void onReceiverTokenCallbackFailed(Exception error);

    abstract void didCreateReceiverToken(JSONObject token);

    abstract void onReceiverTokenCallbackSuccess(String uploadToken);
}
