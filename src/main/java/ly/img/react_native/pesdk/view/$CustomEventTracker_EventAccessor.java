/*
 * Routes photo-editor state events to a CustomEventTracker by event key. Each key in
 * synchronyCalls pairs a settings class with an event name. The matching Call either calls a
 * tracker method at once with a state model, or, for the color adjustment and overlay blend-mode
 * keys, registers one of the static TimeOutCallback fields through event.setTimeOut with the value
 * 1000. The per-key adjustment and blend-mode calls return early when isInit is set, and initCall
 * instead walks every known key, asking the event whether it has an init call for it. All tables
 * are static, built once at class load and shared by every instance.
 */
package ly.img.react_native.pesdk.view;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;

/**
 * Every Call and callback here casts its target to CustomEventTracker, so pairing this accessor
 * with any other target type throws ClassCastException.
 */
public class $CustomEventTracker_EventAccessor implements EventAccessorInterface {

    /**
     * The timeout callbacks are static lambdas that capture no state, so one instance serves every
     * tracker. Each reads the ColorAdjustmentSettings model from the event only when it fires and
     * passes it to the matching tracker method.
     */
    private static final EventSetInterface.TimeOutCallback onColorAdjustmentChangeBrightness = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onColorAdjustmentChangeBrightness(event.getStateModel(ColorAdjustmentSettings.class));
    };
    private static final EventSetInterface.TimeOutCallback onColorAdjustmentChangeContrast = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onColorAdjustmentChangeContrast(event.getStateModel(ColorAdjustmentSettings.class));
    };
    private static final EventSetInterface.TimeOutCallback onColorAdjustmentChangeSaturation = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onColorAdjustmentChangeSaturation(event.getStateModel(ColorAdjustmentSettings.class));
    };
    private static final EventSetInterface.TimeOutCallback onColorAdjustmentChangeClarity = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onColorAdjustmentChangeClarity(event.getStateModel(ColorAdjustmentSettings.class));
    };
    private static final EventSetInterface.TimeOutCallback onColorAdjustmentChangeShadow = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onColorAdjustmentChangeShadow(event.getStateModel(ColorAdjustmentSettings.class));
    };
    private static final EventSetInterface.TimeOutCallback onColorAdjustmentChangeHightlight = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onColorAdjustmentChangeHightlight(event.getStateModel(ColorAdjustmentSettings.class));
    };
    private static final EventSetInterface.TimeOutCallback onColorAdjustmentChangeExpose = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onColorAdjustmentChangeExpose(event.getStateModel(ColorAdjustmentSettings.class));
    };
    private static final EventSetInterface.TimeOutCallback onColorAdjustmentChangeGamma = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onColorAdjustmentChangeGamma(event.getStateModel(ColorAdjustmentSettings.class));
    };
    private static final EventSetInterface.TimeOutCallback onColorAdjustmentChangeBlacks = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onColorAdjustmentChangeBlacks(event.getStateModel(ColorAdjustmentSettings.class));
    };
    private static final EventSetInterface.TimeOutCallback onColorAdjustmentChangeWhites = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onColorAdjustmentChangeWhites(event.getStateModel(ColorAdjustmentSettings.class));
    };
    private static final EventSetInterface.TimeOutCallback onColorAdjustmentChangeTemperature = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onColorAdjustmentChangeTemperature(event.getStateModel(ColorAdjustmentSettings.class));
    };
    private static final EventSetInterface.TimeOutCallback onColorAdjustmentChangeSharpness = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onColorAdjustmentChangeSharpness(event.getStateModel(ColorAdjustmentSettings.class));
    };
    /**
     * The OverlaySettings.BLEND_MODE entry and its initCall branch share this callback, which
     * reads the OverlaySettings model, while the frame entries call onOverlayEvent directly with
     * FrameSettings.
     */
    private static final EventSetInterface.TimeOutCallback onOverlayEvent = (event, eventHandlerTarget) -> {
        ((CustomEventTracker) eventHandlerTarget).onOverlayEvent(event.getStateModel(OverlaySettings.class));
    };

    /**
     * Maps a key of the form Settings.EVENT to the Call run for it. A key absent here produces no
     * tracker call from this table, and a second put with the same key would silently replace the
     * first entry.
     */
    private static final HashMap<String, Call> synchronyCalls = new HashMap<>();

    static {
        //region synchronyCalls
        synchronyCalls.put("ColorAdjustmentSettings.BLACKS", (event, eventHandlerTarget, isInit) -> {
            // The cast runs before the isInit check, so a wrong target type fails even when the
            // entry would otherwise return early.
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            // Initial values are handled by initCall, which checks this same key, so this entry
            // only acts when isInit is false.
            if (isInit) {
                return;
            }
            // Registers the shared blacks callback with the value 1000 instead of calling the
            // tracker now; the state model is read inside the callback, not at this point.
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeBlacks);
        });

        // The remaining adjustment entries have the same shape as BLACKS: cast, skip on init, then
        // register the matching static callback.
        synchronyCalls.put("ColorAdjustmentSettings.BRIGHTNESS", (event, eventHandlerTarget, isInit) -> {
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            if (isInit) {
                return;
            }
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeBrightness);
        });

        synchronyCalls.put("ColorAdjustmentSettings.CLARITY", (event, eventHandlerTarget, isInit) -> {
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            if (isInit) {
                return;
            }
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeClarity);
        });

        synchronyCalls.put("ColorAdjustmentSettings.CONTRAST", (event, eventHandlerTarget, isInit) -> {
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            if (isInit) {
                return;
            }
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeContrast);
        });

        synchronyCalls.put("ColorAdjustmentSettings.EXPOSURE", (event, eventHandlerTarget, isInit) -> {
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            if (isInit) {
                return;
            }
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeExpose);
        });

        synchronyCalls.put("ColorAdjustmentSettings.GAMMA", (event, eventHandlerTarget, isInit) -> {
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            if (isInit) {
                return;
            }
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeGamma);
        });

        // HIGHLIGHT maps to onColorAdjustmentChangeHightlight and EXPOSURE to
        // onColorAdjustmentChangeExpose. The key and the method names differ, so search by key
        // when tracing a change.
        synchronyCalls.put("ColorAdjustmentSettings.HIGHLIGHT", (event, eventHandlerTarget, isInit) -> {
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            if (isInit) {
                return;
            }
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeHightlight);
        });

        synchronyCalls.put("ColorAdjustmentSettings.SATURATION", (event, eventHandlerTarget, isInit) -> {
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            if (isInit) {
                return;
            }
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeSaturation);
        });

        synchronyCalls.put("ColorAdjustmentSettings.SHADOW", (event, eventHandlerTarget, isInit) -> {
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            if (isInit) {
                return;
            }
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeShadow);
        });

        synchronyCalls.put("ColorAdjustmentSettings.SHARPNESS", (event, eventHandlerTarget, isInit) -> {
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            if (isInit) {
                return;
            }
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeSharpness);
        });

        synchronyCalls.put("ColorAdjustmentSettings.TEMPERATURE", (event, eventHandlerTarget, isInit) -> {
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            if (isInit) {
                return;
            }
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeTemperature);
        });

        synchronyCalls.put("ColorAdjustmentSettings.WHITES", (event, eventHandlerTarget, isInit) -> {
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            if (isInit) {
                return;
            }
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeWhites);
        });

        // The filter, focus-mode and frame-config entries call the tracker immediately and never
        // read isInit, so they behave the same whichever value it has, unlike the adjustment
        // entries.
        synchronyCalls.put("FilterSettings.FILTER", (event, eventHandlerTarget, isInit) -> ((CustomEventTracker) eventHandlerTarget).onFilterEvent(event.getStateModel(FilterSettings.class)));

        synchronyCalls.put("FocusSettings.MODE", (event, eventHandlerTarget, isInit) -> ((CustomEventTracker) eventHandlerTarget).onTransformEvent(event.getStateModel(FocusSettings.class)));

        // Frame config reaches onOverlayEvent with the FrameSettings model, while blend mode
        // reaches it through the timeout callback with the OverlaySettings model, so the tracker
        // must accept both.
        synchronyCalls.put("FrameSettings.FRAME_CONFIG", (event, eventHandlerTarget, isInit) -> ((CustomEventTracker) eventHandlerTarget).onOverlayEvent(event.getStateModel(FrameSettings.class)));

        // Follows the same skip-on-init, register-callback pattern as the adjustment entries.
        synchronyCalls.put("OverlaySettings.BLEND_MODE", (event, eventHandlerTarget, isInit) -> {
            CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;

            if (isInit) {
                return;
            }
            event.setTimeOut(1000, eventHandlerType, onOverlayEvent);
        });

        // Has no isInit check; this key is also the first branch tested in initCall.
        synchronyCalls.put("TransformSettings.ASPECT", (event, eventHandlerTarget, isInit) -> ((CustomEventTracker) eventHandlerTarget).onTransformAspect(event.getStateModel(ColorAdjustmentSettings.class)));
        //endregion
    }

    /**
     * No entries are added to this map or to workerThreadCalls, so their getters return empty maps
     * and all dispatch here goes through synchronyCalls and initCall.
     */
    private static final HashMap<String, Call> mainThreadCalls = new HashMap<>();

    private static final HashMap<String, Call> workerThreadCalls = new HashMap<>();

    /**
     * Ignores isInit. For each key the event reports through hasInitCall, it does what that key's
     * synchrony entry does when isInit is false: direct keys call the tracker now, and timed keys
     * register their callback. The seventeen branches are independent ifs, so any number can run
     * in one pass, in the written order: aspect, filter, the twelve adjustments, focus, blend
     * mode, frame.
     */
    private static Call initCall = (event, eventHandlerTarget, isInit) -> {
        CustomEventTracker eventHandlerType = (CustomEventTracker) eventHandlerTarget;
        if (event.hasInitCall("TransformSettings.ASPECT")) {
            eventHandlerType.onTransformAspect(event.getStateModel(ColorAdjustmentSettings.class));
        }
        if (event.hasInitCall("FilterSettings.FILTER")) {
            eventHandlerType.onFilterEvent(event.getStateModel(FilterSettings.class));
        }
        // Several adjustment keys may be present together. Each makes its own setTimeOut call with
        // its own callback.
        if (event.hasInitCall("ColorAdjustmentSettings.BRIGHTNESS")) {
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeBrightness);
        }
        if (event.hasInitCall("ColorAdjustmentSettings.CONTRAST")) {
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeContrast);
        }
        if (event.hasInitCall("ColorAdjustmentSettings.SATURATION")) {
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeSaturation);
        }
        if (event.hasInitCall("ColorAdjustmentSettings.CLARITY")) {
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeClarity);
        }
        if (event.hasInitCall("ColorAdjustmentSettings.SHADOW")) {
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeShadow);
        }
        if (event.hasInitCall("ColorAdjustmentSettings.HIGHLIGHT")) {
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeHightlight);
        }
        if (event.hasInitCall("ColorAdjustmentSettings.EXPOSURE")) {
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeExpose);
        }
        if (event.hasInitCall("ColorAdjustmentSettings.GAMMA")) {
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeGamma);
        }
        if (event.hasInitCall("ColorAdjustmentSettings.BLACKS")) {
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeBlacks);
        }
        if (event.hasInitCall("ColorAdjustmentSettings.WHITES")) {
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeWhites);
        }
        if (event.hasInitCall("ColorAdjustmentSettings.TEMPERATURE")) {
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeTemperature);
        }
        if (event.hasInitCall("ColorAdjustmentSettings.SHARPNESS")) {
            event.setTimeOut(1000, eventHandlerType, onColorAdjustmentChangeSharpness);
        }
        if (event.hasInitCall("FocusSettings.MODE")) {
            eventHandlerType.onTransformEvent(event.getStateModel(FocusSettings.class));
        }
        if (event.hasInitCall("OverlaySettings.BLEND_MODE")) {
            event.setTimeOut(1000, eventHandlerType, onOverlayEvent);
        }
        if (event.hasInitCall("FrameSettings.FRAME_CONFIG")) {
            eventHandlerType.onOverlayEvent(event.getStateModel(FrameSettings.class));
        }
    };

    /**
     * Returns the static map itself, not a copy, so any change a caller makes is seen by every
     * accessor instance.
     */
    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }
}
