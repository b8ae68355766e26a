package com.elsadex.libs.spa;

import com.elsadex.libs.spa.models.spaApi.SPAEnvironmentConfig;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;
import com.elsadex.libs.spa.utils.TLSCompatSocketFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;

/**
 * The SPA web services the app calls itself: the log endpoint of the chosen environment.
 */
public class SPAServicesAPI {
    private final String apiKey;
    private final SPAEnvironmentConfig config;
    private final Gson gson = new GsonBuilder().setFieldNamingStrategy(SPALogRequest::translateName).create();

    public SPAServicesAPI(String apiKey, FujifilmSPA.SdkEnvironment environment) throws MalformedURLException {
        this.apiKey = apiKey;
        this.config = new SPAEnvironmentConfig(environment);
    }

    /** Posts one log entry as JSON; returns the HTTP status. */
    int log(SPALogRequest request) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) config.getLogURL().openConnection();
        try {
            connection.setSSLSocketFactory(new TLSCompatSocketFactory());
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "ApiKey=" + apiKey);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }
}
