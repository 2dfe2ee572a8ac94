/*
 * A single registry made when the class loads. current always returns that same object, whose
 * session starts as null.
 */
package sdk;

/** The one shared registry of the running script session. */
public class SdkRegistry {
    private static final SdkRegistry CURRENT = new SdkRegistry();

    /** The running session, set by the caller that starts it. */
    public ScriptSession instance;

    public static SdkRegistry current() {
        return CURRENT;
    }
}
