// Stand-in for the Matisse fork that the app was built with (not served): a plain picker screen over
// the device's media library. It lists the photos and videos of the chosen types, newest first,
// keeps the selection within the limits, warns about long videos, and returns the chosen URIs and
// paths with the count of preselected items that are gone from the library.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.model.SelectedItemCollection.MaxItemReach;

import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
    private SelectionCreator spec;
    private final List<Item> items = new ArrayList<>();
    private final List<Item> selected = new ArrayList<>();
    private int removedCount;
    private TextView count;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spec = SelectionCreator.current;
        if (spec != null && spec.themeId != 0) {
            setTheme(spec.themeId);
        }
        super.onCreate(savedInstanceState);
        if (spec == null) {
            finish();
            return;
        }
        // Queries the media library synchronously on the main thread and shows one flat grid with
        // no album choice. Matisse loads media in the background through a loader, per album.
        loadItems();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.rgb(30, 136, 229));
        count = new TextView(this);
        count.setId(id("selected_count"));
        count.setTextColor(Color.WHITE);
        count.setPadding(24, 0, 24, 0);
        bar.addView(count, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button apply = new Button(this);
        apply.setId(id("button_apply"));
        apply.setText("Apply");
        apply.setOnClickListener(v -> apply());
        bar.addView(apply);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setId(id("media_grid"));
        int size = spec.gridExpectedSize > 0 ? spec.gridExpectedSize : 120;
        grid.setColumnWidth(size);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new MediaAdapter(size);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onTap(position));
        TextView empty = new TextView(this);
        empty.setText("No photos or videos");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, items.isEmpty() ? 1 : 0));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateCount();
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    private boolean hasCameraTile() {
        return spec.onCameraSelected != null;
    }

    private void loadItems() {
        List<String> types = new ArrayList<>();
        StringBuilder selection = new StringBuilder(MediaStore.MediaColumns.MIME_TYPE + " IN (");
        for (MimeType type : spec.mimeTypes) {
            selection.append(types.isEmpty() ? "?" : ",?");
            types.add(type.getMimeTypeName());
        }
        selection.append(")");
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION};
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                selection.toString(), types.toArray(new String[0]), MediaStore.MediaColumns.DATE_ADDED + " DESC, " + MediaStore.MediaColumns._ID + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String mime = cursor.getString(1);
                Uri base = mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                items.add(new Item(id, mime, ContentUris.withAppendedId(base, id), cursor.getString(2),
                        cursor.getLong(3), cursor.getLong(4)));
            }
        }
        for (Uri uri : spec.preselected) {
            Item found = null;
            for (Item item : items) {
                if (item.uri.equals(uri)) {
                    found = item;
                }
            }
            if (found != null) {
                selected.add(found);
            } else {
                removedCount++;
            }
        }
    }

    /**
     * A tap always toggles selection here. Matisse's own screen opens a preview when a thumbnail
     * is tapped and selects through the check box.
     */
    private void onTap(int position) {
        if (hasCameraTile() && position == 0) {
            spec.onCameraSelected.onCameraSelected();
            finish();
            return;
        }
        Item item = items.get(position - (hasCameraTile() ? 1 : 0));
        if (selected.remove(item)) {
            updateCount();
            return;
        }
        MaxItemReach reach = limitReached(item);
        if (reach != null) {
            String cause = spec.delegate != null ? spec.delegate.getCause(reach) : null;
            Toast.makeText(this, cause != null ? cause : "You have reached the selection limit",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        selected.add(item);
        updateCount();
        if (item.isVideo() && spec.maxVideoLength > 0 && item.duration > spec.maxVideoLength * 1000L) {
            if (spec.delegate != null) {
                spec.delegate.onTapItem(item, spec.dontShowVideoAlert);
            }
            if (!spec.dontShowVideoAlert) {
                new AlertDialog.Builder(this)
                        .setTitle(spec.alertTitle)
                        .setMessage(spec.alertBody == null ? null : String.format(spec.alertBody, spec.maxVideoLength))
                        .setPositiveButton(spec.alertPositiveButton, null)
                        .setNegativeButton(spec.alertNegativeButton, (dialog, which) -> spec.dontShowVideoAlert = true)
                        .show();
            }
        }
    }

    private MaxItemReach limitReached(Item item) {
        if (spec.maxSelectable > 0) {
            return selected.size() >= spec.maxSelectable ? MaxItemReach.MIX_REACH : null;
        }
        int videos = 0;
        for (Item chosen : selected) {
            videos += chosen.isVideo() ? 1 : 0;
        }
        if (item.isVideo()) {
            return videos >= spec.maxVideoSelectable ? MaxItemReach.VIDEO_REACH : null;
        }
        return selected.size() - videos >= spec.maxImageSelectable ? MaxItemReach.IMAGE_REACH : null;
    }

    private void updateCount() {
        int max = spec.maxSelectable > 0 ? spec.maxSelectable : spec.maxImageSelectable + spec.maxVideoSelectable;
        count.setText(selected.size() + " / " + max);
        adapter.notifyDataSetChanged();
    }

    private void apply() {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (Item item : selected) {
            uris.add(item.uri);
            paths.add(item.path);
        }
        // Carries no original-size flag, which Matisse puts in its result next to these two lists.
        Intent result = new Intent();
        result.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris);
        result.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths);
        result.putExtra(Matisse.EXTRA_RESULT_REMOVED_COUNT, removedCount);
        setResult(RESULT_OK, result);
        finish();
    }

    private class MediaAdapter extends BaseAdapter {
        private final int size;

        MediaAdapter(int size) {
            this.size = size;
        }

        @Override
        public int getCount() {
            return items.size() + (hasCameraTile() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = new FrameLayout(MatisseActivity.this);
            cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            cell.setPadding(2, 2, 2, 2);
            if (hasCameraTile() && position == 0) {
                TextView camera = new TextView(MatisseActivity.this);
                camera.setText("Camera");
                camera.setGravity(Gravity.CENTER);
                camera.setTextColor(Color.WHITE);
                camera.setBackgroundColor(Color.DKGRAY);
                cell.addView(camera);
                return cell;
            }
            Item item = items.get(position - (hasCameraTile() ? 1 : 0));
            ImageView image = new ImageView(MatisseActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image);
            if (spec.imageEngine != null) {
                spec.imageEngine.loadThumbnail(MatisseActivity.this, (int) (size * spec.thumbnailScale),
                        new ColorDrawable(item.isVideo() ? Color.rgb(142, 36, 170) : Color.LTGRAY), image, item.uri);
            }
            // Selection numbers are drawn whatever countable says, while Matisse shows plain check
            // marks when countable is false.
            int index = selected.indexOf(item);
            if (index >= 0) {
                TextView check = new TextView(MatisseActivity.this);
                check.setText(String.valueOf(index + 1));
                check.setTextColor(Color.WHITE);
                check.setBackgroundColor(Color.rgb(30, 136, 229));
                check.setPadding(12, 4, 12, 4);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            return cell;
        }
    }
}
