/*
 * Connects the image editor library's event dispatcher to a generated map from object classes to
 * event accessor classes, and registers the library's modules at start-up. getEventSetClass
 * resolves an object to its accessor class and walks up the class hierarchy when the exact class
 * has no entry. init constructs each module's INIT class with the shared settings holder.
 */
package com.syvanex.Nixplay;

import androidx.annotation.Keep;

import com.syvanex.Nixplay.events.$EventAccessorMap;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  protected Class<?>  getEventSetClass(Object setObject) {
    // Starts with the exact runtime class; a direct hit skips the loop.
    Class classObj = setObject.getClass();
    Class eventSetClass = $EventAccessorMap.classAccessorsMap.get(classObj);
    // Each pass moves one level up and looks that class up, stopping at the first ancestor with an
    // entry. Once the chain reaches Object or a null superclass, that lookup's result is returned,
    // which may be null. For example, an unmapped subclass of a mapped class gets its parent's
    // accessor class.
    while (eventSetClass == null) {
      classObj = classObj.getSuperclass();
      eventSetClass = $EventAccessorMap.classAccessorsMap.get(classObj);
      if(classObj == null || classObj == Object.class) {
        return eventSetClass;
      }
    }
    return eventSetClass;
  }

  @Override
  public void init(SettingsHolderInterface settingsHolder) {
    // Every module INIT below receives the same settings holder, covering sticker, text, filter,
    // frame, overlay, font, brush, focus, transform, adjustment, video and core UI modules.
    new ly.img.android.pesdk.ui.sticker.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.text.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.photo_main.INIT(settingsHolder);
    new ly.img.android.pesdk.assets.sticker.emoticons.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.overlay.INIT(settingsHolder);
    new ly.img.android.pesdk.assets.filter.basic.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.brush.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.video_main.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.transform.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.all.INIT(settingsHolder);
    new ly.img.android.pesdk.backend.sticker_smart.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.video_trim.INIT(settingsHolder);
    new ly.img.android.pesdk.assets.frame.basic.INIT(settingsHolder);
    new ly.img.android.pesdk.backend.frame.INIT(settingsHolder);
    new ly.img.android.pesdk.backend.overlay.INIT(settingsHolder);
    new ly.img.android.pesdk.assets.sticker.animated.INIT(settingsHolder);
    new ly.img.android.pesdk.assets.font.smart_sticker.INIT(settingsHolder);
    new ly.img.android.pesdk.assets.font.basic.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.adjustment.INIT(settingsHolder);
    new ly.img.android.pesdk.assets.font.text_design.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.focus.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.text_design.INIT(settingsHolder);
    new ly.img.android.pesdk.assets.sticker.shapes.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.filter.INIT(settingsHolder);
    new ly.img.android.pesdk.assets.font.shared.INIT(settingsHolder);
    new ly.img.android.pesdk.assets.overlay.basic.INIT(settingsHolder);
    new ly.img.android.pesdk.backend.text_design.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.frame.INIT(settingsHolder);
    new ly.img.android.pesdk.ui.INIT(settingsHolder);
  }
}
