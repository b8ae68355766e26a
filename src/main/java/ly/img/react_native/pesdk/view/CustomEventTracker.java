package ly.img.react_native.pesdk.view;

import ly.img.android.pesdk.backend.model.state.manager.EventTracker;

/**
 * The editor's event tracker, named by the id it is made with.
 */
public class CustomEventTracker extends EventTracker {
    private final String trackerId;

    public CustomEventTracker(String trackerId) {
        // The id is stored as given; null is not rejected.
        this.trackerId = trackerId;
    }
}
