/*
 * Keeps Gservices key/value rows in memory. An insert notifies observers, and a query matches
 * exact keys or, when the Uri has a path, key prefixes.
 */
package gsf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Google Services Framework settings provider
 * (content://com.google.android.gsf.gservices), which does not exist here: it keeps key/value rows.
 * Register it with Robolectric.setupContentProvider(GservicesStandIn.class, "com.google.android.gsf.gservices").
 */
public class GservicesStandIn extends ContentProvider {
    private final Map<String, String> rows = new TreeMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Stores the row of ContentValues "name" and "value", and tells the observers. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.put(values.getAsString("name"), values.getAsString("value"));
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    /** The base Uri answers the row of key selectionArgs[0]; any other path the rows under the prefixes. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"name", "value"});
        boolean byPrefix = !uri.getPathSegments().isEmpty();
        for (Map.Entry<String, String> row : rows.entrySet()) {
            for (String arg : selectionArgs) {
                if (byPrefix ? row.getKey().startsWith(arg) : row.getKey().equals(arg)) {
                    cursor.addRow(new Object[]{row.getKey(), row.getValue()});
                    break;
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
