/*
 * Maps event names to handler calls on a SubscriptionOverlayVideo target through static lookup
 * tables. Layer add and remove events call the target directly. Menu ground and tool events are
 * deferred through eventSet.setTimeOut with a delay argument of 50 and a shared TimeOutCallback.
 * The init call replays whichever of these events the event set reports as init calls:
 * ENTER_GROUND is scheduled first, then REMOVE_LAYER runs before ADD_LAYER, and ENTER_TOOL is
 * scheduled last. The main-thread and worker-thread maps stay empty, so every handler lives in the
 * synchronous map.
 */
package ly.img.react_native.vesdk;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class $SubscriptionOverlayVideo_EventAccessor implements EventAccessorInterface {
  /**
   * Keys join the owning class and the event name, for example "UiStateMenu.ENTER_TOOL".
   */
  private static final HashMap<String, Call> synchronyCalls;

  static {
    synchronyCalls = new HashMap<String, Call>();
    synchronyCalls.put("LayerListSettings.ADD_LAYER", new Call() {
      public void call(@NonNull EventSetInterface eventSet, @NonNull Object target, boolean isMainThread) {
        ((SubscriptionOverlayVideo) target).onAddLayer();
      }
    });
    synchronyCalls.put("LayerListSettings.REMOVE_LAYER", new Call() {
      public void call(@NonNull EventSetInterface eventSet, @NonNull Object target, boolean isMainThread) {
        ((SubscriptionOverlayVideo) target).onRemoveLayer();
      }
    });
    synchronyCalls.put("UiStateMenu.ENTER_GROUND", new Call() {
      public void call(@NonNull EventSetInterface eventSet, @NonNull Object target, boolean isMainThread) {
        // onEnterGround is a static field declared further down, so it is still null while this
        // static block runs. It is read only when call executes, after class initialization has
        // finished.
        eventSet.setTimeOut(50, target, onEnterGround);
      }
    });
    synchronyCalls.put("UiStateMenu.ENTER_TOOL", new Call() {
      public void call(@NonNull EventSetInterface eventSet, @NonNull Object target, boolean isMainThread) {
        eventSet.setTimeOut(50, target, onToolChanged);
      }
    });
  }
  /**
   * Both maps stay empty, since no event here is routed to main-thread or worker-thread dispatch.
   */
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<String, Call>();
  private static Call initCall = new Call() {
    public void call(@NonNull EventSetInterface eventSet, @NonNull Object target, boolean isMainThread) {
      // The cast assumes the target is a SubscriptionOverlayVideo; any other target throws
      // ClassCastException.
      SubscriptionOverlayVideo holder = (SubscriptionOverlayVideo) target;
      // Timeout calls in priority order
      if (eventSet.hasInitCall("UiStateMenu.ENTER_GROUND")) {
        eventSet.setTimeOut(50, target, onEnterGround);
      }
      // Normal calls in priority order
      if (eventSet.hasInitCall("LayerListSettings.REMOVE_LAYER")) {
        holder.onRemoveLayer();
      }

      if (eventSet.hasInitCall("LayerListSettings.ADD_LAYER")) {
        holder.onAddLayer();
      }

      if (eventSet.hasInitCall("UiStateMenu.ENTER_TOOL")) {
        eventSet.setTimeOut(50, target, onToolChanged);
      }
    }
  };

  @NonNull
  public Map<String, Call> getSynchronyCalls() {
    return $SubscriptionOverlayVideo_EventAccessor.synchronyCalls;
  }

  @NonNull
  public Map<String, Call> getMainThreadCalls() {
    return $SubscriptionOverlayVideo_EventAccessor.mainThreadCalls;
  }

  @NonNull
  public Map<String, Call> getWorkerThreadCalls() {
    return $SubscriptionOverlayVideo_EventAccessor.workerThreadCalls;
  }

  @NonNull
  public Call getInitCall() {
    return $SubscriptionOverlayVideo_EventAccessor.initCall;
  }

  /**
   * Reads the current UiStateMenu state model from the event set when the timeout fires, then
   * passes it to the overlay.
   */
  private static final TimeOutCallback onEnterGround = new TimeOutCallback() {
    @Override
    public void call(@NonNull EventSetInterface eventSet, @NonNull Object target) {
      SubscriptionOverlayVideo subscriptionOverlay = ((SubscriptionOverlayVideo) target);
      subscriptionOverlay.onEnterGround(eventSet.getStateModel(UiStateMenu.class));
    }
  };
  /**
   * Unlike onEnterGround, this callback passes no state model to the overlay.
   */
  private static final TimeOutCallback onToolChanged = new TimeOutCallback() {
    @Override
    public void call(@NonNull EventSetInterface eventSet, @NonNull Object target) {
      SubscriptionOverlayVideo subscriptionOverlay = ((SubscriptionOverlayVideo) target);
      subscriptionOverlay.onToolChanged();
    }
  };
}
