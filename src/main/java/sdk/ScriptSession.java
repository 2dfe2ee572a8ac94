/*
 * Holds a session's bridge, plus the fixed version string that reportVersion prints once a session
 * is registered.
 */
package sdk;

/** A running script session and the bridge to its WebView. */
public class ScriptSession {
    public static final String VERSION = "1.0.0";

    public ScriptBridge bridge;

    public static String version() {
        return VERSION;
    }
}
