/*
 * Configures the frame tool. applyOn rebuilds the UI's option list and frame list in config order.
 * A frame comes from the basic frame pack when its identifier matches; otherwise a custom patch
 * frame asset is registered. When items is null, the frame list is set to the whole basic pack,
 * and when actions is null, the option list is left untouched. Only NoClassDefFoundError is
 * swallowed, so a missing identifier or missing image groups escape as RuntimeException.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.assets.frame.basic.FramePackBasic
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.panels.item.FrameOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.panels.item.FrameItem as SDKFrameItem

 class FrameClass {
  var actions: Array<FrameAction>? = null
  var items: Array<FrameItem>? = null

  fun applyOn(settingsList: SettingsList) {
    try {
      // If the basic pack cannot be loaded, this lookup list stays empty, and every item must then
      // bring its own image groups.
      val frameList = DataSourceIdItemList<SDKFrameItem>().also {
        try {
          it.addAll(FramePackBasic.getFramePack())
        } catch (e: NoClassDefFoundError) {
          // ignore
        }
      }
      val config = settingsList.config
      val frame = settingsList.getSettingsModel(UiConfigFrame::class.java)
      actions?.also { actions ->
        val actionList = frame.getOptionList()
        actionList.clear()
        // Options are appended in config order with fixed ids: replace 5, opacity 4, width 3. A
        // duplicate in actions gives a duplicate option.
        for (action in actions) {
          actionList.add(
            when (action) {
              FrameAction.REPLACE -> FrameOption(5, ly.img.android.pesdk.ui.frame.R.string.pesdk_frame_button_replace, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_sticker))
              FrameAction.OPACITY -> FrameOption(4, ly.img.android.pesdk.ui.frame.R.string.pesdk_frame_button_opacity, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_overlay))
              FrameAction.WIDTH -> FrameOption(3, ly.img.android.pesdk.ui.frame.R.string.pesdk_frame_button_width, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_option_align_resize))
            }
          )
        }
      }
      items?.also { items ->
        val stickers = frame.getFrameList()
        stickers.clear()
        // A none entry is always placed first, ahead of the configured items.
        stickers.add(SDKFrameItem(
          "imgly_frame_none",
          ly.img.android.pesdk.assets.frame.basic.R.string.pesdk_frame_button_none,
          ImageSource.create(ly.img.android.pesdk.ui.frame.R.drawable.imgly_icon_option_frame_none)
        ))
        items.forEach { item ->
          val id = item.identifier ?: throw RuntimeException("Frame item must have an identifier")
          // A matching pack item is changed in place: it keeps the pack visuals and takes a new
          // name and thumbnail only when given. An unknown id needs imageGroups, whose four sides
          // build the asset added to the config under the same id.
          stickers.add(frameList.findById(id, true) ?.apply {
            item.name?.also { name = it }
            item.thumbnailURI?.uri?.also { thumbnailSource = ImageSource.create(it) }
          } ?: item.imageGroups?.let { imageGroups ->
            val top = imageGroups.top?.native
            val left = imageGroups.left?.native
            val right = imageGroups.right?.native
            val asset = FrameAsset(
              id, CustomPatchFrameAsset(item.layoutMode.native, top, left, right, imageGroups.bottom?.native), item.relativeScale, false
            )
            config.addAsset(true, asset)
            SDKFrameItem(id, item.name, item.thumbnailURI?.let { ImageSource.create(it.uri) })
          } ?: throw RuntimeException("Frame image groups must be non null"))
        }
      } ?: frame.setFrameList(frameList)
    } catch (e: NoClassDefFoundError) {
    }
  }
}
