/*
 * The two kinds chain together: a kind 1 task carries a kind 0 task as its request and hands it to
 * the TaskSource, which runs it once the service is bound. Either way, the shared TaskCompletion
 * ends with a result or an exception.
 */
package review;

import android.os.RemoteException;

import playservice.TaskSource;
import tasks.TaskCompletion;

/**
 * Kind 1 (owner is the TaskSource, request the request task) binds to the service if not yet bound
 * and runs the request once the service is there. Kind 0 (owner is the ReviewManager) asks the
 * bound service for a review flow and completes the task with its answer.
 */
public class ReviewTask implements Runnable {
    private final Object owner;
    private final TaskCompletion completion;
    private final Object request;
    private final int kind;

    public ReviewTask(Object owner, TaskCompletion completion, Object request, int kind) {
        this.owner = owner;
        this.completion = completion;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            // The request must be a Runnable. A false answer means nothing was queued, so the task
            // fails at once.
            if (!((TaskSource) owner).runWhenBound((Runnable) request)) {
                completion.setException(new RemoteException("Failed to bind to the review service."));
            }
            // Returns so that kind 1 never falls through to the kind 0 path.
            return;
        }
        ReviewManager manager = (ReviewManager) owner;
        try {
            // A null connection or service throws NullPointerException, which the catch below
            // turns into the task's exception.
            completion.setResult(manager.connection.service.requestReviewFlow(manager.packageName));
        } catch (Exception e) {
            // Every failure becomes the task's exception. A completion that arrives after the
            // first is ignored by PendingTask.
            completion.setException(e);
        }
    }
}
