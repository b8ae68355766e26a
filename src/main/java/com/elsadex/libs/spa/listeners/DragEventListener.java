/*
 * Accepts drags started from image tray items and, on drop, reports the drop coordinates and the
 * dragged item's position to an ImageTrayDragListener. The view captured when the drag starts is
 * kept in draggedView and read again at drop time.
 */
package com.elsadex.libs.spa.listeners;

import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import com.elsadex.libs.spa.R;

public class DragEventListener implements View.OnDragListener {

    private final ImageTrayDragListener mListener;
    private View draggedView;

    public DragEventListener(ImageTrayDragListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                ClipDescription clipDescription = event.getClipDescription();
                // Returning false here tells Android that this view wants no further events for
                // this drag, so only plain-text clips that carry a view as local state are
                // accepted.
                if (clipDescription != null && clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    draggedView = (View) event.getLocalState();
                    return draggedView != null;
                } else {
                    return false;
                }

            case DragEvent.ACTION_DROP:
                if (draggedView != null) {
                    ImageView image = draggedView.findViewById(R.id.image_item);
                    int pos = -1;
                    if (image != null && image.getTag() != null) {
                        try {
                            // The position comes from the image tag. A non-numeric tag leaves pos
                            // at -1, and the listener is still called with that value.
                            pos = Integer.parseInt(image.getTag().toString());
                        } catch(NumberFormatException e){
                            // Swallows exception
                        }
                        float x = event.getX();
                        float y = event.getY();
                        mListener.onDragComplete(x, y, pos);
                    }

                    return true;
                } else {
                    return false;
                }

            default:
                break;
        }
        return false;
    }
}
