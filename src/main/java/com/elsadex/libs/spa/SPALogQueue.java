package com.elsadex.libs.spa;

import android.util.Log;

import com.elsadex.libs.spa.models.spaApi.SPALogRequest;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends log entries at or above the minimum level to the SPA log service, one at a time in the
 * background.
 */
public class SPALogQueue {
    private final SPAServicesAPI servicesAPI;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile String minLogLevel;

    public SPALogQueue(SPAServicesAPI servicesAPI, String minLogLevel) {
        this.servicesAPI = servicesAPI;
        this.minLogLevel = minLogLevel;
    }

    public void setMinLogLevel(String minLogLevel) {
        this.minLogLevel = minLogLevel;
    }

    public void addLog(final SPALogRequest request) {
        if (servicesAPI == null
                || SPALogRequest.getLogLevel(request.getErrorLevel()) < SPALogRequest.getLogLevel(minLogLevel)) {
            return;
        }
        executor.execute(() -> {
            try {
                servicesAPI.log(request);
            } catch (IOException e) {
                Log.w("fujifilm.spa.sdk", "Could not send a log entry", e);
            }
        });
    }
}
