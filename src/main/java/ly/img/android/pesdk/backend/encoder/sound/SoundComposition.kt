/*
 * Builds a streaming 16-bit PCM AudioTrack on the music stream, using the MediaFormat's sample
 * rate and channel mask, with 48000 and stereo passed to get as defaults.
 */
package ly.img.android.pesdk.backend.encoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaFormat
import androidx.annotation.RequiresApi
import ly.img.android.pesdk.kotlin_extension.get

@RequiresApi(18)
class SoundComposition(format: MediaFormat) {
    private val bufferSize: Int
    val audioTrack: AudioTrack

    init {
        // The buffer size comes from the same rate, mask and encoding that the track is built
        // with, so it matches the track.
        bufferSize = AudioTrack.getMinBufferSize(
                format.get(MediaFormat.KEY_SAMPLE_RATE, 48000),
                format.get(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_OUT_STEREO),
                AudioFormat.ENCODING_PCM_16BIT
        )

        audioTrack = AudioTrack(AudioManager.STREAM_MUSIC, format.get(MediaFormat.KEY_SAMPLE_RATE, 48000),
                format.get(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_OUT_STEREO),
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM)
    }

}
