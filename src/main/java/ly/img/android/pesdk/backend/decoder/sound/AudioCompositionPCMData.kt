/*
 * Mixes the audio of a video composition into PCM sample buffers. readData reads each video part
 * whose trimmed range covers the requested position into a scratch array and mixes it into the
 * caller's buffer, then adds the overlay track weighted by its level. Part sources are created
 * lazily per CompositionPart in a map guarded by a fair lock, and the overlay source is rebuilt
 * when the overlay's audio source changes. readData, seek and fillBuffer hold the composition's
 * part-list read lock while they iterate the parts, and release frees the scratch array and all
 * sources.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.util.Log
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.encoder.MultiAudio
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerBindable
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.ConditionalCache
import ly.img.android.pesdk.utils.IPCMAudioData
import ly.img.android.pesdk.utils.PCMAudioData
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.clamp

/**
 * isForPreview is passed only to the overlay source; part sources are built without it.
 */
open class AudioCompositionPCMData(
    override var stateHandler: StateHandler, val isForPreview: Boolean = true,
) : IPCMAudioData, StateHandlerBindable {

    val videoCompositionSettings: VideoCompositionSettings by stateHandlerResolve()
    val audioOverlaySettings: AudioOverlaySettings by stateHandlerResolve()
    val trimSettings: TrimSettings by stateHandlerResolve()

    /**
     * getPcm is the only code that fills this map, and it uses CompositionPart keys.
     */
    private val pcmCaches = HashMap<Any, PCMAudioData>()
    private val cachesLock = ReentrantLock(true)
    /**
     * The first lambda is true when the held data's source no longer equals the overlay's audio
     * source. The second releases the held data. The third builds new data from the current
     * overlay source, or gives null when there is no overlay.
     */
    private val audioOverlayPcm = SingletonReference<PCMAudioData?,>(
        { it?.source != audioOverlay?.audioSource },
        { it?.release() },
        {
            audioOverlay?.audioSource?.let { PCMAudioData(it, isForPreview) }
        }
    )

    override fun readData(buffer: ShortArray, absoluteSampleIndex: Long, sampleRate: Int, channelCount: Int): Long {
        val audioLevel = audioOverlaySettings.audioLevel
        val startTimeInNanoseconds = trimSettings.startTimeInNanoseconds

        videoCompositionSettings.acquirePartListReadLock()
        try {
            val videoPartList = videoCompositionSettings.videos
            // Below level 1 the video parts are mixed, and from -1 upward the overlay is added
            // with the level as its weight. At 1 or above only the overlay is read, straight into
            // the output buffer, so the video audio is left out.
            if (audioLevel < 1f) {
                // Reuse the mix buffer only while it still matches the output size
                val bound = mixBufferCache._bound
                bound.reuseCache = mixBufferCache.cache?.size == buffer.size
                val parent = bound.parent
                var tmpCache = parent.cache
                // A missing array, or one of another length, goes to parent.finalize and is
                // replaced, e.g. a switch from 2048 to 4096 shorts allocates a new array.
                if (tmpCache == null || !bound.reuseCache) {
                    tmpCache?.let { parent.finalize(it) }
                    tmpCache = ShortArray(buffer.size)
                    bound.parent.cache = tmpCache
                }

                videoPartList.forEach { compositionPart ->
                    val firstIndex = compositionPart.firstIndex(sampleRate)
                    val lastIndex = compositionPart.lastIndex(sampleRate)
                    // For every CompositionPart
                    // Check that the audio data is inside the  cut bound
                    val index = absoluteSampleIndex - compositionPart.indexShiftOf(sampleRate) + firstIndex
                    if (index in firstIndex..lastIndex) {
                        // Fetch the audio data
                        compositionPart.getPcm().readData(tmpCache, index, sampleRate, channelCount)
                        // Mix the audio to out
                        MultiAudio.mixSample(buffer, tmpCache)
                    }
                }
                if (audioLevel >= -1f) {
                    audioOverlayPcm.value?.run {
                        // The overlay is read at the output position shifted by the number of
                        // samples between the overlay start and the trim start.
                        readData(
                            tmpCache,
                            absoluteSampleIndex +
                                    PCMAudioData.nanoTimeToSampleIndex(
                                        (audioOverlaySettings.startInNanoseconds - startTimeInNanoseconds),
                                        sampleRate),
                            sampleRate,
                            channelCount
                        )
                        MultiAudio.mixSample(buffer, tmpCache, audioLevel)
                    }
                }
            } else {
                audioOverlayPcm.value?.run {
                    readData(
                        buffer, absoluteSampleIndex +
                            PCMAudioData.nanoTimeToSampleIndex(
                                (audioOverlaySettings.startInNanoseconds - startTimeInNanoseconds),
                                sampleRate
                            ),
                        sampleRate,
                        channelCount
                    )
                }
            }

        } finally {
            videoCompositionSettings.releasePartListReadLock()
        }
        // Advances by frames, e.g. a buffer of 4096 shorts at 2 channels returns the index plus
        // 2048.
        return absoluteSampleIndex + buffer.size / channelCount
    }

    private var mixBufferCache = ConditionalCache<ShortArray>()

    /**
     * These convert the part's global start and its trim bounds into sample indices at the given
     * rate.
     */
    private fun CompositionPart.indexShiftOf(sampleRate: Int) =
        PCMAudioData.nanoTimeToSampleIndex(globalStartInNano, sampleRate)

    private fun CompositionPart.firstIndex(sampleRate: Int) =
        PCMAudioData.nanoTimeToSampleIndex(trimStartInNano, sampleRate)

    private fun CompositionPart.lastIndex(sampleRate: Int) =
        PCMAudioData.nanoTimeToSampleIndex(trimEndInNano, sampleRate)

    val audioOverlay
        get() = audioOverlaySettings.audioOverlay

    /**
     * Holding the lock across getOrPut stops two threads from building two sources for one part; a
     * part keeps its source until the map is cleared.
     */
    private fun CompositionPart.getPcm() = cachesLock.withLock {
        // We must be thread safe.
        pcmCaches.getOrPut(this) {
            Log.i("audio", "create PCM fetch this ${audioSource.fetchMetadata().title}");
            PCMAudioData(this.audioSource)
        }
    }


    @OnEvent("VideoCompositionSettings.VIDEO_REMOVED")
    protected fun clearUnusedPcmCache() {
        cachesLock.withLock {
            // Releases and drops every cached part source, not only the removed one; the remaining
            // parts are rebuilt lazily on next use.
            pcmCaches.values.forEach { it.release() }
            pcmCaches.clear()
        }
    }

    override fun seek(timeInNanoseconds: Long) {
        videoCompositionSettings.acquirePartListReadLock()
        try {
            videoCompositionSettings.videos.forEach {
                // Parts that ended before the target are left where they are. The rest move to
                // their internal time clamped to the trim range, so a target before a part starts
                // lands on trimStartInNano.
                if (timeInNanoseconds <= it.globalEndInNano) {
                    it.getPcm().seek(
                        clamp(
                            it.getInternalPresentationTimeInNano(timeInNanoseconds),
                            it.trimStartInNano,
                            it.trimEndInNano
                        )
                    )
                }
            }
            // The overlay seeks relative to its own start, never below zero.
            audioOverlayPcm.value?.seek(timeInNanoseconds - audioOverlaySettings.startInNanoseconds butMin 0)
        } finally {
            videoCompositionSettings.releasePartListReadLock()
        }
    }

    override fun fillBuffer(sampleIndex: Long, timeInNanoseconds: Long, sampleRate: Int) {
        videoCompositionSettings.acquirePartListReadLock()
        try {
            val videoPartList = videoCompositionSettings.videos
            val globalTarget = PCMAudioData.nanoTimeToSampleIndex(timeInNanoseconds, sampleRate)
            videoPartList.forEach {

                val firstIndex = it.firstIndex(sampleRate)
                val lastIndex = it.lastIndex(sampleRate)
                // For every CompositionPart
                // Check that the audio data is inside the  cut bound
                val localIndex = globalTarget - it.indexShiftOf(sampleRate) + firstIndex
                // Parts already past their last index are skipped, and parts not yet reached are
                // primed at firstIndex, e.g. a local index of 5900 with firstIndex 44100 becomes
                // 44100.
                if (localIndex < lastIndex) {
                    it.getPcm().fillBuffer(
                        sampleIndex,
                        // Stay in range
                        localIndex butMin firstIndex,
                        sampleRate)
                }
            }

            // The overlay position is counted in samples from the overlay start.
            val overlayStart = PCMAudioData.nanoTimeToSampleIndex(audioOverlaySettings.startInNanoseconds, sampleRate)
            audioOverlayPcm.value?.fillBuffer(
                sampleIndex,
                // Stay in range and prevent negative values
                (globalTarget - overlayStart) butMin 0,
                sampleRate)

        } finally {
            videoCompositionSettings.releasePartListReadLock()
        }
    }

    override fun release() {
        mixBufferCache.release()
        audioOverlayPcm.forceDestroy()
        // Every part source is released and the map is emptied, so later getPcm calls build fresh
        // sources.
        pcmCaches.forEach { (_, pcmData) ->
            pcmData.release()
        }
        pcmCaches.clear()
    }
}
