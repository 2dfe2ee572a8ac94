/*
 * A mutable holder whose session postHdfScript reads to reach a WebView bridge.
 */
package sdk;

/** Holds the script session of a screen. */
public class ContextHolder {
    public ScriptSession session;
}
