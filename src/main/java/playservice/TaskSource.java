/*
 * Binds to the Play Store's review service when first needed and runs requests against it.
 * Requests that arrive before the service connects wait in a list, and onServiceConnected runs
 * them in order. A failed bind empties that list and returns false, so the caller can fail its
 * task. The handler posts to the main thread.
 */
package playservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import review.ReviewManager;
import review.ReviewService;
import session.PlayCoreLogger;
import tasks.TaskCompletion;

/** The connection to the Play Store's review service, bound on first use. */
public class TaskSource implements ServiceConnection {
    public final Object lock = new Object();
    public final Set<TaskCompletion> pendingTasks = new HashSet<>();
    public final AtomicInteger requestCount = new AtomicInteger();
    public final PlayCoreLogger logger;
    /** The bound service, null until connected. */
    public ReviewService service;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean binding;

    public TaskSource(Context context, PlayCoreLogger logger) {
        this.context = context;
        this.logger = logger;
    }

    public Handler handler() {
        return handler;
    }

    /** Runs the request now when bound, else once bound; false when the service cannot be bound. */
    public boolean runWhenBound(Runnable request) {
        // When already bound, the request runs at once on the caller's thread.
        if (service != null) {
            request.run();
            return true;
        }
        // The request is queued before binding starts, so a connection that arrives later still
        // finds it.
        waiting.add(request);
        // Only one bind is attempted at a time; a second request made while binding only joins the
        // queue and returns true.
        if (!binding) {
            Intent intent = new Intent(ReviewService.class.getName()).setPackage(ReviewManager.PLAY_STORE_PACKAGE);
            // bindService gives false when no matching service exists. The queue is then emptied
            // and false returned, and ReviewTask fails its task.
            binding = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            if (!binding) {
                waiting.clear();
            }
        }
        return binding;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must itself implement ReviewService, or the cast throws.
        service = (ReviewService) binder;
        for (Runnable request : waiting) {
            request.run();
        }
        // The queue is emptied only after every request has run.
        waiting.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After a disconnect, the next runWhenBound queues its request and calls bindService
        // again.
        service = null;
        binding = false;
    }
}
