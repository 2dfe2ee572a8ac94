package review;

import android.os.RemoteException;

import playservice.TaskSource;
import tasks.TaskCompletion;

/**
 * Kind 1 (a is the TaskSource, c the request task) binds to the service if not yet bound and runs
 * the request once the service is there. Kind 0 (a is the ReviewManager) asks the bound service
 * for a review flow and completes the task with its answer.
 */
public class ReviewTask implements Runnable {
    private final Object a;
    private final TaskCompletion completion;
    private final Object c;
    private final int kind;

    public ReviewTask(Object a, TaskCompletion completion, Object c, int kind) {
        this.a = a;
        this.completion = completion;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            if (!((TaskSource) a).runWhenBound((Runnable) c)) {
                completion.setException(new RemoteException("Failed to bind to the review service."));
            }
            return;
        }
        ReviewManager manager = (ReviewManager) a;
        try {
            completion.setResult(manager.connection.service.requestReviewFlow(manager.packageName));
        } catch (Exception e) {
            completion.setException(e);
        }
    }
}
