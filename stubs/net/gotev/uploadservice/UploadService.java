// Stand-in for the upload-service fork that the app was built with (not served: the served 3.3 lacks
// members the code calls).
// Runs the uploads on UPLOAD_POOL_SIZE threads through HTTP_STACK and stops them by id.
package net.gotev.uploadservice;

import net.gotev.uploadservice.okhttp.OkHttpStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UploadService {
    public static String NAMESPACE = "net.gotev";
    public static OkHttpStack HTTP_STACK = new OkHttpStack();
    public static int UPLOAD_POOL_SIZE = Runtime.getRuntime().availableProcessors();

    private static final Map<String, HttpUploadRequest.Task> tasks = new LinkedHashMap<>();
    private static ExecutorService executor;
    private static int executorSize;

    private UploadService() {
    }

    static synchronized void start(HttpUploadRequest.Task task) {
        if (executor == null || executorSize != UPLOAD_POOL_SIZE) {
            if (executor != null) {
                executor.shutdown();
            }
            executorSize = UPLOAD_POOL_SIZE;
            executor = Executors.newFixedThreadPool(executorSize, runnable -> {
                Thread thread = new Thread(runnable, NAMESPACE + ".upload");
                thread.setDaemon(true);
                return thread;
            });
        }
        tasks.put(task.uploadId, task);
        executor.execute(task);
    }

    static synchronized void finished(String uploadId) {
        tasks.remove(uploadId);
    }

    /** The ids of the uploads that are waiting or running. */
    public static synchronized List<String> getTaskList() {
        return new ArrayList<>(tasks.keySet());
    }

    public static synchronized void stopUpload(String uploadId) {
        HttpUploadRequest.Task task = tasks.get(uploadId);
        if (task != null) {
            task.cancel();
        }
    }
}
