package com.elsadex.libs.spa.models;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.libs.spa.R;

/**
 * Image holder that turns a press held for 100 ms into a drag of the item view.
 */
public class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
    public final ImageView image;
    private float initialY;
    private int yThreshold;
    private boolean isLongPress;
    private float currentY;

    public ViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.image_item);

        view.setOnTouchListener(this);
    }

    @Override public boolean onTouch(final View v, MotionEvent event) {
        // A tag of -1 marks the add-more item, which never starts a drag; the tag must be non-null
        // or this throws.
        if (image.getTag().toString().equals(String.valueOf(-1))) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Keep track of the initial position indicated via ACTION_DOWN
            // and a movement threshold derived from the view height
            initialY = event.getY();
            // Threshold is one eighth of the view height, so a 160 px item gives 20 px.
            yThreshold = v.getHeight() / 8;
            isLongPress = true;

            // Start the drag after a short delay if the press is still active
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLongPress) {
                        // The view tag is cast to CharSequence, so drag only works while the tag
                        // is text.
                        ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());

                        ClipData dragData = new ClipData(
                                (CharSequence) v.getTag(),
                                new String[]{ ClipDescription.MIMETYPE_TEXT_PLAIN },
                                item);

                        // Instantiates the drag shadow builder.
                        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);

                        // Starts the drag
                        v.startDrag(dragData, myShadow, v, 0);
                    }
                }
            }, 100);


        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isLongPress = false;

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cancel only clears the pending press when movement stayed under the threshold, so a
            // larger move still lets the delayed drag start.
            if (Math.abs(currentY - initialY) < yThreshold) {
                // A cancel with little vertical movement ends the pending long press
                isLongPress = false;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            currentY = event.getY();
        }

        return true;
    }

}
