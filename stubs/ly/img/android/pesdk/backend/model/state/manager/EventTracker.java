// Stand-in for the photo-editor engine (not served, see README): the base of the editor's event trackers.
package ly.img.android.pesdk.backend.model.state.manager;

public class EventTracker {
}
