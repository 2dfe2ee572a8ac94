/*
 * The checked exception that query throws when the resolver returns a null cursor.
 */
package com.google.android.gms.internal.measurement;

/** The Gservices provider answered no cursor. */
public class GservicesException extends Exception {
    public GservicesException(String message) {
        super(message);
    }
}
