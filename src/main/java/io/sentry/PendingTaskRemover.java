/*
 * A completion listener that hands each finished task to a new MultiTaskHolder built from the
 * stored source and completion. The kind number is accepted and ignored.
 */
package io.sentry;

import app.support.MultiTaskHolder;
import tasks.CompletionListener;
import tasks.TaskResult;

/** Kind 16: a finished task's completion leaves its source's pending set. */
public final class PendingTaskRemover implements CompletionListener {
    private final Object source;
    private final Object completion;

    public PendingTaskRemover(Object source, int kind, Object completion) {
        this.source = source;
        this.completion = completion;
    }

    @Override
    public void onComplete(TaskResult task) {
        // A new holder is made on every call, so nothing carries over from one completion to the
        // next.
        new MultiTaskHolder(source, completion).onComplete(task);
    }
}
