// Stand-in for the upload-service fork that the app was built with (not served: the served 3.3 lacks
// members the code calls).
package net.gotev.uploadservice;

public class ServerResponse {
    private final int httpCode;
    private final String body;

    ServerResponse(int httpCode, String body) {
        this.httpCode = httpCode;
        this.body = body;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getBodyAsString() {
        return body;
    }
}
