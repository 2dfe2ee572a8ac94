/*
 * A marker interface with no methods.
 */
package callbacks;

public interface ListenerHelper {}
