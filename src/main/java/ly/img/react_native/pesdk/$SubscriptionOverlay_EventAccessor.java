/*
 * Routes four editor events to SubscriptionOverlay. Layer add and remove call their handlers
 * directly. Entering the ground menu or a tool instead calls setTimeOut with 50, and the overlay
 * handler runs later from that callback. initCall replays the flagged keys in this order: ground,
 * remove, add, tool.
 */
package ly.img.react_native.pesdk;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

public class $SubscriptionOverlay_EventAccessor implements EventAccessorInterface {
  /**
   * Passes the current UiStateMenu to onEnterGround when the 50 timeout fires.
   */
  private static final EventSetInterface.TimeOutCallback onEnterGround = (eventSet, accessTag) -> {
    SubscriptionOverlay target = (SubscriptionOverlay) accessTag;
    target.onEnterGround(eventSet.getStateModel(ly.img.android.pesdk.ui.model.state.UiStateMenu.class));
  };

  /**
   * onToolChanged takes no state, so this callback only recovers the overlay from accessTag.
   */
  private static final EventSetInterface.TimeOutCallback onToolChanged = (eventSet, accessTag) -> {
    SubscriptionOverlay target = (SubscriptionOverlay) accessTag;
    target.onToolChanged();
  };

  @NonNull
  private static final HashMap<String, Call> synchronyCalls = new HashMap<String, Call>();

  static {
    // Direct calls; layer changes reach the overlay inside the event dispatch.
    synchronyCalls.put("LayerListSettings.ADD_LAYER", (eventSet, accessTag, timesMatches) -> {
        SubscriptionOverlay target = (SubscriptionOverlay) accessTag;
        target.onAddLayer();
    });
    synchronyCalls.put("LayerListSettings.REMOVE_LAYER", (eventSet, accessTag, timesMatches) -> {
        SubscriptionOverlay target = (SubscriptionOverlay) accessTag;
        target.onRemoveLayer();
    });
    // Both menu events go through setTimeOut with 50 rather than calling the overlay at once.
    synchronyCalls.put("UiStateMenu.ENTER_GROUND", (eventSet, accessTag, timesMatches) -> {
        eventSet.setTimeOut(50, (SubscriptionOverlay) accessTag, onEnterGround);
    });
    synchronyCalls.put("UiStateMenu.ENTER_TOOL", (eventSet, accessTag, timesMatches) -> {
        eventSet.setTimeOut(50, (SubscriptionOverlay) accessTag, onToolChanged);
    });
  }

  @NonNull
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<String, Call>();

  @NonNull
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<String, Call>();

  /**
   * When the event set flags a key, the matching handler or timeout runs once here, in the same
   * way as for a live event.
   */
  @NonNull
  private static Call initCall = (eventSet, accessTag, timesMatches) -> {
    SubscriptionOverlay target = (SubscriptionOverlay) accessTag;
    if (eventSet.hasInitCall("UiStateMenu.ENTER_GROUND")) {
      eventSet.setTimeOut(50, target, onEnterGround);
    }
    if (eventSet.hasInitCall("LayerListSettings.REMOVE_LAYER")) {
      target.onRemoveLayer();
    }
    if (eventSet.hasInitCall("LayerListSettings.ADD_LAYER")) {
      target.onAddLayer();
    }
    if (eventSet.hasInitCall("UiStateMenu.ENTER_TOOL")) {
      eventSet.setTimeOut(50, target, onToolChanged);
    }
  };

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
