// Stand-in for the device's contacts (ContactsContract), which Robolectric lacks: the data rows of
// contacts and of the owner's profile in SQLite. The kinds' columns (number, address, given
// name...) are the data1..data15 columns they stand for, as in the real provider.
package standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " raw_contact_id INTEGER, is_profile INTEGER DEFAULT 0, mimetype TEXT,"
                + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0" + columns + ")");
        return true;
    }

    /** content://com.android.contacts/[profile/]data[/phones|emails|postals] */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> segments = uri.getPathSegments();
        boolean profile = !segments.isEmpty() && segments.get(0).equals("profile");
        StringBuilder where = new StringBuilder("is_profile = " + (profile ? 1 : 0));
        String kind = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        String mimetype = kind.equals("phones") ? Phone.CONTENT_ITEM_TYPE
                : kind.equals("emails") ? Email.CONTENT_ITEM_TYPE
                : kind.equals("postals") ? StructuredPostal.CONTENT_ITEM_TYPE : null;
        if (mimetype != null) {
            where.append(" AND mimetype = ?");
            args.add(mimetype);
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
        String where = where(uri, selection, selectionArgs, args);
        return db.query("data", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    /** Inserts a data row; under .../profile/... it belongs to the owner's profile. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("is_profile", uri.getPathSegments().get(0).equals("profile") ? 1 : 0);
        return ContentUris.withAppendedId(uri, db.insert("data", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update("data", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.delete("data", where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/data";
    }
}
