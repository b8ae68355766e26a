/*
 * Asks the host app for an image's thumbnail through local broadcasts and blocks the running
 * thread until an answer arrives. run registers a receiver, broadcasts ACTION_GET_IMAGE carrying
 * an ImageRequest of type 1, then waits on a semaphore that starts with no permits. The receiver
 * matches responses by unique identifier, turns the reply into a thumbnail string for the
 * listener, unregisters itself and releases the semaphore. LocalBroadcastManager delivers to
 * receivers on the main thread, so run must be called from a background thread or the wait never
 * ends.
 */
package com.elsadex.libs.spa.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.models.ImageRequest;

import java.util.concurrent.Semaphore;

class RemoteThumbnailRunnable implements Runnable {

    private FFImage mImage;
    private Context mContext;
    private SPAThumbnailTaskListener mListener;
    /**
     * Zero-permit gate: run waits on it, and the receiver's handling releases it once the listener
     * has been called.
     */
    private Semaphore mSemaphore;
    private ThumbnailRequestMetadata mMetadata;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "ACTION_GET_IMAGE_RESPONSE":
                    ImageRequest request = (ImageRequest) intent.getSerializableExtra("EXTRA_IMAGE_REQUEST");

                    // request type 1 is a thumbnail request
                    if (request != null && request.getRequestType() == 1) {
                        FFImage image = request.getImage();
                        // Responses for other images are ignored and the receiver stays
                        // registered, so several runnables can wait side by side on the same
                        // action.
                        if (!image.getUniqueIdentifier().equals(mImage.getUniqueIdentifier())) {
                            return;
                        }

                        if (intent.hasExtra("EXTRA_GENERATED_IMAGE")) {
                            // A ready bitmap is encoded here directly; a null bitmap yields the
                            // bare data-URI prefix.
                            Bitmap generatedImage = intent.getParcelableExtra("EXTRA_GENERATED_IMAGE");

                            String encodedImage = "data:image/jpeg;base64,";
                            if (generatedImage != null) {
                                encodedImage = SPAHelper.EncodeToBase64(generatedImage, 60);
                            }

                            // This branch reads the preserved-cart flag from the metadata carried
                            // in the response, while the string branch below uses mMetadata.
                            ThumbnailRequestMetadata metadata = (ThumbnailRequestMetadata) request.getMetadata();
                            mListener.onFinishedCreatingThumbnail(mImage, encodedImage, metadata.isPreservedCart());
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
                            mSemaphore.release();
                        } else {
                            // Without a bitmap, the reply is treated as a thumbnail address. A
                            // missing string becomes "", which LocalThumbnailRunnable then handles
                            // as a local path.
                            String generatedImage = intent.getStringExtra("EXTRA_GENERATED_IMAGE_STRING");
                            if (generatedImage == null) {
                                generatedImage = "";
                            }
                            image.setThumbnailUrl(generatedImage);
                            final LocalThumbnailRunnable localThumbnailRunnable =
                                    new LocalThumbnailRunnable(mContext, image, mListener, mMetadata.isPreservedCart());
                            // Unregistered before the local work starts, so a repeated response
                            // cannot start a second run.
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
                            // The local thumbnail work runs off the main thread. The semaphore is
                            // released only after that work has called the listener, so run does
                            // not return early.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    localThumbnailRunnable.run();
                                    mSemaphore.release();
                                }
                            });
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    RemoteThumbnailRunnable(Context context, FFImage image, SPAThumbnailTaskListener listener, ThumbnailRequestMetadata metadata) {
        mContext = context;
        mImage = image;
        mListener = listener;
        mMetadata = metadata;
        mSemaphore = new Semaphore(0);
    }

    public void run() {
        Log.d("fujifilm.RemoteThumb", String.format("Requesting thumbnail from external source for image \"%s\"", mImage.getUniqueIdentifier()));

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GET_IMAGE_RESPONSE");
        // Registered before sending, so a response delivered right after the broadcast is not
        // missed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);

        ImageRequest request = new ImageRequest<>(mImage, 1, mMetadata);

        Intent fujifilmGetImageIntent = new Intent("ACTION_GET_IMAGE");
        fujifilmGetImageIntent.putExtra("EXTRA_IMAGE_REQUEST", request);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(fujifilmGetImageIntent);

        try {
            mSemaphore.acquire();
        } catch (InterruptedException ex) {
            // On interrupt the receiver is removed, and the listener is never called for this
            // image.
            Log.w("fujifilm.RemoteThumb", String.format("Dropping listener for thumbnail \"%s\" due to InterruptedException", mImage.getUniqueIdentifier()), ex);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
    }
}
