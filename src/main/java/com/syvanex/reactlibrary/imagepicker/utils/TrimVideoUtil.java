/*
 * Cuts a video between two millisecond offsets and re-encodes it to a fixed-size MP4 through the
 * Transcoder library, forwarding progress, completion, cancellation and errors to an optional
 * listener. Output goes to a new temp file in the given directory, and the call returns the
 * transcoder's Future, or null when setup fails.
 */
package com.syvanex.reactlibrary.imagepicker.utils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.syvanex.reactlibrary.imagepicker.interfaces.TrimVideoListener;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.source.ClipDataSource;
import com.otaliastudios.transcoder.source.DataSource;
import com.otaliastudios.transcoder.source.UriDataSource;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import com.otaliastudios.transcoder.resize.ExactResizer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Future;

public class TrimVideoUtil {
    public static Future<Void> trim(
            Context context,
            String inputFile,
            int videoWidth,
            int videoHeight,
            String outputFile,
            long startMs,
            long endMs,
            final TrimVideoListener callback
    ) {
        // createTempFile adds a random number to this prefix, so two trims in the same second
        // still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String fileName = "trimmedVideo_" + timeStamp;

        try {
            // outputFile is used as the directory; if it cannot be written, createTempFile throws
            // and the catch below reports the error.
            final File file = File.createTempFile(fileName, ".mp4", new File(outputFile));

            DataSource dataSource = new UriDataSource(context, Uri.parse(inputFile));
            // Clip bounds are in microseconds. Example: startMs 1500 and endMs 4000 become
            // 1,500,000 and 4,000,000.
            DataSource clipDataSource = new ClipDataSource(dataSource, startMs * 1000L, endMs * 1000L);
            // Output is 720x1280 at 5 Mbps and 30 fps with a key frame every 3 seconds, whatever
            // the source size.
            DefaultVideoStrategy strategy = new DefaultVideoStrategy.Builder().addResizer(new ExactResizer(720, 1280))
                    .bitRate(5 * 1000 * 1000)
                    .frameRate(30)
                    .keyFrameInterval(3F)
                    .build();

            return Transcoder.into(file.getAbsolutePath())
                    .addDataSource(clipDataSource)
                    .setVideoTrackStrategy(strategy)
                    .setListener(new TranscoderListener() {
                        public void onTranscodeProgress(double progress) {
                            if (callback != null) {
                                callback.onProgress(progress);
                            }
                        }

                        public void onTranscodeCompleted(int successCode) {
                            if (callback != null) {
                                // Reports the temp file created above as the result path.
                                callback.onFinishTrim(file.getAbsolutePath());
                            }
                        }

                        public void onTranscodeCanceled() {
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }

                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            if (callback != null) {
                                callback.onError(exception.getLocalizedMessage());
                            }
                        }
                    }).transcode();
        } catch (Exception e) {
            // A setup error reports only its message and returns null, so callers must handle a
            // null Future.
            if (callback != null) {
                callback.onError(e.getLocalizedMessage());
            }
            return null;
        }
    }
}
