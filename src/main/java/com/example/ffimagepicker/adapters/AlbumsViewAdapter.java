/*
 * Feeds a list of albums to a ListView, one recycled row per album showing the upper-cased display
 * name, a singular or plural image count, and a cover thumbnail. The thumbnail loads from a local
 * file through the Universal Image Loader singleton. Building an adapter tears down and
 * re-initializes that process-wide singleton, so its display and cache settings replace any set up
 * earlier.
 */
package com.example.ffimagepicker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ffimagepicker.R;
import com.example.ffimagepicker.models.AlbumsModel;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumsViewAdapter extends ArrayAdapter<AlbumsModel> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * The same list given to ArrayAdapter; getView reads rows from it by position.
     */
    private ArrayList<AlbumsModel> mGalleryListDataSource;

    public AlbumsViewAdapter(Context context, ArrayList<AlbumsModel> datasource) {
        super(context, R.layout.album_list_cell, datasource);
        mContext = context;
        mGalleryListDataSource = datasource;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // Inflates and looks up child views only for a new row; recycled rows get their holder
        // back from the tag.
        if (rowView == null) {

            rowView = mLayoutInflater.inflate(R.layout.album_list_cell, parent, false);
            holder = new ViewHolder();
            holder.albumName = rowView.findViewById(R.id.lbl_album_name);
            holder.imageCount = rowView.findViewById(R.id.lbl_image_count);
            holder.thumbnail = rowView.findViewById(R.id.img_thumbnail);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        AlbumsModel rowData = mGalleryListDataSource.get(position);

        // displayName is never null, because AlbumsModel always derives it from a non-null name.
        holder.albumName.setText(rowData.getDisplayName().toUpperCase());
        final String filePath = rowData.getCoverImageData();

        ImageLoader.getInstance().displayImage("file://" + filePath, holder.thumbnail);
        String countText;
        // Exactly one uses the singular string; every other count, 0 included, uses the plural,
        // for example "5 " followed by the second string.
        if (rowData.getCount() == 1) {
            countText = String.format("1 %s", mContext.getResources().getString(R.string.albums_image_count_text1));

        } else {
            countText = String.format("%d %s", rowData.getCount(), mContext.getResources().getString(R.string.albums_image_count_text2));
        }
        holder.imageCount.setText(countText);
        return rowView;
    }

    public class ViewHolder {
        TextView albumName;
        TextView imageCount;
        ImageView thumbnail;
    }

    private void initImageLoader(Context context) {

        // Universal Image Loader ignores init on an instance that is already set up, so it is
        // destroyed first to make the new settings apply.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();

        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "local-thumbnail-cache");

        // Shows a placeholder while loading and a broken-media image on failure. The view is reset
        // first so a recycled row does not show the old cover. Bitmaps are cached in memory and on
        // disk, EXIF rotation is applied, and images fade in over 300 ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_placeholder) // resource or drawable
                .showImageOnFail(R.drawable.img_broken_media) // resource or drawable
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();


        // Uses three worker threads taking tasks first-in first-out and a disk cache with no size
        // limit, and caps memory-cached bitmaps at 360 x 360 pixels.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPoolSize(3)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCacheExtraOptions(360, 360)
                .build();

        ImageLoader.getInstance().init(config);
    }

}
