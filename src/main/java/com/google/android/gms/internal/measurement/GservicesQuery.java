/*
 * Runs the two kinds of Gservices read: one value by key, and every key and value under a set of
 * prefixes. Both go through query, which turns a null cursor into GservicesException, and each
 * cursor is closed by try-with-resources even when reading throws.
 */
package com.google.android.gms.internal.measurement;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.HashMap;

/** Queries the Gservices provider; an instance of kind 2 makes the maps for the bulk load. */
public class GservicesQuery {
    public GservicesQuery(int kind) {}

    public HashMap<String, String> newMap(int size) {
        // A load factor of 1.0 with the row count as capacity avoids resizing: 12 rows give a
        // table of 16 with a threshold of 16.
        return new HashMap<>(size, 1.0f);
    }

    /** The value for key, or null when the provider has no row. */
    public static String getString(ContentResolver resolver, String key) throws GservicesException {
        try (Cursor cursor = query(resolver, GservicesUris.CONTENT_URI, new String[]{key})) {
            // Column 1 holds the value. A cursor with no rows fails moveToFirst and gives null.
            return cursor.moveToFirst() ? cursor.getString(1) : null;
        }
    }

    /** Every key and value under the prefixes. */
    public static HashMap<String, String> getStringsByPrefix(ContentResolver resolver, String[] prefixes, GservicesQuery factory) throws GservicesException {
        try (Cursor cursor = query(resolver, GservicesUris.PREFIX_URI, prefixes)) {
            // The map is sized from the row count before any row is read.
            HashMap<String, String> values = factory.newMap(cursor.getCount());
            while (cursor.moveToNext()) {
                // Column 0 is the key. If a key repeats, the later row's value replaces the
                // earlier one.
                values.put(cursor.getString(0), cursor.getString(1));
            }
            return values;
        }
    }

    private static Cursor query(ContentResolver resolver, android.net.Uri uri, String[] args) throws GservicesException {
        // The keys or prefixes go in as selection arguments, with a null projection, selection and
        // sort order.
        Cursor cursor = resolver.query(uri, null, null, args, null);
        if (cursor == null) {
            throw new GservicesException("Gservices provider answered no cursor for " + uri);
        }
        return cursor;
    }
}
