package com.elsadex.libs.spa.utils;

import com.elsadex.libs.spa.SPALogQueue;
import com.elsadex.libs.spa.handlers.FujifilmFileUploadHandler;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

/**
 * Uploads one file to the SPA servers as a multipart form POST over HTTPS. Timeouts and network
 * failures reach the caller as exceptions; the server's answer goes to the handler.
 */
public class FujifilmFileUpload {
    private static final String LINE_END = "\r\n";

    private final String boundary = "===" + UUID.randomUUID() + "===";
    private HttpsURLConnection mConnection;
    private DataOutputStream mOutput;

    /**
     * Prepares the POST with 60-second connect and read timeouts; the body is written by
     * addFilePart. Failures reach the caller, which logs them to its queue.
     */
    public FujifilmFileUpload(String url, SPALogQueue logQueue)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        mConnection = (HttpsURLConnection) new URL(url).openConnection();
        mConnection.setReadTimeout(60000);
        mConnection.setConnectTimeout(60000);
        mConnection.setRequestMethod("POST");
        mConnection.setUseCaches(false);
        mConnection.setDoOutput(true);
        mConnection.setDoInput(true);
        mConnection.setSSLSocketFactory(new TLSCompatSocketFactory());
        mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    /** Must be called before addFilePart opens the body. */
    public void addHeader(String header, String value) {
        mConnection.setRequestProperty(header, value);
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        if (mOutput == null) {
            mOutput = new DataOutputStream(mConnection.getOutputStream());
        }
        mOutput.writeBytes("--" + boundary + LINE_END);
        mOutput.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + file.getName() + "\"" + LINE_END);
        mOutput.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                mOutput.write(buffer, 0, read);
            }
        }
        mOutput.writeBytes(LINE_END);
    }

    /**
     * Closes the form, reads the answer and reports it: a 2xx body to onSuccess, anything else to
     * onFailure. The connection is closed afterwards.
     */
    public void finish(FujifilmFileUploadHandler handler) throws IOException {
        try {
            if (mOutput == null) {
                mOutput = new DataOutputStream(mConnection.getOutputStream());
            }
            mOutput.writeBytes("--" + boundary + "--" + LINE_END);
            mOutput.flush();
            mOutput.close();

            int responseCode = mConnection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                StringBuilder result = new StringBuilder();
                try (BufferedReader read = new BufferedReader(new InputStreamReader(mConnection.getInputStream()))) {
                    String line;
                    while ((line = read.readLine()) != null) {
                        result.append(line);
                    }
                }
                handler.onSuccess(result.toString(), responseCode);
            } else {
                handler.onFailure(mConnection.getResponseMessage(), responseCode);
            }
        } finally {
            mConnection.disconnect();
        }
    }
}
