/*
 * Sends one external file URL to a server endpoint as a JSON POST over HTTPS and reports the
 * outcome to an upload handler. The constructor opens and configures the connection, addHeader may
 * add headers, sendUrlData writes the body, and finish reads the response and calls the handler.
 * These calls must run in that order. After finish the connection field is null, so an instance
 * serves one upload only. Failures in finish are also queued as log entries.
 */
package com.elsadex.libs.spa.utils;

import com.elsadex.libs.spa.SPALogQueue;
import com.elsadex.libs.spa.handlers.FujifilmFileUploadHandler;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class handling the upload of external URL which will be processed by the SPA servers
 */

class FujifilmFileUrlUpload {

    /**
     * Shared by all methods; it is set in the constructor and cleared in finish.
     */
    private HttpsURLConnection mConnection;
    private SPALogQueue logQueue;

    public FujifilmFileUrlUpload(String url, SPALogQueue logQueue)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        this.logQueue = logQueue;
        URL Url = new URL(url);
        mConnection = (HttpsURLConnection) Url.openConnection();
        // Both timeouts are 60000 ms. A slow response read in finish is reported there as 408.
        mConnection.setReadTimeout(60000);
        mConnection.setConnectTimeout(60000);
        mConnection.setRequestMethod("POST");
        mConnection.setUseCaches(false);
        mConnection.setDoOutput(true);
        mConnection.setDoInput(true);
        mConnection.setSSLSocketFactory(new TLSCompatSocketFactory());

        mConnection.addRequestProperty("Content-Type", "application/json");
        mConnection.addRequestProperty("Accept", "application/json");
    }

    /**
     * Headers must be set before sendUrlData, because opening the output stream connects, and
     * HttpURLConnection rejects request properties after that.
     */
    public void addHeader(String header, String value) {
        mConnection.setRequestProperty(header, value);
    }

    /**
     * Writes a one-element JSON array encoded as UTF-8, e.g.
     * [{"Url":"<albumUrl>","AuthorizationHeaderValue":"<token>"}]. The authorization member is
     * left out when its value is null. IO and JSON errors here reach the caller, not the handler.
     */
    public void sendUrlData(String albumUrl, String authorizationHeaderValue) throws IOException, JSONException {
        JSONArray pairs = new JSONArray();
        JSONObject pair = new JSONObject();
        pair.put("Url", albumUrl);
        if (authorizationHeaderValue != null) {
            pair.put("AuthorizationHeaderValue", authorizationHeaderValue);
        }
        pairs.put(pair);

        DataOutputStream dos = new DataOutputStream(mConnection.getOutputStream());
        dos.write(pairs.toString().getBytes(StandardCharsets.UTF_8));
        dos.flush();
        dos.close();
    }

    /**
     * Only HTTP 200 counts as success. The body lines are joined without separators and passed to
     * onSuccess. Any other status passes the server's status message and code to onFailure.
     */
    public void finish(FujifilmFileUploadHandler handler) {
        StringBuilder result = new StringBuilder();
        try {
            int responseCode = mConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                InputStreamReader in = new InputStreamReader(mConnection.getInputStream());
                BufferedReader read = new BufferedReader(in);
                String line;

                while ((line = read.readLine()) != null) {
                    result.append(line);
                }
                in.close();
                read.close();

                // An exception in onSuccess falls into the catch below and also triggers onFailure.
                handler.onSuccess(result.toString(), responseCode);

            } else {
                handler.onFailure(mConnection.getResponseMessage(), responseCode);
            }
        } catch (SocketTimeoutException timeout) {
            // A timeout is reported as 408 and every other exception as 400. Both are queued as
            // Error-level log entries.
            handler.onFailure(timeout.getLocalizedMessage(), HttpsURLConnection.HTTP_CLIENT_TIMEOUT);
            logQueue.addLog(new SPALogRequest("Error", Arrays.toString(timeout.getStackTrace()), timeout.getMessage(), 0, "FujifilmFileURLUpload"));
        } catch (Exception e) {
            handler.onFailure(e.getLocalizedMessage(), HttpsURLConnection.HTTP_BAD_REQUEST);
            logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "FujifilmFileURLUpload"));
        } finally {
            // Runs on every path, so the connection is released even when the handler throws.
            mConnection.disconnect();
            mConnection = null;
        }
    }
}
