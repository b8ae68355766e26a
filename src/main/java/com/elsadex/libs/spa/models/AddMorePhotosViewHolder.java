/*
 * Binds the tinted add-more tile in the photo list and forwards taps on the whole item to an
 * AddMorePhotosListener.
 */
package com.elsadex.libs.spa.models;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.libs.spa.R;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;

public class AddMorePhotosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final AddMorePhotosListener mAddMorePhotosListener;

    public AddMorePhotosViewHolder(View view, AddMorePhotosListener addMorePhotosListener, int tintColor) {
        super(view);
        ImageView addMore = view.findViewById(R.id.add_photo_item);
        // CENTER scaling keeps the icon at its own size instead of stretching it to fill the tile.
        addMore.setScaleType(ImageView.ScaleType.CENTER);

        mAddMorePhotosListener = addMorePhotosListener;

        addMore.setImageResource(R.drawable.add_more_photos_compose);
        addMore.setColorFilter(tintColor);

        // A tag of -1 marks this item as the add-more item rather than an image
        addMore.setTag(-1);

        // The listener is set on the root view, so a tap anywhere in the item counts, not just a
        // tap on the icon.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mAddMorePhotosListener.onAddMorePhotosTapped();
    }
}
