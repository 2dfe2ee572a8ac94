/*
 * A static debug switch, plus the escaping used for setHdf scripts.
 */
package sdk;

public final class DebugUtils {
    /** When set, reports also carry the package name as "pName". */
    public static boolean debugEnabled = false;

    private DebugUtils() {}

    /** Escapes text so that it can stand inside the single-quoted setHdf('...') call. */
    public static String escapeHdf(String text) {
        // Backslashes go first; otherwise the backslash added before a quote would be doubled. For
        // example, a'b becomes a\'b.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }
}
