/*
 * Binds a list of FFImage thumbnails to RecyclerView items, optionally preceded by an
 * add-more-photos button at position 0. Thumbnails arrive in one of two ways, chosen at
 * construction. Either each image's thumbnail URL is loaded directly through Universal Image
 * Loader, or a local broadcast asks for the image and the response is matched back to a holder by
 * the image's unique identifier. That identifier-to-holder map is shared by binding and the
 * broadcast receiver and is guarded by mSyncRoot. Responses are applied on the main thread through
 * a Handler, and the receiver is registered only between attach and detach to the RecyclerView.
 */
package com.elsadex.libs.spa.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.libs.spa.FFBrandingInfo;
import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.R;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.models.AddMorePhotosViewHolder;
import com.elsadex.libs.spa.models.ImageRequest;
import com.elsadex.libs.spa.models.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageTrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FFImage> mImages;
    private final boolean mSendBroadcastForThumbnail;
    private final int targetSize;
    /**
     * The decode size is half the item width in both directions. For example, a targetSize of 300
     * loads images at 150x150.
     */
    private final ImageSize mImageSize;
    private final AddMorePhotosListener mAddMorePhotosListener;
    private final boolean includeAddMorePhotosButton;
    /**
     * This lock guards mImagesToViewHolders, which onBindViewHolder changes and the receiver's
     * posted runnable reads.
     */
    private final Object mSyncRoot;

    /**
     * Each key maps to one holder, and each holder sits under at most one key, because binding
     * removes a holder's old keys before adding its new one.
     */
    private HashMap<String, ViewHolder> mImagesToViewHolders;

    /**
     * This field is set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView, and
     * the receiver ignores responses while it is null.
     */
    private RecyclerView mRecyclerView;
    private final BroadcastReceiver mThumbnailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if (!intent.getAction().equals("ACTION_GET_IMAGE_RESPONSE")) {
                return;
            }

            // The value is copied into a local so the posted runnable keeps a usable view for its
            // context even if detach clears the field before the runnable runs.
            RecyclerView recyclerView = mRecyclerView;

            if (recyclerView == null) {
                return;
            }

            final ImageRequest request = (ImageRequest) intent.getSerializableExtra("EXTRA_IMAGE_REQUEST");

            // Only thumbnail requests (type 2) are handled here
            if (request.getRequestType() != 2) {
                return;
            }

            // Views must be touched on the main thread. The holder lookup also happens there,
            // after onReceive has returned, so it sees the mapping as it stands at that later
            // moment.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mSyncRoot) {
                        ViewHolder holder = mImagesToViewHolders.get(request.getImage().getUniqueIdentifier());

                        // No holder means the item was rebound to another image or was never
                        // mapped, so a late response is dropped instead of drawn into the wrong
                        // row.
                        if (holder == null) {
                            return;
                        }

                        if (intent.hasExtra("EXTRA_GENERATED_IMAGE")) {
                            Bitmap generatedImage = intent.getParcelableExtra("EXTRA_GENERATED_IMAGE");

                            if (generatedImage != null) {
                                holder.image.setTag(request.getImage().getIndex());

                                holder.image.setImageBitmap(generatedImage);
                            } else {
                                // A bitmap extra that is present but null counts as a failure: the
                                // tag is cleared and the broken-media drawable is shown.
                                holder.image.setTag(-1);

                                holder.image.setImageDrawable(recyclerView.getContext().getResources().getDrawable(R.drawable.img_broken_media));
                            }
                        } else {
                            String generatedImageString = intent.getStringExtra("EXTRA_GENERATED_IMAGE_STRING");

                            // Without a bitmap extra, the response string is a URL or a file path.
                            loadImageInView(holder, request.getImage(), generatedImageString);
                        }
                    }
                }
            });
        }
    };
    /**
     * One set of display options is built once and shared by every adapter instance and by the
     * retry loads in CustomImageLoadingListener.
     */
    private static final DisplayImageOptions mDisplayOptions;
    private final Handler mHandler;
    private FFBrandingInfo brandingInfo;

    static {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.placeholder);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        builder.showImageOnFail(R.drawable.img_broken_media);
        // Resetting the view before loading clears the picture a recycled holder showed for its
        // previous image. The options also downsample by powers of two, honour EXIF orientation,
        // cache in memory and on disk, and fade in over 300 ms.
        builder.resetViewBeforeLoading(true);
        builder.considerExifParams(true);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.displayer(new FadeInBitmapDisplayer(300));
        mDisplayOptions = builder.build();
    }

    /**
     * Creates a new ImageTrayAdapter.
     *
     * @param images                  Initial list of {@link com.elsadex.libs.spa.FFImage}s to be shown in the tray
     * @param targetSize              Target width of each item in the tray
     * @param broadcastForThumbnail   If set to true, broadcasts will be used to request a thumbnail image
     * @param brandingInfo            Branding object
     * @param addMorePhotosListener   AddMorePhotosListener object defining callback
     * @param includeAddMorePhotosBtn If set to true, the first item is an add-more-photos button
     */
    public ImageTrayAdapter(List<FFImage> images,
                            int targetSize,
                            boolean includeAddMorePhotosBtn,
                            AddMorePhotosListener addMorePhotosListener,
                            boolean broadcastForThumbnail,
                            FFBrandingInfo brandingInfo) {
        mImages = images;
        this.targetSize = targetSize;
        mImageSize = new ImageSize(targetSize / 2, targetSize / 2);
        includeAddMorePhotosButton = includeAddMorePhotosBtn;
        mAddMorePhotosListener = addMorePhotosListener;
        mSendBroadcastForThumbnail = broadcastForThumbnail;
        mHandler = new Handler(Looper.getMainLooper());
        mImagesToViewHolders = new HashMap<>();
        mSyncRoot = new Object();
        this.brandingInfo = brandingInfo;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the add-more-photos button, and type 1 is an image item.
        return includeAddMorePhotosButton && position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.image_tray_item, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Each item is forced to targetSize wide, whatever width the layout declares.
        params.width = targetSize;
        view.setLayoutParams(params);

        if (viewType == 0) {
            view = inflater.inflate(R.layout.add_more_image_tray, parent, false);
            params = view.getLayoutParams();
            params.width = targetSize;
            view.setLayoutParams(params);

            // brandingInfo is dereferenced here, so it must be non-null whenever the
            // add-more-photos button is included.
            return new AddMorePhotosViewHolder(view, mAddMorePhotosListener, brandingInfo.getPrimaryBackgroundColor());
        } else {
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddMorePhotosViewHolder) {
            return;
        }

        ViewHolder viewHolder = (ViewHolder) holder;
        // With the button included, adapter position 3 maps to list index 2; without it, positions
        // and indices match.
        int index = position - (includeAddMorePhotosButton ? 1 : 0);
        FFImage image = mImages.get(index);

        if (mSendBroadcastForThumbnail) {
            synchronized (mSyncRoot) {
                ArrayList<String> toRemove = new ArrayList<>();

                // Scanning by value finds every key still pointing at this recycled holder, so a
                // pending response for the image it showed before can no longer find it.
                for (String key : mImagesToViewHolders.keySet()) {
                    if (mImagesToViewHolders.get(key).equals(viewHolder)) {
                        toRemove.add(key);
                    }
                }

                for (String item : toRemove) {
                    mImagesToViewHolders.remove(item);
                }

                mImagesToViewHolders.put(image.getUniqueIdentifier(), viewHolder);

                // A load still running from the holder's earlier binding must not draw over it.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.image);
                viewHolder.image.setTag(-1);

                // This path reads mRecyclerView directly and relies on binding only happening
                // while the adapter is attached.
                viewHolder.image.setImageDrawable(mRecyclerView.getContext().getResources().getDrawable(R.drawable.placeholder));

                ImageRequest request = new ImageRequest<>(image, 2, null);
                Intent intent = new Intent("ACTION_GET_IMAGE");
                intent.putExtra("EXTRA_IMAGE_REQUEST", request);
                // The reply comes back as ACTION_GET_IMAGE_RESPONSE, which
                // mThumbnailBroadcastReceiver handles only while it is registered.
                LocalBroadcastManager.getInstance(mRecyclerView.getContext()).sendBroadcast(intent);
            }
        } else {
            loadImageInView(viewHolder, image, image.getThumbnailUrl());
        }
    }

    private void loadImageInView(ViewHolder holder, FFImage image, String generatedImage) {
        // A missing thumbnail goes to the loader as it is, which shows the failure image.
        if (generatedImage != null && !generatedImage.startsWith("http")) {
            generatedImage = String.format("file://%s", generatedImage);
        }

        ImageViewAware imageAware = new ImageViewAware(holder.image, false);
        // Each bind creates a fresh listener with a retry count of 0, so every binding gets its
        // own two retries.
        CustomImageLoadingListener listener = new CustomImageLoadingListener(holder, image, imageAware, mDisplayOptions, mImageSize);
        CustomImageLoadingProgressListener progressListener = new CustomImageLoadingProgressListener();

        ImageLoader.getInstance().displayImage(generatedImage, imageAware, mDisplayOptions, mImageSize, listener, progressListener);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        mRecyclerView = recyclerView;

        // The receiver is registered only in broadcast mode, and the detach method unregisters it
        // under the same condition.
        if (mSendBroadcastForThumbnail) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_GET_IMAGE_RESPONSE");

            LocalBroadcastManager.getInstance(mRecyclerView.getContext()).registerReceiver(mThumbnailBroadcastReceiver, filter);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        mRecyclerView = null;

        if (mSendBroadcastForThumbnail) {
            // The context comes from the argument, because mRecyclerView has just been cleared.
            LocalBroadcastManager.getInstance(recyclerView.getContext()).unregisterReceiver(mThumbnailBroadcastReceiver);
        }
    }

    @Override
    public int getItemCount() {
        // The button adds one to the count, so an empty image list still shows one item when the
        // button is enabled.
        return mImages.size() + (includeAddMorePhotosButton ? 1 : 0);
    }

    public void updateImages(List<FFImage> images) {
        // The caller's list is stored by reference, and the whole tray is rebound.
        mImages = images;
        notifyDataSetChanged();
    }

    private void runOnUiThread(Runnable r) {
        // Posting always defers the runnable to a later main-thread turn, even when the caller is
        // already on the main thread.
        mHandler.post(r);
    }
}
