/*
 * The contract through which a pending call is resumed with a single result object.
 */
package callbacks;

/** Receives the result that a pending call resumes with. */
public interface ResultContinuation {
    void resumeWith(Object result);
}
