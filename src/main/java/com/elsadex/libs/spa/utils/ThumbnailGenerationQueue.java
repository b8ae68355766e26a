/*
 * Runs thumbnail generation for images on a fixed-size thread pool that can be paused, resumed and
 * shut down. Each enqueued image becomes one runnable, a remote variant carrying request metadata
 * when broadcasting was chosen at construction and a local variant otherwise, and both report to
 * the same listener.
 */
package com.elsadex.libs.spa.utils;

import android.content.Context;
import android.util.Log;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ThumbnailGenerationQueue {
    private PausableThreadPoolExecutor mExecutor;
    private boolean mSendBroadcastForThumbnail;
    private SPAThumbnailTaskListener mListener;

    public ThumbnailGenerationQueue(int nthreads, boolean sendBroadcast, SPAThumbnailTaskListener listener) {
        // Core and maximum size are equal and the queue is unbounded, so the pool never grows past
        // nthreads and extra tasks wait in the queue.
        mExecutor = new PausableThreadPoolExecutor(nthreads, nthreads,
                0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        mSendBroadcastForThumbnail = sendBroadcast;
        mListener = listener;
    }

    public void enqueueImage(Context context, FFImage img, boolean ignoreExisting) {
        Log.d("fujifilm.ThumbnailGen", String.format("Enqueueing image \"%s\" for thumbnail generation", img.getUniqueIdentifier()));
        Runnable r;
        if(mSendBroadcastForThumbnail) {
            ThumbnailRequestMetadata metadata = new ThumbnailRequestMetadata(ignoreExisting);
            r = new RemoteThumbnailRunnable(context,
                    img,
                    this.mListener,
                    metadata);
        } else {
            r = new LocalThumbnailRunnable(context, img, mListener, ignoreExisting);
        }

        mExecutor.execute(r);
    }

    public void pause() {
        Log.d("fujifilm.ThumbnailGen", "Suspending thumbnail generation");
        mExecutor.pause();
    }

    public void resume() {
        Log.d("fujifilm.ThumbnailGen", "Resuming thumbnail generation");
        mExecutor.resume();
    }

    public void destroy() {
        Log.d("fujifilm.ThumbnailGen", "Cancelling all thumbnail tasks");
        // shutdownNow interrupts running tasks and drops queued ones, and the executor accepts no
        // new tasks afterwards.
        mExecutor.shutdownNow();
    }
}
