package io.sentry;

import app.support.MultiTaskHolder;
import tasks.CompletionListener;
import tasks.TaskResult;

/** Kind 16: a finished task's completion leaves its source's pending set. */
public final class f1_2 implements CompletionListener {
    private final Object a;
    private final Object b;

    public f1_2(Object a, int kind, Object b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void onComplete(TaskResult task) {
        new MultiTaskHolder(a, b).onComplete(task);
    }
}
