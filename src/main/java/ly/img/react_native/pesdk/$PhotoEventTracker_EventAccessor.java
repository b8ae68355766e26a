/*
 * Routes editor events, keyed by "Settings.EVENT" strings, to the matching PhotoEventTracker
 * handler, passing the state model that handler reads. Filter, focus, frame, overlay and layer
 * events call their handler at once. All ten color adjustment events instead call setTimeOut with
 * 500 and one shared callback, so onColorAdjustmentValueChanged runs later from that callback. The
 * main thread and worker thread maps stay empty, so every routed event goes through
 * synchronyCalls. initCall runs the handlers for the keys the event set marks with hasInitCall,
 * and it leaves out the two layer list keys.
 */
package ly.img.react_native.pesdk;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

public class $PhotoEventTracker_EventAccessor implements EventAccessorInterface {
  /**
   * Shared by all ten color keys and by initCall: it casts accessTag back to the tracker and hands
   * it the ColorAdjustmentSettings the event set holds at the moment the timeout fires.
   */
  private static final EventSetInterface.TimeOutCallback onColorAdjustmentValueChanged = (eventSet, accessTag) -> {
    PhotoEventTracker target = (PhotoEventTracker) accessTag;
    target.onColorAdjustmentValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings.class));
  };
  /**
   * Each Call gets the event set, the tracker as accessTag and timesMatches, which none of these
   * entries read.
   */
  @NonNull
  private static final HashMap<String, Call> synchronyCalls = new HashMap<>();

  static {
    // The ten color entries are identical; the 500 here must stay equal to triggerDelay = 500 on
    // onColorAdjustmentValueChanged, and a new adjustment key needs an entry here, in initCall and
    // in that annotation.
    synchronyCalls.put("ColorAdjustmentSettings.BLACKS", (eventSet, accessTag, timesMatches) -> {
        eventSet.setTimeOut(500, (PhotoEventTracker) accessTag, onColorAdjustmentValueChanged);
    });
    synchronyCalls.put("ColorAdjustmentSettings.CLARITY", (eventSet, accessTag, timesMatches) -> {
        eventSet.setTimeOut(500, (PhotoEventTracker) accessTag, onColorAdjustmentValueChanged);
    });
    synchronyCalls.put("ColorAdjustmentSettings.EXPOSURE", (eventSet, accessTag, timesMatches) -> {
        eventSet.setTimeOut(500, (PhotoEventTracker) accessTag, onColorAdjustmentValueChanged);
    });
    synchronyCalls.put("ColorAdjustmentSettings.GAMMA", (eventSet, accessTag, timesMatches) -> {
        eventSet.setTimeOut(500, (PhotoEventTracker) accessTag, onColorAdjustmentValueChanged);
    });
    synchronyCalls.put("ColorAdjustmentSettings.HIGHLIGHT", (eventSet, accessTag, timesMatches) -> {
        eventSet.setTimeOut(500, (PhotoEventTracker) accessTag, onColorAdjustmentValueChanged);
    });
    synchronyCalls.put("ColorAdjustmentSettings.SATURATION", (eventSet, accessTag, timesMatches) -> {
        eventSet.setTimeOut(500, (PhotoEventTracker) accessTag, onColorAdjustmentValueChanged);
    });
    synchronyCalls.put("ColorAdjustmentSettings.SHADOW", (eventSet, accessTag, timesMatches) -> {
        eventSet.setTimeOut(500, (PhotoEventTracker) accessTag, onColorAdjustmentValueChanged);
    });
    synchronyCalls.put("ColorAdjustmentSettings.SHARPNESS", (eventSet, accessTag, timesMatches) -> {
        eventSet.setTimeOut(500, (PhotoEventTracker) accessTag, onColorAdjustmentValueChanged);
    });
    synchronyCalls.put("ColorAdjustmentSettings.TEMPERATURE", (eventSet, accessTag, timesMatches) -> {
        eventSet.setTimeOut(500, (PhotoEventTracker) accessTag, onColorAdjustmentValueChanged);
    });
    synchronyCalls.put("ColorAdjustmentSettings.WHITES", (eventSet, accessTag, timesMatches) -> {
        eventSet.setTimeOut(500, (PhotoEventTracker) accessTag, onColorAdjustmentValueChanged);
    });
    // These entries call the handler directly with no delay, so the flag is updated inside the
    // event dispatch itself.
    synchronyCalls.put("FilterSettings.FILTER", (eventSet, accessTag, timesMatches) -> {
        PhotoEventTracker target = (PhotoEventTracker) accessTag;
        target.onFilterValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.FilterSettings.class));
    });
    synchronyCalls.put("FocusSettings.MODE", (eventSet, accessTag, timesMatches) -> {
        PhotoEventTracker target = (PhotoEventTracker) accessTag;
        target.onFocusValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.FocusSettings.class));
    });
    synchronyCalls.put("FrameSettings.FRAME_CONFIG", (eventSet, accessTag, timesMatches) -> {
        PhotoEventTracker target = (PhotoEventTracker) accessTag;
        target.onFrameValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.FrameSettings.class));
    });
    // Sticker, text and text design handlers all take LayerListSettings, not the layer's own
    // settings, because they read the currently selected layer from it.
    synchronyCalls.put("ImageStickerLayerSettings.CONFIG", (eventSet, accessTag, timesMatches) -> {
        PhotoEventTracker target = (PhotoEventTracker) accessTag;
        target.onStickerValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.LayerListSettings.class));
    });
    // Both layer list keys go to onLayerValueChanged, which picks the flag to update from the
    // selected layer's type.
    synchronyCalls.put("LayerListSettings.REMOVE_LAYER", (eventSet, accessTag, timesMatches) -> {
        PhotoEventTracker target = (PhotoEventTracker) accessTag;
        target.onLayerValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.LayerListSettings.class));
    });
    synchronyCalls.put("LayerListSettings.SELECTED_LAYER", (eventSet, accessTag, timesMatches) -> {
        PhotoEventTracker target = (PhotoEventTracker) accessTag;
        target.onLayerValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.LayerListSettings.class));
    });
    synchronyCalls.put("OverlaySettings.BACKDROP", (eventSet, accessTag, timesMatches) -> {
        PhotoEventTracker target = (PhotoEventTracker) accessTag;
        target.onOverlayValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.OverlaySettings.class));
    });
    synchronyCalls.put("TextDesignLayerSettings.CONFIG", (eventSet, accessTag, timesMatches) -> {
        PhotoEventTracker target = (PhotoEventTracker) accessTag;
        target.onTextDesignLayerValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.LayerListSettings.class));
    });
    synchronyCalls.put("TextLayerSettings.CONFIG", (eventSet, accessTag, timesMatches) -> {
        PhotoEventTracker target = (PhotoEventTracker) accessTag;
        target.onTextLayerValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.LayerListSettings.class));
    });
  }

  /**
   * Left empty, so the event set finds no main thread or worker thread calls for this tracker.
   */
  @NonNull
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<>();

  @NonNull
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<>();

  /**
   * Runs each handler once for keys flagged by hasInitCall, so the flags match the state the
   * editor starts with.
   */
  @NonNull
  private static Call initCall = (eventSet, accessTag, timesMatches) -> {
    PhotoEventTracker target = (PhotoEventTracker) accessTag;
    if (eventSet.hasInitCall("FilterSettings.FILTER")) {
      target.onFilterValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.FilterSettings.class));
    }
    if (eventSet.hasInitCall("FocusSettings.MODE")) {
      target.onFocusValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.FocusSettings.class));
    }
    if (eventSet.hasInitCall("ImageStickerLayerSettings.CONFIG")) {
      target.onStickerValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.LayerListSettings.class));
    }
    if (eventSet.hasInitCall("TextLayerSettings.CONFIG")) {
      target.onTextLayerValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.LayerListSettings.class));
    }
    if (eventSet.hasInitCall("TextDesignLayerSettings.CONFIG")) {
      target.onTextDesignLayerValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.LayerListSettings.class));
    }
    if (eventSet.hasInitCall("FrameSettings.FRAME_CONFIG")) {
      target.onFrameValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.FrameSettings.class));
    }
    if (eventSet.hasInitCall("OverlaySettings.BACKDROP")) {
      target.onOverlayValueChanged(eventSet.getStateModel(ly.img.android.pesdk.backend.model.state.OverlaySettings.class));
    }
    // The ten checks are joined with OR so the color callback is scheduled at most once here, even
    // when several keys are flagged.
    if (eventSet.hasInitCall("ColorAdjustmentSettings.SATURATION") || eventSet.hasInitCall("ColorAdjustmentSettings.CLARITY") || eventSet.hasInitCall("ColorAdjustmentSettings.SHADOW") || eventSet.hasInitCall("ColorAdjustmentSettings.HIGHLIGHT") || eventSet.hasInitCall("ColorAdjustmentSettings.EXPOSURE") || eventSet.hasInitCall("ColorAdjustmentSettings.GAMMA") || eventSet.hasInitCall("ColorAdjustmentSettings.BLACKS") || eventSet.hasInitCall("ColorAdjustmentSettings.WHITES") || eventSet.hasInitCall("ColorAdjustmentSettings.TEMPERATURE") || eventSet.hasInitCall("ColorAdjustmentSettings.SHARPNESS")) {
    eventSet.setTimeOut(500, target, onColorAdjustmentValueChanged);
    }
  };

  /**
   * Returns the shared static map, not a copy, so every accessor instance sees the same entries.
   */
  @Override
  @NonNull
  public Map<String, Call> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  @NonNull
  public Map<String, Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  @NonNull
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @Override
  @NonNull
  public Call getInitCall() {
    return initCall;
  }
}
