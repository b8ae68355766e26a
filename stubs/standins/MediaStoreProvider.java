// Stand-in for the device's media library (MediaStore), which Robolectric lacks: photos and videos
// in external storage, listed in SQLite under content://media/<volume>/images/media,
// .../video/media and .../file. It fills in size, dimensions and duration when a file is
// written, and hands a video's details to MediaMetadataRetriever as the device would.
package standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int MEDIA_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER, relative_path TEXT, is_pending INTEGER DEFAULT 0,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, _size INTEGER DEFAULT 0,"
                + " width INTEGER, height INTEGER, duration INTEGER DEFAULT 0, orientation INTEGER DEFAULT 0,"
                + " bucket_id INTEGER, bucket_display_name TEXT)");
        return true;
    }

    /** The media type that the URI's collection holds, or -1 for all files. */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1 && segments.get(1).equals("images")) {
            return MEDIA_IMAGE;
        }
        return segments.size() > 1 && segments.get(1).equals("video") ? MEDIA_VIDEO : -1;
    }

    private static long itemId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String last = segments.get(segments.size() - 1);
        return last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    /** The collection's filter plus the caller's selection; pending items only by their own URI. */
    private static String where(Uri uri, String selection, List<String> args, String[] selectionArgs) {
        StringBuilder where = new StringBuilder("1");
        if (mediaType(uri) >= 0) {
            where.append(" AND media_type = ").append(mediaType(uri));
        }
        if (itemId(uri) >= 0) {
            where.append(" AND _id = ?");
            args.add(String.valueOf(itemId(uri)));
        } else {
            where.append(" AND is_pending = 0");
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                for (String arg : selectionArgs) {
                    args.add(arg);
                }
            }
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args, selectionArgs);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        if (itemId(uri) < 0) {
            return mediaType(uri) == MEDIA_VIDEO ? "vnd.android.cursor.dir/video" : "vnd.android.cursor.dir/image";
        }
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String mime = row.getAsString("mime_type");
        int type = mediaType(uri) >= 0 ? mediaType(uri)
                : mime != null && mime.startsWith("video") ? MEDIA_VIDEO : MEDIA_IMAGE;
        File file;
        if (row.containsKey("_data")) {
            file = new File(row.getAsString("_data"));
        } else {
            String relative = row.containsKey("relative_path") ? row.getAsString("relative_path")
                    : type == MEDIA_VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
            File dir = new File(Environment.getExternalStorageDirectory(), relative);
            String name = row.getAsString("_display_name");
            file = new File(dir, name);
            for (int i = 1; file.exists(); i++) {
                int dot = name.lastIndexOf('.');
                file = new File(dir, dot < 0 ? name + " (" + i + ")" : name.substring(0, dot) + " (" + i + ")" + name.substring(dot));
            }
        }
        long now = System.currentTimeMillis();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("media_type", type);
        row.put("date_added", now / 1000);
        row.put("date_modified", now / 1000);
        row.put("datetaken", now);
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("bucket_id", file.getParentFile().getAbsolutePath().toLowerCase().hashCode());
        long id = db.insert("files", null, row);
        Uri item = ContentUris.withAppendedId(type == MEDIA_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        if (file.exists()) {
            scan(item, file, type);
        }
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args, selectionArgs);
        int count = db.update("files", values, where, args.toArray(new String[0]));
        if (itemId(uri) >= 0 && Integer.valueOf(0).equals(values.getAsInteger("is_pending"))) {
            try (Cursor cursor = query(uri, new String[]{"_data", "media_type"}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    scan(uri, new File(cursor.getString(0)), cursor.getInt(1));
                }
            }
        }
        return count;
    }

    /** Reads what the device's media scanner would: size, dimensions and, for videos, duration. */
    private void scan(Uri uri, File file, int type) {
        ContentValues values = new ContentValues();
        values.put("_size", file.length());
        if (type == MEDIA_VIDEO) {
            try {
                Mp4Info info = Mp4Info.read(file);
                if (info != null) {
                    values.put("width", info.width);
                    values.put("height", info.height);
                    values.put("duration", info.durationMs);
                    values.put("orientation", info.rotation);
                    for (DataSource source : new DataSource[]{DataSource.toDataSource(getContext(), uri),
                            DataSource.toDataSource(getContext(), Uri.fromFile(file)),
                            DataSource.toDataSource(file.getAbsolutePath())}) {
                        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(info.durationMs));
                        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(info.width));
                        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(info.height));
                        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(info.rotation));
                        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
                    }
                }
            } catch (IOException e) {
                // not a readable video: it stays without details
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            values.put("width", options.outWidth);
            values.put("height", options.outHeight);
        }
        db.update("files", values, "_id = ?", new String[]{String.valueOf(itemId(uri))});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args, selectionArgs);
        try (Cursor cursor = db.query("files", new String[]{"_data"}, where, args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("files", where, args.toArray(new String[0]));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            if (mode.contains("w")) {
                file.getParentFile().mkdirs();
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
