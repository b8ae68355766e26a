// Stand-in for the video trimmer library's BackgroundExecutor (not served): runs tasks after their
// delay on a thread pool and cancels them by id.
package life.knowledge4.videotrimmer.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BackgroundExecutor {
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(
            2 * Runtime.getRuntime().availableProcessors(), runnable -> {
                Thread thread = new Thread(runnable, "BackgroundExecutor");
                thread.setDaemon(true);
                return thread;
            });
    private static final List<Task> TASKS = new ArrayList<>();

    private BackgroundExecutor() {
    }

    public static synchronized void execute(Task task) {
        TASKS.add(task);
        task.future = EXECUTOR.schedule(task::run, task.delay, TimeUnit.MILLISECONDS);
    }

    /** Cancels every waiting or running task with this id. */
    public static synchronized void cancelAll(String id, boolean mayInterruptIfRunning) {
        Iterator<Task> iterator = TASKS.iterator();
        while (iterator.hasNext()) {
            Task task = iterator.next();
            if (id.equals(task.id)) {
                task.cancelled = true;
                if (task.future != null) {
                    task.future.cancel(mayInterruptIfRunning);
                }
                iterator.remove();
            }
        }
    }

    private static synchronized void finished(Task task) {
        TASKS.remove(task);
    }

    public abstract static class Task {
        private final String id;
        private final long delay;
        /**
         * Stored but never read here, so tasks that share it still run in parallel. The library
         * runs tasks with the same serial value one after another.
         */
        private final String group;
        private volatile boolean cancelled;
        private Future<?> future;

        public Task(String id, long delay, String group) {
            this.id = id;
            this.delay = delay;
            this.group = group;
        }

        public abstract void execute();

        private void run() {
            try {
                if (!cancelled) {
                    execute();
                }
            } finally {
                finished(this);
            }
        }
    }
}
