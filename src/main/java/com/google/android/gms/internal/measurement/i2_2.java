package com.google.android.gms.internal.measurement;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.HashMap;

/** Queries the Gservices provider; an instance of kind 2 makes the maps for the bulk load. */
public class i2_2 {
    public i2_2(int kind) {}

    public HashMap<String, String> a(int size) {
        return new HashMap<>(size, 1.0f);
    }

    /** The value for key, or null when the provider has no row. */
    public static String d(ContentResolver resolver, String key) throws E1_2 {
        try (Cursor cursor = query(resolver, z1_2.a, new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(1) : null;
        }
    }

    /** Every key and value under the prefixes. */
    public static HashMap<String, String> e(ContentResolver resolver, String[] prefixes, i2_2 factory) throws E1_2 {
        try (Cursor cursor = query(resolver, z1_2.b, prefixes)) {
            HashMap<String, String> values = factory.a(cursor.getCount());
            while (cursor.moveToNext()) {
                values.put(cursor.getString(0), cursor.getString(1));
            }
            return values;
        }
    }

    private static Cursor query(ContentResolver resolver, android.net.Uri uri, String[] args) throws E1_2 {
        Cursor cursor = resolver.query(uri, null, null, args, null);
        if (cursor == null) {
            throw new E1_2("Gservices provider answered no cursor for " + uri);
        }
        return cursor;
    }
}
