/*
 * emit only forwards to the sink, so a null sink throws NullPointerException.
 */
package events;

/** Receives the named events that are reported to the script session. */
public interface EventSink {
    void onEvent(String name, String text);

    static void emit(EventSink sink, String name, String text) {
        sink.onEvent(name, text);
    }
}
