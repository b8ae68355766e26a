/*
 * Lets the user browse audio track categories, preview a track and, when the panel is saved, apply
 * that track as the audio overlay. A click on a category loads its tracks into the second list and
 * opens the expand view. A click on a track mutes the video and plays the track through the shared
 * preview player; clicking the same track again deselects it. The selected category position and
 * the selected track live in UiStateAudio, so later selection restores and list-removal callbacks
 * read them from there. On detach the preview stops and muting is lifted, and a saved panel sets
 * the overlay from the remembered track.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.PCMAudioData
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Acts as the click listener for both lists and as the callback of the category data list, so
 * removals from that list can refresh the track list.
 */
class AudioGalleryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
  DataSourceListAdapter.OnItemClickListener<AbstractIdItem>,
  DataSourceArrayList.Callback {

  private lateinit var categoryListView: RecyclerView
  private lateinit var categoryListAdapter: DataSourceListAdapter

  private lateinit var audioListView: RecyclerView
  private lateinit var audioListAdapter: DataSourceListAdapter

  private val uiConfig = stateHandler[UiConfigAudio::class] as UiConfigAudio
  internal val menuState = stateHandler[UiStateMenu::class] as UiStateMenu
  internal val videoState = stateHandler[VideoState::class] as VideoState
  override fun getLayoutResource() = LAYOUT

  override fun feature() = Feature.AUDIO
  private val assetConfig = stateHandler[AssetConfig::class] as AssetConfig
  internal val trimSettings = stateHandler[TrimSettings::class] as TrimSettings
  private var expandView: DraggableExpandView? = null
  private val uiStateAudio = stateHandler[UiStateAudio::class] as UiStateAudio
  /**
   * Last track clicked in this panel, compared by equality so a second click on the same track
   * toggles it off.
   */
  private var selectedEntry: AbstractIdItem? = null
  internal val audioComposition = stateHandler[AudioOverlaySettings::class] as AudioOverlaySettings
  override fun beforeListItemRemoved(data: MutableList<*>, position: Int) {
    // No action needed before the item is removed

  }

  override fun beforeListItemsRemoved(data: MutableList<*>, start: Int, end: Int) {
    // No action needed before a range of items is removed

  }

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    expandView = view.findViewById(R.id.expandView)
    audioListView = view.findViewById(R.id.songList)
    // The category list id comes from the shared UI resources, while the other two ids come from
    // this module; expandView may be absent, and the show animator then uses audioListView.
    categoryListView = view.findViewById(ly.img.android.pesdk.ui.R.id.optionList)
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    val listData = uiConfig.audioTrackLists
    // Registering here routes removals from the configured category list to listItemRemoved and
    // listItemsRemoved below.
    listData.addCallback(this)

    categoryListAdapter = DataSourceListAdapter().apply {
      data = listData
      onItemClickListener = this@AudioGalleryToolPanel
    }

    categoryListView.adapter = categoryListAdapter

    // Starts without data; onItemClick fills it when a category is clicked.
    audioListAdapter = DataSourceListAdapter().apply {
      onItemClickListener = this@AudioGalleryToolPanel
    }

    audioListView.adapter = audioListAdapter


    // The first category item is clicked programmatically so its tracks load, and the stored track
    // selection is restored in a posted block after that load; with no category item, both lists
    // stay empty.
    val dsi = categoryListAdapter.data.firstOrNull { it is AudioTrackCategoryItem }
    if (dsi != null) {
      categoryListAdapter.dispatchOnItemClick(dsi)
      categoryListAdapter.setSelection(dsi)
      categoryListView.post {
        audioListAdapter.setSelection(uiStateAudio.selectedAudioTrack)
      }
    }
  }

  /**
   * Both views fade in over 300 ms while sliding up: the category list from its full height, the
   * expand view from half its height (a 400 px view starts 200 px lower).
   */
  override fun createShowAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    val expandView = expandView ?: audioListView
    set.playTogether(
      ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.height.toFloat(), 0f),
      ObjectAnimator.ofFloat(expandView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(expandView, "translationY", expandView.height / 2f, 0f),
    )
    set.addListener(SetHardwareAnimatedViews(categoryListView, expandView))
    set.duration = 300L

    return set
  }

  /**
   * Exit moves the whole panel down by the track list's height while fading it out.
   */
  override fun createExitAnimator(panelView: View): Animator {
    val set = AnimatorSet()


    set.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, audioListView.height.toFloat()),
    )

    set.addListener(SetHardwareAnimatedViews(panelView))

    set.duration = 300L
    return set
  }

  /**
   * An empty array, so the panel records no history settings.
   */
  override fun getHistorySettings() = arrayOf<Class<out Settings<*>?>>()
  override fun onDetached() {
  }

  override fun onBeforeDetach(panelView: View, saved: Boolean): Int {
    // Preview playback, and the video's muting for it, end on every detach, whether or not the
    // panel was saved.
    previewPlayer.setAudioSource(null)
    previewPlayer.stop()
    trimSettings.isMuted = false
    // Only a saved panel applies the previewed track; the selection is read before being
    // cleared so the overlay can still be set from it.
    if (saved) {

      val selectedAudioTrack = uiStateAudio.selectedAudioTrack
      val asset = selectedAudioTrack?.getData(assetConfig.getAssetMap(AudioTrackAsset::class.java))
      uiStateAudio.selectedAudioTrack = null
      if (asset != null) {
        // Caching the audio source and stopping the video run off the main thread; the overlay is
        // then assigned back on the main thread.
        Thread {
          val audioSource = asset.audioSource
          audioSource.cacheUriIfNeeded(stateHandler)

          val playing = videoState.isPlaying
          if (playing) {
            videoState.stopVideo()
          }

          ThreadUtils.runOnMainThread {
            audioComposition.audioOverlay = asset
            // The overlay is read back after assignment; if it is still null, the main menu opens
            // instead of restarting the video.
            if (audioComposition.audioOverlay == null) {
              menuState.openMainMenu()
            } else {
              // Playback is rewound to zero and resumes only if the video was playing before
              // caching.
              videoState.seekTimeInNano = 0
              if (playing) {
                videoState.startVideo()
              }
            }
            trimSettings.isMuted = false
          }

        }.start()
      }
    }

    return super.onBeforeDetach(panelView, saved)
  }

  /**
   * One preview player per panel, shared by track clicks, detach and the editor lifecycle events.
   */
  private val previewPlayer = AudioSourcePlayer(stateHandler)

  override fun onItemClick(selectedEntry: AbstractIdItem?) {
    if (selectedEntry is AudioTrackCategoryItem) {
      val position = categoryListAdapter.getPosition(selectedEntry)
      // Stores the adapter position, which the removal callbacks below compare against removed
      // positions.
      uiStateAudio.selectedCategory = position
      audioListView.scrollToPosition(0)
      audioListAdapter.setData(selectedEntry.audioTrackList)
      expandView?.post { expandView?.open() }
    } else if (selectedEntry is AudioTrackItem) {
      // Deselecting clears the list highlight in a posted block, silences the preview and forgets
      // the track. The video mute set on selection is not lifted here; detach lifts it.
      if (this.selectedEntry == selectedEntry) {
        audioListView.post {
          audioListAdapter.setSelection(null)
        }
        this.selectedEntry = null
        previewPlayer.setAudioSource(null)
        uiStateAudio.selectedAudioTrack = null

      } else {

        this.selectedEntry = selectedEntry
        // The video is muted while a track previews.
        trimSettings.isMuted = true


        uiStateAudio.selectedAudioTrack = selectedEntry
        // If the asset map has no entry for the item, the source is null and play() runs with no
        // audio source set.
        val audio = selectedEntry.getData(assetConfig.getAssetMap(AudioTrackAsset::class.java))?.audioSource?.let {
          PCMAudioData(it)
        }

        previewPlayer.setAudioSource(audio)
        previewPlayer.play()
      }
    }
  }


  /**
   * The editor's pause, resume and shutdown events are forwarded to the preview player.
   */
  @OnEvent("EditorShowState.PAUSE", doInitCall = false)
  fun onAppPause() {
    previewPlayer.onAppPause()
  }

  @OnEvent("EditorShowState.RESUME", doInitCall = false)
  fun onAppResume() {
    previewPlayer.onAppResume()
  }

  @OnEvent("EditorShowState.SHUTDOWN", doInitCall = false)
  fun onAppStop() {
    previewPlayer.onAppStop()
  }

  override fun isCancelable() = true

  override fun listInvalid(data: MutableList<*>) {
  }

  override fun listItemAdded(data: MutableList<*>, position: Int) {
  }

  override fun listItemChanged(data: MutableList<*>, position: Int) {
  }

  override fun listItemsAdded(data: MutableList<*>, start: Int, end: Int) {
  }

  /**
   * Runs 100 ms later; if the removed position was the selected category, that position is clicked
   * again. For example, with category 2 selected and item 2 removed, the item that moved into
   * position 2 loads its tracks.
   */
  override fun listItemRemoved(data: MutableList<*>, position: Int) {
    audioListView.postDelayed({
      if (uiStateAudio.selectedCategory == position) {
        categoryListAdapter.dispatchOnItemClick(position)
        categoryListAdapter.setSelection(position)
      }
    }, 100)

  }

  override fun listItemsRemoved(data: MutableList<*>, start: Int, end: Int) {
    audioListView.postDelayed({
      // The range excludes end: start 1 and end 4 remove positions 1 to 3, so a selected category
      // 3 is re-dispatched at position 3.
      if (uiStateAudio.selectedCategory in start until end) {
        categoryListAdapter.dispatchOnItemClick(uiStateAudio.selectedCategory)
        categoryListAdapter.setSelection(uiStateAudio.selectedCategory)
      }
    }, 100)
  }

  companion object {
    /**
     * Identifier string for this tool.
     */
    const val TOOL_ID = "imgly_tool_audio_gallery"
    private val LAYOUT = R.layout.imgly_panel_tool_audio_gallery
  }
}
