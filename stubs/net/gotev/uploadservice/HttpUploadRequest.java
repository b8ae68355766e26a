// Stand-in for the upload-service fork that the app was built with (not served: the served 3.3 lacks
// members the code calls).
// An upload to a URL with headers and parameters; its task sends the body, retries failures up to
// the request's limit and reports to the delegate on the main thread.
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public abstract class HttpUploadRequest {
    protected final Context context;
    protected final String uploadId;
    protected final String serverUrl;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final List<String[]> parameters = new ArrayList<>();
    private String method = "POST";
    private int maxRetries;
    private UploadStatusDelegate delegate;
    private UploadNotificationConfig notificationConfig;

    public HttpUploadRequest(Context context, String uploadId, String serverUrl) {
        this.context = context;
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    /**
     * In this stub this setter and the ones below it return nothing, whereas the library's setters
     * and add methods return the request so that calls can be chained.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * In this stub the config is only stored, and the task never reads it, so no upload
     * notification appears; the library's service builds and shows its notification from this
     * config.
     */
    public void setNotificationConfig(UploadNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParameter(String name, String value) {
        parameters.add(new String[] {name, value});
    }

    protected abstract RequestBody createBody();

    public String startUpload() {
        UploadService.start(new Task());
        return uploadId;
    }

    final class Task implements Runnable {
        final String uploadId = HttpUploadRequest.this.uploadId;
        private final Handler mainThread = new Handler(Looper.getMainLooper());
        private volatile boolean cancelled;
        private volatile Call call;

        void cancel() {
            cancelled = true;
            Call running = call;
            if (running != null) {
                running.cancel();
            }
        }

        @Override
        public void run() {
            RequestBody body = createBody();
            long total;
            try {
                total = body.contentLength();
            } catch (IOException e) {
                total = -1;
            }
            final long totalBytes = total;
            Exception lastError = null;
            // A failed attempt is retried at once in this stub, while the library waits between
            // attempts and makes the wait longer after each failure.
            for (int attempt = 0; attempt <= maxRetries && !cancelled; attempt++) {
                Request.Builder builder = new Request.Builder().url(serverUrl)
                        .method(method, new ProgressBody(body, totalBytes));
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
                call = UploadService.HTTP_STACK.getClient().newCall(builder.build());
                try (Response response = call.execute()) {
                    final ServerResponse serverResponse =
                            new ServerResponse(response.code(), response.body().string());
                    final UploadInfo info = new UploadInfo(uploadId, totalBytes, totalBytes);
                    UploadService.finished(uploadId);
                    if (response.isSuccessful()) {
                        post(() -> delegate.onCompleted(context, info, serverResponse));
                    } else {
                        post(() -> delegate.onError(context, info, serverResponse, null));
                    }
                    return;
                } catch (IOException e) {
                    lastError = e;
                }
            }
            UploadService.finished(uploadId);
            final UploadInfo info = new UploadInfo(uploadId, 0, totalBytes);
            if (cancelled) {
                post(() -> delegate.onCancelled(context, info));
            } else {
                final Exception error = lastError;
                post(() -> delegate.onError(context, info, null, error));
            }
        }

        private void post(Runnable runnable) {
            if (delegate != null) {
                mainThread.post(runnable);
            }
        }

        /** Counts the bytes written and reports progress at each whole percent. */
        private final class ProgressBody extends RequestBody {
            private final RequestBody body;
            private final long totalBytes;

            ProgressBody(RequestBody body, long totalBytes) {
                this.body = body;
                this.totalBytes = totalBytes;
            }

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return totalBytes;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;
                    private int percent = -1;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final UploadInfo info = new UploadInfo(uploadId, written, totalBytes);
                        if (info.getProgressPercent() != percent) {
                            percent = info.getProgressPercent();
                            post(() -> delegate.onProgress(context, info));
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        }
    }
}
