/*
 * Picks the log endpoint URL for the SDK environment passed to the constructor, and getLogURL then
 * returns it. Stage, Preview and Production each get their own host under the same spa/v3 path.
 */
package com.elsadex.libs.spa.models.spaApi;

import com.elsadex.libs.spa.FujifilmSPA;

import java.net.MalformedURLException;
import java.net.URL;

public class SPAEnvironmentConfig {

    private URL logURL;

    /**
     * A null env throws NullPointerException from the switch. A malformed address surfaces from
     * the constructor as MalformedURLException.
     */
    public SPAEnvironmentConfig(FujifilmSPA.SdkEnvironment env) throws MalformedURLException {
        switch (env) {
            case Stage:
                new URL("https://stage.webservices.spa-backend.example/spa/v3/");
                logURL = new URL("https://stage.webservices.spa-backend.example/spa/v3/" + "/logs/log/");
                break;
            case Preview:
                new URL("https://preview.webservices.spa-backend.example/spa/v3/");
                logURL = new URL("https://preview.webservices.spa-backend.example/spa/v3/" + "/logs/log/");
                break;
            case Production:
                new URL("https://webservices.spa-backend.example/spa/v3/");
                logURL = new URL("https://webservices.spa-backend.example/spa/v3/" + "/logs/log/");
                break;
        }


    }

    public URL getLogURL() {
        return logURL;
    }

}
